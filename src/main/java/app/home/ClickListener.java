package app.home;

import android.view.View;

/**
 * mode decides the types of the four Object fields. 0 is a shelf card click; any other value is a
 * track choice. Wrong types throw ClassCastException.
 */
public final class ClickListener implements View.OnClickListener {
    public final Object action;
    public final Object key;
    public final Object owner;
    public final Object row;
    public final int mode;

    public ClickListener(Object owner, Object key, Object row, Object action, int i) {
        this.mode = i;
        this.owner = owner;
        this.key = key;
        this.row = row;
        this.action = action;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        switch (this.mode) {
            case 0: {
                RelatedListView relatedListView = (RelatedListView) this.owner;
                String key = (String) this.key;
                ShelfItem shelfItem = (ShelfItem) this.row;
                c1.a_2 fallback = (c1.a_2) this.action;
                // The focus key is recorded first, so it is set even when there is neither an
                // entry nor a fallback.
                relatedListView.focusKey = key;
                relatedListView.focusCallback.a(key);
                WatchEntry entry = shelfItem.entry;
                // Cards with an entry open their series. Cards without one run the fallback, if
                // any.
                if (entry != null) {
                    relatedListView.navigator.openSeries(entry.series, entry.resume);
                } else if (fallback != null) {
                    fallback.b();
                }
                return;
            }
            default: {
                v0.f_2 adapter = (v0.f_2) this.owner;
                q.L_2 player = (q.L_2) this.key;
                q.Q_2 trackGroup = (q.Q_2) this.row;
                v0.o_2 track = (v0.o_2) this.action;
                R.d_2 basePlayer = (R.d_2) player;
                // When the c(29) check fails, the click does nothing and the dialog stays open.
                if (basePlayer.c(29)) {
                    x.B_2 exoPlayer = (x.B_2) basePlayer;
                    G.j_2 parameters = (G.j_2) exoPlayer.F();
                    G.i_2 builder = new G.i_2(parameters);
                    builder.e(new q.S(trackGroup, A0.C_2.m(track.b)));
                    builder.i(track.a.b.c, false);
                    exoPlayer.T(builder.a());
                    String trackName = track.c;
                    // The track name is stored only when adapter.e is 0.
                    switch (adapter.e) {
                        case 0:
                            adapter.f.l.d[1] = trackName;
                            break;
                        default:
                            break;
                    }
                    adapter.d.q_3.dismiss();
                }
                return;
            }
        }
    }
}
