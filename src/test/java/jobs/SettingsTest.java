/*
 * Drives the app end to end under Robolectric through AppDriver, pressing remote-control keys by
 * name and reading the visible text. It checks three things: that settings choices survive a
 * restart, that a remapped OK key changes what the player does until the keys are reset, and that
 * a hidden series can be restored. Each test starts the app into the shared app field, and
 * tearDown closes it even when the test fails. Navigation goes through openSettings, then focus,
 * which steers the D-pad one press at a time toward the view that find locates by text prefix,
 * then an OK press.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.account.KeyMap;
import app.dialog.ButtonStyles;
import app.dialog.ThemeColors;
import app.testing.AppDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The settings tab, its saved choices, the remote-key remapping the player obeys. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private AppDriver app;

    @After
    public void tearDown() {
        if (app != null) {
            app.close();
        }
    }

    @Test
    public void themeAndDefaultSpeedAreKeptAfterARestart() {
        app = AppDriver.start();
        openSettings();
        focus("日间");
        app.key("OK");
        // The chosen theme is checked in two places: in the static ButtonStyles.theme and as the
        // colour actually painted on the activity's root view.
        assertEquals(ThemeColors.DAY, ButtonStyles.theme);
        // The cast assumes the root background is a plain ColorDrawable; any other drawable throws
        // ClassCastException instead of failing the assertion.
        assertEquals(ThemeColors.DAY.background, ((ColorDrawable) app.activity.getRoot().getBackground()).getColor());
        focus("默认倍速");
        app.key("OK");
        // Each wait passes app.screen() as the assertion message, so a timeout reports the text
        // that was showing; 3000 is the limit in milliseconds.
        assertTrue(app.screen(), app.waitForText("全局默认倍速", 3000));
        focus("1.25×");
        app.key("OK");
        // The check depends on the row label's exact form: the name, two spaces, a middle dot, two
        // spaces, then the value.
        assertTrue(app.screen(), app.waitForText("默认倍速  ·  1.25×", 3000));

        // Close and start again over the same prefs.
        app.close();
        app = AppDriver.start();
        openSettings();
        String screen = app.screen();
        assertTrue(screen, screen.contains("默认倍速  ·  1.25×"));
        assertEquals(ThemeColors.DAY, ButtonStyles.theme);
        assertEquals(ThemeColors.DAY.background, ((ColorDrawable) app.activity.getRoot().getBackground()).getColor());
        // A zero delta is enough here because 1.25 is exactly representable as a float, so the
        // comparison cannot fail on rounding.
        assertEquals(1.25f, app.activity.getLibrary().getPlaybackSpeed(), 0f);
    }

    @Test
    public void okBoundToNextEpisodeIsObeyedByThePlayerUntilTheKeysAreReset() {
        app = AppDriver.start();
        openSettings();
        focus("确认键");
        app.key("OK");
        assertTrue(app.screen(), app.waitForText("确认键的动作", 3000));
        focus("下一集");
        app.key("OK");
        assertTrue(app.screen(), app.waitForText("确认键  ·  下一集", 3000));
        assertTrue(app.screen(), app.screen().contains("遥控器按键  ·  已改 1 个"));

        // Home, the hot board's first card, its menu's 立即播放, then OK in the player.
        focus("首页");
        app.key("OK");
        assertTrue(app.screen(), app.waitForText("热播榜", 10000));
        app.key("DOWN");
        app.key("MENU");
        assertTrue(app.screen(), app.waitForText("立即播放", 3000));
        app.key("OK");
        // (?s) lets .* run across the lines of the screen dump; the pattern waits for episode 1
        // together with a running clock such as "00:05 / ", so playback has begun before OK is
        // pressed.
        assertTrue(app.screen(), app.waitFor(() -> app.screen().matches("(?s).*第 1 集.*\\d\\d:\\d\\d / .*"), 15000));
        // With the remap in force, this OK must skip to episode 2 rather than pause.
        app.key("OK");
        assertTrue(app.screen(), app.waitForText("重生之逆袭人生 · 第 2 集", 10000));
        assertEquals("player", app.activity.currentScreen);

        app.key("BACK");
        assertTrue(app.screen(), app.waitFor(() -> "catalog".equals(app.activity.currentScreen), 5000));
        openSettings();
        focus("恢复默认按键");
        app.key("OK");
        String screen = app.settle(300, 2000);
        assertTrue(screen, screen.contains("遥控器按键  ·  默认") && screen.contains("确认键  ·  播放/暂停"));
        assertEquals(KeyMap.DEFAULT, app.activity.getLibrary().keyBindings());
    }

    @Test
    public void aHiddenSeriesIsRestoredAndTheLicenceIsShown() {
        app = AppDriver.start();
        assertTrue(app.screen(), app.waitForText("新剧榜", 15000));
        app.key("DOWN");
        app.key("MENU");
        assertTrue(app.screen(), app.waitForText("不再推荐", 3000));
        focus("不再推荐");
        app.key("OK");
        assertTrue(app.screen(), app.waitFor(() -> !app.screen().contains("重生之逆袭人生"), 5000));

        openSettings();
        // The prefix includes the count, so this finds the row only while exactly one series is
        // hidden.
        focus("恢复隐藏的剧集  ·  1 部");
        app.key("OK");
        assertTrue(app.screen(), app.waitForText("恢复隐藏的剧集  ·  0 部", 3000));
        // The library state is checked as well as the label, so the restore must clear hiddenIds
        // itself.
        assertTrue(app.activity.getLibrary().state().hiddenIds.isEmpty());

        focus("开源许可");
        app.key("OK");
        assertTrue(app.screen(), app.waitForText("GPL-3.0", 3000));
        app.key("BACK");

        focus("首页");
        app.key("OK");
        assertTrue(app.screen(), app.waitForText("重生之逆袭人生", 10000));
    }

    /** From the start's catalog to the settings tab, by the top bar's tabs. */
    private void openSettings() {
        // Polls up to 15 s for a visible, focusable 设置 tab in the top window, because the catalog
        // may still be loading when this is called.
        assertTrue(app.screen(), app.waitFor(() -> find(app.topRoot(), "设置") != null, 15000));
        focus("设置");
        app.key("OK");
        assertTrue(app.screen(), app.waitForText("默认倍速", 10000));
    }

    /**
     * Moves the focus to the view whose text starts with prefix in the top window, with the D-pad:
     * up or down to its row, then left or right to it.
     */
    private void focus(String prefix) {
        for (int i = 0; i < 30; i++) {
            View root = app.topRoot();
            View focused = root.findFocus();
            // Both views are looked up again each round, because key presses can rebuild or scroll
            // the tree.
            View target = find(root, prefix);
            if (focused == null || target == null) {
                // A rebuilt catalog list gives its focus back on the next frames.
                app.waitMs(300);
                continue;
            }
            if (focused == target) {
                return;
            }
            int[] from = new int[2];
            int[] to = new int[2];
            focused.getLocationOnScreen(from);
            target.getLocationOnScreen(to);
            // Another row when the two do not overlap vertically.
            if (to[1] >= from[1] + focused.getHeight()) {
                app.key("DOWN");
            } else if (to[1] + target.getHeight() <= from[1]) {
                app.key("UP");
            } else {
                app.key(to[0] > from[0] ? "RIGHT" : "LEFT");
            }
            // Lets the scrolls and the top area's collapse run, as between a user's presses; a
            // ScrollView's smooth scroll moves only as frames are drawn.
            app.waitMs(300);
            // Draws the decor view into a throwaway 1×1 bitmap; only the drawing pass matters, and
            // it advances the frame-driven scrolls.
            app.activity.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
            app.waitMs(300);
        }
        throw new AssertionError("cannot reach " + prefix + " from " + app.topRoot().findFocus() + ":\n" + app.screen());
    }

    /**
     * Depth-first search in child order for the first visible, focusable TextView whose text
     * starts with prefix. A view that is not VISIBLE hides its whole subtree, and null means no
     * match.
     */
    private static View find(View view, String prefix) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && view.isFocusable() && ((TextView) view).getText().toString().startsWith(prefix)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), prefix);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
