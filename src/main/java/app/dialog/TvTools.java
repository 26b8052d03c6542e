package app.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.catalog.CatalogUtil;
import app.media.ActionRunnable;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import com.welrevel.star.MainActivity;

import java.io.Closeable;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

/**
 * The activity's dialogs and toasts: one ActionSheet at a time (activeDialog) with the resource it
 * keeps open (closeable, e.g. a LAN server behind a QR code), a toast drawn over the root view
 * (overlayView), and the main-thread handler and worker executor the dialog tasks use.
 */
public final class TvTools {
    public final MainActivity activity;
    public final Handler handler;
    public final ExecutorService executor;
    // The sheet shown last through showSheet; null once it is dismissed.
    public ActionSheet activeDialog;
    // Closed when activeDialog is dismissed or replaced, or on stop().
    public Closeable closeable;
    // The toast on screen, removed by ActionRunnable kind 15.
    public View overlayView;
    private Runnable toastHide;

    public TvTools(MainActivity activity) {
        this.activity = activity;
        this.handler = new Handler(Looper.getMainLooper());
        this.executor = Executors.newCachedThreadPool();
    }

    public final int dp(int dp) {
        return CatalogUtil.dp(this.activity, dp);
    }

    /** Message text for a sheet: secondary colour with 1.2 line spacing. */
    public final TextView createText(String text, float sizeSp) {
        TextView view = CatalogUtil.textView(this.activity, text, sizeSp, ButtonStyles.secondaryTextColor(), false);
        view.setLineSpacing(0.0f, 1.2f);
        return view;
    }

    /**
     * The address the LAN pages bind: the setting "native-server-v1" / "lanAddress" where one is
     * given, else the first site-local IPv4 address of an interface that is up, or null without a LAN.
     */
    public final String getLocalIp() {
        String setting = this.activity.getSharedPreferences("native-server-v1", Context.MODE_PRIVATE).getString("lanAddress", null);
        if (setting != null) {
            return setting;
        }
        try {
            for (NetworkInterface network : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!network.isUp() || network.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(network.getInetAddresses())) {
                    if (address instanceof Inet4Address && address.isSiteLocalAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /** Shows text at the bottom of the screen for 2.5 s; a newer toast replaces the old one. */
    public final void showToast(String text) {
        hide();
        TextView toast = CatalogUtil.textView(this.activity, text, 16.0f, ButtonStyles.primaryTextColor(), false);
        toast.setBackground(ButtonStyles.createBackgroundWithDefaults(1.0f, ButtonStyles.theme.surfaceColor, 24, 6, 0, 0, 480, BezelStyle.RAISED, this.activity));
        toast.setPadding(dp(28), dp(16), dp(28), dp(16));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        params.bottomMargin = dp(48);
        this.activity.getRoot().addView(toast, params);
        this.overlayView = toast;
        Runnable task = new ActionRunnable(15, this);
        this.toastHide = task;
        this.handler.postDelayed(task, 2500L);
    }

    /** Removes the toast now. */
    public final void hide() {
        Runnable task = this.toastHide;
        if (task != null) {
            this.handler.removeCallbacks(task);
            this.toastHide = null;
        }
        new ActionRunnable(15, this).run();
    }

    /** Closes what the current sheet keeps open and dismisses the sheet. */
    public final void stop() {
        closeResource();
        ActionSheet sheet = this.activeDialog;
        this.activeDialog = null;
        if (sheet != null) {
            sheet.dismiss();
        }
    }

    /** Drops every task posted to the handler (toast removal, countdowns, results). */
    public final void cancelTasks() {
        this.handler.removeCallbacksAndMessages(null);
        this.toastHide = null;
    }

    /**
     * Shows sheet as the current one; a previous sheet is dismissed and its resource closed. When
     * this sheet closes, ViewUpdateCallable kind 2 closes its resource and clears activeDialog.
     */
    public final void showSheet(ActionSheet sheet, View anchor) {
        ActionSheet previous = this.activeDialog;
        if (previous != null && previous != sheet) {
            closeResource();
            previous.dismiss();
        }
        this.activeDialog = sheet;
        sheet.show(anchor, new ViewUpdateCallable(this, sheet, 2));
    }

    public final void showMessage(String title, String message, View anchor) {
        ActionSheet sheet = new ActionSheet(this.activity, title);
        sheet.addDefaultMessage(message);
        sheet.addSecondaryButton("知道了");
        showSheet(sheet, anchor);
    }

    /** Cancel closes the sheet; confirm closes it and runs onConfirm. */
    public final void showConfirm(String title, String message, View anchor, Function0 onConfirm) {
        ActionSheet sheet = new ActionSheet(this.activity, title);
        sheet.addDefaultMessage(message);
        sheet.addSecondaryButton("取消");
        sheet.addButton("确定", ButtonStyle.PRIMARY, false, onConfirm);
        showSheet(sheet, anchor);
    }

    /**
     * A list of labels; picking one closes the sheet and calls onPick with its index. extraLabel,
     * if not null, adds a button that closes the sheet and runs extraAction.
     */
    public final void showChoice(String title, List labels, View anchor, Function1 onPick, String extraLabel, Function0 extraAction) {
        ActionSheet sheet = new ActionSheet(this.activity, title);
        sheet.addItems(labels, -1, onPick);
        sheet.addSecondaryButton("取消");
        if (extraLabel != null) {
            sheet.addSecondaryButton(extraLabel, false, extraAction);
        }
        showSheet(sheet, anchor);
    }

    /** Puts text and a QR code of content (a URL or an sms: URI) into a sheet's container. */
    public final void showQrCode(String text, String content, ViewGroup container) {
        container.addView(createText(text, 16.0f));
        int size = dp(240);
        ImageView image = new ImageView(this.activity);
        image.setImageBitmap(qrBitmap(content, size));
        image.setContentDescription("二维码");
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.topMargin = dp(16);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        container.addView(image, params);
    }

    /**
     * The SMS resend countdown: while resendAt (an end time in ms) lies ahead the send button
     * is disabled and shows the seconds left, refreshed every second through a task kept in
     * countdown; afterwards it is enabled again.
     */
    public static void scheduleResend(Ref.LongRef resendAt, Ref.ObjectRef button, Ref.ObjectRef countdown, TvTools presenter) {
        ActionButton send = (ActionButton) button.element;
        if (send == null) {
            return;
        }
        long remaining = resendAt.element - System.currentTimeMillis();
        if (remaining <= 0L) {
            countdown.element = null;
            resendAt.element = 0L;
            send.setEnabled(true);
            send.setLabel("获取验证码");
            return;
        }
        long seconds = (remaining + 999L) / 1000L;
        send.setEnabled(false);
        send.setLabel(seconds + " 秒后可重发");
        Runnable tick = () -> scheduleResend(resendAt, button, countdown, presenter);
        countdown.element = tick;
        presenter.handler.postDelayed(tick, remaining - (seconds - 1L) * 1000L);
    }

    private void closeResource() {
        Closeable resource = this.closeable;
        this.closeable = null;
        if (resource != null) {
            try {
                resource.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static Bitmap qrBitmap(String content, int size) {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 2);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
        } catch (WriterException e) {
            throw new IllegalArgumentException(e);
        }
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
