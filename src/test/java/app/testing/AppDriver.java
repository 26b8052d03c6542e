package app.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.welrevel.star.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowToast;

/**
 * Drives MainActivity under Robolectric the way a TV would: the server setting, the start, the
 * remote's keys, typed text, the screen as text and as a PNG, the video decoder the device has,
 * and the end. The launcher (com.welrevel.star.Launch) and the tests share it.
 */
public final class AppDriver {
    /** A 1920x1080 TV screen. */
    public static final String QUALIFIERS = "w960dp-h540dp-land-television-xhdpi";
    public static final String DECODER = "fake.avc.decoder";

    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    /** The screen right after onCreate, before any posted work ran: as text and as a picture. */
    public final String firstScreen;
    public final Bitmap firstFrame;
    private int toastCount;
    private long toastShownAt = -1;

    private AppDriver(ActivityController<MainActivity> controller, String firstScreen, Bitmap firstFrame) {
        this.controller = controller;
        this.activity = controller.get();
        this.firstScreen = firstScreen;
        this.firstFrame = firstFrame;
    }

    /** The app's SharedPreferences file of that name (write records here before start). */
    public static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
    }

    /** Starts MainActivity against the stand-in server (StubServer, or -Dstub.url). */
    public static AppDriver start() {
        return start(StubServer.url());
    }

    /**
     * The update manifest's address in tests: on this machine, and refused by the update client's
     * host rule before any connection, so no run reaches an outside update host. A test that set
     * "updateUrl" itself keeps its own.
     */
    public static final String NO_UPDATES = "https://127.0.0.1:1/update.json";

    public static AppDriver start(String serverUrl) {
        RuntimeEnvironment.setQualifiers(QUALIFIERS);
        registerFakeDecoder();
        SharedPreferences server = prefs("native-server-v1");
        server.edit().putString("baseUrl", serverUrl)
                .putString("updateUrl", server.getString("updateUrl", NO_UPDATES)).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        // setup() as its steps, so the screen onCreate leaves can be read before the looper runs.
        controller.create();
        MainActivity activity = controller.get();
        View decor = activity.getWindow().getDecorView();
        // Robolectric's shadow keeps its own current focus; keep it with the window's.
        decor.getViewTreeObserver().addOnGlobalFocusChangeListener(
                (oldFocus, newFocus) -> shadowOf(activity).setCurrentFocus(newFocus));
        String first = textOf(decor, null);
        Bitmap frame = drawDetached(decor);
        controller.start().postCreate(null).resume().visible().topActivityResumed(true);
        AppDriver driver = new AppDriver(controller, first, frame);
        driver.idle();
        return driver;
    }

    /**
     * The device's video decoder: Robolectric has none. Keyed by name, since ExoPlayer creates
     * codecs by name; the same name and capabilities everywhere, as Media3 caches its lookups.
     */
    public static void registerFakeDecoder() {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC);
        MediaCodecInfo.CodecProfileLevel[] levels = {
            level(MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline),
            level(MediaCodecInfo.CodecProfileLevel.AVCProfileMain),
            level(MediaCodecInfo.CodecProfileLevel.AVCProfileHigh),
        };
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder()
                .setName(DECODER)
                .setIsEncoder(false)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(format)
                        .setIsEncoder(false)
                        .setProfileLevels(levels)
                        .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible})
                        .build())
                .build());
        ShadowMediaCodec.addDecoder(DECODER, new ShadowMediaCodec.CodecConfig(256 * 1024, 1024,
                (in, out) -> in.position(in.limit())));
    }

    private static MediaCodecInfo.CodecProfileLevel level(int profile) {
        MediaCodecInfo.CodecProfileLevel level = new MediaCodecInfo.CodecProfileLevel();
        level.profile = profile;
        level.level = MediaCodecInfo.CodecProfileLevel.AVCLevel42;
        return level;
    }

    // ---- time

    /** Runs what is due on the main looper now. */
    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        noteToast();
    }

    /** Lets ms pass: real time for the background threads, the same in virtual time on the main looper. */
    public void waitMs(long ms) {
        for (long waited = 0; waited < ms; waited += 50) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            noteToast();
        }
        idle();
    }

    /** Waits until the condition holds, at most timeoutMs; returns whether it does. */
    public boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        for (long waited = 0; ; waited += 50) {
            if (condition.getAsBoolean()) {
                return true;
            }
            if (waited >= timeoutMs) {
                return false;
            }
            waitMs(50);
        }
    }

    public boolean waitForText(String text, long timeoutMs) {
        return waitFor(() -> screen().contains(text), timeoutMs);
    }

    /** Waits until the screen text stops changing for quietMs (at most timeoutMs); returns it. */
    public String settle(long quietMs, long timeoutMs) {
        String last = screen();
        long stableSince = 0;
        for (long waited = 0; waited < timeoutMs && waited - stableSince < quietMs; ) {
            waitMs(100);
            waited += 100;
            String now = screen();
            if (!now.equals(last)) {
                last = now;
                stableSince = waited;
            }
        }
        return last;
    }

    private void noteToast() {
        int shown = ShadowToast.shownToastCount();
        if (shown != toastCount) {
            toastCount = shown;
            toastShownAt = SystemClock.uptimeMillis();
        }
    }

    // ---- input

    /** Names of keys: UP, DOWN, LEFT, RIGHT, OK (centre), ENTER, BACK, MENU, PLAY_PAUSE, … or any KEYCODE_ suffix. */
    public static int keyCode(String name) {
        switch (name.toUpperCase()) {
            case "OK":
            case "CENTER":
                return KeyEvent.KEYCODE_DPAD_CENTER;
            case "UP":
                return KeyEvent.KEYCODE_DPAD_UP;
            case "DOWN":
                return KeyEvent.KEYCODE_DPAD_DOWN;
            case "LEFT":
                return KeyEvent.KEYCODE_DPAD_LEFT;
            case "RIGHT":
                return KeyEvent.KEYCODE_DPAD_RIGHT;
            case "PLAY":
                return KeyEvent.KEYCODE_MEDIA_PLAY;
            case "PAUSE":
                return KeyEvent.KEYCODE_MEDIA_PAUSE;
            case "FF":
                return KeyEvent.KEYCODE_MEDIA_FAST_FORWARD;
            case "REW":
                return KeyEvent.KEYCODE_MEDIA_REWIND;
            case "NEXT":
                return KeyEvent.KEYCODE_MEDIA_NEXT;
            case "PREV":
                return KeyEvent.KEYCODE_MEDIA_PREVIOUS;
            default:
                int code = KeyEvent.keyCodeFromString("KEYCODE_" + name.toUpperCase());
                if (code == KeyEvent.KEYCODE_UNKNOWN) {
                    throw new IllegalArgumentException("unknown key " + name);
                }
                return code;
        }
    }

    public void key(String name) {
        key(keyCode(name));
    }

    /**
     * Presses and releases a key in the top-most window, as ViewRootImpl would: a D-pad key no
     * view handles moves the focus.
     */
    public void key(int code) {
        View root = topRoot();
        leaveTouchMode(root);
        long now = SystemClock.uptimeMillis();
        KeyEvent down = new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0);
        boolean handled = root.dispatchKeyEvent(down);
        if (!handled) {
            int direction = direction(code);
            if (direction != 0) {
                View focused = root.findFocus();
                View next = focused == null ? null : focused.focusSearch(direction);
                if (focused == null) {
                    root.restoreDefaultFocus();
                } else if (next != null) {
                    next.requestFocus(direction);
                }
            }
        }
        idle();
        View upRoot = roots().contains(root) ? root : topRoot();
        upRoot.dispatchKeyEvent(new KeyEvent(now, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, code, 0));
        idle();
    }

    private static int direction(int code) {
        switch (code) {
            case KeyEvent.KEYCODE_DPAD_UP:
                return View.FOCUS_UP;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return View.FOCUS_DOWN;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return View.FOCUS_LEFT;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return View.FOCUS_RIGHT;
            default:
                return 0;
        }
    }

    /** A TV has no touch mode; Robolectric starts in it. */
    private static void leaveTouchMode(View root) {
        if (!root.isInTouchMode()) {
            return;
        }
        try {
            Object viewRoot = root.getViewRootImpl();
            Method ensure = viewRoot.getClass().getDeclaredMethod("ensureTouchMode", boolean.class);
            ensure.setAccessible(true);
            ensure.invoke(viewRoot, false);
        } catch (ReflectiveOperationException | RuntimeException e) {
            View focused = root.findFocus();
            (focused != null ? focused : root).requestFocusFromTouch();
        }
    }

    /** Types text into the focused text field. */
    public void type(String text) {
        View focused = topRoot().findFocus();
        if (!(focused instanceof EditText)) {
            throw new IllegalStateException("no text field has the focus: " + focused);
        }
        EditText field = (EditText) focused;
        int at = Math.max(field.getSelectionEnd(), 0);
        field.getText().insert(at, text);
        idle();
    }

    // ---- windows

    /** The window roots, bottom first (the activity, then dialogs and popups). */
    @SuppressWarnings("unchecked")
    public static List<View> roots() {
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            List<View> all = new ArrayList<>((List<View>) views.get(instance));
            all.removeIf(v -> v.getVisibility() != View.VISIBLE || !v.isAttachedToWindow());
            return all;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public View topRoot() {
        List<View> roots = roots();
        return roots.isEmpty() ? activity.getWindow().getDecorView() : roots.get(roots.size() - 1);
    }

    // ---- the screen as text

    /**
     * Every window's visible texts, row by row (hints of empty fields in ‹›), the focused view's
     * texts in »«, then the toast of the last 3.5 s.
     */
    public String screen() {
        StringBuilder out = new StringBuilder();
        List<View> roots = roots();
        for (int i = 0; i < roots.size(); i++) {
            View root = roots.get(i);
            out.append(i == 0 ? "" : "--- window " + i + ": " + windowTitle(root) + " ---\n");
            out.append(textOf(root, root.findFocus()));
        }
        if (toastShownAt >= 0 && SystemClock.uptimeMillis() - toastShownAt < 3500) {
            out.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        return out.toString();
    }

    private static String windowTitle(View root) {
        ViewGroup.LayoutParams lp = root.getLayoutParams();
        int type = lp instanceof WindowManager.LayoutParams ? ((WindowManager.LayoutParams) lp).type : -1;
        if (type == WindowManager.LayoutParams.TYPE_APPLICATION) {
            return "dialog";
        }
        if (type >= WindowManager.LayoutParams.FIRST_SUB_WINDOW && type <= WindowManager.LayoutParams.LAST_SUB_WINDOW) {
            return "popup";
        }
        return "type " + type;
    }

    private static final class Item {
        final int x;
        final int y;
        final int height;
        final String text;

        Item(int x, int y, int height, String text) {
            this.x = x;
            this.y = y;
            this.height = height;
            this.text = text;
        }
    }

    /** The visible texts under root, rows by their top edge, the focused ones marked. */
    static String textOf(View root, View focused) {
        List<Item> items = new ArrayList<>();
        collect(root, focused, false, items);
        if (focused != null && !(focused instanceof TextView) && !hasText(focused)) {
            int[] at = new int[2];
            focused.getLocationOnScreen(at);
            items.add(new Item(at[0], at[1], focused.getHeight(), "»(" + focused.getClass().getSimpleName() + ")«"));
        }
        items.sort(Comparator.comparingInt(it -> it.y));
        List<List<Item>> rows = new ArrayList<>();
        int rowTop = Integer.MIN_VALUE;
        int rowHeight = 0;
        for (Item item : items) {
            if (rows.isEmpty() || item.y >= rowTop + Math.max(rowHeight, 2) / 2) {
                rows.add(new ArrayList<>());
                rowTop = item.y;
                rowHeight = item.height;
            }
            rows.get(rows.size() - 1).add(item);
        }
        StringBuilder out = new StringBuilder();
        for (List<Item> row : rows) {
            row.sort(Comparator.comparingInt(it -> it.x));
            for (int i = 0; i < row.size(); i++) {
                out.append(i == 0 ? "" : "  |  ").append(row.get(i).text);
            }
            out.append('\n');
        }
        return out.toString();
    }

    private static boolean hasText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().length() > 0 || ((TextView) view).getHint() != null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (group.getChildAt(i).getVisibility() == View.VISIBLE && hasText(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void collect(View view, View focused, boolean inFocus, List<Item> items) {
        if (view.getVisibility() != View.VISIBLE || view.getAlpha() == 0f) {
            return;
        }
        boolean laidOut = view.getWidth() > 0 && view.getHeight() > 0;
        Rect visible = new Rect();
        if (view.isAttachedToWindow() && view.isLaidOut() && (!laidOut || !view.getGlobalVisibleRect(visible))) {
            return;
        }
        inFocus = inFocus || view == focused;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String value = text.getText().toString();
            if (value.isEmpty() && text.getHint() != null && text.getHint().length() > 0) {
                value = "‹" + text.getHint() + "›";
            }
            value = value.replace('\n', ' ').trim();
            if (!value.isEmpty()) {
                int[] at = new int[2];
                view.getLocationOnScreen(at);
                items.add(new Item(at[0], at[1], view.getHeight(), inFocus ? "»" + value + "«" : value));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), focused, inFocus, items);
            }
        }
    }

    // ---- the screen as a PNG

    /** Draws every window into one picture, dialogs placed by their gravity over their dim. */
    public void screenshot(File png) throws Exception {
        View decor = activity.getWindow().getDecorView();
        int width = Math.max(decor.getWidth(), 1);
        int height = Math.max(decor.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        Rect screen = new Rect(0, 0, width, height);
        for (View root : roots()) {
            ViewGroup.LayoutParams params = root.getLayoutParams();
            int x = 0;
            int y = 0;
            if (root != decor && params instanceof WindowManager.LayoutParams) {
                WindowManager.LayoutParams lp = (WindowManager.LayoutParams) params;
                if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                    canvas.drawColor(Color.argb(Math.round(lp.dimAmount * 255), 0, 0, 0));
                }
                Rect out = new Rect();
                Gravity.apply(lp.gravity == 0 ? Gravity.CENTER : lp.gravity, root.getWidth(), root.getHeight(), screen, lp.x, lp.y, out);
                x = out.left;
                y = out.top;
            }
            canvas.save();
            canvas.translate(x, y);
            root.draw(canvas);
            canvas.restore();
        }
        save(bitmap, png);
        bitmap.recycle();
    }

    public static void save(Bitmap bitmap, File png) throws Exception {
        File dir = png.getAbsoluteFile().getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Lays out and draws a window that is not attached yet, at the screen's size. */
    private static Bitmap drawDetached(View decor) {
        android.util.DisplayMetrics metrics = decor.getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        decor.draw(canvas);
        return bitmap;
    }

    // ---- the end

    /** Pauses, stops and destroys the activity, so its threads end. */
    public void close() {
        Activity a = activity;
        if (!a.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        waitMs(200);
    }
}
