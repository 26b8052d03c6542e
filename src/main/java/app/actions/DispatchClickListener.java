package app.actions;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.home.DeferredAction;
import app.dialog.ActionButton;
import app.dialog.IconButton;
import app.choice.ChoiceItemView;

import kotlin.jvm.functions.Function0;

/**
 * The type of target depends on action. A mismatched pair fails with a ClassCastException on
 * click, not at construction.
 */
public final class DispatchClickListener implements View.OnClickListener {
    public final int action;
    public final Object target;

    public DispatchClickListener(int i, Object obj) {
        this.action = i;
        this.target = obj;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                ((Function0) this.target).invoke();
                break;
            case 1:
                ((ChoiceItemView) this.target).choice.action.invoke();
                break;
            case 2:
                ((DeferredAction) this.target).call();
                break;
            case 3:
                ((IconButton) this.target).callback.invoke();
                break;
            case 4:
                ((ActionButton) this.target).iconSupplier.invoke();
                break;
            case 5:
                v0.q_2 controlView = (v0.q_2) this.target;
                controlView.o(!controlView.q0);
                break;
            case 6:
                v0.q_2 controlView2 = ((v0.f_2) this.target).f;
                q.L_2 player = controlView2.p0;
                // Nothing changes unless a player is attached and c(29) returns true; the menu
                // also stays open in that case.
                if (player != null && ((R.d_2) player).c(29)) {
                    q.V_2 currentParameters = ((x.B_2) controlView2.p0).F();
                    q.L_2 player2 = controlView2.p0;
                    G.j_2 parameters = (G.j_2) currentParameters;
                    parameters.getClass();
                    // The builder starts from the player's current parameters, so only the fields
                    // set below differ.
                    G.i_2 builder = new G.i_2(parameters);
                    builder.b(1);
                    builder.i(1, false);
                    q.V_2 updatedParameters = builder.a();
                    ((x.B_2) player2).T(updatedParameters);
                    v0.m_2 labels = controlView2.l;
                    String string = controlView2.getResources().getString(2131492907);
                    // The label is updated before dismissing, so the menu shows the new choice the
                    // next time it opens.
                    labels.d[1] = string;
                    controlView2.q_3.dismiss();
                }
                break;
            case 7:
                v0.l_2 row = (v0.l_2) this.target;
                v0.q_2 controlView3 = row.w;
                x0.y_2 rowAdapter = row.r;
                // Position of this row in its adapter, or -1 when it is not bound.
                int i = -1;
                if (rowAdapter != null) {
                    RecyclerView recyclerView = row.q;
                    if (recyclerView != null) {
                        x0.y_2 adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            int position = row.q.D(row);
                            // A row recycled into another adapter, or no longer bound, keeps -1
                            // and only dismisses the popup.
                            if (position != -1 && row.r == adapter) {
                                i = position;
                            }
                        }
                    }
                }
                View anchor = controlView3.F;
                // Position 0 opens the section menu and position 1 the item menu, both anchored to
                // the same view. Any other row dismisses the popup.
                if (i == 0) {
                    v0.j_2 sectionMenu = controlView3.m;
                    anchor.getClass();
                    controlView3.e(sectionMenu, anchor);
                } else if (i == 1) {
                    v0.f_2 itemMenu = controlView3.o;
                    anchor.getClass();
                    controlView3.e(itemMenu, anchor);
                } else {
                    controlView3.q_3.dismiss();
                }
                break;
            case 8:
                v0.q_2 controlView4 = ((v0.f_2) this.target).f;
                q.L_2 player3 = controlView4.p0;
                if (player3 != null && ((R.d_2) player3).c(29)) {
                    q.V_2 currentParameters2 = ((x.B_2) controlView4.p0).F();
                    q.L_2 player4 = controlView4.p0;
                    G.j_2 parameters2 = (G.j_2) currentParameters2;
                    parameters2.getClass();
                    G.i_2 builder2 = new G.i_2(parameters2);
                    builder2.b(3);
                    builder2.d();
                    builder2.f();
                    builder2.h();
                    q.V_2 updatedParameters2 = builder2.a();
                    ((x.B_2) player4).T(updatedParameters2);
                    controlView4.q_3.dismiss();
                }
                break;
            default:
                v0.v_2 layout = (v0.v_2) this.target;
                // g() runs for every click; after it, a view id other than the two below starts no
                // animation.
                layout.g();
                if (view.getId() == 2131165256) {
                    layout.q.start();
                } else if (view.getId() == 2131165255) {
                    layout.r.start();
                }
                break;
        }
    }
}
