/*
 * Each test builds a MainActivity without creating it, points its client and the static default
 * base URL at StubServer, and calls the client through the same task classes the app uses, running
 * them with CacheFactory.execute, which returns the result. The @After method restores the static
 * so later tests see their own value. Results are checked against the stub's fixed catalogue:
 * series ids, rank positions, page counts and the decrypted bytes of stubs/clip.mp4.
 */
package app.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.net.Uri;

import androidx.media3.common.C;
import androidx.media3.datasource.DataSpec;

import app.actions.ActionRunner;
import app.actions.CacheOpenTask;
import app.choice.EncryptedVideoSource;
import app.home.BoardLoader;
import app.testing.StubServer;

import com.welrevel.star.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kotlin.jvm.internal.Ref;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * NovelClient against the stand-in server (stubs/ContentServer.java), called as the app's loaders
 * call it: BoardLoader for the home boards, a category, a rank board and search (CatalogUtil's
 * BoardFetchTask for their next pages), ActionRunner kind 0 for the playlist (openSeries), and
 * CacheOpenTask for play info and the video bytes, which EncryptedVideoSource decrypts.
 */
@RunWith(RobolectricTestRunner.class)
public class NovelClientTest {
    private MainActivity activity;
    private NovelClient client;
    private String savedBaseUrl;

    @Before
    public void pointAtStub() {
        savedBaseUrl = NovelClient.defaultBaseUrl;
        // get() without setup() means onCreate never runs, so the test sets the base URL itself
        // below.
        activity = Robolectric.buildActivity(MainActivity.class).get();
        client = activity.client;
        // As MainActivity.onCreate does with the "native-server-v1" setting.
        client.baseUrl = NovelClient.defaultBaseUrl = StubServer.url();
    }

    @After
    public void restore() {
        NovelClient.defaultBaseUrl = savedBaseUrl;
    }

    /**
     * Runs a BoardLoader and returns its map from board to CatalogPage.
     */
    private Map load(BoardLoader loader) {
        return (Map) new CacheFactory().execute(loader);
    }

    /**
     * kind picks the loader's job as used here: 0 home, 1 search, 2 category, 3 rank board. Search
     * and category pages sit in the map under a null board.
     */
    private CatalogPage page(int kind, RankList board, int page, String query, String category) {
        return (CatalogPage) load(new BoardLoader(kind, activity, board, page, query, category)).get(board);
    }

    @Test
    public void homeLoadsEveryRankBoardInOrder() {
        Map boards = load(new BoardLoader(0, activity, null, 1, null, null));
        // The keys come back in RankList.entries order, so the map keeps the order in which the
        // boards were loaded.
        assertEquals(RankList.entries, new ArrayList(boards.keySet()));
        CatalogPage hot = (CatalogPage) boards.get(RankList.HOT);
        assertEquals(Arrays.asList("7300000001", "7300000006", "7300000011", "7300000002", "7300000005"), ids(hot));
        assertTrue(hot.hasMore);
        assertEquals(new RankPosition(1, "98.6万"), hot.ranking.positions.get("7300000001"));
        // Covers are resolved against the stub's base URL.
        assertEquals(StubServer.url() + "/cover/7300000001.png", ((Series) ((List) hot.items).get(0)).cover);
        assertEquals("全 8 集", ((Series) ((List) hot.items).get(0)).badge);
    }

    @Test
    public void categoryTagPageFiltersByTheServersThemeId() {
        // The theme path "real-drama/family" narrows to 2 series on one page, while its parent
        // "real-drama" gives 4 with more pages.
        CatalogPage family = page(2, null, 1, null, "real-drama/family");
        assertEquals(Arrays.asList("7300000002", "7300000006"), ids(family));
        assertFalse(family.hasMore);
        CatalogPage group = page(2, null, 1, null, "real-drama");
        assertEquals(4, ids(group).size());
        assertTrue(group.hasMore);
    }

    @Test
    public void rankPageAndItsNextPage() {
        CatalogPage first = page(3, RankList.HOT, 1, null, null);
        assertEquals("7300000001", ids(first).get(0));
        assertTrue(first.hasMore);
        // BoardFetchTask's next page.
        CatalogPage second = client.fetchRank(2, RankList.HOT);
        assertEquals(Arrays.asList("7300000004", "7300000010", "7300000003", "7300000008", "7300000009"), ids(second));
        // Positions continue across pages: page 2 starts at rank 6, after page 1's five series.
        assertEquals(new RankPosition(6, "53.3万"), second.ranking.positions.get("7300000004"));
        // Page 3 is the last page.
        assertFalse(client.fetchRank(3, RankList.HOT).hasMore);
    }

