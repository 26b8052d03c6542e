/*
 * Builds and updates a focusable card for one Series. A rounded cover frame stacks the cover
 * image, a shade scrim, a bottom progress strip, a bottom badge and a top-end season label, and
 * one-line title and status texts sit below it. The constructor lays out the views once; bind then
 * fills text, visibility, the accessibility description, progress and cover. applyState, reached
 * through setFocused, restyles the background and text colors. The progress and coverUrl fields
 * remember the last values applied, so a repeated bind skips redundant work.
 */
package app.dialog;

import app.actions.MainScreens;

import app.account.Series;
import app.account.TitleParser;

import app.choice.DimensionConverter;

import kotlin.ranges.RangesKt;

import kotlin.jvm.functions.Function2;

import kotlin.collections.CollectionsKt;

import kotlin.Pair;


import app.catalog.CatalogUtil;
import kotlin.text.StringsKt;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

public final class SeriesCardView extends LinearLayout {
    public final TextView badge;

    public Series series;

    public final TextView seasonLabel;

    // Last applied progress percent, -1 while hidden.
    public int progress;

    /**
     * Last URL passed to loadCover; it starts empty, so a first bind with an empty cover triggers
     * no load.
     */
    public String coverUrl;

    /**
     * Called as loadCover(image, url); filling the image view is left to the callback.
     */
    public final Function2 loadCover;

    public final DimensionConverter dimens;

    public final FrameLayout coverFrame;

    public final ProgressBarView progressBar;

    public final TextView title;

    public final ImageView image;

    public final TextView status;

    /**
     * Rebuilds the background drawable on every call in RAISED style. Focused, it uses 1.35 and
     * the theme's primary color; unfocused, it uses 1.0 and the ghost color. It then swaps the
     * title and status colors and lets ButtonStyles animate the scale.
     */
    public final void applyState(boolean focused) {
        int titleColor;
        int statusColor;
        ThemeColors theme = ButtonStyles.theme;
        Drawable drawable = ButtonStyles.createBackgroundWithDefaults(focused ? 1.35f : 1.0f, focused ? theme.primaryColor() : ButtonStyles.ghostColor(), 14, 6, 0, focused ? ButtonStyles.primaryTextColor() : 0, 96, BezelStyle.RAISED, getContext());
        setBackground(drawable);
        TextView textView = this.title;
        if (focused) {
            titleColor = theme.accentText;
        } else {
            titleColor = ButtonStyles.secondaryTextColor();
        }
        textView.setTextColor(titleColor);
        TextView statusView = this.status;
        if (focused) {
            statusColor = MainScreens.withAlpha(0.84f, theme.accentText);
        } else {
            statusColor = ButtonStyles.secondaryTextColor();
        }
        statusView.setTextColor(statusColor);
        ButtonStyles.animateScale(this, focused);
    }

    /**
     * Overwrites every shown field for the new series, so a reused card keeps nothing from the
     * previous one. The only exception is where setProgress or setCover find their value
     * unchanged.
     */
    public final void bind(Series nextSeries, String statusText, String badgeText, Integer progressPercent, boolean favorite, boolean showSeasonLabel) {
        String seasonLabelText;
        Iterable rawParts;
        ArrayList visibleParts;
        String description;
        this.series = nextSeries;
        this.title.setText(nextSeries.title);
        this.status.setText(statusText);
        if (showSeasonLabel) {
            String seriesTitle = nextSeries.title;
            // The season number is parsed from the title and wrapped in fixed text. When the label
            // is turned off the text is empty, and the blank check below hides the view.
            seasonLabelText = "\u7b2c " + TitleParser.parse(seriesTitle).season + " \u5b63";
        } else {
            seasonLabelText = "";
        }
        this.seasonLabel.setText(seasonLabelText);
        TextView textView = this.seasonLabel;
        int visibility = View.GONE;
        if (StringsKt.isBlank(seasonLabelText)) {
            visibility = View.GONE;
        } else {
            visibility = View.VISIBLE;
        }
        textView.setVisibility(visibility);
        // The accessibility description joins the non-blank parts (badge, season, title, status,
        // in that order) with a fixed separator and no limit. Example: a blank badge and season
        // with title A and status B give A, the separator, then B.
        rawParts = CollectionsKt.listOf(new String[]{badgeText, seasonLabelText, nextSeries.title, statusText});
        visibleParts = new ArrayList();
        for (Object item : rawParts) {
            if (!StringsKt.isBlank((String) item)) {
                visibleParts.add(item);
            }
        }
        description = CollectionsKt.joinToString(visibleParts, "\uff0c", "", "", -1, "...", null);
        setContentDescription(description);
        if (StringsKt.isBlank(badgeText)) {
            this.badge.setVisibility(View.GONE);
        } else {
            this.badge.setVisibility(View.VISIBLE);
            this.badge.setText(badgeText);
            // A favorite gets the theme's badge accent for its badge text; otherwise the badge
            // uses the surface color.
            this.badge.setTextColor(favorite ? (ButtonStyles.theme).badgeAccent : ButtonStyles.surfaceColor);
        }
        setProgress(progressPercent);
        setCover(nextSeries.cover);
    }

