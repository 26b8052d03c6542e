/*
 * Tests that play the first episode of the first hot series and then drive the in-player menu, the
 * sleep timer and the danmaku layer with remote keys. pick opens the menu when needed, finds the
 * focused row by searching the menu's rows lists, and steps UP or DOWN, then LEFT or RIGHT, to the
 * cell whose choice label matches before pressing OK. Each setting is checked both in the
 * library's saved settings and on the live player or view; a restart then checks that the settings
 * are kept. The timer test moves Robolectric's clock forward instead of waiting in real time.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import app.account.DanmakuGroup;
import app.account.DanmakuMode;
import app.account.TextSegment;
import app.account.DanmakuSpeed;
import app.account.FrameMode;
import app.choice.ChoiceItemView;
import app.choice.DanmakuView;
import app.choice.BitmapCache;
import app.choice.DrawEntry;
import app.choice.ValueSlider;
import app.testing.AppDriver;

import androidx.media3.ui.AspectRatioFrameLayout;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

/** The player menu, the sleep timer, and the danmaku drawn over the video. */
@RunWith(RobolectricTestRunner.class)
public class PlayerMenuTest {
    private AppDriver app;

    @After
    public void tearDown() {
        if (app != null) {
            app.close();
        }
    }

    /** From the start: the first hot series' detail, then its first episode playing. */
    private void play() {
        app = AppDriver.start();
        assertTrue(app.screen(), app.waitForText("新剧榜", 15000));
        app.key("DOWN");
        app.key("OK");
        // The detail page needs a moment to load before OK hits its play button.
        app.settle(600, 8000);
        app.key("OK");
        // The screen must be the player and the controller must exist and be playing, with a 20 s
        // limit.
        assertTrue(app.screen(), app.waitFor(() -> "player".equals(app.activity.currentScreen)
                && app.activity.playerController != null && app.activity.playerController.isPlaying(), 20000));
    }

    /** Moves the focus by keys to the menu's row and the cell with that label (or the slider), then presses OK. */
    private void pick(int row, String label) {
        // Presses MENU only when no menu is open, so consecutive picks reuse the same menu.
        if (app.activity.openMenu == null) {
            app.key("MENU");
        }
        assertNotNull(app.screen(), app.activity.openMenu);
        // Up to twelve moves; a focus outside the menu gives -1, which is below any row and so
        // moves DOWN.
        for (int i = 0; i < 12 && rowOfFocus() != row; i++) {
            app.key(rowOfFocus() < row ? "DOWN" : "UP");
        }
        assertEquals(app.screen(), row, rowOfFocus());
        // With a null label, the focus stays on the row and nothing is pressed; the slider rows
        // are then nudged with LEFT or RIGHT by the caller.
        if (label == null) {
            return;
        }
        List<View> cells = (List<View>) app.activity.openMenu.rows.get(row);
        // Stays -1 if no cell has the label; since the focus is in the row, the assertion below
        // then fails.
        int target = -1;
        for (int i = 0; i < cells.size(); i++) {
            if (((ChoiceItemView) cells.get(i)).choice.label.equals(label)) {
                target = i;
            }
        }
        for (int i = 0; i < 10 && cells.indexOf(focused()) != target; i++) {
            app.key(cells.indexOf(focused()) < target ? "RIGHT" : "LEFT");
        }
        assertEquals(app.screen(), target, cells.indexOf(focused()));
        app.key("OK");
        // Gives the picked choice time to reach the player and the settings before the caller
        // checks them.
        app.waitMs(300);
    }

    private View focused() {
        // Searches from the top root so that the focus inside the menu's window is found.
        return app.topRoot().findFocus();
    }

    private int rowOfFocus() {
        // Returns the index of the row whose cells contain the focused view, or -1.
        List<List<View>> rows = (List<List<View>>) app.activity.openMenu.rows;
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).contains(focused())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void theMenuChangesEachSettingOnThePlayerAndKeepsIt() {
        play();
        pick(0, "1080P");
        assertEquals(1080, app.activity.getLibrary().getQuality());
        // Waits up to 15 s until the player is playing again before the next pick.
        assertTrue(app.waitFor(() -> app.activity.playerController != null && app.activity.playerController.isPlaying(), 15000));

        pick(1, "1.5×");
        // Compared with delta 0 because 1.5 is exact in binary floating point.
        assertEquals(1.5f, app.activity.getLibrary().getPlaybackSpeed(), 0f);
        assertEquals(1.5f, app.activity.playerController.getPlaybackParameters().speed, 0f);

        pick(2, "裁切");
        assertEquals(FrameMode.ZOOM, app.activity.getLibrary().screenMode());
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_ZOOM, app.activity.playerView.getResizeMode());

        pick(3, "顶部");
        assertEquals(DanmakuMode.TOP, app.activity.getLibrary().danmakuMode());
        assertEquals(DanmakuMode.TOP, app.activity.danmakuView.mode);

        pick(4, "快");
        assertEquals(DanmakuSpeed.FAST, app.activity.getLibrary().state().settings.danmakuSpeed);
        assertEquals(DanmakuSpeed.FAST, app.activity.danmakuView.speed);

