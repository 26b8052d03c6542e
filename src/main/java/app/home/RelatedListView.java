package app.home;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import app.actions.CallbackAction;
import app.actions.DataMergeAction;
import app.catalog.CatalogUtil;
import app.dialog.SectionHeaderView;
import app.dialog.SeriesCardView;
import app.store.ProgressRunnable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * A vertical list of shelves: each Shelf is a header and a horizontal row of cards (ShelfItem),
 * inside one vertical scroll view (content). The home screen shows the history, favorites,
 * watch-later and rank shelves in it; the detail page shows the related series in one.
 *
 * A card is a focusable frame holding a SeriesCardView. Its key is "shelfKey:seriesId", and
 * focusKey holds the key of the card that has (or last had) focus; a rebuild brings focus, the
 * vertical scroll and each row's horizontal scroll back (see rebuild and applyPosition). Every
 * build bumps generation, and posted tasks of an older generation do nothing.
 */
public final class RelatedListView extends FrameLayout {
    /** Cards per screen width. */
    public static final int COLUMNS = 6;

    /** Up from the first row goes here when no canHandleUp takes the key. */
    public final View anchorView;
    /** Page padding in pixels; the card width leaves it on both sides. */
    public final int padding;
    /** (ImageView, url) -> Unit: loads a card cover. */
    public final Function2 loadCover;
    /** (series, resume) -> Unit: opens the series of a clicked card. */
    public final Function2 navigator;
    /** Shows the card menu: showMenu(series, anchor, shelfKey). */
    public final DataMergeAction actions;
    /** Gets the key of every card that gains focus, click or menu. */
    public final Function1 focusCallback;
    /** Gets scrollY while the list is scrolled, not during a restore. */
    public Function1 scrollCallback;
    /** Gets scrollY once a rebuild or restore has settled. */
    public Function1 settledCallback;
    /** UP on the first row: true when it took the key. */
    public Function0 canHandleUp;

    /** The vertical scroll view. */
    public final ScrollView content;
    /** The column of rows inside content. */
    public final LinearLayout container;
    public final ArrayList<ShelfRow> rows = new ArrayList<>();
    /** The shelves shown, in order. */
    public List shelves = CollectionsKt.emptyList();
    /** Card by key, in build order. */
    public final LinkedHashMap<String, ShelfItem> itemMap = new LinkedHashMap<>();
    /** Target of focusRow when a shelf has no row: the top of the list. */
    public View defaultFocusView;

    public String focusKey = "";
    /** Shelf key of the last focused card. */
    public String lastKey;
    /** True while a rebuild restores its position; focus and scroll reports are held back. */
    public boolean scrolling;
    public int generation;
    public boolean initialized;
    /** False while focus still has to be put back into the list after a rebuild. */
    public boolean focusRestored = true;
    /** True while a rebuild's focus restore is pending (ScrollTask step 0, ShelfTask 1). */
    public boolean loading;
    /** The list held focus before the rebuild, so the restore takes it back from wherever it went. */
    private boolean hadFocus;
    /** The card that holds the highlight (the focused one, or the one focus returns to). */
    public ShelfItem focusedTile;