    public final TextView getTitle() {
        return this.title;
    }

    public final Series getSeries() {
        return this.series;
    }

    public final ImageView getImage() {
        return this.image;
    }

    public final TextView getStatus() {
        return this.status;
    }

    public final void setCover(String cover) {
        // The same URL returns early, so a rebind does not reload. Otherwise the old image is
        // cleared first, so the previous cover is not shown while the new one loads.
        if (cover.equals(this.coverUrl)) {
            return;
        }
        this.coverUrl = cover;
        this.image.setImageDrawable(null);
        this.loadCover.invoke(this.image, cover);
    }

    public final void setFocused(boolean focused) {
        applyState(focused);
    }

    /**
     * Null maps to -1, which hides the bar; other values clamp to 0..100, so 140 shows as 100.
     * Because progress starts at -1, a first null call returns early and the bar stays hidden as
     * the constructor left it.
     */
    public final void setProgress(Integer percent) {
        int value;
        if (percent == null) {
            value = -1;
        } else {
            value = RangesKt.coerceIn(percent.intValue(), 0, 100);
        }
        if (value == this.progress) {
            return;
        }
        this.progress = value;
        int visibility = View.GONE;
        ProgressBarView progressBarView = this.progressBar;
        if (value >= 0) {
            visibility = View.VISIBLE;
        }
        progressBarView.setVisibility(visibility);
        if (value >= 0) {
            progressBarView.setPercent(value);
        }
    }

    public final void setSeries(Series series) {
        this.series = series;
    }

    public final void setStatus(String text) {
        // Comparing first avoids calling setText, and the relayout it can cause, when the text is
        // the same.
        if (!this.status.getText().toString().equals(text)) {
            this.status.setText(text);
        }
    }

