package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.account.LocalImportServer;
import app.testing.AppDriver;
import app.testing.StubServer;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/**
 * SMS phone login against the stand-in, the profile and the account's lists on "我的",
 * cookie import through the LAN upload page, logout, and the login sheet's errors.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LooperMode(LooperMode.Mode.PAUSED)
public class AccountTest {
    /**
     * Set by openMine in each test and closed after it; it stays null when a test fails before the
     * app starts.
     */
    private AppDriver app;

    @After
    public void end() {
        // The null check keeps a failure inside AppDriver.start from adding a second error here.
        if (app != null) {
            app.close();
        }
    }

    /** Moves the focus with key until the screen shows »text«. */
    private void reach(String text, String key, int max) {
        // The check runs before every press, so no key is sent when focus is already there, and at
        // most max keys are sent; with focus three tabs away, RIGHT is pressed three times.
        for (int i = 0; i < max && !app.screen().contains("»" + text); i++) {
            app.key(key);
        }
        // Runs whether the loop ended on a match or on max, so running out of presses fails with
        // the whole screen in the message.
        assertTrue("no focus on " + text + ":\n" + app.screen(), app.screen().contains("»" + text));
    }

    /** Presses keys in order until the screen shows »text«. */
    private void reachBy(String text, String... keys) {
        // Each step may use a different key, so a path that turns corners can be walked; the walk
        // stops before the next key as soon as the marker shows.
        for (String key : keys) {
            if (app.screen().contains("»" + text)) {
                return;
            }
            app.key(key);
        }
        assertTrue("no focus on " + text + ":\n" + app.screen(), app.screen().contains("»" + text));
    }

    private void waitText(String text) {
        // waitForText's false result becomes a failure that prints the screen it last saw.
        assertTrue("no " + text + " on:\n" + app.screen(), app.waitForText(text, 15000));
    }

    /** Starts the app and opens "我的". */
    private void openMine() {
        app = AppDriver.start();
        waitText("首页");
        // Gives the home screen time to come to rest, so the focus moves that follow land on its
        // final layout.
        app.settle(1000, 10000);
        // RIGHT walks the tab row until "我的" is focused, with eight presses as the bound.
        reach("我的", "RIGHT", 8);
        app.key("OK");
        // The phone login button shows only while logged out, so this also confirms no session was
        // kept from before.
        waitText("手机号登录");
    }

    /** Opens the phone login sheet and types the number. */
    private void openLoginSheet(String phone) {
        reach("手机号登录", "DOWN", 3);
        app.key("OK");
        waitText("获取验证码");
        // The phone number is typed only once the empty phone field, shown with its hint in ‹›,
        // holds focus.
        reach("‹请输入 11 位手机号›", "UP", 3);
        app.type(phone);
    }

    /** What another device of the account did: a favorite and a watched episode, posted to the stand-in. */
    private static void seed(String sessionId) throws IOException {
        String base = StubServer.url();
        StubServer.post(base + "/reading/bookapi/bookshelf/video/update/v?book_id=7300000002&operate_type=0", sessionId, "application/json",
                "{}".getBytes(StandardCharsets.UTF_8));
        // The watched episode is stamped with the current time in read_timestamp_ms.
        StubServer.post(base + "/reading/bookapi/read_progress/upload/v", sessionId, "application/json",
                ("{\"books\":[{\"book_id\":\"7300000004\",\"item_id\":\"v1\",\"vid_index\":1,\"current_play_time\":5,"
                        + "\"read_timestamp_ms\":" + System.currentTimeMillis() + ",\"progress_rate\":\"0.2\"}]}").getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void phoneLoginShowsProfileAndListsThenCookieImportAndLogout() throws Exception {
        // Written before start, so the import page later binds to loopback, which this test's HTTP
        // client can reach.
        AppDriver.prefs("native-server-v1").edit().putString("lanAddress", "127.0.0.1").commit();
        openMine();
        openLoginSheet("13800138000");
        reach("获取验证码", "RIGHT", 2);
        app.key("OK");
        waitText("验证码已发到 13800138000");
        app.type("123456");
        reach("登录", "DOWN", 2);
        app.key("OK");
        waitText("退出登录");
        // Waits until the account state has arrived and no automatic retry is pending, so the next
        // steps read a settled profile.
        assertTrue(app.waitFor(() -> app.activity.accountState != null && !app.activity.autoRetry, 15000));
        waitText("用户");
        // The session cookie the login stored; seeding under it makes the entries belong to this
        // account.
        String session = (String) app.activity.client.cookies.get("sessionid");
        // Only Set-Cookie values are cookies: the JSON answers' "charset=utf-8" is none.
        assertFalse(app.activity.client.cookies.containsKey("charset"));
        seed(session);
        // Refreshing makes the app fetch the account again, so the entries seeded after login can
        // appear.
        reach("刷新账号", "UP", 3);
        app.key("OK");
        waitText("末世重生：星火");
        app.settle(1500, 10000);
        // The key path leads from the refresh button to the favorites chip; reachBy stops as soon
        // as that chip is focused.
        reachBy("收藏", "UP", "RIGHT", "DOWN", "LEFT", "LEFT");
        app.key("OK");
        waitText("重生之豪门千金");

        // Logout clears the session.
        app.key("UP");
        // UP left the lists for the tab row; focus then goes to "我的" and across to the logout
        // button.
        reach("我的", "RIGHT", 6);
        reach("退出登录", "RIGHT", 3);
        app.key("OK");
        // Logout asks for confirmation; "未登录" shows once the session is gone.
        reach("确定", "RIGHT", 2);
        app.key("OK");
        waitText("未登录");

        // A cookie posted to the LAN page signs in.
        String imported = "0123456789abcdef0123456789abcdef";
        // A fixed 32-hex session id, seeded first so the imported account has lists to show.
        seed(imported);
        reach("导入账号参数", "RIGHT", 3);
        app.key("OK");
        reach("手机扫码", "RIGHT", 4);
        app.key("OK");
        // The LAN upload server is held as the tools' closeable; waiting for it makes sure the
        // page is up before the post.
        assertTrue(app.waitFor(() -> app.activity.getTvTools().closeable != null, 10000));
        String page = ((LocalImportServer) app.activity.getTvTools().closeable).url;
        // The cookie string goes URL-encoded in the form field payload, with no session cookie on
        // the request itself.
        StubServer.post(page, null, "application/x-www-form-urlencoded",
                ("payload=" + URLEncoder.encode("sessionid=" + imported + "; uid_tt=1", "UTF-8")).getBytes(StandardCharsets.UTF_8));
        waitText("退出登录");
        assertTrue(app.waitFor(() -> app.activity.accountState != null, 20000));
        waitText("重生之豪门千金");
        // The stored session is the imported one, not the phone login's session that was logged
        // out.
        assertEquals(imported, app.activity.client.cookies.get("sessionid"));
    }

    @Test
    public void malformedPhoneAndWrongCodeShowTheirErrors() {
        openMine();
        // Five digits are short of the 11 the field asks for, so requesting a code shows the
        // length message.
        openLoginSheet("12345");
        reach("获取验证码", "RIGHT", 2);
        app.key("OK");
        waitText("请输入 11 位手机号");
        // BACK closes the sheet so openLoginSheet can open it afresh for the second case.
        app.key("BACK");
        openLoginSheet("13800138000");
        reach("‹收到短信后填入›", "DOWN", 2);
        app.type("12");
        reach("登录", "DOWN", 2);
        app.key("OK");
        waitText("验证码错误");
    }
}
