package app.catalog;

import android.content.Context;
import android.graphics.Outline;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.dialog.ActionButton;
import app.dialog.ButtonSize;
import app.dialog.ButtonStyle;

import com.welrevel.star.MainActivity;

import kotlin.jvm.functions.Function0;

/**
 * The view builders every screen and dialog shares: dp conversion, page padding, layouts, text
 * views, scroll views, rounded clipping and buttons. Sizes are given in dp and sp.
 */
public final class CatalogUtil {
    private CatalogUtil() {
    }

    /** dp to whole pixels, rounded. */
    public static int dp(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** dp (any Number) to pixels, unrounded. */
    public static float dpToPx(Context context, Number dp) {
        return dp.floatValue() * context.getResources().getDisplayMetrics().density;
    }

    /** Side padding of a page (48dp, the TV overscan margin). */
    public static int pagePadding(Context context) {
        return dp(context, 48);
    }

    public static LinearLayout.LayoutParams layoutParams(Context context, int width, int height) {
        return new LinearLayout.LayoutParams(width, height);
    }

    public static LinearLayout verticalLayout(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        return layout;
    }

    /** A row whose children are centred vertically. */
    public static LinearLayout horizontalLayout(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        // 16 is Gravity.CENTER_VERTICAL.
        layout.setGravity(16);
        return layout;
    }

    public static TextView textView(Context context, String text, float sizeSp, int color) {
        return textView(context, text, sizeSp, color, false);
    }

    public static TextView textView(Context context, String text, float sizeSp, int color, boolean bold) {
        TextView view = new TextView(context);
        view.setText(text);
        // Unit 2 is COMPLEX_UNIT_SP.
        view.setTextSize(2, sizeSp);
        view.setTextColor(color);
        if (bold) {
            view.setTypeface(Typeface.DEFAULT_BOLD);
        }
        return view;
    }

    /** A frame holding scrollView at full size; callers size the frame. */
    public static FrameLayout wrapInFrame(Context context, ScrollView scrollView) {
        FrameLayout frame = new FrameLayout(context);
        frame.setClipChildren(false);
        frame.setClipToPadding(false);
        frame.addView(scrollView, new FrameLayout.LayoutParams(-1, -1));
        return frame;
    }

    /** No scroll bars, no overscroll glow, and focused children may draw outside the padding. */
    public static void styleScrollView(ScrollView scrollView) {
        scrollView.setVerticalScrollBarEnabled(false);
        // 2 is View.OVER_SCROLL_NEVER.
        scrollView.setOverScrollMode(2);
        scrollView.setClipChildren(false);
        scrollView.setClipToPadding(false);
        scrollView.setSmoothScrollingEnabled(true);
    }

    /** Clips view and its children to a rounded rectangle of radiusDp. */
    public static void roundClip(View view, int radiusDp) {
        final float radius = dpToPx(view.getContext(), radiusDp);
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View target, Outline outline) {
                outline.setRoundRect(0, 0, target.getWidth(), target.getHeight(), radius);
            }
        });
        view.setClipToOutline(true);
    }

    /**
     * Adds an ActionButton to a row, 12dp after the previous child. size null is NORMAL; style is
     * a ButtonStyle ordinal. mask is the Kotlin default mask of the call and changes nothing here.
     */
    public static ActionButton addButton(MainActivity activity, LinearLayout parent, String label, ButtonSize size, int style, Function0 onClick, int mask) {
        ActionButton button = new ActionButton(activity, label, size == null ? ButtonSize.NORMAL : size, ButtonStyle.values()[style], onClick);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
        if (parent.getChildCount() > 0) {
            params.leftMargin = dp(activity, 12);
        }
        parent.addView(button, params);
        return button;
    }
}
