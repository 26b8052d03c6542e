package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.media.session.MediaSession;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.WindowManager;

import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import app.account.BackupProgress;
import app.testing.AppDriver;
import app.testing.StubServer;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowConnectivityManager;

/**
 * Playing episodes of a series (HUD, seek, pause, next, the episode dialog,
 * the history shelf and resuming), the media session and media keys, and the retry when the
 * network comes back. The stand-in's clip is 6 s long.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    private AppDriver app;

    @After
    public void tearDown() {
        if (app != null) {
            app.close();
        }
    }

    private ExoPlayer player() {
        return app.activity.playerController;
    }

    private long position() {
        return player().getCurrentPosition();
    }

    private String time() {
        return app.activity.timeText.getText().toString();
    }

    /** The first series of the hot board, played from its detail page's 播放. */
    private void playFirstSeries() {
        app = AppDriver.start();
        assertTrue(app.screen(), app.waitForText("新剧榜", 15000));
        app.key("DOWN");
        app.key("OK");
        assertTrue(app.screen(), app.waitForText("»播放«", 8000));
        app.key("OK");
        assertEquals("player", app.activity.currentScreen);
        assertTrue(app.screen(), app.waitFor(() -> player() != null && player().isPlaying(), 8000));
    }

    @Test
    public void playSeekPauseNextPickThenResumeFromTheHistoryShelf() {
        playFirstSeries();
        assertTrue(app.screen(), app.screen().contains("重生之逆袭人生 · 第 1 集"));
        // The HUD's time moves with the video.
        assertTrue(app.screen(), app.waitForText("/ 00:06", 3000));
        String first = time();
        assertTrue(first, app.waitFor(() -> !time().equals(first) && position() >= 1000, 4000));

        assertTrue(keepsScreenOn());

        app.key("OK");
        assertFalse(player().getPlayWhenReady());
        assertFalse(keepsScreenOn());
        // The playback thread takes the pause a moment later and reports where it stopped.
        app.waitMs(300);
        long paused = position();
        app.waitMs(500);
        assertEquals(paused, position());

        // Seek forward stops 0.5 s before the end, seek back at the start; each is applied after the key rests.
        app.key("RIGHT");
        assertTrue(app.screen(), app.waitForText("00:05 / 00:06", 2000));
        assertTrue(app.waitFor(() -> position() == 5500, 2000));
        app.key("LEFT");
        assertTrue(app.screen(), app.waitForText("00:00 / 00:06", 2000));
        assertTrue(app.waitFor(() -> position() == 0, 2000));

        app.key("OK");
        assertTrue(app.waitFor(() -> player().isPlaying() && position() > 0, 3000));

        app.key("NEXT");
        assertTrue(app.screen(), app.waitForText("重生之逆袭人生 · 第 2 集", 3000));
        assertTrue(app.waitFor(() -> player().isPlaying(), 5000));

        // The episode dialog opens on the episode playing; two to the right is episode 4.
        app.key("DOWN");
        assertTrue(app.screen(), app.waitForText("正在看第 2 集", 2000));
        assertTrue(app.screen(), app.screen().contains("»2«"));
        app.key("RIGHT");
        app.key("RIGHT");
        app.key("OK");
        assertTrue(app.screen(), app.waitForText("重生之逆袭人生 · 第 4 集", 3000));
        assertFalse(app.screen(), app.screen().contains("--- window 1"));
        assertTrue(app.waitFor(() -> player().isPlaying() && position() >= 1000, 5000));
        app.key("OK");
        long saved = position();

        // Back hides the HUD the dialog left up, leaves the player, then the detail page.
        app.key("BACK");
        app.key("BACK");
        assertEquals("detail", app.activity.currentScreen);
        app.key("BACK");
        assertTrue(app.screen(), app.waitForText("看到第 4 集", 3000));
        BackupProgress record = (BackupProgress) app.activity.getLibrary().state().history.get(0);
        assertEquals(3, record.episodeIndex);
        assertEquals(saved, record.position);

        // The history card plays that episode again from there.
        app.key("UP");
        assertTrue(app.screen(), app.screen().contains("»看到第 4 集"));
        app.key("OK");
        assertTrue(app.screen(), app.waitForText("重生之逆袭人生 · 第 4 集", 3000));
        assertTrue(app.waitFor(() -> player() != null && player().getPlaybackState() == Player.STATE_READY, 5000));
        assertTrue(String.valueOf(position()), position() >= saved && position() < saved + 1000);
        // At its end the next episode follows.
        assertTrue(app.screen(), app.waitForText("重生之逆袭人生 · 第 5 集", 8000));
    }

    private boolean keepsScreenOn() {
        return (app.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    /** The activity's session callback, as the system calls it for other apps and remotes. */
    private MediaSession.Callback sessionCallback() throws Exception {
        MediaSession session = app.activity.getMediaSession().session;
        Field handlerField = MediaSession.class.getDeclaredField("mCallback");
        handlerField.setAccessible(true);
        Object handler = handlerField.get(session);
        Field callbackField = handler.getClass().getDeclaredField("mCallback");
        callbackField.setAccessible(true);
        return (MediaSession.Callback) callbackField.get(handler);
    }

    @Test
    public void mediaSessionAndMediaKeysDriveThePlayer() throws Exception {
        playFirstSeries();
        MediaSession.Callback session = sessionCallback();
        session.onPause();
        app.idle();
        assertFalse(player().getPlayWhenReady());
        session.onPlay();
        app.idle();
        assertTrue(player().getPlayWhenReady());
        session.onSeekTo(4000L);
        app.idle();
        assertTrue(app.waitFor(() -> position() >= 4000, 1000));
        session.onSkipToNext();
        assertTrue(app.screen(), app.waitForText("第 2 集", 3000));

        app.key("PAUSE");
        assertFalse(player().getPlayWhenReady());
        app.key("PLAY");
        assertTrue(player().getPlayWhenReady());
        app.key("PREV");
        assertTrue(app.screen(), app.waitForText("第 1 集", 3000));

        session.onStop();
        app.idle();
        assertEquals("detail", app.activity.currentScreen);
    }

    @Test
    public void aFailedEpisodeWaitsForTheNetworkAndRestartsFromItsStart() {
        playFirstSeries();
        assertTrue(app.waitFor(() -> position() >= 1500, 4000));
        // The server goes away: the next episode's stream cannot be opened.
        app.activity.client.baseUrl = "http://127.0.0.1:1";
        app.key("NEXT");
        assertTrue(app.screen(), app.waitForText("秒后自动重试", 3000));
        ConnectivityManager connectivity = app.activity.getConnectivity();
        ShadowConnectivityManager network = Shadows.shadowOf(connectivity);
        NetworkInfo connected = connectivity.getActiveNetworkInfo();
        network.setActiveNetworkInfo(null);
        // The automatic retry finds no network and waits for one.
        assertTrue(app.screen(), app.waitForText("网络已断开，恢复后自动重试", 5000));

        app.activity.client.baseUrl = StubServer.url();
        network.setActiveNetworkInfo(connected);
        for (ConnectivityManager.NetworkCallback callback : network.getNetworkCallbacks()) {
            callback.onAvailable(connectivity.getActiveNetwork());
        }
        assertTrue(app.waitFor(() -> player() != null && player().getPlaybackState() == Player.STATE_READY && app.activity.episodeCache != null, 5000));
        assertTrue(app.screen(), app.screen().contains("第 2 集"));
        assertFalse(app.screen(), app.screen().contains("播放出错"));
        // Episode 2 had not started: it starts at 0, not where episode 1 was.
        assertTrue(String.valueOf(position()), position() < 1000);
    }
}
