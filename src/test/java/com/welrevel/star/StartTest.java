package com.welrevel.star;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.account.BackupProgress;
import app.account.Series;
import app.store.JsonListTask;
import app.testing.AppDriver;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the start's loading screen, the local records, the catalog, and a failed load's retry. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private AppDriver app;

    @After
    public void tearDown() {
        if (app != null) {
            app.close();
        }
    }

    @Test
    public void startShowsLoadingThenTheCatalogFromTheServer() {
        app = AppDriver.start();
        assertTrue(app.firstScreen, app.firstScreen.contains("正在读取本机记录…"));
        assertTrue(app.screen(), app.waitForText("新剧榜", 15000));
        String screen = app.screen();
        // The hot board's first series, as the stand-in ranks it.
        assertTrue(screen, screen.contains("热播榜") && screen.contains("重生之逆袭人生"));
        assertEquals("catalog", app.activity.currentScreen);
    }

    @Test
    public void storedRecordsAreLoadedIntoTheHomeShelves() {
        // Written as LocalStore's queue writes them (JsonListTask), read back by the start's load.
        Series watched = new Series("7300000007", "年代：小镇姑娘", "", "", "", "年代,成长");
        Series favorite = new Series("7300000009", "AI 重生之古董商", "", "", "", "脑洞,剧情");
        long now = System.currentTimeMillis();
        BackupProgress progress = new BackupProgress(watched, "ep-3", 2, 30000L, 120000L, false, now - 5 * 60000L);
        AppDriver.prefs("native-library-v1").edit()
                .putString("favorites", (String) new JsonListTask(0, Collections.singletonList(favorite)).invoke())
                .putString("progress", (String) new JsonListTask(2, Arrays.asList(progress)).invoke())
                .commit();

        app = AppDriver.start();
        assertTrue(app.screen(), app.waitForText("我的收藏", 15000));
        String screen = app.screen();
        assertTrue(screen, screen.contains("继续观看") && screen.contains("年代：小镇姑娘") && screen.contains("看到第 3 集"));
        // The favorites shelf's cards are below the fold; its title shows only with favorites.
        assertEquals(Collections.singletonList(favorite), app.activity.getLibrary().state().favorites);
        assertEquals(Collections.singletonList(progress), app.activity.getLibrary().state().history);
    }

    @Test
    public void anUnreadableStoreShowsTheErrorAndRetryLoadsOnceMended() {
        // A cached home board kept in a form the load cannot read.
        AppDriver.prefs("native-home-cache-v1").edit().putLong("home-hot", 42L).commit();

        app = AppDriver.start();
        assertTrue(app.screen(), app.waitForText("重试", 10000));
        assertFalse(app.activity.getLibrary().isLoaded());

        AppDriver.prefs("native-home-cache-v1").edit().remove("home-hot").commit();
        String errorScreen = app.screen();
        assertTrue(errorScreen, errorScreen.contains("»重试«"));
        app.key("OK");
        assertTrue(app.screen(), app.waitForText("新剧榜", 15000));
        assertTrue(app.activity.getLibrary().isLoaded());
    }
}
