/*
 * Builds a paged grid of numbered episode buttons, 20 per page in rows of 10, under a header row
 * and a range label, inside a scroll area. The constructor picks the page holding currentEpisode
 * and calls renderPage. renderPage rebuilds the buttons, wires their focus links and focuses the
 * button for focusedGlobalIndex. dispatchKeyEvent catches D-pad presses at the grid's edges and
 * calls tryMovePage, which updates page and focusedGlobalIndex and then re-renders. page,
 * focusedGlobalIndex and buttons must stay in step: position i in buttons stands for episode page
 * * 20 + i.
 */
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
     * Holds the current page's ChoiceTextView buttons in grid order. It is empty before the first
     * render, and stays empty when totalCount is 0 because the page range is then 0 until 0.
     */
    public Object buttons = CollectionsKt.emptyList();
    public int page;
    /**
     * Zero-based episode index across all pages that should take focus after a render. It starts
     * at currentEpisode.
     */
    public int focusedGlobalIndex;
    /**
     * When true, the scroll area takes the remaining height by weight; otherwise it wraps its
     * content. It is changed through setFillHeight.
     */
    public boolean embeddedMode;

    public EpisodeListView(MainActivity context, int totalCount, int currentEpisode, boolean compact, Function1 listener) {
        super(context);
        this.totalCount = totalCount;
        this.currentEpisode = currentEpisode;
        this.listener = listener;
        this.scaler = new DimensionConverter(context, 1);
        int titleColor = compact ? ButtonStyles.surfaceColor : MainScreens.withAlpha(0.84f, ButtonStyles.theme.textColor);
        int hintColor = compact ? ButtonStyles.shadowColor : ButtonStyles.disabledTextColor();
        ScrollView scrollView = new ScrollView(context);
        this.scrollView = CatalogUtil.wrapInFrame(context, scrollView);
        this.gridLayout = CatalogUtil.verticalLayout(context);
        this.rangeText = CatalogUtil.textView(context, "", 14.0f, hintColor, false);
        // Integer division picks the page that holds the current episode: episode index 45 gives
        // page 2, which covers indexes 40 to 59.
        this.page = currentEpisode / 20;
        this.focusedGlobalIndex = currentEpisode;
        setOrientation(LinearLayout.VERTICAL);
        setClipChildren(false);
        setClipToPadding(false);
        setBackground(compact ? new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0, -1728053248, -536870912}) : null);
        // Side padding applies only in compact mode. Every design size passes through scaler, and
        // its result is read as a Number pixel value.
        int dimension = compact ? ((Number) this.scaler.invoke(58)).intValue() : 0;
        setPadding(dimension, ((Number) this.scaler.invoke(18)).intValue(), dimension, ((Number) this.scaler.invoke(12)).intValue());
        LinearLayout headerRow = CatalogUtil.horizontalLayout(context);
        headerRow.setPadding(((Number) this.scaler.invoke(7)).intValue(), 0, ((Number) this.scaler.invoke(7)).intValue(), 0);
        headerRow.addView(CatalogUtil.textView(context, "选集", 20.0f, titleColor, true));
        // currentEpisode is zero-based, so one is added for display.
        TextView progressText = CatalogUtil.textView(context, "正在看第 " + (currentEpisode + 1) + " 集 · 共 " + totalCount + " 集", 14.0f, hintColor, false);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = ((Number) this.scaler.invoke(14)).intValue();
        headerRow.addView(progressText, layoutParams);
        View spacer = new View(context);
        LinearLayout.LayoutParams spacerParams = new LinearLayout.LayoutParams(0, 1);
        spacerParams.weight = 1.0f;
        headerRow.addView(spacer, spacerParams);
        headerRow.addView(CatalogUtil.textView(context, "左 / 右 / 上 / 下 到边缘翻页", 14.0f, hintColor, false));
        addView(headerRow);
        TextView textView = this.rangeText;
        LinearLayout rangeRow = CatalogUtil.horizontalLayout(context);
        rangeRow.setPadding(((Number) this.scaler.invoke(7)).intValue(), 0, ((Number) this.scaler.invoke(7)).intValue(), 0);
        LinearLayout.LayoutParams rangeParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        rangeParams.weight = 1.0f;
        rangeRow.addView(textView, rangeParams);
        LinearLayout.LayoutParams rangeRowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rangeRowParams.topMargin = ((Number) this.scaler.invoke(6)).intValue();
        addView(rangeRow, rangeRowParams);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setPadding(0, 0, 0, ((Number) this.scaler.invoke(8)).intValue());
        CatalogUtil.styleScrollView(scrollView);
        scrollView.addView(this.gridLayout);
        // The scroll area is added with height 0 so that syncScrollHeightMode finds LinearLayout
        // params. Calling it before this addView would return early and leave the height mode
        // unset.
        addView(this.scrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        syncScrollHeightMode();
        renderPage();
    }

    public final void focusPrimaryButton() {
        if (!((List) this.buttons).isEmpty()) {
            List buttonList = (List) this.buttons;
            // Turns the global index into a position on this page and clamps it into the list.
            // focusedGlobalIndex 45 on page 2 gives 5; an index past the end of a short final page
            // lands on its last button.
            ChoiceTextView buttonText = (ChoiceTextView) buttonList.get(RangesKt.coerceIn(this.focusedGlobalIndex - (this.page * 20), 0, CollectionsKt.getLastIndex(buttonList)));
            buttonText.requestFocus();
        }
    }

    // Each page holds 20 episodes, laid out in rows of 10.
    public final void renderPage() {
        this.gridLayout.removeAllViews();
        ArrayList<ChoiceTextView> arrayList = new ArrayList<>();
        // Takes this page's episode indexes, capped at totalCount, and splits them into rows of
        // 10. With totalCount 45 on page 2 this gives 40 to 44, a single row of five.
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
            // Pads a short last row with weighted Space views so its buttons keep the same width
            // as buttons in full rows.
            for (int i = 0; i < 10 - episodes.size(); i++) {
                Space space = new Space(getContext());
                LinearLayout.LayoutParams spaceParams = new LinearLayout.LayoutParams(0, ((Number) this.scaler.invoke(60)).intValue());
                spaceParams.weight = 1.0f;
                spaceParams.rightMargin = ((Number) this.scaler.invoke(4)).intValue();
                linearLayout.addView(space, spaceParams);
            }
            this.gridLayout.addView(linearLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        this.buttons = arrayList;
        Iterator<ChoiceTextView> it = arrayList.iterator();
        int index = 0;
        while (it.hasNext()) {
            ChoiceTextView next = it.next();
            int nextIndex = index + 1;
            if (index < 0) {
                CollectionsKt.throwIndexOverflow();
                throw null;
            }
            ChoiceTextView button = next;
            // At column 0, left points back at the button itself; at column 9 or on the last
            // button, right does the same. Focus therefore stays put, and dispatchKeyEvent decides
            // whether to flip the page.
            int column = index % 10;
            button.setNextFocusLeftId(arrayList.get(column == 0 ? index : index - 1).getId());
            button.setNextFocusRightId(arrayList.get((column != 9 && index != CollectionsKt.getLastIndex(arrayList)) ? nextIndex : index).getId());
            // View.NO_ID leaves no explicit target, so the top and bottom rows fall back to the default
            // focus search.
            button.setNextFocusUpId(index >= 10 ? arrayList.get(index - 10).getId() : View.NO_ID);
            int below = index + 10;
            button.setNextFocusDownId(below < arrayList.size() ? arrayList.get(below).getId() : View.NO_ID);
            index = nextIndex;
        }
        TextView textView = this.rangeText;
        int page = this.page;
        // Shows the 1-based range of the page: page 2 of 45 episodes shows 41 to 45.
        textView.setText("第 " + ((page * 20) + 1) + "—" + Math.min((page + 1) * 20, this.totalCount) + " 集");
        focusPrimaryButton();
    }

    /**
     * Returns early while scrollView has no LinearLayout params, which is the case before it has
     * been added to this layout.
     */
    public final void syncScrollHeightMode() {
        ViewGroup.LayoutParams layoutParams = this.scrollView.getLayoutParams();
        LinearLayout.LayoutParams linearParams = layoutParams instanceof LinearLayout.LayoutParams ? (LinearLayout.LayoutParams) layoutParams : null;
        if (linearParams == null) {
            return;
        }
        if (this.embeddedMode) {
            linearParams.height = 0;
            linearParams.weight = 1.0f;
        } else {
            linearParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            linearParams.weight = 0.0f;
        }
        this.scrollView.setLayoutParams(linearParams);
    }

    /**
     * Moves pageDelta pages if the target page exists and has at least one episode, then focuses
     * the slot at row and column on that page. Returns false and changes nothing when the target
     * is out of range.
     */
    public final boolean tryMovePage(int pageDelta, int row, int column) {
        int targetPage = this.page + pageDelta;
        if (targetPage >= 0) {
            int firstIndex = targetPage * 20;
            if (firstIndex < this.totalCount) {
                this.page = targetPage;
                // The wanted slot is clamped into the episodes that exist on the new page. With
                // totalCount 25, moving down to page 1 from row 1, column 7 asks for 20 + 7 = 27,
                // which is clamped to 24. Going up to page 0 with row 1, column 3 gives 13.
                this.focusedGlobalIndex = RangesKt.coerceIn(firstIndex + (row * 10) + column, firstIndex, Math.min(firstIndex + 19, this.totalCount - 1));
                renderPage();
                return true;
            }
        }
        return false;
    }

    // Arrow keys at the edges of the grid flip to the neighbouring page.
    @Override // android.view.ViewGroup, android.view.View
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // Only the first key press is handled here. Held-key repeats go to the default handling,
        // so holding an arrow does not run through several pages.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            int keyCode = event.getKeyCode();
            Iterator iterator = ((List) this.buttons).iterator();
            int focusedIndex = 0;
            while (true) {
                if (iterator.hasNext()) {
                    if (((ChoiceTextView) iterator.next()).hasFocus()) {
                        break;
                    }
                    focusedIndex++;
                } else {
                    focusedIndex = -1;
                    break;
                }
            }
            // When no button on the page has focus, the event goes straight to the default
            // handling.
            if (focusedIndex >= 0) {
                int row = focusedIndex / 10;
                int column = focusedIndex % 10;
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    // Up on the top row opens the previous page with focus on its bottom row, in
                    // the same column.
                    if (row == 0 && tryMovePage(-1, 1, column)) {
                        return true;
                    }
                } else if (keyCode != KeyEvent.KEYCODE_DPAD_DOWN) {
                    if (keyCode != KeyEvent.KEYCODE_DPAD_LEFT) {
                        // Right on column 9 or on the last button opens the next page with focus
                        // on its first episode.
                        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && (column == 9 || focusedIndex == CollectionsKt.getLastIndex((List) this.buttons)) && tryMovePage(1, 0, 0)) {
                            return true;
                        }
                    } else if (column == 0 && tryMovePage(-1, row, 9)) {
                        return true;
                    }
                } else if (!(row < 1 && ((List) this.buttons).size() > 10) && tryMovePage(1, 0, column)) {
                    return true;
                }
            }
        }
        // When a flip fails because no such page exists, the event falls through to the default
        // dispatch and focus search.
        return super.dispatchKeyEvent(event);
    }

    public final boolean getFillHeight() {
        return this.embeddedMode;
    }

    /**
     * The new mode takes effect at once, because the scroll area's layout params are reapplied.
     */
    public final void setFillHeight(boolean value) {
        this.embeddedMode = value;
        syncScrollHeightMode();
    }

}
