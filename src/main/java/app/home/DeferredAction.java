/*
 * Holds one of two index-based actions and runs it when invoked. Kind 0 opens a page on the
 * MainActivity target, and any other kind passes the index to the listener of the EpisodeListView
 * target. The target must have the type its kind expects, or the cast throws ClassCastException.
 */
package app.home;

import app.choice.EpisodeListView;
import app.screen.MainScreenUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import android.view.KeyEvent;

import com.welrevel.star.MainActivity;

public final class DeferredAction implements Function0 {
    public final int kind;
    public final KeyEvent.Callback target;
    public final int index;

    public DeferredAction(KeyEvent.Callback target, int index, int kind) {
        this.kind = kind;
        this.target = target;
        this.index = index;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                // One is added before opening, so index 0 opens page 1.
                MainScreenUtils.openPage((MainActivity) target, index + 1);
                break;
            default:
                ((EpisodeListView) target).listener.invoke(index);
                break;
        }
        return Unit.INSTANCE;
    }
}