        float scale = app.activity.danmakuView.textScale;
        // Row 5 is a slider: one RIGHT raises the scale by 0.1, for example from 1.0 to 1.1; the
        // 0.001 delta absorbs float rounding.
        pick(5, null);
        app.key("RIGHT");
        assertEquals(scale + 0.1f, app.activity.getLibrary().state().settings.danmakuScale, 0.001f);
        assertEquals(scale + 0.1f, app.activity.danmakuView.textScale, 0.001f);

        float alpha = app.activity.danmakuView.textAlpha;
        pick(6, null);
        app.key("LEFT");
        assertEquals(alpha - 0.1f, app.activity.getLibrary().state().settings.danmakuAlpha, 0.001f);
        assertEquals(alpha - 0.1f, app.activity.danmakuView.textAlpha, 0.001f);

        // Kept: a new start reads them back from the device.
        app.waitMs(1500);
        app.close();
        app = AppDriver.start();
        // Reads are checked only after the library reports it is loaded, otherwise they could show
        // defaults.
        assertTrue(app.waitFor(() -> app.activity.getLibrary().isLoaded(), 15000));
        assertEquals(1080, app.activity.getLibrary().getQuality());
        assertEquals(1.5f, app.activity.getLibrary().getPlaybackSpeed(), 0f);
        assertEquals(FrameMode.ZOOM, app.activity.getLibrary().screenMode());
        assertEquals(DanmakuMode.TOP, app.activity.getLibrary().danmakuMode());
        assertEquals(DanmakuSpeed.FAST, app.activity.getLibrary().state().settings.danmakuSpeed);
        assertEquals(scale + 0.1f, app.activity.getLibrary().state().settings.danmakuScale, 0.001f);
        assertEquals(alpha - 0.1f, app.activity.getLibrary().state().settings.danmakuAlpha, 0.001f);
    }

    @Test
    public void anEpisodeTimerAndAMinutesTimerStopPlayback() {
        play();
        int episode = app.activity.currentEpisode;
        pick(7, "本集播完");
        // BACK closes the menu so playback runs uncovered until the clip ends.
        app.key("BACK");
        assertEquals("定时  本集播完", app.activity.sleepTimerLabel);
        // The 6 s clip ends: playback stops there instead of going on to the next episode.
        boolean stopped = app.waitForText("定时已到，播放已停止", 20000);
        assertTrue(app.screen(), stopped);
        assertEquals(episode, app.activity.currentEpisode);
        // The episode count is used up, and the episode did not advance.
        assertEquals(0, app.activity.sleepTimer.remainingEpisodes);

        app.key("NEXT");
        assertTrue(app.screen(), app.waitFor(() -> app.activity.currentEpisode == episode + 1
                && app.activity.playerController.isPlaying(), 15000));
        pick(7, "15 分钟");
        // A minutes timer keeps a deadline instead of an episode count.
        assertNotNull(app.activity.sleepTimer.deadline);
        app.key("BACK");
        // 15 minutes pass on the clock (the clip ends on the way): the tick stops playback at the
        // deadline, so nothing advances to the next episode.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(15));
        // Real time for the timer's tick to see the advanced clock and stop playback.
        app.waitMs(2000);
        assertFalse(app.screen(), app.activity.playerController.getPlayWhenReady());
        assertEquals(episode + 1, app.activity.currentEpisode);
        // The deadline is cleared once it has fired.
        assertNull(app.activity.sleepTimer.deadline);
    }

    @Test
    public void danmakuOfTheEpisodeAreDrawnGroupedWithEmojiAndCanBeHidden() {
        play();
        DanmakuView view = app.activity.danmakuView;
        assertNotNull(view);
        assertTrue(app.waitFor(() -> !view.danmakuItems.isEmpty(), 10000));
        // Grouped: the three "前排[赞]" of the stand-in are one group with their three times.
        DanmakuGroup front = null;
        // Keeps the last group whose text matches; null if none, which the assertion reports with
        // the groups listed.
        for (Object group : view.itemGroups) {
            if (((DanmakuGroup) group).text.equals("前排[赞]")) {
                front = (DanmakuGroup) group;
            }
        }
        assertNotNull(String.valueOf(view.itemGroups), front);
        assertEquals(3, front.times.size());
        assertTrue(view.getVisibility() == View.VISIBLE && !view.drawEntries.isEmpty());
        // The emoji tag's image comes from the assets, and its entry carries it as an image segment.
        boolean emojiDrawn = false;
        for (Object entry : view.drawEntries) {
            for (Object segment : ((DrawEntry) entry).segments) {
                // Collects over every segment of every entry: one image segment is enough.
                emojiDrawn |= ((TextSegment) segment).imageKey != null;
            }
        }
        assertTrue(emojiDrawn);
        // The image is loaded separately, so this waits until the view's cache holds it.
        assertTrue(app.waitFor(() -> ((BitmapCache) view.hub.cache).get("1f92d.webp") != null, 5000));
        // Choosing "关闭" on the danmaku mode row hides the layer without removing it.
        pick(3, "关闭");
        assertEquals(View.INVISIBLE, view.getVisibility());
        assertEquals(DanmakuMode.HIDDEN, view.mode);
    }
}
