/*
 * Each test builds an AccountState, serialises it with the write helper stamped at the fixed
 * SAVED_AT, and passes the JSON, sometimes edited through JSONObject, to AccountCache.parse or
 * parseSeries together with a chosen current time. The tests share only constants, so they can run
 * in any order.
 */
package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import app.store.SnapshotTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The account snapshot the start job reads back (AccountCache.parse) as the store writes it
 * (SnapshotTask kind 0): round trip, the 7-day age, the series id rule and the size caps.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountCacheTest {
    /**
     * A fixed save time in epoch milliseconds keeps the age checks deterministic; each test passes
     * its own current time relative to it.
     */
    private static final long SAVED_AT = 1_700_000_000_000L;
    /**
     * Seven days in milliseconds is 604,800,000; parseRejectsStaleFutureAndOtherVersions shows
     * that this limit is inclusive.
     */
    private static final long SEVEN_DAYS = 7L * 24 * 60 * 60 * 1000;
    private static final Series SERIES = new Series("7300000001", "重生之逆袭人生", "http://127.0.0.1:8080/cover/7300000001.png",
            "十年前", "全 8 集", "逆袭,都市");

    /**
     * Serialises exactly as the store does, so the reader is exercised on real writer output
     * rather than on hand-written JSON.
     */
    private static String write(AccountState state) {
        return (String) new SnapshotTask(0, new AccountSnapshot(state, SAVED_AT)).invoke();
    }

    /**
     * A state that sets only the favorites: no profile, and empty history, likes, reserves and
     * map.
     */
    private static AccountState state(List favorites) {
        return new AccountState(null, favorites, Collections.emptyList(), Collections.emptyList(), Collections.emptyList(),
                Collections.emptyMap());
    }

    @Test
    public void snapshotRoundTripsThroughTheWriter() {
        AccountProfile profile = new AccountProfile("100000001", "用户0001", "https://img.example/a.png", "100000001", "", 3, null, 2, false);
        AccountState state = new AccountState(profile,
                Arrays.asList(new AccountFavorite(SERIES, 1_699_000_000L, 8)),
                Arrays.asList(new AccountHistory(SERIES, 2, "7300000001003", SAVED_AT - 5, 8)),
                Arrays.asList(new AccountLike(SERIES, SAVED_AT - 6)),
                Arrays.asList(new AccountReserve(SERIES, SAVED_AT - 7, true)),
                Collections.emptyMap());
        // Parsing one second after the save must give back an equal snapshot, so any field the
        // writer drops or the reader misreads fails here.
        assertEquals(new AccountSnapshot(state, SAVED_AT), AccountCache.INSTANCE.parse(write(state), SAVED_AT + 1000));
    }

    @Test
    public void parseRejectsStaleFutureAndOtherVersions() throws Exception {
        String json = write(state(Collections.emptyList()));
        // At exactly SAVED_AT plus seven days the cache is still accepted; one millisecond later
        // it is rejected, and a current time earlier than the save time is rejected too.
        assertNotNull(AccountCache.INSTANCE.parse(json, SAVED_AT + SEVEN_DAYS));
        assertNull(AccountCache.INSTANCE.parse(json, SAVED_AT + SEVEN_DAYS + 1));
        assertNull(AccountCache.INSTANCE.parse(json, SAVED_AT - 1));
        // Only the version field changes, to 2, yet the otherwise valid body is rejected.
        assertNull(AccountCache.INSTANCE.parse(new JSONObject(json).put("version", 2).toString(), SAVED_AT));
        // Malformed JSON yields null rather than an exception.
        assertNull(AccountCache.INSTANCE.parse("{", SAVED_AT));
    }

    @Test
    public void seriesIdsAreOneToThirtyDigitsWithATitle() throws Exception {
        // Thirty digits is the longest id accepted; one more digit is rejected, as are a letter,
        // an empty id and a title of only whitespace.
        String thirty = "123456789012345678901234567890";
        assertNotNull(AccountCache.parseSeries(SERIES.toJson().put("id", "1")));
        assertNotNull(AccountCache.parseSeries(SERIES.toJson().put("id", thirty)));
        assertNull(AccountCache.parseSeries(SERIES.toJson().put("id", thirty + "1")));
        assertNull(AccountCache.parseSeries(SERIES.toJson().put("id", "73a")));
        assertNull(AccountCache.parseSeries(SERIES.toJson().put("id", "")));
        assertNull(AccountCache.parseSeries(SERIES.toJson().put("title", " ")));
        // An entry with a bad series is dropped; the rest of the cache stands.
        JSONObject root = new JSONObject(write(state(Arrays.asList(new AccountFavorite(SERIES, 1, 8),
                new AccountFavorite(Series.copy(SERIES, "x1", null, null, null, null, null, 62), 2, 8)))));
        // The favorite copied with id "x1" fails the digit rule and is dropped, while the first
        // favorite is still returned.
        assertEquals(Arrays.asList(new AccountFavorite(SERIES, 1, 8)), AccountCache.INSTANCE.parse(root.toString(), SAVED_AT).state.favorites);
    }

    @Test
    public void writerCapsWhatTheReaderRejects() throws Exception {
        StringBuilder longText = new StringBuilder();
        // Builds 3000 characters, longer than both the cover cap and the description cap checked
        // below.
        for (int i = 0; i < 3000; i++) {
            longText.append('字');
        }
        Series big = Series.copy(SERIES, null, null, longText.toString(), longText.toString(), null, null, 51);
        List favorites = new ArrayList();
        for (int i = 0; i < 201; i++) {
            favorites.add(new AccountFavorite(i == 0 ? big : SERIES, i, 8));
        }
        String json = write(state(favorites));
        AccountSnapshot read = AccountCache.INSTANCE.parse(json, SAVED_AT);
        // 201 favorites go in and 200 come out: the writer trims the list, since the reader would
        // reject more than 200, and the oversized first entry is kept.
        assertEquals(200, read.state.favorites.size());
        Series kept = ((AccountFavorite) read.state.favorites.get(0)).series;
        // The cover is cut to 2048 characters and the description to 400, so overlong text is
        // shortened rather than losing the entry.
        assertEquals(2048, kept.cover.length());
        assertEquals(400, kept.description.length());
        // More than 200 entries in a list, or a body over 512 KiB, rejects the whole cache.
        JSONObject root = new JSONObject(json);
        // A favorite added to the writer's 200 makes 201, which the reader rejects as a whole.
        root.getJSONArray("favorites").put(new JSONObject().put("series", SERIES.toJson()));
        assertNull(AccountCache.INSTANCE.parse(root.toString(), SAVED_AT));
        StringBuilder padded = new StringBuilder(write(state(Collections.emptyList())));
        // Removes the closing brace so the padding lands inside the object and the body stays
        // valid JSON.
        padded.setLength(padded.length() - 1);
        // Pads with spaces until the length passes 0x80000 (524,288), then closes the object; the
        // JSON is well formed, so only its size causes the rejection.
        while (padded.length() <= 0x80000) {
            padded.append(' ');
        }
        assertNull(AccountCache.INSTANCE.parse(padded.append('}').toString(), SAVED_AT));
    }
}
