/*
 * Exercises the app's self-update end to end. Each test publishes a release (an APK of random
 * bytes and its update.json) on StubServer, points the saved update URL at it, starts the app and
 * advances the main looper eight seconds so the automatic check runs. The tests then drive the
 * offer dialog by key presses and inspect UpdateController's fields, the started intents and the
 * prefs. A newer release is downloaded, verified and, once install permission is given, handed to
 * the installer. A declined offer stays hidden on resume but can still be reached from settings.
 * An older release offers nothing, and a hash mismatch deletes the download and starts nothing.
 */
package jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import app.store.UpdateController;
import app.testing.AppDriver;
import app.testing.StubServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Random;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The self-update from the start, against the stand-in's GitHub releases. This class runs
 * in its own test JVM (app/pom.xml, execution "update") whose hosts file points the GitHub host
 * names at this machine and whose trust store holds the stand-in's certificate; the app's update
 * client and its HTTPS-to-GitHub rule are unchanged.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private AppDriver app;

    @After
    public void tearDown() {
        if (app != null) {
            app.close();
        }
    }

    @Test
    public void newerVersionIsOfferedDownloadedAndInstalled() throws Exception {
        // 300 000 bytes, which the dialog must show as 0.3 MB; the release is v1.2.0 with version
        // code 36, against the running 1.1.1.
        byte[] apk = apk(300_000);
        publish("v1.2.0", 36, apk, sha256(apk));
        app = startAndWaitForTheCheck();
        assertTrue(app.screen(), app.waitForText("发现新版本", 10000));
        assertTrue(app.screen(), app.screen().contains("1.2.0 · 0.3 MB"));
        press("更新");

        // Install permission has not been granted yet, so the first activity the update starts is
        // the unknown-sources settings screen for this package.
        Intent permission = waitForStartedActivity();
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", permission.getAction());
        assertEquals("package:com.welrevel.star", permission.getDataString());
        UpdateController updater = app.activity.appUpdater;
        // The download has already finished and passed the hash check before the permission
        // prompt; the file on disk equals the published bytes.
        assertArrayEquals(apk, Files.readAllBytes(updater.apkFile.toPath()));
        assertEquals("1.2.0 已下载并通过校验，可以安装", updater.statusMessage);

        // Back from the permission screen with the permission given: the installer is asked.
        shadowOf(app.activity.getPackageManager()).setCanRequestPackageInstalls(true);
        // Pausing and resuming imitates the return from the permission screen, and idle runs the
        // work this posts on the main looper.
        app.controller.pause();
        app.controller.resume();
        app.idle();
        Intent install = waitForStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is handed over as a content URI under the app's updates authority, not as a file
        // path.
        assertEquals("content://com.welrevel.star.updates/updates/update.apk", install.getDataString());
    }

    @Test
    public void laterIsRememberedAcrossAResume() throws Exception {
        byte[] apk = apk(1000);
        publish("v1.3.0", 37, apk, sha256(apk));
        app = startAndWaitForTheCheck();
        assertTrue(app.screen(), app.waitForText("发现新版本", 10000));
        press("暂不更新");
        assertFalse(app.screen(), app.screen().contains("发现新版本"));

        // Only the decline may keep the next automatic check away, not the time of the last one.
        SharedPreferences state = AppDriver.prefs("native-update-v1");
        // With last_attempt removed, no timestamp can hold back a check. That it is still absent
        // after the resume and nine idle seconds shows the automatic check never ran, so only the
        // decline kept it away.
        state.edit().remove("last_attempt").commit();
        app.controller.pause();
        app.controller.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        app.waitMs(1000);
        assertFalse(state.contains("last_attempt"));
        assertFalse(app.screen(), app.screen().contains("发现新版本"));

        // The settings still tell of the new version, and the user may ask for it there.
        for (int i = 0; i < 4; i++) {
            app.key("RIGHT");
        }
        app.key("OK");
        // app.screen() marks the focused view's text with » and «, as press() also relies on; up
        // to 12 DOWN presses reach the update row.
        for (int i = 0; i < 12 && !app.screen().contains("»软件更新  ·  有新版本«"); i++) {
            app.key("DOWN");
        }
        app.key("OK");
        assertTrue(app.screen(), app.waitForText("发现 1.3.0", 5000));
        press("更新");
        assertTrue(app.screen(), app.waitForText("发现新版本", 5000));
    }

    @Test
    public void olderVersionShowsNothing() throws Exception {
        byte[] apk = apk(1000);
        publish("v1.0.0", 30, apk, sha256(apk));
        app = startAndWaitForTheCheck();
        UpdateController updater = app.activity.appUpdater;
        assertTrue(app.waitFor(() -> "已是最新版本 1.1.1".equals(updater.statusMessage), 10000));
        assertFalse(app.screen(), app.screen().contains("发现新版本"));
        assertFalse(updater.hasUpdate);
    }

    @Test
    public void wrongSha256IsRefused() throws Exception {
        byte[] apk = apk(2000);
        // The manifest carries the hash of apk(10), a different array, so verification of the
        // 2000-byte download must fail.
        publish("v1.4.0", 38, apk, sha256(apk(10)));
        app = startAndWaitForTheCheck();
        assertTrue(app.screen(), app.waitForText("发现新版本", 10000));
        press("更新");
        assertTrue(app.screen(), app.waitForText("安装包校验失败", 10000));
        UpdateController updater = app.activity.appUpdater;
        // Both the final file and its .part file are gone, and no permission or install activity
        // was started.
        assertFalse(updater.apkFile.exists());
        assertFalse(new File(updater.apkFile.getPath() + ".part").exists());
        assertNull(shadowOf(app.activity).getNextStartedActivity());
    }

    /** Starts the app with the update manifest at the stand-in's "latest" release; 8 s pass. */
    private AppDriver startAndWaitForTheCheck() {
        // Keeps the TLS port and puts the GitHub host name in place of the IP, so the URL matches
        // the certificate and the app's HTTPS-to-GitHub rule.
        String https = StubServer.tlsUrl().replace("127.0.0.1", "github.com");
        // Written before AppDriver.start so the app reads this URL when it starts.
        AppDriver.prefs("native-server-v1").edit()
                .putString("updateUrl", https + "/example-dev/HGTV/releases/latest/download/update.json").commit();
        AppDriver driver = AppDriver.start();
        assertTrue(driver.screen(), driver.waitForText("新剧榜", 15000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        return driver;
    }

    private void press(String label) {
        // Up to four RIGHT presses until the label is focused; OK is pressed even if it never is,
        // so a missing button acts on whatever holds focus.
        for (int i = 0; i < 4 && !app.screen().contains("»" + label + "«"); i++) {
            app.key("RIGHT");
        }
        app.key("OK");
    }

    private Intent waitForStartedActivity() {
        Intent[] started = new Intent[1];
        // The one-element array carries the intent out of the lambda. getNextStartedActivity
        // consumes each intent, so successive calls return successive activities.
        assertTrue(app.screen(), app.waitFor(() -> (started[0] = shadowOf(app.activity).getNextStartedActivity()) != null, 10000));
        return started[0];
    }

    /** Publishes a release: its APK and its update.json, which becomes the latest. */
    private static void publish(String tag, long versionCode, byte[] apk, String sha256) throws Exception {
        // "v1.2.0" gives version "1.2.0" and file "HGTV_1.2.0.apk".
        String version = tag.substring(1);
        String file = "HGTV_" + version + ".apk";
        JSONObject manifest = new JSONObject().put("versionCode", versionCode).put("versionName", version)
                .put("minSdk", 24).put("tag", tag).put("fileName", file).put("size", apk.length)
                .put("sha256", sha256).put("notes", "");
        String releases = StubServer.url() + "/admin/releases/" + tag + "/";
        StubServer.post(releases + file, null, "application/octet-stream", apk);
        StubServer.post(releases + "update.json", null, "application/json", manifest.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] apk(int size) {
        byte[] bytes = new byte[size];
        // The seed is the size, so equal sizes always give the same bytes, and sha256(apk(10)) can
        // never match a 2000-byte apk.
        new Random(size).nextBytes(bytes);
        return bytes;
    }

    private static String sha256(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        // Two lowercase hex digits per byte, 64 characters for the 32-byte digest.
        for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
