/*
 * Opens sheets and toasts through the started MainActivity's TvTools and checks focus, dismissal
 * and callbacks. Each test gets a fresh driver from start, and finish closes it. The main looper
 * is idled after every show or key, so posted work has run before the assertions.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.actions.LogCallable;
import app.testing.AppDriver;

import com.welrevel.star.MainActivity;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The sheets and toasts the screens show, on a started MainActivity, driven with remote keys. */
@RunWith(RobolectricTestRunner.class)
public class SheetTest {
    private AppDriver app;
    private MainActivity activity;
    private TvTools tools;

    @Before
    public void start() {
        app = AppDriver.start();
        // The rank boards arrive from the stand-in after the start and move focus when they do;
        // the sheets are shown once the catalog has settled.
        app.settle(1000, 15000);
        activity = app.activity;
        tools = activity.getTvTools();
    }

    @After
    public void finish() {
        app.close();
    }

    /** Sends a key to the top-most window as the device would; D-pad moves focus when no view takes the key. */
    private static void press(int code) {
        // The window manager's view list is read unfiltered, and its last root, the newest window
        // such as an open sheet, gets the key.
        List<View> roots = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        View root = roots.get(roots.size() - 1);
        // Only an unhandled DOWN becomes a focus move here; other keys that no view takes do
        // nothing.
        if (!root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code)) && code == KeyEvent.KEYCODE_DPAD_DOWN) {
            View next = root.findFocus().focusSearch(View.FOCUS_DOWN);
            next.requestFocusFromTouch();
        }
        // The release goes to the same root even when the press closed that window.
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void okOnTheSecondChoicePicksItClosesTheSheetAndReturnsFocus() {
        // The sheet is opened from a focusable view in the activity's root, so there is a view for
        // the focus to return to.
        View anchor = new View(activity);
        anchor.setFocusable(true);
        activity.getRoot().addView(anchor);
        // A one-element array lets the lambda write it; -1 remains if the pick callback never
        // runs.
        int[] picked = {-1};
        tools.showChoice("全局画面模式", Arrays.asList("完整画面", "等比铺满", "拉伸铺满"), anchor,
                index -> {
                    picked[0] = (Integer) index;
                    return Unit.INSTANCE;
                }, null, new LogCallable(2));
        shadowOf(Looper.getMainLooper()).idle();
        ActionSheet sheet = tools.activeDialog;
        assertTrue(sheet.isShowing());
        // listContainer holds the items in list order, so child 1 is the second choice, which the
        // callback should receive as index 1.
        View first = sheet.listContainer.getChildAt(0);
        View second = sheet.listContainer.getChildAt(1);
        assertTrue("the first item takes focus when the sheet opens", first.isFocused());

        press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(second.isFocused());
        press(KeyEvent.KEYCODE_DPAD_CENTER);

        assertEquals(1, picked[0]);
        assertFalse(sheet.isShowing());
        assertNull(tools.activeDialog);
        assertTrue("focus goes back to the view that opened the sheet", anchor.isFocused());
    }

    @Test
    public void aNewerSheetClosesTheOlderOnesResourceAndBackClosesItsOwn() {
        // closed[0] records the older sheet's closeable running, and closed[1] the newer one's.
        boolean[] closed = new boolean[2];
        ActionSheet older = new ActionSheet(activity, "手机扫码");
        older.addSecondaryButton("关闭");
        tools.showSheet(older, null);
        tools.closeable = () -> closed[0] = true;
        shadowOf(Looper.getMainLooper()).idle();

        tools.showMessage("开源许可", "GPL-3.0-only", null);
        ActionSheet newer = tools.activeDialog;
        tools.closeable = () -> closed[1] = true;
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(closed[0]);
        assertFalse(older.isShowing());
        assertSame("the older sheet's dismissal leaves the newer one current", newer, tools.activeDialog);
        assertFalse(closed[1]);

        // BACK reaches the newer sheet as the top-most window; closing it runs its closeable and
        // clears both activeDialog and closeable.
        press(KeyEvent.KEYCODE_BACK);
        assertFalse(newer.isShowing());
        assertTrue(closed[1]);
        assertNull(tools.activeDialog);
        assertNull(tools.closeable);
    }

    @Test
    public void aToastShowsAtTheBottomAndANewerOneIsNotCutShortByTheOlderTimer() {
        // The toast is a TextView added to the activity's root and held in overlayView.
        tools.showToast("收藏同步失败，稍后再试");
        TextView first = (TextView) tools.overlayView;
        assertSame(activity.getRoot(), first.getParent());
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) first.getLayoutParams()).gravity);

        // With the first toast at 0 ms and the second at 2000 ms, the second is still attached at
        // 3000 ms and gone at 4600 ms. Its own lifetime therefore lies between 1000 and 2600 ms,
        // and no timer left from the first removes it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        tools.showToast("再按一次返回键退出");
        TextView second = (TextView) tools.overlayView;
        assertEquals("再按一次返回键退出", second.getText().toString());
        assertEquals(-1, activity.getRoot().indexOfChild(first));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertSame(activity.getRoot(), second.getParent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertNull(tools.overlayView);
        assertEquals(-1, activity.getRoot().indexOfChild(second));
    }
}
