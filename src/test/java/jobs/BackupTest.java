/*
 * Drives the LAN backup page as a phone and a remote would: this test's HTTP client reads the
 * page's address from the shown QR code, downloads the backup JSON, uploads a refused and an
 * accepted file, and the TV's confirmation is pressed by keys. A second test follows the system
 * file picker through Robolectric's activity shadow and feeds the picked document from the content
 * resolver. The third calls DataMergeAction directly with backups built by backupWith to pin the
 * merge rules. Key loops stop once the »text« marker shows the wanted control focused.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.net.Uri;
import android.widget.ImageView;

import app.account.BackupCodec;
import app.account.BackupProgress;
import app.account.Series;
import app.actions.DataMergeAction;
import app.store.JsonListTask;
import app.testing.AppDriver;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The LAN backup page from the settings, a phone (this test's HTTP client) downloading the
 * backup and uploading a changed one, the TV's confirmation, the merged shelves; a malformed
 * upload is refused with its message.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {
    private AppDriver app;

    @After
    public void tearDown() {
        if (app != null) {
            app.close();
        }
    }

    @Test
    public void phoneDownloadsAndRestoresABackupConfirmedOnTheTv() throws Exception {
        // This machine has no site-local LAN address; the page binds the loopback "LAN" instead.
        AppDriver.prefs("native-server-v1").edit().putString("lanAddress", "127.0.0.1").commit();
        app = AppDriver.start();
        assertTrue(app.screen(), app.waitForText("新剧榜", 15000));
        for (int i = 0; i < 4; i++) {
            // Four RIGHT presses along the tabs reach the one whose page shows "默认清晰度".
            app.key("RIGHT");
        }
        app.key("OK");
        assertTrue(app.screen(), app.waitForText("默认清晰度", 5000));
        // At most eight DOWN presses; the assert after the loop fails if the entry was not
        // reached.
        for (int i = 0; i < 8 && !app.screen().contains("»手机备份与恢复«"); i++) {
            app.key("DOWN");
        }
        assertTrue(app.screen(), app.screen().contains("»手机备份与恢复«"));
        app.key("OK");
        assertTrue(app.screen(), app.waitForText("手机扫码，用浏览器下载备份", 10000));

        // The phone scans the QR code.
        String page = scanQr(app.topRoot());
        // scanQr decoded the address from the shown code image; the loopback address written to
        // prefs comes first, with any port after it.
        assertTrue(page, page.startsWith("http://127.0.0.1:"));
        assertTrue(get(page).contains("下载备份"));
        // /backup answers the backup as JSON: version 1 and no favorites, since nothing was stored
        // before start.
        JSONObject backup = new JSONObject(get(page + "/backup"));
        assertEquals(1, backup.getInt("version"));
        assertEquals(0, backup.getJSONArray("favorites").length());

        // A file that is no backup is refused with its reason, and the page stays open.
        String[] refused = upload(page, "这不是备份");
        // Text that is not a backup gets 400 with its reason while the page stays open, which the
        // next upload needs.
        assertEquals("400", refused[0]);
        assertTrue(refused[1], refused[1].contains("不是有效的备份文件"));

        Series added = new Series("7300000009", "AI 重生之古董商", "", "", "", "脑洞,剧情");
        backup.put("favorites", new JSONArray().put(added.toJson()));
        // The downloaded backup, changed to hold one favorite, is uploaded back; the page answers
        // 200 and leaves the choice to the TV.
        String[] accepted = upload(page, backup.toString());
        assertEquals(accepted[1], "200", accepted[0]);
        assertTrue(accepted[1], accepted[1].contains("请在电视上确认恢复"));

        // The TV's confirmation states how many favorites the backup holds.
        assertTrue(app.screen(), app.waitForText("确认恢复本机记录", 5000));
        assertTrue(app.screen(), app.screen().contains("备份里有 1 部收藏"));
        // The focus starts on the also-restore-settings chip; the buttons are below it.
        for (int i = 0; i < 4 && !app.screen().contains("»取消«"); i++) {
            app.key("DOWN");
        }
        // From "取消" one RIGHT reaches "确认恢复", which the assert checks before pressing it.
        app.key("RIGHT");
        assertTrue(app.screen(), app.screen().contains("»确认恢复«"));
        app.key("OK");
        assertTrue(app.screen(), app.waitForText("记录已合并恢复", 5000));

        // Home: the favorites shelf holds the restored series.
        app.key("UP");
        // LEFT along the tabs until "首页" is focused, then OK opens the home page with its shelves.
        for (int i = 0; i < 6 && !app.screen().contains("»首页«"); i++) {
            app.key("LEFT");
        }
        app.key("OK");
        assertTrue(app.screen(), app.waitForText("我的收藏", 10000));
        // The restored series is now the first favorite.
        assertEquals("7300000009", ((Series) app.activity.getLibrary().state().favorites.get(0)).id);
    }

    /**
     * The picked-file path (request 81): "本机文件" opens the system picker, and the document it
     * returns is read and imported (in this code, as the account parameters of 导入账号参数).
     */
    @Test
    public void pickedFileIsReadAndImported() throws Exception {
        app = AppDriver.start();
        assertTrue(app.screen(), app.waitForText("新剧榜", 15000));
        for (int i = 0; i < 5; i++) {
            app.key("RIGHT");
        }
        app.key("OK");
        app.key("DOWN");
        for (int i = 0; i < 4 && !app.screen().contains("»导入账号参数«"); i++) {
            app.key("RIGHT");
        }
        app.key("OK");
        // The import sheet names the file it expects, cookieStore.xml.
        assertTrue(app.screen(), app.waitForText("cookieStore.xml", 5000));
        for (int i = 0; i < 4 && !app.screen().contains("»取消«"); i++) {
            // The file choices sit on the row of "取消": DOWN to that row, then RIGHT to "本机文件".
            app.key("DOWN");
        }
        for (int i = 0; i < 4 && !app.screen().contains("»本机文件«"); i++) {
            app.key("RIGHT");
        }
        app.key("OK");
        // Robolectric records the activity started for a result instead of opening a picker; its
        // action and request code 81 are checked.
        ShadowActivity.IntentForResult picker = shadowOf(app.activity).getNextStartedActivityForResult();
        assertEquals("android.intent.action.OPEN_DOCUMENT", picker.intent.getAction());
        assertEquals(81, picker.requestCode);

        Uri picked = Uri.parse("content://com.android.externalstorage.documents/document/primary%3ADownload%2FcookieStore.xml");
        // registerInputStream makes the content resolver serve this XML for the picked Uri; it
        // holds a sessionid cookie as a string entry.
        shadowOf(app.activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(
                "<map><string name=\"cookie\">sessionid=0123456789abcdef0123456789abcdef; path=/</string></map>"
                        .getBytes(StandardCharsets.UTF_8)));
        // Pausing before and resuming after the result follows the lifecycle of returning from a
        // picker that covered the app.
        app.controller.pause();
        shadowOf(app.activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
        app.controller.resume();
        assertTrue(app.screen(), app.waitForText("账号参数已导入", 5000));
    }

    /**
     * The merge behind "确认恢复": a backup's progress replaces the local one only when strictly
     * newer, new series are added, and the backup's player settings apply only with the toggle on.
     */
    @Test
    public void mergeKeepsTheNewerProgressAndTheSettingsOnlyWhenAsked() throws Exception {
        Series local = new Series("7300000007", "年代：小镇姑娘", "", "", "", "年代,成长");
        // Local progress for the series: position 30000 ms, updatedAt 1000.
        AppDriver.prefs("native-library-v1").edit().putString("progress", (String) new JsonListTask(2,
                Arrays.asList(new BackupProgress(local, "ep-3", 2, 30000L, 120000L, false, 1000L))).invoke()).commit();
        app = AppDriver.start();
        assertTrue(app.screen(), app.waitForText("热播榜", 15000));
        Series other = new Series("7300000009", "AI 重生之古董商", "", "", "", "脑洞,剧情");
        DataMergeAction merge = new DataMergeAction(app.activity, 4);

        // First merge: the backup's progress for local also has updatedAt 1000, equal and not
        // newer, so position stays 30000; the other series is added, giving two history entries;
        // settings are off, so quality stays 720.
        merge.invoke(BackupCodec.decode(backupWith(local, 1000L, other, 1080)), false);
        // Lets the app finish the merge's work before the library is read.
        app.idle();
        assertEquals(30000L, progressOf(local.id).position);
        assertEquals(2, app.activity.getLibrary().state().history.size());
        assertEquals(720, app.activity.getLibrary().getQuality());

        // Second merge: updatedAt 1001 is newer than 1000, so position becomes 90000, and with the
        // toggle on the backup's quality 1080 applies.
        merge.invoke(BackupCodec.decode(backupWith(local, 1001L, other, 1080)), true);
        app.idle();
        assertEquals(90000L, progressOf(local.id).position);
        assertEquals(1080, app.activity.getLibrary().getQuality());
    }

    private static String backupWith(Series local, long updatedAt, Series other, int quality) throws Exception {
        // local at 90000 ms with the given updatedAt, and other at 5000 ms stamped 500; settings
        // hold only quality.
        JSONArray history = new JSONArray()
                .put(progress(local, 90000L, updatedAt))
                .put(progress(other, 5000L, 500L));
        return new JSONObject().put("version", 1).put("history", history)
                .put("settings", new JSONObject().put("quality", quality)).toString();
    }

    private static JSONObject progress(Series series, long position, long updatedAt) throws Exception {
        // Every entry is episode ep-1 at index 0 of 120000 ms, not completed; only position and
        // updatedAt vary.
        return new JSONObject().put("series", series.toJson()).put("episodeId", "ep-1").put("episodeIndex", 0)
                .put("position", position).put("duration", 120000L).put("completed", false).put("updatedAt", updatedAt);
    }

    private BackupProgress progressOf(String id) {
        // The first entry whose series id matches; none fails the test with the id.
        for (Object item : app.activity.getLibrary().state().history) {
            if (((BackupProgress) item).series.id.equals(id)) {
                return (BackupProgress) item;
            }
        }
        throw new AssertionError("no progress for " + id);
    }

    private static String scanQr(View root) throws Exception {
        ImageView qr = find(root);
        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        // One ARGB int per pixel, read row by row: a 400 × 400 image fills 160000 entries, which
        // RGBLuminanceSource turns into grey levels.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        // The image is the generated code alone; without PURE_BARCODE about 1 in 100 random
        // addresses fails the finder-pattern search.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    /**
     * Depth-first search returning the first ImageView described as "二维码", or null.
     */
    private static ImageView find(View view) {
        // String.valueOf turns a missing description into "null", so views without one do not
        // throw.
        if (view instanceof ImageView && "二维码".equals(String.valueOf(view.getContentDescription()))) {
            return (ImageView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ImageView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String get(String address) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        // No status check here: an answer of 400 or above makes getInputStream throw, failing the
        // test.
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Posts file as the page's form does (multipart, part "backup"); returns status and body. */
    private static String[] upload(String address, String file) throws Exception {
        // The nanoTime suffix keeps the boundary from matching any text in the uploaded file.
        String boundary = "----phone" + System.nanoTime();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // One part named backup with a filename, framed by CRLFs as multipart/form-data requires;
        // the closing boundary ends with two dashes.
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"backup\"; filename=\"backup.json\"\r\n"
                + "Content-Type: application/json\r\n\r\n" + file + "\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // Fixed-length streaming sends the buffered body's size as Content-Length instead of
        // chunking it.
        connection.setFixedLengthStreamingMode(body.size());
        try (OutputStream out = connection.getOutputStream()) {
            body.writeTo(out);
        }
        int status = connection.getResponseCode();
        // Answers of 400 and above are read from the error stream, so a refusal's message comes
        // back with its status.
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        return new String[] {String.valueOf(status), new String(in.readAllBytes(), StandardCharsets.UTF_8)};
    }
}
