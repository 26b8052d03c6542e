/*
 * Feeds hand-built JSON strings and preference maps to the ContentParseKt parsers and compares the
 * results with expected values. Tests that change the static NovelClient.defaultBaseUrl restore it
 * in a finally block, because normalizeUrl picks its scheme from that value and other tests share
 * it.
 */
package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The parsers the catalog, rank, detail and start jobs rest on, on JSON shaped like the stand-in
 * server's answers (stubs/ContentServer.java, seriesJson / rank) and the local record preferences.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentParseTest {
    /** A series item as the server sends it (seriesJson). */
    private static final String ITEM = "{\"series_id\":\"7300000001\",\"book_id\":\"7300000001\",\"book_name\":\"重生之逆袭人生\","
            + "\"title\":\"重生之逆袭人生\",\"thumb_url\":\"http:\\/\\/127.0.0.1:8080\\/cover\\/7300000001.png\","
            + "\"abstract\":\" 十年前 \",\"category\":\"逆袭,都市\",\"episode_cnt\":8,\"drama_chapter_number\":\"8\"}";

    @Test
    public void seriesItemReadsServerFieldsAndFallsBackToOuterObject() throws Exception {
        // parseSeriesItem passes covers through normalizeUrl, so an http base is set to keep the
        // item's http cover unchanged.
        String saved = NovelClient.defaultBaseUrl;
        NovelClient.defaultBaseUrl = "http://127.0.0.1:8080";
        try {
            // The expected Series has its id taken from the item, the abstract trimmed of its
            // surrounding spaces, and a badge built from the episode count 8 as "全 8 集".
            Series series = ContentParseKt.parseSeriesItem(new JSONObject(ITEM), null);
            assertEquals(new Series("7300000001", "重生之逆袭人生", "http://127.0.0.1:8080/cover/7300000001.png",
                    "十年前", "全 8 集", "逆袭,都市"), series);
            // Other names of the fields, and values missing from the item taken from the outer object.
            Series other = ContentParseKt.parseSeriesItem(new JSONObject("{\"book_id\":\"42\",\"title\":\"T\",\"audio_thumb_uri\":\"//img/a.png\"}"),
                    new JSONObject("{\"serial_count\":\"12\",\"abstract\":\"outer\"}"));
            // The item gives the id from book_id, the title, and a cover from audio_thumb_uri
            // whose scheme-relative "//" gets https. The description and count come from the outer
            // object: serial_count "12" gives "全 12 集", and a missing category gives "".
            assertEquals(new Series("42", "T", "https://img/a.png", "outer", "全 12 集", ""), other);
            // No episode count, no badge.
            assertEquals("", ContentParseKt.parseSeriesItem(new JSONObject("{\"book_id\":\"1\",\"episode_cnt\":0}"), null).badge);
        } finally {
            // Restores the shared static even when an assertion failed.
            NovelClient.defaultBaseUrl = saved;
        }
    }

    @Test
    public void normalizeUrlKeepsHttpOnlyForAnHttpServer() {
        String saved = NovelClient.defaultBaseUrl;
        try {
            NovelClient.defaultBaseUrl = "https://content.example";
            // Under an https base, an http image URL is upgraded to https, its escaped "\/"
            // slashes are unescaped and its surrounding spaces are trimmed.
            assertEquals("https://img.example/a.png", ContentParseKt.normalizeUrl(" http:\\/\\/img.example\\/a.png "));
            assertEquals("https://img.example/b.png", ContentParseKt.normalizeUrl("//img.example/b.png"));
            // Blank input gives an empty string.
            assertEquals("", ContentParseKt.normalizeUrl("  "));
            NovelClient.defaultBaseUrl = "http://127.0.0.1:8080";
            // Under an http base, an http URL is kept as written, while a scheme-relative URL
            // still gets https.
            assertEquals("http://127.0.0.1:8080/cover/1.png", ContentParseKt.normalizeUrl("http://127.0.0.1:8080/cover/1.png"));
            assertEquals("https://img.example/b.png", ContentParseKt.normalizeUrl("//img.example/b.png"));
        } finally {
            NovelClient.defaultBaseUrl = saved;
        }
    }

    @Test
    public void rankPageKeepsOrderPositionsAndPaging() throws Exception {
        // A second item with its own id, rank 2 and a heat value.
        JSONObject second = new JSONObject(ITEM).put("series_id", "7300000006").put("book_id", "7300000006").put("rank", 2).put("heat", "90.1万");
        // Four items: rank 1, rank 2, the first series again at rank 3, and one with a non-numeric
        // id; total_pages is 3.
        String body = "{\"code\":0,\"message\":\"success\",\"data\":{\"list\":["
                + new JSONObject(ITEM).put("rank", 1).put("heat", "98.6万")
                + "," + second
                + "," + new JSONObject(ITEM).put("rank", 3)                                // the same series again
                + "," + new JSONObject(ITEM).put("series_id", "x1").put("book_id", "x1")   // not a numeric id
                + "],\"total_pages\":3,\"update_text\":\"每日 10:00 更新\"}}";
        CatalogPage page = ContentParseKt.parseRankPage(body, 1, RankList.HOT);
        // The repeated series and the non-numeric id are dropped, and the server's order is kept.
        assertEquals(Arrays.asList("7300000001", "7300000006"), ids(page));
        // hasMore holds because page 1 is below total_pages 3; page 3 of 3 gives false below.
        assertTrue(page.hasMore);
        // Series 7300000001 keeps rank 1 from its first appearance, not the rank 3 of its repeat.
        assertEquals(new RankPosition(1, "98.6万"), page.ranking.positions.get("7300000001"));
        assertEquals(new RankPosition(2, "90.1万"), page.ranking.positions.get("7300000006"));
        // totalPages and updatedText come from the data object next to the list.
        assertEquals(3, page.ranking.totalPages);
        assertEquals("每日 10:00 更新", page.ranking.updatedText);
        assertFalse(ContentParseKt.parseRankPage(body, 3, RankList.HOT).hasMore);
        // "data" may be left out.
        assertEquals(1, ids(ContentParseKt.parseRankPage("{\"list\":[" + ITEM + "]}", 1, RankList.NEW)).size());
    }

    @Test
    public void rankPageErrorsNameTheBoard() {
        // A non-JSON body and a data object without a list both fail with IllegalStateException,
        // whose message starts with the RISING board's display name.
        for (String body : new String[] {"<html>", "{\"code\":0,\"data\":{}}"}) {
            try {
                ContentParseKt.parseRankPage(body, 1, RankList.RISING);
                fail("accepted " + body);
            } catch (IllegalStateException e) {
                assertTrue(e.getMessage(), e.getMessage().startsWith("飙升榜"));
            }
        }
    }

    @Test
    public void syncPlanRebuildsRecordsFromPreferences() throws Exception {
        // Series JSON made by toJson, the form the preferences hold.
        String a = new Series("7300000001", "A", "", "", "", "").toJson().toString();
        String b = new Series("7300000002", "B", "", "", "", "").toJson().toString();
        // A non-numeric id that the parser must drop.
        String bad = new Series("x7", "Bad", "", "", "", "").toJson().toString();
        Map prefs = new HashMap();
        // The favorites list holds a, bad, b and a again; the plan keeps a then b, dropping bad
        // and the repeated a.
        prefs.put("favorites", "[" + a + "," + bad + "," + b + "," + a + "]");
        // Two progress entries for a, at updatedAt 1 and 5, and one for b with an empty episodeId.
        prefs.put("progress", "[{\"series\":" + a + ",\"episodeId\":\"7300000001001\",\"updatedAt\":1},"
                + "{\"series\":" + a + ",\"episodeId\":\"7300000001003\",\"episodeIndex\":2,\"updatedAt\":5},"
                + "{\"series\":" + b + ",\"episodeId\":\"\",\"updatedAt\":9}]");
        // Watched ids are stored as a string set, not as JSON text; "bad" is not numeric and is
        // dropped.
        prefs.put("watched", new LinkedHashSet(Arrays.asList("7300000001", "bad")));
        prefs.put("hidden", "[\"7300000002\",\"x\"]");
        // The query is trimmed and the empty one is dropped.
        prefs.put("searches", "[{\"query\":\" 重生 \"},{\"query\":\"\"}]");
        // 7300000001 has seen 6 of 8 episodes, 7300000002 has seen all 8, and 7300000009 is not
        // among the favorites.
        prefs.put("favoriteUpdates", "{\"7300000001\":{\"total\":8,\"seen\":6,\"checkedAt\":1},"
                + "\"7300000002\":{\"total\":8,\"seen\":8,\"checkedAt\":1},\"7300000009\":{\"total\":5,\"seen\":1,\"checkedAt\":1}}");
        // Settings arrive as text: "1080" becomes an int quality, "zoom" becomes FrameMode.ZOOM
        // and "off" becomes DanmakuMode.HIDDEN.
        prefs.put("quality", "1080");
        prefs.put("autoNext", "false");
        prefs.put("frameMode", "zoom");
        prefs.put("danmakuMode", "off");
        // Not a number, so the plan's speed stays at 1.0.
        prefs.put("playbackSpeed", "fast");

        AccountSyncPlan plan = ContentParseKt.parseSyncPlan(prefs);
        assertEquals(Arrays.asList("7300000001", "7300000002"), seriesIds(plan.favorites));
        // Newest progress per series; one without an episode is dropped.
        assertEquals(1, plan.history.size());
        // For series a, the entry at updatedAt 5 beats the one at 1, and its index 2 matches
        // episode 003.
        assertEquals("7300000001003", ((BackupProgress) plan.history.get(0)).episodeId);
        assertEquals(new LinkedHashSet(Arrays.asList("7300000001")), plan.watchedIds);
        assertEquals(new LinkedHashSet(Arrays.asList("7300000002")), plan.hiddenIds);
        assertEquals(Arrays.asList(new RecentSearch("重生")), plan.searches);
        // Updates of series no longer favorites are dropped; one series has unseen episodes.
        assertEquals(new LinkedHashSet(Arrays.asList("7300000001", "7300000002")), plan.favoriteUpdates.keySet());
        // Only 7300000001 has seen below total (6 of 8), so the count is 1.
        assertEquals(1, plan.updatedFavoriteCount);
        PlayerSettings settings = plan.settings;
        assertEquals(1080, settings.quality);
        assertFalse(settings.autoNext);
        assertEquals(FrameMode.ZOOM, settings.frame);
        assertEquals(DanmakuMode.HIDDEN, settings.danmaku);
        // A delta of zero requires exactly 1.0.
        assertEquals(1.0f, settings.speed, 0f);
    }

    private static List<String> ids(CatalogPage page) {
        return seriesIds((List) page.items);
    }

    /**
     * Reads each item's id in list order, so assertions check both membership and order.
     */
    private static List<String> seriesIds(List items) {
        String[] ids = new String[items.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = ((Series) items.get(i)).id;
        }
        return Arrays.asList(ids);
    }
}
