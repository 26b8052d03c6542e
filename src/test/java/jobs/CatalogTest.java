/*
 * Tests that start the app through AppDriver, move the focus with the remote's key names, and
 * assert on the text dump from app.screen(), in which the focused view's text sits between » and
 * «. Each test calls startHome first, which waits for a shown title and lets the screen settle;
 * keys then sends each key and settles again, so every assertion sees the screen after the layout
 * that the key caused. When the dump cannot show a state, shelf and field read the activity's
 * fields directly. tearDown closes the driver after each test.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;

import app.account.BackupProgress;
import app.account.Series;
import app.home.Shelf;
import app.store.JsonListTask;
import app.testing.AppDriver;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The home shelves and rank boards, a category and a rank board with load more,
 * search, the card menu, and back with the exit confirmation — driven with the remote's keys.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogTest {
    /**
     * Null until startHome runs; tearDown relies on that to skip closing when a test failed before
     * starting the app.
     */
    private AppDriver app;

    @After
    public void tearDown() {
        if (app != null) {
            app.close();
        }
    }

    private void startHome() {
        // The board title appears only once the home shelves have loaded, so waiting for it means
        // the focus is on real content.
        startHome("新剧榜");
    }

    private void startHome(String shown) {
        app = AppDriver.start();
        // The first load gets a 30 s limit; on failure the message is the whole screen dump.
        assertTrue(app.screen(), app.waitForText(shown, 30000));
        app.settle(500, 3000);
    }

    private void keys(String... names) {
        for (String name : names) {
            app.key(name);
            // Settling after each key makes the next key land on the view that this key focused,
            // not on one still being laid out.
            app.settle(300, 3000);
        }
    }

    private void waitText(String text) {
        assertTrue("waiting for " + text + " in\n" + app.screen(), app.waitForText(text, 10000));
    }

    private Shelf shelf(String key) {
        // Matches either a shelf's key or its title, so callers can pass "favorites" or a board
        // name; returns the first match, or null when none exists, which the history check below
        // accepts.
        for (Object s : app.activity.homeShelves.shelves) {
            if (((Shelf) s).key.equals(key) || ((Shelf) s).title.equals(key)) {
                return (Shelf) s;
            }
        }
        return null;
    }

    private android.widget.EditText field() {
        return (android.widget.EditText) app.activity.searchInput;
    }

    @Test
    public void homeShowsTheRankBoardsAndTheTopAreaCollapsesOnScroll() {
        startHome();
        String screen = app.screen();
        assertTrue(screen, screen.contains("»首页«") && screen.contains("热播榜") && screen.contains("重生之逆袭人生"));
        keys("DOWN");
        assertTrue(app.screen(), app.screen().contains("»重生之逆袭人生«"));
        keys("DOWN");
        screen = app.screen();
        // The second board's first card has the focus; the tabs scrolled away with the top area.
        assertTrue(screen, screen.contains("»重生之逆袭人生 第二季«") && screen.contains("飙升榜"));
        // The tab row, with "分类" on it, is no longer on screen once the top area has collapsed.
        assertFalse(screen, screen.contains("分类"));
        keys("UP", "UP");
        assertTrue(app.screen(), app.screen().contains("»首页«"));
    }

    @Test
    public void aCategoryLoadsItsSecondPage() {
        startHome();
        // Two RIGHTs from the home tab, then OK, open a category; its first page reports 3 works.
        keys("RIGHT", "RIGHT", "OK");
        waitText("共 3 部");
        keys("DOWN", "LEFT");
        assertTrue(app.screen(), app.screen().contains("»真人«"));
        keys("OK");
        waitText("加载更多");
        // The category pages by 4: the focus going down the grid fetches the next page. That DOWN
        // collapses the top area, and OK opens the card before the collapse's next frame.
        keys("DOWN", "DOWN");
        // These events go straight to the root view with no settle between them, so OK arrives in
        // the same frame as DOWN; each key needs a DOWN and an UP event.
        View root = app.topRoot();
        for (int code : new int[] {KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER}) {
            root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        }
        // Runs the queued work so that the screen switch made by OK is visible to the assertion.
        app.idle();
        assertEquals("detail", app.activity.currentScreen);
        waitText("选集");
        keys("BACK");
        // The fetch started by the last DOWN finished while the detail page was open: back on the
        // category, all 7 works are in and the end marker shows.
        waitText("已经到底了 · 共 7 部");
    }

    @Test
    public void aRankBoardLoadsMorePages() {
        startHome();
        keys("RIGHT", "RIGHT", "RIGHT", "OK");
        waitText("已显示 5 部");
        String screen = app.screen();
        assertTrue(screen, screen.contains("No.1") && screen.contains("98.6万") && screen.contains("加载更多"));
        // Each DOWN near the grid's bottom asks for the next page, until the board reports its end
        // at 12.
        keys("DOWN", "DOWN", "DOWN");
        waitText("已经到底了 · 共 12 部");
    }

    @Test
    public void searchPagesASuggestionAndARecentSearch() {
        startHome();
        keys("RIGHT", "OK", "DOWN");
        app.type("重生");
        waitText("猜你想搜");
        // The typed query: the stand-in pages by 4, the grid's row asks for the second page.
        keys("ENTER");
        // The second page may already have arrived by now, so either the first page's count or the
        // final total passes.
        assertTrue(app.screen(), app.waitFor(() -> app.screen().contains("已显示 4 部") || app.screen().contains("共 6 部"), 10000));
        // At most three DOWNs; each one first checks that only the first page of 4 is shown, so
        // the end marker must come from scrolling.
        for (int i = 0; i < 3 && !app.screen().contains("已经到底了 · 共 6 部"); i++) {
            assertTrue(app.screen(), app.screen().contains("已显示 4 部"));
            keys("DOWN");
        }
        waitText("已经到底了 · 共 6 部");
        // A suggestion for another query.
        for (int i = 0; i < 6 && !field().hasFocus(); i++) {
            keys("UP");
        }
        field().setText("");
        app.type("豪门");
        waitText("猜你想搜");
        keys("DOWN", "RIGHT");
        String screen = app.screen();
        // The text between the first » and « is the suggestion that has the focus.
        String picked = screen.substring(screen.indexOf('»') + 1, screen.indexOf('«'));
        keys("OK");
        waitText("已经到底了");
        assertEquals(picked, field().getText().toString());
        // Emptied, the box offers the recent searches; picking one searches it again.
        field().setText("");
        waitText("热门搜索");
        keys("DOWN");
        // The newest recent search comes first, the older one after it.
        String chips = app.screen();
        assertTrue(chips, chips.contains("»" + picked + "«  |  重生  |  热门搜索"));
        keys("RIGHT", "OK");
        waitText("已显示 4 部");
        assertEquals("重生", field().getText().toString());
    }

    @Test
    public void theCardMenuChangesTheShelves() {
        // Seeds one watch record before the app starts: episode index 2, at 30 s of 120 s, a
        // minute ago; commit writes it synchronously, so it is on disk when AppDriver.start reads
        // it.
        Series watched = new Series("7300000007", "年代：小镇姑娘", "", "", "", "年代,成长");
        BackupProgress progress = new BackupProgress(watched, "ep-3", 2, 30000L, 120000L, false, System.currentTimeMillis() - 60000L);
        AppDriver.prefs("native-library-v1").edit()
                .putString("progress", (String) new JsonListTask(2, Collections.singletonList(progress)).invoke())
                .commit();
        // Waits for a board title and then for the continue-watching shelf that the seeded record
        // produces.
        startHome("热播榜");
        waitText("继续观看");
        String seriesId = "7300000007";
        while (!app.screen().contains("»年代：小镇姑娘«")) {
            keys("DOWN");
        }
        keys("MENU");
        waitText("删除观看记录");
        // The menu opens on its first item; DOWN then OK picks the second, which adds the card to
        // the favorites.
        keys("DOWN", "OK");
        assertTrue(app.activity.getLibrary().state().favoriteIds.contains(seriesId));
        assertEquals(1, shelf("favorites").entries.size());
        keys("MENU");
        waitText("取消收藏");
        // With the card now a favorite, the third item adds it to the watch-later shelf.
        keys("DOWN", "DOWN", "OK");
        assertTrue(app.activity.getLibrary().state().laterIds.contains(seriesId));
        assertEquals(1, shelf("later").entries.size());
        keys("MENU");
        waitText("移出稍后再看");
        // The fifth item deletes the watch record; the history shelf may go away entirely or stay
        // empty.
        keys("DOWN", "DOWN", "DOWN", "DOWN", "OK");
        assertTrue(app.screen(), app.waitFor(() -> shelf("history") == null || shelf("history").entries.isEmpty(), 5000));
        assertTrue(app.activity.getLibrary().state().history.isEmpty());
        // Hidden from a rank board: the card leaves the hot shelf.
        for (int i = 0; i < 8 && !app.screen().contains("»重生之逆袭人生«"); i++) {
            keys("DOWN");
        }
        keys("MENU");
        waitText("不再推荐");
        keys("DOWN", "DOWN", "DOWN", "DOWN", "OK");
        // That id is the first card of the hot board, focused by the loop above.
        assertTrue(app.activity.getLibrary().state().hiddenIds.contains("7300000001"));
        for (Object entry : shelf("热播榜").entries) {
            assertFalse(((app.home.WatchEntry) entry).series.id.equals("7300000001"));
        }
    }

    @Test
    public void backLeavesTheTabThenTwoQuickPressesExit() {
        startHome();
        keys("DOWN", "OK");
        assertTrue(app.screen(), app.waitFor(() -> "detail".equals(app.activity.currentScreen), 5000));
        keys("BACK");
        // BACK from the detail page returns to the catalog with the focus on the card that opened
        // it.
        assertEquals("catalog", app.activity.currentScreen);
        assertTrue(app.screen(), app.screen().contains("»重生之逆袭人生«"));
        keys("UP", "RIGHT", "OK");
        waitText("输入剧名搜索");
        // BACK on the search tab goes to the home tab (index 0) instead of leaving the app.
        keys("BACK");
        assertEquals(0, app.activity.currentTab);
        assertTrue(app.screen(), app.screen().contains("»首页«"));
        keys("RIGHT", "RIGHT", "RIGHT", "OK");
        waitText("已显示 5 部");
        keys("BACK");
        assertEquals(0, app.activity.currentTab);
        // BACK on the home tab only shows the exit prompt.
        keys("BACK");
        waitText("再按一次返回键退出");
        // Waiting longer than the two-press window means the next BACK counts as a first press
        // again: the prompt shows and the activity keeps running.
        app.waitMs(2100);
        keys("BACK");
        assertFalse(app.activity.isFinishing());
        assertTrue(app.screen(), app.screen().contains("再按一次返回键退出"));
        // Sent without settling, so the press falls within the window and the activity finishes at
        // once.
        app.key("BACK");
        assertTrue(app.activity.isFinishing());
    }
}