    public SeriesCardView(Context context, int height, Function2 loadCover) {
        super(context);
        this.loadCover = loadCover;
        this.dimens = new DimensionConverter(context, 4);
        int padding = CatalogUtil.dp(context, 6);
        this.image = new ImageView(context);
        this.title = CatalogUtil.textView(context, "", 14.0f, ButtonStyles.secondaryTextColor(), true);
        this.status = CatalogUtil.textView(context, "", 12.0f, ButtonStyles.secondaryTextColor(), false);
        this.coverFrame = new FrameLayout(context);
        // Each pair holds a corner label and whether it sits at the top. The loop below styles
        // both labels alike and derives gravity, gradient direction and corner rounding from that
        // flag.
        Pair[] spans = new Pair[2];
        this.badge = new TextView(context);
        this.seasonLabel = new TextView(context);
        this.progressBar = new ProgressBarView(context);
        this.progress = -1;
        this.coverUrl = "";
        setOrientation(LinearLayout.VERTICAL);
        setClipChildren(false);
        setClipToPadding(false);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setId(View.generateViewId());
        setPadding(padding, padding, padding, padding);
        this.coverFrame.setClipChildren(true);
        this.coverFrame.setClipToPadding(true);
        CatalogUtil.roundClip(this.coverFrame, 12);
        this.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The image is kept out of accessibility; the card's own content description, set in bind,
        // covers it.
        this.image.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        // Children stack in the order they are added, so the scrim draws over the image and the
        // strip and labels draw over both.
        this.coverFrame.addView(this.image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        View scrim = new View(context);
        scrim.setBackground(ButtonStyles.createBackgroundWithDefaults(0.0f, 0, 0, 0, 0, 0, 480, BezelStyle.SHADE, context));
        scrim.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        this.coverFrame.addView(scrim, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        this.progressBar.setVisibility(View.GONE);
        // The strip is 4 units tall, anchored to the frame bottom, and stays hidden until
        // setProgress receives a non-null value.
        this.coverFrame.addView(this.progressBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ((Number) this.dimens.invoke(4)).intValue(), Gravity.BOTTOM));
        spans[0] = new Pair(this.badge, Boolean.FALSE);
        spans[1] = new Pair(this.seasonLabel, Boolean.TRUE);
        Iterator it = CollectionsKt.listOf(spans).iterator();
        while (it.hasNext()) {
            Pair entry = (Pair) it.next();
            TextView textView = (TextView) entry.getFirst();
            boolean top = ((Boolean) entry.getSecond()).booleanValue();
            textView.setTextSize(12.0f);
            textView.setTextColor(ButtonStyles.surfaceColor);
            textView.setIncludeFontPadding(false);
            textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
            textView.setGravity(top ? Gravity.TOP | Gravity.END : Gravity.BOTTOM | Gravity.END);
            // Two-stop vertical gradient with the fixed color at the card's outer edge: first in
            // the list for the top label, last for the bottom one, fading to 0 toward the cover's
            // center.
            GradientDrawable gradientDrawable = top ? new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{-1728053248, 0}) : new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0, -1728053248});
            // Top labels round their upper corners, bottom labels their lower ones.
            float radius = (top ? 12 : 14) * context.getResources().getDisplayMetrics().density;
            float square = 0.0f;
            // setCornerRadii takes x,y pairs for top-left, top-right, bottom-right and
            // bottom-left. At density 2 the radius is 24 px on top labels and 28 px on bottom
            // ones.
            if (top) {
                gradientDrawable.setCornerRadii(new float[]{radius, radius, radius, radius, square, square, square, square});
            } else {
                gradientDrawable.setCornerRadii(new float[]{square, square, square, square, radius, radius, radius, radius});
            }
            textView.setBackground(gradientDrawable);
            textView.setPadding(((Number) this.dimens.invoke(6)).intValue(), ((Number) this.dimens.invoke(3)).intValue(), ((Number) this.dimens.invoke(8)).intValue(), ((Number) this.dimens.invoke(3)).intValue());
            // Both labels start hidden; bind shows each one only when its text is non-blank.
            textView.setVisibility(View.GONE);
        }
        // The badge spans the frame width at the bottom, inset 5 on the left, right and bottom.
        // The season label wraps its text at the top-end corner.
        FrameLayout.LayoutParams badgeLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ((Number) this.dimens.invoke(56)).intValue(), Gravity.BOTTOM);
        badgeLp.leftMargin = ((Number) this.dimens.invoke(5)).intValue();
        badgeLp.rightMargin = ((Number) this.dimens.invoke(5)).intValue();
        badgeLp.bottomMargin = ((Number) this.dimens.invoke(5)).intValue();
        this.coverFrame.addView(this.badge, badgeLp);
        FrameLayout.LayoutParams seasonLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
        seasonLp.rightMargin = ((Number) this.dimens.invoke(5)).intValue();
        seasonLp.topMargin = ((Number) this.dimens.invoke(5)).intValue();
        this.coverFrame.addView(this.seasonLabel, seasonLp);
        // The cover frame takes the constructor's height argument rather than measuring its
        // content.
        LinearLayout.LayoutParams frameLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        frameLp.leftMargin = ((Number) this.dimens.invoke(4)).intValue();
        frameLp.rightMargin = ((Number) this.dimens.invoke(4)).intValue();
        frameLp.topMargin = ((Number) this.dimens.invoke(2)).intValue();
        addView(this.coverFrame, frameLp);
        // Title and status each take one line, truncated with an ellipsis at the end.
        this.title.setMaxLines(1);
        this.title.setEllipsize(TextUtils.TruncateAt.END);
        this.title.setPadding(((Number) this.dimens.invoke(9)).intValue(), ((Number) this.dimens.invoke(8)).intValue(), ((Number) this.dimens.invoke(9)).intValue(), 0);
        this.status.setMaxLines(1);
        this.status.setEllipsize(TextUtils.TruncateAt.END);
        this.status.setPadding(((Number) this.dimens.invoke(9)).intValue(), ((Number) this.dimens.invoke(4)).intValue(), ((Number) this.dimens.invoke(9)).intValue(), ((Number) this.dimens.invoke(3)).intValue());
        addView(this.title, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        addView(this.status, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // The card starts in the unfocused style; later focus changes come through setFocused.
        applyState(false);
    }

}
