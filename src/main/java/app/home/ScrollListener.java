/*
 * Forwards scroll changes by mode. Mode 0 reports a related list's vertical position to its
 * scrollCallback, and other modes pass scrollY to the activity's top-area handler. owner must be a
 * RelatedListView for mode 0 and a MainActivity otherwise.
 */
package app.home;

import android.view.KeyEvent;
import android.view.View;

import kotlin.jvm.functions.Function1;

import com.welrevel.star.MainActivity;

public final class ScrollListener implements View.OnScrollChangeListener {
    public final KeyEvent.Callback owner;
    public final int mode;

    public ScrollListener(KeyEvent.Callback owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override // android.view.View.OnScrollChangeListener
    public final void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        switch (this.mode) {
            case 0:
                RelatedListView listView = (RelatedListView) this.owner;
                // Nothing is reported while listView.scrolling is set; ScrollTask clears that flag
                // when its restore step finishes.
                if (!listView.scrolling) {
                    Function1 scrollCallback = listView.scrollCallback;
                    if (scrollCallback != null) {
                        scrollCallback.invoke(Integer.valueOf(scrollY));
                    }
                }
                break;
            default:
                MainActivity.applyTopAreaState((MainActivity) this.owner, scrollY);
                break;
        }
    }
}
