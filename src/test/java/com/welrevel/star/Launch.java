package com.welrevel.star;

import app.testing.AppDriver;
import app.testing.StubServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The launcher, not a test (surefire's default includes do not match it): starts the app against
 * the stand-in server (-Dstub.url, else one started here), sends -Dkeys (comma-separated key
 * names, TEXT:words to type, WAIT:ms to wait), and after each step prints the screen as text and
 * writes it as NN-STEP.png into -Dscreens (default target/screens). Run by ../start.sh.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void run() throws Exception {
        File dir = new File(System.getProperty("screens", "target/screens")).getAbsoluteFile();
        dir.mkdirs();
        File[] old = dir.listFiles((d, name) -> name.endsWith(".png"));
        for (File file : old == null ? new File[0] : old) {
            file.delete();
        }
        String url = StubServer.url();
        System.out.println("stand-in server: " + url);
        AppDriver app = AppDriver.start(url);
        int step = 0;
        try {
            AppDriver.save(app.firstFrame, new File(dir, "00-start.png"));
            show(app, dir, step++, "start", app.firstScreen);
            app.settle(800, 15000);
            show(app, dir, step++, "ready", app.screen());
            for (String raw : System.getProperty("keys", "").split(",")) {
                String key = raw.trim();
                if (key.isEmpty()) {
                    continue;
                }
                if (key.startsWith("TEXT:")) {
                    app.type(key.substring(5));
                } else if (key.startsWith("WAIT:")) {
                    app.waitMs(Long.parseLong(key.substring(5)));
                } else {
                    app.key(key);
                }
                String screen = key.startsWith("WAIT:") ? app.screen() : app.settle(600, 6000);
                show(app, dir, step++, key.startsWith("TEXT:") ? "TEXT" : key.replaceAll("[^A-Za-z0-9]", "_"), screen);
            }
        } finally {
            app.close();
        }
        System.out.println("screens: " + dir);
    }

    private static void show(AppDriver app, File dir, int step, String name, String screen) throws Exception {
        File png = new File(dir, String.format("%02d-%s.png", step, name));
        if (step > 0) {
            app.screenshot(png);
        }
        System.out.printf("%n===== %02d %s  [screen: %s]  %s =====%n%s", step, name, app.activity.currentScreen, png.getName(), screen);
        System.out.flush();
    }
}
