package app.choice;

import app.actions.MainScreens;
import kotlin.jvm.functions.Function1;
import app.dialog.ChoiceTextView;
import app.dialog.ButtonStyles;
import app.home.DeferredAction;
import kotlin.ranges.RangesKt;
import app.catalog.CatalogUtil;
import kotlin.collections.CollectionsKt;

import android.graphics.drawable.GradientDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.TextView;

import com.welrevel.star.MainActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class EpisodeListView extends LinearLayout {
    public final int currentEpisode;
    public final Function1 listener;
    public final DimensionConverter scaler;
    public final TextView rangeText;
    public final FrameLayout scrollView;
    public final int totalCount;
    public final LinearLayout gridLayout;
    /**
     * Holds the current page's buttons as a List of ChoiceTextView. It starts empty so focus and
     * key handling do nothing before the first render.
     */
    public Object buttons = CollectionsKt.emptyList();
    public int page;
    public int focusedGlobalIndex;
    public boolean embeddedMode;

    public EpisodeListView(MainActivity context, int totalCount, int currentEpisode, boolean compact, Function1 listener) {
        super(context);
        this.totalCount = totalCount;
        this.currentEpisode = currentEpisode;
        this.listener = listener;
        this.scaler = new DimensionConverter(context, 1);
        int color = compact ? ButtonStyles.surfaceColor : MainScreens.withAlpha(0.84f, ButtonStyles.theme.textColor);
        int color2 = compact ? ButtonStyles.shadowColor : ButtonStyles.disabledTextColor();
        ScrollView scrollView = new ScrollView(context);
        this.scrollView = CatalogUtil.wrapInFrame(context, scrollView);
        this.gridLayout = CatalogUtil.verticalLayout(context);
        this.rangeText = CatalogUtil.textView(context, "", 14.0f, color2, false);
        // Pages hold 20 episodes each, so a zero-based episode 45 opens on page 2, which shows
        // episodes 41–60.
        this.page = currentEpisode / 20;
        this.focusedGlobalIndex = currentEpisode;
        setOrientation(1);
        setClipChildren(false);
        setClipToPadding(false);
        setBackground(compact ? new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0, -1728053248, -536870912}) : null);
        int dimension = compact ? ((Number) this.scaler.invoke(58)).intValue() : 0;
        setPadding(dimension, ((Number) this.scaler.invoke(18)).intValue(), dimension, ((Number) this.scaler.invoke(12)).intValue());
        LinearLayout linearLayout2 = CatalogUtil.horizontalLayout(context);
        linearLayout2.setPadding(((Number) this.scaler.invoke(7)).intValue(), 0, ((Number) this.scaler.invoke(7)).intValue(), 0);
        linearLayout2.addView(CatalogUtil.textView(context, "选集", 20.0f, color, true));
        TextView progressText = CatalogUtil.textView(context, "正在看第 " + (currentEpisode + 1) + " 集 · 共 " + totalCount + " 集", 14.0f, color2, false);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
        layoutParams.leftMargin = ((Number) this.scaler.invoke(14)).intValue();
        linearLayout2.addView(progressText, layoutParams);
        View view = new View(context);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(0, 1);
        layoutParams2.weight = 1.0f;
        linearLayout2.addView(view, layoutParams2);
        linearLayout2.addView(CatalogUtil.textView(context, "左 / 右 / 上 / 下 到边缘翻页", 14.0f, color2, false));
        addView(linearLayout2);
        TextView textView = this.rangeText;
        LinearLayout linearLayout3 = CatalogUtil.horizontalLayout(context);
        linearLayout3.setPadding(((Number) this.scaler.invoke(7)).intValue(), 0, ((Number) this.scaler.invoke(7)).intValue(), 0);
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(0, -2);
        layoutParams3.weight = 1.0f;
        linearLayout3.addView(textView, layoutParams3);
        LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(-1, -2);
        layoutParams4.topMargin = ((Number) this.scaler.invoke(6)).intValue();
        addView(linearLayout3, layoutParams4);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setPadding(0, 0, 0, ((Number) this.scaler.invoke(8)).intValue());
        CatalogUtil.styleScrollView(scrollView);
        scrollView.addView(this.gridLayout);
        addView(this.scrollView, new LinearLayout.LayoutParams(-1, 0));
        // Must run after the scroll frame is added; before that it has no LinearLayout params and
        // the height mode would be skipped silently.
        syncScrollHeightMode();
        renderPage();
    }

    public final void focusPrimaryButton() {
        if (!((List) this.buttons).isEmpty()) {
            List buttonList = (List) this.buttons;
            // Turns the global index into a position on this page, clamped to the buttons present.
            // With focusedGlobalIndex 45 on page 2 that is button 5.
            ChoiceTextView buttonText = (ChoiceTextView) buttonList.get(RangesKt.coerceIn(this.focusedGlobalIndex - (this.page * 20), 0, CollectionsKt.getLastIndex(buttonList)));
            buttonText.requestFocus();
        }
    }

    // Each page holds 20 episodes, laid out in rows of 10.
    public final void renderPage() {
        this.gridLayout.removeAllViews();
        ArrayList<ChoiceTextView> arrayList = new ArrayList<>();
        // Takes the half-open range [page*20, min((page+1)*20, totalCount)). With totalCount 45,
        // page 2 gives 40..44, one row of five.
        List<List<Integer>> rows = CollectionsKt.chunked(CollectionsKt.toList(RangesKt.until(this.page * 20, Math.min((this.page + 1) * 20, this.totalCount))), 10);
        for (List<Integer> episodes : rows) {
            LinearLayout linearLayout = CatalogUtil.horizontalLayout(getContext());
            linearLayout.setPadding(0, ((Number) this.scaler.invoke(8)).intValue(), 0, 0);
            for (int episodeIndex : episodes) {
                ChoiceTextView buttonText = new ChoiceTextView(getContext(), String.valueOf(episodeIndex + 1), episodeIndex == this.currentEpisode, new DeferredAction(this, episodeIndex, 1));
                buttonText.setContentDescription("第 " + (episodeIndex + 1) + " 集" + (episodeIndex == this.currentEpisode ? "，当前播放" : ""));
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ((Number) this.scaler.invoke(60)).intValue());
                layoutParams.weight = 1.0f;
                layoutParams.rightMargin = ((Number) this.scaler.invoke(4)).intValue();
                linearLayout.addView(buttonText, layoutParams);
                arrayList.add(buttonText);
            }
            // Pads a short row with equal-weight spaces so its buttons keep the width of those in
            // full rows.
            for (int i2 = 0; i2 < 10 - episodes.size(); i2++) {
                Space space = new Space(getContext());
                LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(0, ((Number) this.scaler.invoke(60)).intValue());
                layoutParams2.weight = 1.0f;
                layoutParams2.rightMargin = ((Number) this.scaler.invoke(4)).intValue();
                linearLayout.addView(space, layoutParams2);
            }
            this.gridLayout.addView(linearLayout, new LinearLayout.LayoutParams(-1, -2));
        }
        this.buttons = arrayList;
        Iterator<ChoiceTextView> it = arrayList.iterator();
        int i3 = 0;
        while (it.hasNext()) {
            ChoiceTextView next = it.next();
            int i4 = i3 + 1;
            if (i3 < 0) {
                CollectionsKt.throwIndexOverflow();
                throw null;
            }
            ChoiceTextView buttonText2 = next;
            int column = i3 % 10;
            // Column 0 points left at itself, so focus stays put; dispatchKeyEvent turns that
            // press into a page flip.
            buttonText2.setNextFocusLeftId(arrayList.get(column == 0 ? i3 : i3 - 1).getId());
            // The last column, or the last button of a short page, points right at itself for the
            // same reason.
            buttonText2.setNextFocusRightId(arrayList.get((column != 9 && i3 != CollectionsKt.getLastIndex(arrayList)) ? i4 : i3).getId());
            // -1 leaves no explicit target, so the top and bottom rows fall back to the default
            // focus search.
            buttonText2.setNextFocusUpId(i3 >= 10 ? arrayList.get(i3 - 10).getId() : -1);
            int i5 = i3 + 10;
            buttonText2.setNextFocusDownId(i5 < arrayList.size() ? arrayList.get(i5).getId() : -1);
            i3 = i4;
        }
        TextView textView = this.rangeText;
        int i6 = this.page;
        // Shows the one-based span of the page, for example "第 41—45 集" for page 2 of 45 episodes.
        textView.setText("第 " + ((i6 * 20) + 1) + "—" + Math.min((i6 + 1) * 20, this.totalCount) + " 集");
        focusPrimaryButton();
    }

    /**
     * In embedded mode the scroll area takes the remaining height through weight; otherwise it
     * wraps its content.
     */
    public final void syncScrollHeightMode() {
        ViewGroup.LayoutParams layoutParams = this.scrollView.getLayoutParams();
        LinearLayout.LayoutParams layoutParams2 = layoutParams instanceof LinearLayout.LayoutParams ? (LinearLayout.LayoutParams) layoutParams : null;
        if (layoutParams2 == null) {
            return;
        }
        if (this.embeddedMode) {
            layoutParams2.height = 0;
            layoutParams2.weight = 1.0f;
        } else {
            layoutParams2.height = -2;
            layoutParams2.weight = 0.0f;
        }
        this.scrollView.setLayoutParams(layoutParams2);
    }

    /**
     * Flips by the delta and focuses the given row and column on the target page, clamped to that
     * page's last episode. Moving to page 2 of 45 at row 1, column 3 gives 53, clamped to 44. It
     * returns false and changes nothing when the target page is out of range.
     */
    public final boolean tryMovePage(int i, int i2, int i3) {
        int i4 = this.page + i;
        if (i4 >= 0) {
            int i5 = i4 * 20;
            if (i5 < this.totalCount) {
                this.page = i4;
                this.focusedGlobalIndex = RangesKt.coerceIn(i5 + (i2 * 10) + i3, i5, Math.min(i5 + 19, this.totalCount - 1));
                renderPage();
                return true;
            }
        }
        return false;
    }

    // Arrow keys at the edges of the grid flip to the neighbouring page.
    @Override // android.view.ViewGroup, android.view.View
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // Only the first ACTION_DOWN counts, so holding an arrow does not race through pages.
        if (event.getAction() == 0 && event.getRepeatCount() == 0) {
            int keyCode = event.getKeyCode();
            // Finds the focused button's position on the page, or -1 when focus is elsewhere.
            Iterator iterator = ((List) this.buttons).iterator();
            int i = 0;
            while (true) {
                if (iterator.hasNext()) {
                    if (((ChoiceTextView) iterator.next()).hasFocus()) {
                        break;
                    }
                    i++;
                } else {
                    i = -1;
                    break;
                }
            }
            if (i >= 0) {
                int i2 = i / 10;
                int i3 = i % 10;
                // Up from the top row lands on row 1 of the previous page, which always has 20
                // episodes.
                if (keyCode == 19) {
                    if (i2 == 0 && tryMovePage(-1, 1, i3)) {
                        return true;
                    }
                } else if (keyCode != 20) {
                    if (keyCode != 21) {
                        // Right from column 9 or the last button opens the next page at its first
                        // episode.
                        if (keyCode == 22 && (i3 == 9 || i == CollectionsKt.getLastIndex((List) this.buttons)) && tryMovePage(1, 0, 0)) {
                            return true;
                        }
                    } else if (i3 == 0 && tryMovePage(-1, i2, 9)) {
                        return true;
                    }
                } else if (!(i2 < 1 && ((List) this.buttons).size() > 10) && tryMovePage(1, 0, i3)) {
                    return true;
                }
            }
        }
        // A key that flips no page keeps normal focus movement.
        return super.dispatchKeyEvent(event);
    }

    public final boolean getFillHeight() {
        return this.embeddedMode;
    }

    public final void setFillHeight(boolean value) {
        this.embeddedMode = value;
        syncScrollHeightMode();
    }

}
