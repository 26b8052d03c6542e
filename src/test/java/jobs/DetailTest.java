package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.testing.AppDriver;
import app.testing.Relay;



import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The series detail page, from a home card. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {
    private AppDriver app;
    /** Answers the related works with 503 while failRelated holds. */
    private Relay relay;
    private volatile boolean failRelated;

    @After
    public void tearDown() {
        if (app != null) {
            app.close();
        }
        if (relay != null) {
            relay.close();
        }
    }

    private void openFirstCard() {
        assertTrue(app.screen(), app.waitForText("新剧榜", 15000));
        app.key("DOWN");
        app.key("OK");
        assertTrue(app.screen(), app.waitForText("完整简介", 10000));
    }

    @Test
    public void openExpandFavoriteRelatedAndPageTheEpisodes() {
        app = AppDriver.start();
        openFirstCard();
        String screen = app.screen();
        assertTrue(screen, screen.contains("重生之逆袭人生") && screen.contains("»播放«") && screen.contains("第 1—8 集"));

        app.key("RIGHT");
        app.key("RIGHT");
        app.key("OK");
        assertTrue(app.screen(), app.screen().contains("»收起简介«"));

        app.key("LEFT");
        app.key("OK");
        assertTrue(app.screen(), app.screen().contains("»已收藏«"));
        assertTrue(app.activity.getLibrary().state().favoriteIds.contains("7300000001"));

        app.key("RIGHT");
        app.key("RIGHT");
        app.key("OK");
        // The related works of the stand-in: the second season, then 7300000011.
        assertTrue(app.screen(), app.waitForText("重生之我在都市当神医", 10000));
        assertTrue(app.screen(), app.screen().contains("收起相关"));
        app.key("DOWN");
        app.key("RIGHT");
        assertTrue(app.screen(), app.screen().contains("»重生之我在都市当神医«"));
        app.key("OK");
        assertTrue(app.screen(), app.waitForText("第 1—20 集", 10000));
        assertTrue(app.screen(), app.screen().contains("全 26 集"));

        // Down to the grid's first row, its second row, then past it to the next page.
        app.key("DOWN");
        app.key("DOWN");
        app.key("DOWN");
        screen = app.screen();
        assertTrue(screen, screen.contains("第 21—26 集") && screen.matches("(?s).*»2[1-6]«.*"));

        app.key("BACK");
        assertTrue(app.screen(), app.waitForText("我的收藏", 10000));
        // Back on the card it was opened from; the favorites shelf is the row above.
        app.key("UP");
        screen = app.settle(500, 5000);
        assertTrue(screen, screen.contains("我的收藏\n»重生之逆袭人生«"));
        assertEquals("catalog", app.activity.currentScreen);
    }

    @Test
    public void relatedWorksFailWithRetryThenLoadOrSayThereAreNone() throws Exception {
        failRelated = true;
        relay = new Relay();
        relay.refuse = path -> failRelated && path.contains("/related");
        app = AppDriver.start(relay.url);
        openFirstCard();
        app.key("RIGHT");
        app.key("RIGHT");
        app.key("RIGHT");
        app.key("OK");
        assertTrue(app.screen(), app.waitForText("相关剧集加载失败", 10000));
        String screen = app.settle(500, 5000);
        assertTrue(screen, screen.contains("重试") && !screen.contains("重生之我在都市当神医"));

        failRelated = false;
        // The redraw with the failure leaves nothing focused: down lands on the play button, then
        // on the retry below it.
        app.key("DOWN");
        app.key("DOWN");
        assertTrue(app.screen(), app.screen().contains("»重试«"));
        app.key("OK");
        assertTrue(app.screen(), app.waitForText("重生之我在都市当神医", 10000));

        // A series the stand-in relates to nothing: the rising board's first card.
        app.key("BACK");
        assertTrue(app.screen(), app.waitForText("新剧榜", 10000));
        app.key("DOWN");
        app.key("DOWN");
        assertTrue(app.screen(), app.screen().contains("»悬疑档案：夜雨«"));
        app.key("OK");
        assertTrue(app.screen(), app.waitForText("完整简介", 10000));
        app.key("RIGHT");
        app.key("RIGHT");
        app.key("RIGHT");
        app.key("OK");
        assertTrue(app.screen(), app.waitForText("这一部暂时没有相关剧集", 10000));
    }
}