    @Test
    public void searchPagesThroughItsSession() {
        CatalogPage first = page(1, null, 1, "重生", null);
        assertEquals(4, ids(first).size());
        assertTrue(first.hasMore);
        // Surrounding spaces on the query still continue the session that page 1 opened.
        CatalogPage second = client.searchBooks(2, " 重生 ");
        assertEquals(2, ids(second).size());
        assertFalse(second.hasMore);
        List all = new ArrayList(ids(first));
        all.addAll(ids(second));
        // Sorted, because the check is that both pages together cover these six ids, not their
        // order.
        assertEquals(Arrays.asList("7300000001", "7300000002", "7300000003", "7300000004", "7300000009", "7300000011"),
                sorted(all));
    }

    @Test
    public void playlistPlayInfoAndDecryptedVideoBytes() throws Exception {
        Series picked = (Series) ((List) page(3, RankList.HOT, 1, null, null).items).get(0);
        // ActionRunner kind 0 loads the playlist; the first episode id is the series id followed
        // by 001.
        PlaylistState playlist = (PlaylistState) new ActionRunner(activity, picked, 0).invoke();
        assertEquals(picked.id, playlist.series.id);
        assertEquals(8, playlist.episodes.size());
        assertEquals("7300000001001", playlist.episodes.get(0));

        Ref.ObjectRef holder = new Ref.ObjectRef();
        // Requests play info at quality 720 for the first episode and opens a CacheWriter; the
        // stub answers with its 360P stream.
        CacheWriter writer = (CacheWriter) new CacheFactory().execute(
                new CacheOpenTask(client.httpClient, client, playlist.episodes.get(0), 720, holder));
        assertEquals("360P", writer.video.name);
        assertNotNull(writer.video.key);
        // The writer's size equals the size the play info reports.
        assertEquals(writer.video.size, writer.size);

        byte[] clip = Files.readAllBytes(stubFile("clip.mp4").toPath());
        // Only the clip's length is compared, because the buffer may be longer; raw bytes
        // differing from the file show they are encrypted.
        assertFalse("served bytes are encrypted", Arrays.equals(clip, Arrays.copyOf(writer.buffer, clip.length)));
        assertArrayEquals(clip, Arrays.copyOf(readAll(writer, 0), clip.length));
        // Opened mid-sample, as after a seek: the counter is advanced to that point.
        int from = clip.length / 2 + 7;
        // Reading from an offset past the middle must yield exactly the clip's tail, so decryption
        // has to start at that offset rather than at zero.
        assertArrayEquals(Arrays.copyOfRange(clip, from, clip.length), Arrays.copyOf(readAll(writer, from), clip.length - from));
        writer.close();
    }

    @Test
    public void expiredSearchMissingSeriesAndClosedWriterFail() throws Exception {
        // Opens a session for this query only, so the next search has none.
        page(1, null, 1, "重生", null);
        try {
            // Page 2 of a search the server holds no session for.
            page(1, null, 2, "豪门", null);
            fail("page 2 of an unknown search");
        } catch (SearchExpiredException expected) {
        }
        try {
            // The stub does not know this series id, and the failure must be an IOException.
            new ActionRunner(activity, new Series("7399999999", "不存在", "", "", "", ""), 0).invoke();
            fail("missing series loaded");
        } catch (Exception e) {
            assertTrue(String.valueOf(e), e instanceof IOException);
        }
        // A writer built straight from play info and closed before prepare.
        CacheWriter writer = new CacheWriter(client.httpClient, client.fetchPlayInfo(720, "7300000002001"));
        writer.close();
        try {
            writer.prepare();
            fail("closed writer read");
        } catch (Exception e) {
            // prepare after close must fail with this cancellation message.
            assertEquals("播放请求已取消", e.getMessage());
        }
    }

    /**
     * Opens at the given position with unknown length, checks the reported length is size minus
     * position, then reads 4 KiB chunks until end of input.
     */
    private static byte[] readAll(CacheWriter writer, long position) throws IOException {
        EncryptedVideoSource source = new EncryptedVideoSource(writer);
        long length = source.open(new DataSpec(Uri.parse(writer.video.url), position, C.LENGTH_UNSET));
        assertEquals(writer.size - position, length);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int read;
        while ((read = source.read(chunk, 0, chunk.length)) != C.RESULT_END_OF_INPUT) {
            out.write(chunk, 0, read);
        }
        source.close();
        return out.toByteArray();
    }

    /**
     * Looks for stubs/ beside the working directory's parent first and then inside it, so the test
     * finds the files from either directory.
     */
    private static File stubFile(String name) {
        File root = new File(System.getProperty("user.dir"));
        File file = new File(root.getParentFile(), "stubs/" + name);
        return file.isFile() ? file : new File(root, "stubs/" + name);
    }

    private static List<String> ids(CatalogPage page) {
        List<String> ids = new ArrayList<>();
        for (Object item : (List) page.items) {
            ids.add(((Series) item).id);
        }
        return ids;
    }

    private static List sorted(List list) {
        List copy = new ArrayList(list);
        // sort(null) uses natural order; sorting a copy leaves the caller's list unchanged.
        copy.sort(null);
        return copy;
    }
}