    public RelatedListView(Context context, View anchorView, int padding, Function2 loadCover, Function2 navigator, DataMergeAction actions, Function1 focusCallback) {
        super(context);
        this.anchorView = anchorView;
        this.padding = padding;
        this.loadCover = loadCover;
        this.navigator = navigator;
        this.actions = actions;
        this.focusCallback = focusCallback;
        setClipChildren(false);
        setClipToPadding(false);
        this.content = new ScrollView(context);
        CatalogUtil.styleScrollView(this.content);
        this.container = CatalogUtil.verticalLayout(context);
        this.container.setClipChildren(false);
        this.container.setClipToPadding(false);
        // Room below the last row for the focused card's scale-up.
        this.container.setPadding(0, 0, 0, dp(24));
        this.content.addView(this.container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(this.content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.content.setOnScrollChangeListener(new ScrollListener(this, 0));
        this.defaultFocusView = this.container;
    }

    public final int dp(int value) {
        return CatalogUtil.dp(getContext(), value);
    }

    /** Card width in pixels: COLUMNS cards across the screen inside the page padding. */
    public final int cardWidth() {
        int width = getResources().getDisplayMetrics().widthPixels - 2 * this.padding;
        return Math.max(dp(96), width / COLUMNS);
    }

    /**
     * Builds one card for entry (null: a placeholder that runs fallback when clicked), adds it to
     * strip and built and registers it under its key. generation is the build the card belongs to.
     */
    public final ShelfItem addTile(Shelf shelf, LinearLayout strip, ArrayList<ShelfItem> built, WatchEntry entry, Function0 fallback, int generation, int cardWidth) {
        Context context = getContext();
        String key = entry != null ? shelf.key + ":" + entry.series.id : shelf.key + ":#" + built.size();
        FrameLayout frame = new FrameLayout(context);
        frame.setId(View.generateViewId());
        frame.setFocusable(true);
        frame.setFocusableInTouchMode(true);
        frame.setClickable(true);
        frame.setClipChildren(false);
        frame.setClipToPadding(false);
        // Covers are 7:10, inside the card's padding and frame margins.
        int coverHeight = Math.max(dp(60), (cardWidth - dp(20)) * 10 / 7);
        SeriesCardView card = new SeriesCardView(context, coverHeight, this.loadCover);
        // The frame takes focus; the card only shows it (ItemFocusListener calls setFocused).
        card.setFocusable(false);
        card.setFocusableInTouchMode(false);
        card.setClickable(false);
        card.setDuplicateParentStateEnabled(false);
        frame.addView(card, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ShelfItem item = new ShelfItem(key, frame, entry);
        item.tile = card;
        item.image = card.getImage();
        bindEntry(item, shelf);
        if (entry == null) {
            card.getTitle().setText(fallback != null ? "查看全部" : "暂无内容");
            card.setStatus(fallback != null ? shelf.title : "");
        }
        item.scrollCallback = new CallbackAction(this, frame, 3);
        frame.setOnFocusChangeListener(new ItemFocusListener(item, this, key, shelf, generation, frame));
        frame.setOnClickListener(new ClickListener(this, key, item, fallback, 0));
        frame.setOnLongClickListener(new ItemLongClickListener(this, key, item, frame, shelf));
        // One key listener per view: the card's MENU / RIGHT handling first, then UP on the first
        // row.
        final ItemKeyListener itemKeys = new ItemKeyListener(this, key, item, built, shelf);
        final ShelfKeyListener shelfKeys = new ShelfKeyListener(this, shelf, key);
        frame.setOnKeyListener((v, keyCode, event) -> itemKeys.onKey(v, keyCode, event) || shelfKeys.onKey(v, keyCode, event));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(cardWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        strip.addView(frame, params);
        built.add(item);
        // itemMap holds the series cards only, so its keys compare with the shelves' entries.
        if (entry != null && !this.itemMap.containsKey(key)) {
            this.itemMap.put(key, item);
        }
        return item;
    }

    /** Shows item.entry on its card: title, label and time, badge, progress. */
    private void bindEntry(ShelfItem item, Shelf shelf) {
        WatchEntry entry = item.entry;
        if (entry == null || item.tile == null) {
            return;
        }
        String status = entry.label;
        if (!StringsKt.isBlank(entry.time)) {
            status = StringsKt.isBlank(status) ? entry.time : status + " · " + entry.time;
        }
        item.tile.bind(entry.series, status, entry.badge, entry.progress, Intrinsics.areEqual(shelf.key, "favorites"), false);
    }

    /**
     * Marks the card of key (else fallback, else the first card) as the highlighted one; focus
     * coming back into the list lands there.
     */
    public final void highlight(String key, ShelfItem fallback) {
        ShelfItem tile = tileFor(key);
        if (tile == null) {
            tile = fallback;
        }
        if (tile == null) {
            tile = firstTile();
        }
        ShelfItem previous = this.focusedTile;
        if (previous != null && previous != tile) {
            previous.view.setSelected(false);
        }
        this.focusedTile = tile;
        if (tile != null) {
            tile.view.setSelected(true);
        }
    }

    /** The card of key: a series card from itemMap, else a placeholder of a row. */
    private ShelfItem tileFor(String key) {
        ShelfItem tile = this.itemMap.get(key);
        if (tile != null || key == null) {
            return tile;
        }
        for (ShelfRow row : this.rows) {
            for (ShelfItem item : row.items) {
                if (key.equals(item.key)) {
                    return item;
                }
            }
        }
        return null;
    }

    private ShelfItem firstTile() {
        for (ShelfRow row : this.rows) {
            ShelfItem first = (ShelfItem) CollectionsKt.firstOrNull(row.items);
            if (first != null) {
                return first;
            }
        }
        return null;
    }

    /**
     * Brings the highlight to focusKey's card. While a restore is pending (loading) and the list
     * lost focus in the rebuild, focus goes back to that card, once.
     */
    public final void syncFocus() {
        highlight(this.focusKey, null);
        ShelfItem tile = this.focusedTile;
        if (this.loading) {
            this.loading = false;
            if (!this.focusRestored && tile != null) {
                this.focusRestored = true;
                if (this.hadFocus || isFocusLost()) {
                    tile.view.requestFocus();
                }
            }
        }
    }

    /** True when nothing holds focus, or the focus is in this list (a card being rebuilt). */
    private boolean isFocusLost() {
        View root = getRootView();
        View focused = root != null ? root.findFocus() : null;
        if (focused == null || !focused.isAttachedToWindow()) {
            return true;
        }
        for (ViewParent parent = focused.getParent(); parent != null; parent = parent.getParent()) {
            if (parent == this) {
                return true;
            }
        }
        return false;
    }

    /** Marks (true) or clears a pending focus restore. */
    public final void updateLoading(boolean loading) {
        this.loading = loading;
    }

    /** Shows a card's focus on its frame: raised above its neighbours while focused. */
    public final void bindFrame(FrameLayout frame, Boolean focused) {
        frame.setTranslationZ(focused.booleanValue() ? dp(8) : 0.0f);
    }

    /** Scrolls the list so the row is in sight, its header at the top. */
    public final void scrollToRow(ShelfRow row) {
        focusRow(row.itemsLayout, false);
    }

    /** Scrolls target (a row or the list itself) to the top of the list. */
    public final void focusRow(View target, boolean smooth) {
        if (target == null) {
            return;
        }
        int top = 0;
        View view = target;
        while (view != null && view != this.container) {
            top += view.getTop();
            ViewParent parent = view.getParent();
            view = parent instanceof View ? (View) parent : null;
        }
        if (view == null) {
            return;
        }
        int y = Math.max(0, top - dp(8));
        if (smooth) {
            this.content.smoothScrollTo(0, y);
            this.content.postDelayed(new ScrollSettleTask(this, this.generation, 0), 300L);
        } else {
            this.content.scrollTo(0, y);
        }
    }

    /** The current focus card, rows and scroll offsets, for a rebuild to restore. */
    private FocusPosition currentPosition() {
        LinkedHashMap horizontal = new LinkedHashMap();
        String shelf = null;
        int column = 0;
        int rowIndex = 0;
        for (int r = 0; r < this.rows.size(); r++) {
            ShelfRow row = this.rows.get(r);
            if (row.scrollView != null) {
                horizontal.put(row.key, Integer.valueOf(row.scrollView.getScrollX()));
            }
            for (int c = 0; c < row.items.size(); c++) {
                if (Intrinsics.areEqual(row.items.get(c).key, this.focusKey)) {
                    shelf = row.key;
                    column = c;
                    rowIndex = r;
                }
            }
        }
        return new FocusPosition(this.focusKey, shelf, column, rowIndex, this.content.getScrollY(), horizontal);
    }

    /**
     * Puts the saved scroll offsets back and moves the highlight (and focus, if it is to be
     * restored) to the saved card, or to its column on its row when the card is gone. Before the
     * rows are laid out it tries again on a later frame (attempt counts the tries).
     */
    public final void applyPosition(FocusPosition position, int attempt) {
        if (position == null) {
            return;
        }
        if (this.container.getHeight() == 0 && attempt < 5) {
            post(new ProgressRunnable(this, this.generation, position, attempt, 1));
            return;
        }
        for (ShelfRow row : this.rows) {
            Object scrollX = position.horizontal.get(row.key);
            if (scrollX instanceof Integer && row.scrollView != null) {
                row.scrollView.scrollTo(((Integer) scrollX).intValue(), 0);
            }
        }
        this.content.scrollTo(0, position.vertical);
        ShelfItem tile = tileFor(position.focus);
        if (tile == null && !this.rows.isEmpty()) {
            ShelfRow row = null;
            for (ShelfRow candidate : this.rows) {
                if (Intrinsics.areEqual(candidate.key, position.shelf)) {
                    row = candidate;
                    break;
                }
            }
            if (row == null) {
                row = this.rows.get(Math.min(Math.max(position.row, 0), this.rows.size() - 1));
            }
            if (!row.items.isEmpty()) {
                tile = row.items.get(Math.min(Math.max(position.column, 0), row.items.size() - 1));
            }
        }
        if (tile == null) {
            return;
        }
        this.focusKey = tile.key;
        highlight(tile.key, tile);
        if (!this.focusRestored) {
            this.focusRestored = true;
            if (this.hadFocus || isFocusLost()) {
                tile.view.requestFocus();
            }
        }
    }

    /**
     * Rebinds the cards in place when the shelves hold the same cards in the same order (labels,
     * progress and badges may change); anything else rebuilds.
     */
    public final void updateItems(List newShelves) {
        ArrayList<String> keys = new ArrayList<>();
        for (Object shelfObject : newShelves) {
            Shelf shelf = (Shelf) shelfObject;
            for (Object entry : shelf.entries) {
                keys.add(shelf.key + ":" + ((WatchEntry) entry).series.id);
            }
        }
        ArrayList<String> current = new ArrayList<>();
        for (ShelfItem item : this.itemMap.values()) {
            if (item.entry != null) {
                current.add(item.key);
            }
        }
        if (!keys.equals(current) || newShelves.size() != this.shelves.size()) {
            rebuild(this, newShelves);
            return;
        }
        this.shelves = newShelves;
        for (Object shelfObject : newShelves) {
            Shelf shelf = (Shelf) shelfObject;
            for (Object entryObject : shelf.entries) {
                WatchEntry entry = (WatchEntry) entryObject;
                ShelfItem item = this.itemMap.get(shelf.key + ":" + entry.series.id);
                if (item != null) {
                    item.entry = entry;
                    bindEntry(item, shelf);
                }
            }
        }
        post(new ShelfTask(this, 2));
    }

    /**
     * Builds the rows of shelves into view, replacing what it showed. Focus, the vertical scroll
     * and each row's offset come back on the next frames (ScrollTask), focus only if the list had
     * it. Shelves without cards show one placeholder; a shelf with a more or enter action ends in
     * a "查看全部" card that runs it.
     */
    public static void rebuild(RelatedListView view, List shelves) {
        FocusPosition position = view.initialized ? view.currentPosition() : null;
        // The first build takes focus only if nothing has it; a rebuild gives focus back if the
        // list had it.
        boolean hadFocus = view.findFocus() != null;
        view.hadFocus = hadFocus;
        view.focusRestored = !hadFocus && view.initialized;
        view.initialized = true;
        view.shelves = shelves;
        int generation = view.generation + 1;
        view.generation = generation;
        view.scrolling = true;
        LinearLayout container = view.container;
        container.removeAllViews();
        ArrayList<ShelfRow> rows = view.rows;
        rows.clear();
        view.itemMap.clear();
        view.focusedTile = null;
        Context context = view.getContext();
        int cardWidth = view.cardWidth();
        Iterator iterator = shelves.iterator();
        while (iterator.hasNext()) {
            Shelf shelf = (Shelf) iterator.next();
            LinearLayout rail = CatalogUtil.verticalLayout(context);
            rail.setClipChildren(false);
            rail.setClipToPadding(false);
            rail.addView(new SectionHeaderView(context, shelf.title), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            HorizontalScrollView lane = new HorizontalScrollView(context);
            lane.setHorizontalScrollBarEnabled(false);
            lane.setClipChildren(false);
            lane.setClipToPadding(false);
            lane.setPadding(view.dp(2), 0, view.dp(2), 0);
            LinearLayout strip = new LinearLayout(context);
            strip.setOrientation(LinearLayout.HORIZONTAL);
            strip.setGravity(Gravity.TOP);
            strip.setClipChildren(false);
            strip.setClipToPadding(false);
            lane.addView(strip);
            rail.addView(lane, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ArrayList<ShelfItem> built = new ArrayList<>();
            for (Object entry : shelf.entries) {
                view.addTile(shelf, strip, built, (WatchEntry) entry, null, generation, cardWidth);
            }
            Function0 action = shelf.more != null ? shelf.more : shelf.enter;
            if (built.isEmpty() || action != null) {
                view.addTile(shelf, strip, built, null, action, generation, cardWidth);
            }
            container.addView(rail, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            rows.add(new ShelfRow(shelf.key, rail, lane, built, cardWidth));
        }
        linkRows(view);
        if (view.tileFor(view.focusKey) == null) {
            ShelfItem first = view.firstTile();
            if (position == null && first != null) {
                view.focusKey = first.key;
            }
        }
        view.highlight(view.focusKey, null);
        ShelfItem target = view.focusedTile;
        view.post(new ScrollTask(view, generation, position, position == null, target != null ? target.view : null, 0));
    }

    /**
     * D-pad links between cards: left and right stop at the row ends, up and down keep the column
     * (a shorter row clamps to its last card), up from the first row goes to anchorView and down
     * from the last row stays.
     */
    private static void linkRows(RelatedListView view) {
        ArrayList<ShelfRow> rows = view.rows;
        for (int r = 0; r < rows.size(); r++) {
            ArrayList<ShelfItem> tiles = rows.get(r).items;
            for (int c = 0; c < tiles.size(); c++) {
                ViewGroup cell = tiles.get(c).view;
                cell.setNextFocusLeftId(tiles.get(Math.max(c - 1, 0)).view.getId());
                cell.setNextFocusRightId(tiles.get(Math.min(c + 1, tiles.size() - 1)).view.getId());
                if (r == 0) {
                    cell.setNextFocusUpId(view.anchorView != null ? view.anchorView.getId() : View.NO_ID);
                } else {
                    ArrayList<ShelfItem> above = rows.get(r - 1).items;
                    cell.setNextFocusUpId(above.get(Math.min(c, above.size() - 1)).view.getId());
                }
                if (r == rows.size() - 1) {
                    cell.setNextFocusDownId(cell.getId());
                } else {
                    ArrayList<ShelfItem> below = rows.get(r + 1).items;
                    cell.setNextFocusDownId(below.get(Math.min(c, below.size() - 1)).view.getId());
                }
            }
        }
    }
}
