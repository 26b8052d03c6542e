/*
 * Draws overlay text that scrolls right to left along a millisecond timeline, plus a centred
 * highlight for text that repeats. rebuildLayout groups the items by identical text, schedules
 * repeated groups as back-to-back PlacedGroup spans, and assigns the other groups to horizontal
 * lanes as DrawEntry records. onDraw reads the position from positionMillis on every frame and
 * draws whatever is active at that time. Setters and onSizeChanged call updateSizes before
 * rebuildLayout, because lane metrics come from the sized paints. Image segments come from a
 * ComponentHub shared by all instances, which also holds weak references to attached views.
 */
package app.choice;

import app.account.DanmakuGroup;
import app.account.DanmakuItem;
import app.account.DanmakuMode;
import app.account.EmojiSplitter;
import app.account.FunctionDispatch;
import app.account.ItemComparator;
import app.account.PlacedGroup;
import app.account.DanmakuSpeed;
import app.account.TextSegment;
import app.actions.LambdaMapper;
import app.actions.LogCallable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;

import com.welrevel.star.MainActivity;

import kotlin.collections.CollectionsKt;
import kotlin.comparisons.ComparisonsKt;
import kotlin.ranges.RangesKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;
import kotlin.Pair;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * The view starts invisible and becomes visible only when rebuildLayout runs in a non-hidden mode
 * with at least one item.
 */
public final class DanmakuView extends View {

    /**
     * Scrolling text is drawn twice per segment: first with outlinePaint as a rounded stroke, then
     * with textPaint as a fill, so the outline sits behind the glyphs.
     */
    public final Paint textPaint;
    public final Paint outlinePaint;
    /**
     * The count paints draw the centred highlight. Their size comes from lineHeight rather than
     * from the scrolling text size.
     */
    public final Paint countPaint;
    public final Paint countOutlinePaint;
    /**
     * Fills the rounded background drawn behind the highlight text.
     */
    public final Paint highlightPaint;
    public final Paint bitmapPaint;
    /**
     * Scratch rectangles that are reset on each draw call instead of being allocated inside
     * onDraw.
     */
    public final RectF bitmapRect = new RectF();
    public final RectF bgRect = new RectF();
    public final ComponentHub hub;
    public final float density;

    /**
     * DrawEntry records built by rebuildLayout. onDraw scans them from firstVisible and stops at
     * the first entry that has not yet started, so it relies on them being ordered by start time.
     */
    public final ArrayList drawEntries = new ArrayList();
    /**
     * Index of the first entry that may still be on screen. It only moves forward during playback
     * and resets to 0 when the position goes backwards.
     */
    public int firstVisible;
    /**
     * Index into placements of the current or next highlight span, advanced and reset the same way
     * as firstVisible.
     */
    public int spanIndex;
    /**
     * Position of the previous frame. -1 after a rebuild means no non-negative position counts as
     * a rewind.
     */
    public long lastTimeMillis = -1L;

    public List danmakuItems = CollectionsKt.emptyList();
    public DanmakuMode mode = DanmakuMode.FULL;
    public List itemGroups = CollectionsKt.emptyList();
    /**
     * Holds a List of PlacedGroup and is cast on each use. rebuildLayout reads the old value
     * before replacing it.
     */
    public Object placements = CollectionsKt.emptyList();
    /**
     * Multiplies baseTextSize in updateSizes. textAlpha is clamped to 0–1 there.
     */
    public float textScale = 1.0f;
    public float baseTextSize;
    public float textAlpha = 1.0f;
    public DanmakuSpeed speed = DanmakuSpeed.NORMAL;
    /**
     * positionMillis supplies the playback position in ms for each frame. playing decides whether
     * onDraw requests another frame.
     */
    public Function0 positionMillis = new LogCallable(7);
    public Function0 playing = new LogCallable(8);

    /**
     * Text size of the highlight paints: 1.25 × the scrolling text size, capped at 72 dp.
     */
    public float lineHeight;
    /**
     * Gap, 0.9 × text size, that a lane keeps after an entry's tail before the next entry can
     * enter.
     */
    public float bubblePadding;
    public float rowHeight;
    /**
     * Number of scrolling lanes, from 0 to 24. It is 0 in HIDDEN mode.
     */
    public int laneCount;
    public float topMargin;
    /**
     * Segment lists keyed by display string. Scrolling keys carry a "×n" suffix, while highlight
     * keys are the bare text. Cleared on every rebuild.
     */
    public final LinkedHashMap textCache = new LinkedHashMap();
    /**
     * Base alpha of the text outline before it is scaled by textAlpha.
     */
    public final int outlineAlpha = 179;

    /**
     * Builds every paint once. Their sizes stay at the Paint defaults until onSizeChanged calls
     * updateSizes.
     */
    public DanmakuView(MainActivity context) {
        super(context);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        Typeface defaultBold = Typeface.DEFAULT_BOLD;
        paint.setTypeface(defaultBold);
        this.textPaint = paint;

        Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(-1291845632);
        Paint.Style strokeStyle = Paint.Style.STROKE;
        strokePaint.setStyle(strokeStyle);
        strokePaint.setTypeface(defaultBold);
        Paint.Join strokeJoin = Paint.Join.ROUND;
        strokePaint.setStrokeJoin(strokeJoin);
        this.outlinePaint = strokePaint;

        Paint countPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        countPaint.setColor(Color.WHITE);
        countPaint.setTypeface(defaultBold);
        this.countPaint = countPaint;

        Paint countOutlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        countOutlinePaint.setColor(-872415232);
        countOutlinePaint.setStyle(strokeStyle);
        countOutlinePaint.setTypeface(defaultBold);
        countOutlinePaint.setStrokeJoin(strokeJoin);
        this.countOutlinePaint = countOutlinePaint;

        Paint highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        highlightPaint.setColor(-1728053248);
        highlightPaint.setStyle(Paint.Style.FILL);
        this.highlightPaint = highlightPaint;

        this.bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        // Double-checked creation of the shared hub: the first read skips the lock once the hub
        // exists, and the second read inside the lock stops two views from creating two hubs.
        ComponentHub hubInstance = ComponentHub.sharedInstance;
        if (hubInstance == null) {
            synchronized (ComponentHub.class) {
                hubInstance = ComponentHub.sharedInstance;
                if (hubInstance == null) {
                    // The hub gets the application context, so it does not keep the activity
                    // alive.
                    Context appContext = context.getApplicationContext();
                    hubInstance = new ComponentHub(appContext);
                    ComponentHub.sharedInstance = hubInstance;
                }
            }
        }
        this.hub = hubInstance;
        this.density = context.getResources().getDisplayMetrics().density;

        // The overlay is excluded from focus and accessibility, and it stays invisible until
        // rebuildLayout finds something to show.
        this.setFocusable(false);
        this.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        this.setVisibility(View.INVISIBLE);
    }

    /**
     * Clamps the scaled text size to 10–72 dp and applies it to every paint. Example: density 2,
     * baseTextSize 40 and textScale 1.5 give 60 px, which is inside 20–144, so the outline stroke
     * is 8.4 px and lineHeight is 75 px.
     */
    public final void updateSizes() {
        float dp = density;
        float computedTextSize = RangesKt.coerceIn(baseTextSize * textScale, dp * 10.0f, dp * 72.0f);
        float computedAlpha = RangesKt.coerceIn(textAlpha, 0.0f, 1.0f);

        Paint paint = textPaint;
        paint.setTextSize(computedTextSize);
        Paint outline = outlinePaint;
        outline.setTextSize(computedTextSize);
        outline.setStrokeWidth(0.14f * computedTextSize);

        float statsTextSize = 1.25f * computedTextSize;
        float maxTextSize = 72.0f * dp;
        lineHeight = statsTextSize > maxTextSize ? maxTextSize : statsTextSize;

        Paint stats = countPaint;
        stats.setTextSize(lineHeight);
        Paint statsOutline = countOutlinePaint;
        statsOutline.setTextSize(lineHeight);
        statsOutline.setStrokeWidth(0.16f * lineHeight);

        // Each paint's base alpha is multiplied by the clamped alpha: 255 for the fills,
        // outlineAlpha for the text outline, 204 for the count outline and 153 for the background.
        // At textAlpha 0.5 these become 127, 89, 102 and 76.
        paint.setAlpha(RangesKt.coerceIn((int) (255.0f * computedAlpha), 0, 255));
        outline.setAlpha(RangesKt.coerceIn((int) (outlineAlpha * computedAlpha), 0, 255));
        stats.setAlpha(RangesKt.coerceIn((int) (255.0f * computedAlpha), 0, 255));
        statsOutline.setAlpha(RangesKt.coerceIn((int) (204.0f * computedAlpha), 0, 255));
        bitmapPaint.setAlpha(RangesKt.coerceIn((int) (255.0f * computedAlpha), 0, 255));
        highlightPaint.setAlpha(RangesKt.coerceIn((int) (153.0f * computedAlpha), 0, 255));
    }

    /**
     * Recomputes everything derived from items, mode, speed, size and paints: groups, highlight
     * spans, lane metrics, draw entries, image loads and visibility. It resets the frame cursors
     * so onDraw rescans from the start. Before the first layout the width and height are 0, so no
     * entries are built.
     */
    public final void rebuildLayout() {
        drawEntries.clear();
        textCache.clear();
        firstVisible = 0;
        lastTimeMillis = -1L;

        // Group items by trimmed text; a new group starts when an item comes more than 20 s after the group's first one
        ArrayList groups = new ArrayList();
        // Buckets keep insertion order and receive items in sorted order. The cluster test below
        // compares each item with its cluster's first item, so it depends on that order.
        Iterable sortedItems = CollectionsKt.sortedWith(danmakuItems, new ItemComparator(8));
        LinkedHashMap itemsByText = new LinkedHashMap();
        for (Object item : sortedItems) {
            // Trimming merges items that differ only in surrounding whitespace.
            String text = StringsKt.trim(((DanmakuItem) item).text).toString();
            Object bucket = itemsByText.get(text);
            if (bucket == null) {
                bucket = new ArrayList();
                itemsByText.put(text, bucket);
            }
            ((List) bucket).add(item);
        }
        Iterator entryIterator = itemsByText.entrySet().iterator();
        while (entryIterator.hasNext()) {
            Map.Entry entry = (Map.Entry) entryIterator.next();
            String text = (String) entry.getKey();
            List bucket = (List) entry.getValue();
            // Text that is empty after trimming never forms a group.
            if (text.length() == 0) {
                continue;
            }
            ArrayList times = new ArrayList();
            long clusterStart = Long.MIN_VALUE;
            Iterator bucketIterator = bucket.iterator();
            while (bucketIterator.hasNext()) {
                DanmakuItem item = (DanmakuItem) bucketIterator.next();
                // Example: times 0, 15000, 21000 and 30000. 15000 ≤ 20000 joins; 21000 exceeds
                // 20000 and starts a cluster at 21000; 30000 ≤ 41000 joins. The result is [0,
                // 15000] and [21000, 30000].
                if (!times.isEmpty() && item.time > 20000L + clusterStart) {
                    groups.add(new DanmakuGroup(text, times));
                    times = new ArrayList();
                }
                // clusterStart is reset at the first time of each cluster. Long.MIN_VALUE is never
                // compared, because the test above requires a non-empty list.
                if (times.isEmpty()) {
                    clusterStart = item.time;
                }
                times.add(item.time);
            }
            if (!times.isEmpty()) {
                groups.add(new DanmakuGroup(text, times));
            }
        }
        // The order of itemGroups is also the order in which groups claim lanes below, so earlier
        // groups get the first choice.
        itemGroups = CollectionsKt.sortedWith(groups, ComparisonsKt.compareBy(new LambdaMapper(16), new LambdaMapper(17)));

        // The previous placements are read before being replaced, so a group that covered a given
        // time can be chosen again for that time.
        Object previous = this.placements;
        java.util.ArrayList groupList = new java.util.ArrayList();
        Iterator groupIterator = itemGroups.iterator();
        while (groupIterator.hasNext()) {
            Object group = groupIterator.next();
            // Only groups with at least two times can become highlight spans.
            if (((DanmakuGroup) group).times.size() >= 2) {
                groupList.add(group);
            }
        }
        boolean hasRepeatedGroups = !groupList.isEmpty();
        List placements = CollectionsKt.emptyList();

        // Schedule repeated groups as highlighted spans, one after another on the timeline
        if (hasRepeatedGroups) {
            java.util.ArrayList groupsCopy = new java.util.ArrayList();
            LinkedHashSet usedGroupKeys = new LinkedHashSet();
            // The scheduling cursor in ms starts at 0. Each pass either jumps it to a strictly
            // later time or places a span and moves it to the span's end, so it only increases.
            // The loop ends once no unused group has a future time. It is a LongRef because the
            // FunctionDispatch comparator receives this same object.
            Ref.LongRef countdown = new Ref.LongRef();

            while (true) {
                java.util.ArrayList expiredGroups = new java.util.ArrayList();
                Iterator iterator = groupList.iterator();
                while (iterator.hasNext()) {
                    Object group = iterator.next();
                    DanmakuGroup danmakuGroup = (DanmakuGroup) group;
                    // A group whose last time is more than 6 s behind the cursor is marked used,
                    // so it is never highlighted late.
                    if (!usedGroupKeys.contains(danmakuGroup.key()) && countdown.element > ((Number) CollectionsKt.last(danmakuGroup.times)).longValue() + 6000L) {
                        expiredGroups.add(group);
                    }
                }
                Iterator expiredIterator = expiredGroups.iterator();
                while (expiredIterator.hasNext()) {
                    Object next = expiredIterator.next();
                    usedGroupKeys.add(((DanmakuGroup) next).key());
                }

                // The previous placement that covers the current time, if any
                Iterator previousIterator = ((Iterable) previous).iterator();
                PlacedGroup covering = null;
                while (previousIterator.hasNext()) {
                    PlacedGroup placedGroup = (PlacedGroup) previousIterator.next();
                    long now = countdown.element;
                    if (now >= placedGroup.startMillis && now < placedGroup.endMillis) {
                        covering = placedGroup;
                        break;
                    }
                }
                // Key of the old span that covered the cursor, or null if none did.
                String currentKey = covering != null ? covering.group.key() : null;

                // First choice: the group that held this time in the previous placements, provided
                // it is still unused and ready.
                DanmakuGroup expandedGroup = null;
                if (currentKey != null) {
                    Iterator candidateIterator = groupList.iterator();
                    DanmakuGroup danmakuGroup;
                    do {
                        if (!candidateIterator.hasNext()) {
                            danmakuGroup = null;
                            break;
                        }
                        Object next = candidateIterator.next();
                        danmakuGroup = (DanmakuGroup) next;
                    } while (!Objects.equals(danmakuGroup.key(), currentKey) || usedGroupKeys.contains(danmakuGroup.key()) || danmakuGroup.readyMillis() > countdown.element);
                    expandedGroup = danmakuGroup;
                }

                // Ready groups are those that are unused and whose readyMillis is not after the
                // cursor.
                java.util.ArrayList remainingGroups = new java.util.ArrayList();
                Iterator readyIterator = groupList.iterator();
                while (readyIterator.hasNext()) {
                    Object group = readyIterator.next();
                    DanmakuGroup danmakuGroup = (DanmakuGroup) group;
                    if (!usedGroupKeys.contains(danmakuGroup.key()) && danmakuGroup.readyMillis() <= countdown.element) {
                        remainingGroups.add(group);
                    }
                }

                // Second choice: among ready groups whose countAt at the cursor is at least 2, the
                // maximum by the FunctionDispatch key, with ties broken by the LambdaMapper(15)
                // key.
                if (expandedGroup == null) {
                    java.util.ArrayList largeGroups = new java.util.ArrayList();
                    Iterator remainingIterator = remainingGroups.iterator();
                    while (remainingIterator.hasNext()) {
                        Object next = remainingIterator.next();
                        if (((DanmakuGroup) next).countAt(countdown.element) >= 2) {
                            largeGroups.add(next);
                        }
                    }
                    expandedGroup = (DanmakuGroup) CollectionsKt.maxWithOrNull(largeGroups, ComparisonsKt.compareBy(new FunctionDispatch(1, countdown), new LambdaMapper(15)));
                }

                // Nothing can be placed now. Find the earliest later value of max(readyMillis,
                // startMillis) among unused groups, move the cursor there and retry. If there is
                // none, fall through to the break below.
                if (expandedGroup == null) {
                    java.util.ArrayList unusedGroups = new java.util.ArrayList();
                    Iterator allGroupIterator = groupList.iterator();
                    while (allGroupIterator.hasNext()) {
                        Object next = allGroupIterator.next();
                        if (!usedGroupKeys.contains(((DanmakuGroup) next).key())) {
                            unusedGroups.add(next);
                        }
                    }

                    java.util.ArrayList endTimes = new java.util.ArrayList(CollectionsKt.collectionSizeOrDefault(unusedGroups, 10));
                    Iterator unusedIterator = unusedGroups.iterator();
                    while (unusedIterator.hasNext()) {
                        Object next = unusedIterator.next();
                        endTimes.add(Math.max(((DanmakuGroup) next).readyMillis(), ((DanmakuGroup) next).startMillis()));
                    }

                    java.util.ArrayList futureEndTimes = new java.util.ArrayList();
                    Iterator endTimeIterator = endTimes.iterator();
                    while (endTimeIterator.hasNext()) {
                        Object next = endTimeIterator.next();
                        // Only strictly later times qualify, which guarantees the cursor moves and
                        // the loop terminates.
                        if (((Number) next).longValue() > countdown.element) {
                            futureEndTimes.add(next);
                        }
                    }

                    Comparable earliestEnd = null;
                    Iterator futureIterator = futureEndTimes.iterator();
                    if (futureIterator.hasNext()) {
                        Comparable candidate = (Comparable) futureIterator.next();
                        while (futureIterator.hasNext()) {
                            Comparable next = (Comparable) futureIterator.next();
                            if (candidate.compareTo(next) > 0) {
                                candidate = next;
                            }
                        }
                        earliestEnd = candidate;
                    }

                    Long nextTime = (Long) earliestEnd;
                    if (nextTime != null) {
                        countdown.element = nextTime;
                        continue;
                    }
                }

                if (expandedGroup == null) {
                    break;
                }

                // Span lasts 5 s plus 1.2 s per repeat beyond two, at most 12 s
                long groupStart = countdown.element;
                long firstEnd = groupStart + 5000L;
                long groupEnd = firstEnd;
                // Extends the end until it stops growing, since a longer span can cover more
                // repeats. Example: start 10000, first end 15000. If countAt(15000) is 4, the end
                // becomes 17400. If countAt(17400) is still 4, the candidate equals 17400 and the
                // loop stops. It can never pass 22000.
                while (true) {
                    int cycles = expandedGroup.countAt(groupEnd);
                    long adjustedEnd = groupStart + 12000L;
                    long candidateEnd = Math.min((cycles - 2) * 1200L + firstEnd, adjustedEnd);
                    if (candidateEnd <= groupEnd) {
                        break;
                    }
                    groupEnd = candidateEnd;
                }

                // The span covers [cursor, groupEnd). Moving the cursor to groupEnd keeps spans
                // from overlapping and leaves them in start order.
                groupsCopy.add(new PlacedGroup(expandedGroup, countdown.element, groupEnd));
                usedGroupKeys.add(expandedGroup.key());
                countdown.element = groupEnd;
            }
            placements = groupsCopy;
        }

        this.placements = placements;
        // Restarts the highlight cursor for the new placements.
        this.spanIndex = 0;

        // Row height is the larger of the outlined glyph height and 1.2 × the text size, plus 0.35
        // × the text size. Example: size 40, ascent −37, descent 10 and stroke 5.6 give max(52.6,
        // 48) + 14 = 66.6.
        Paint paint = textPaint;
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float baseTextHeight = (metrics.descent - metrics.ascent) + outlinePaint.getStrokeWidth();
        float standardLineHeight = paint.getTextSize() * 1.2f;
        bubblePadding = paint.getTextSize() * 0.9f;
        rowHeight = Math.max(baseTextHeight, standardLineHeight) + (paint.getTextSize() * 0.35f);

        float computedLaneHeight;
        // Ordinal 0 yields exactly one lane of rowHeight. Ordinal 1 uses the top quarter of the
        // view minus the margin. Other ordinals use the space between 104 dp from the top and 120
        // dp from the bottom, at least 1 px.
        if (mode != DanmakuMode.HIDDEN && !(rowHeight <= 0.0f)) {
            switch (mode.ordinal()) {
                case 0:
                    // The margin is at least 20 dp, and grows when the highlight's line height and
                    // padding need more room.
                    topMargin = Math.max(20.0f * density, (13.0f * density * 0.5f) + (lineHeight * 0.6f));
                    computedLaneHeight = rowHeight;
                    break;
                case 1:
                    topMargin = 20.0f * density;
                    float quarterHeight = getHeight() * 0.25f - topMargin;
                    computedLaneHeight = !(quarterHeight < 0.0f) ? quarterHeight : 0.0f;
                    break;
                default:
                    topMargin = 104.0f * density;
                    float visibleHeight = getHeight() - (120.0f * density);
                    float minHeight = topMargin + 1.0f;
                    if (visibleHeight < minHeight) {
                        visibleHeight = minHeight;
                    }
                    computedLaneHeight = visibleHeight - topMargin;
                    break;
            }
            // Example: 300 px of lane space with rowHeight 66.6 gives 4 lanes. The count is capped
            // at 24.
            laneCount = RangesKt.coerceIn((int) (computedLaneHeight / rowHeight), 0, 24);
        } else {
            laneCount = 0;
        }

        int laneLimit = mode != DanmakuMode.HIDDEN ? laneCount : 0;
        // No entries are built until the view has a size and at least one lane.
        if (laneLimit > 0 && getWidth() > 0 && getHeight() > 0) {
            float viewportWidth = getWidth();
            // travelDuration holds a speed in pixels per second: speed.factor × width / 6.
            // Example: width 1200 and factor 1 give 200 px/s, so a 300 px text crosses in (1200 +
            // 300) / 200 = 7.5 s.
            float travelDuration = speed.factor * (viewportWidth / 6.0f);
            // The time in seconds at which each lane can next accept an entry. All lanes start at
            // 0.
            float[] laneAvailableTime = new float[laneLimit];

            // In single mode scrolling items avoid the highlighted spans
            Collection blockedSpans;
            if (mode == DanmakuMode.SINGLE) {
                java.util.ArrayList spans = new java.util.ArrayList(CollectionsKt.collectionSizeOrDefault((Iterable) placements, 10));
                Iterator iterator = ((Iterable) placements).iterator();
                while (iterator.hasNext()) {
                    PlacedGroup placedGroup = (PlacedGroup) iterator.next();
                    spans.add(new Pair(Float.valueOf(placedGroup.startMillis / 1000.0f), Float.valueOf(placedGroup.endMillis / 1000.0f)));
                }
                blockedSpans = spans;
            } else {
                blockedSpans = CollectionsKt.emptyList();
            }

            // Groups already shown as highlight spans are left out of the scrolling lanes.
            java.util.ArrayList placementKeys = new java.util.ArrayList(CollectionsKt.collectionSizeOrDefault((Iterable) placements, 10));
            Iterator placementIterator = ((Iterable) placements).iterator();
            while (placementIterator.hasNext()) {
                placementKeys.add(((PlacedGroup) placementIterator.next()).group.key());
            }
            Set usedKeys = CollectionsKt.toSet(placementKeys);

            java.util.ArrayList availableItems = new java.util.ArrayList();
            Iterator itemGroupIterator = this.itemGroups.iterator();
            while (itemGroupIterator.hasNext()) {
                Object item = itemGroupIterator.next();
                if (!usedKeys.contains(((DanmakuGroup) item).key())) {
                    availableItems.add(item);
                }
            }

            Iterator availableIterator = availableItems.iterator();
            while (availableIterator.hasNext()) {
                DanmakuGroup group = (DanmakuGroup) availableIterator.next();
                String keyText = group.text;
                List playlistItems = group.times;
                // Repeated groups scroll with a "×n" suffix, for example "hi ×3", and that string
                // is the cache key.
                String cacheKey = playlistItems.size() >= 2 ? keyText + " \u00d7" + playlistItems.size() : keyText;

                Object cached = textCache.get(cacheKey);
                if (cached == null) {
                    cached = EmojiSplitter.segmentCached(cacheKey);
                    textCache.put(cacheKey, cached);
                }
                List segments = (List) cached;

                // Image segments count as 1.2 × the text size wide, matching the size onDraw
                // passes to drawSegments.
                float textWidth = measureSegments(segments, paint, paint.getTextSize() * 1.2f);
                float itemTime = group.startMillis() / 1000.0f;
                float travelTime = (viewportWidth + textWidth) / travelDuration;
                int selectedLane = 0;
                float selectedStartSeconds = Float.MAX_VALUE;

                // Pick the lane where the item can start earliest
                for (int lane = 0; lane < laneLimit; lane++) {
                    // The earliest start on this lane is the later of when the lane frees up and
                    // when the group starts.
                    float candidateStart = Math.max(laneAvailableTime[lane], itemTime);

                    if (!blockedSpans.isEmpty()) {
                        Iterator spanIterator = blockedSpans.iterator();
                        while (spanIterator.hasNext()) {
                            Pair span = (Pair) spanIterator.next();
                            float spanStart = ((Number) span.getFirst()).floatValue();
                            float spanEnd = ((Number) span.getSecond()).floatValue();
                            // An entry whose travel would overlap a span is pushed to that span's
                            // end. Spans are in start order, so one pass can push an entry past
                            // several consecutive spans.
                            if (candidateStart < spanEnd && candidateStart + travelTime > spanStart) {
                                candidateStart = spanEnd;
                            }
                        }
                    }

                    // The strict comparison sends ties to the lowest lane.
                    if (candidateStart < selectedStartSeconds) {
                        selectedLane = lane;
                        selectedStartSeconds = candidateStart;
                    }
                }

                // Drop items that would be delayed by more than 4 s
                if ((selectedStartSeconds - itemTime) * 1000.0f > 4000.0f) {
                    continue;
                }
                // The lane frees once the tail plus bubblePadding has entered from the right edge,
                // not when the entry leaves the screen. Example: 300 px text with 36 px padding at
                // 200 px/s frees the lane 1.68 s after the start.
                laneAvailableTime[selectedLane] = selectedStartSeconds + ((textWidth + bubblePadding) / travelDuration);
                drawEntries.add(new DrawEntry(selectedStartSeconds, travelTime, textWidth, selectedLane, segments));
            }

            // Sorting restores the order onDraw depends on, since lane delays can reorder start
            // times.
            if (drawEntries.size() > 1) {
                CollectionsKt.sortWith(drawEntries, new ItemComparator(18));
            }
        }

        // Start loading the images used by every group text
        java.util.ArrayList groupTexts = new java.util.ArrayList(CollectionsKt.collectionSizeOrDefault(itemGroups, 10));
        Iterator textGroupIterator = itemGroups.iterator();
        while (textGroupIterator.hasNext()) {
            groupTexts.add(((DanmakuGroup) textGroupIterator.next()).text);
        }
        // loadBitmap is called for every image key here and its result is discarded. onDraw asks
        // for the same keys again.
        ComponentHub hub = this.hub;
        Iterator textIterator = groupTexts.iterator();
        while (textIterator.hasNext()) {
            Iterator segmentIterator = EmojiSplitter.segmentCached((String) textIterator.next()).iterator();
            while (segmentIterator.hasNext()) {
                String imageKey = ((TextSegment) segmentIterator.next()).imageKey;
                if (imageKey != null) {
                    hub.loadBitmap(imageKey);
                }
            }
        }

        // The view stays invisible when hidden or empty, even if layout produced nothing else.
        int targetVisibility = (mode == DanmakuMode.HIDDEN || danmakuItems.isEmpty()) ? View.INVISIBLE : View.VISIBLE;
        setVisibility(targetVisibility);
        invalidate();
    }

    public final DanmakuMode getMode() {
        return mode;
    }

    public final Function0 getPlaying() {
        return playing;
    }

    public final Function0 getPositionMillis() {
        return positionMillis;
    }

    public final DanmakuSpeed getSpeed() {
        return speed;
    }

    public final float getTextAlpha() {
        return textAlpha;
    }

    public final float getTextScale() {
        return textScale;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        ComponentHub hub = this.hub;
        // The hub shares its view list (history) across every view, so the list is changed only under its own
        // lock.
        synchronized ((ArrayList) hub.history) {
            CollectionsKt.removeAll((ArrayList) hub.history, new ReferenceFilter(this, 0));
            ((ArrayList) hub.history).add(new WeakReference(this));
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        // Removes entries matched by ReferenceFilter(this, 1) before the superclass detaches.
        ComponentHub hub = this.hub;
        synchronized ((ArrayList) hub.history) {
            CollectionsKt.removeAll((ArrayList) hub.history, new ReferenceFilter(this, 1));
        }
        super.onDetachedFromWindow();
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        baseTextSize = RangesKt.coerceIn(h * 0.034f, density * 18.0f, density * 34.0f);
        updateSizes();
        rebuildLayout();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mode == DanmakuMode.HIDDEN || laneCount <= 0) {
            return;
        }
        java.util.ArrayList entries = drawEntries;
        if (entries.isEmpty() && ((List) placements).isEmpty()) {
            return;
        }

        float viewportWidth = getWidth();
        long positionMs = ((Number) positionMillis.invoke()).longValue();
        float positionSeconds = positionMs / 1000.0f;
        // A backward jump resets both cursors, so entries behind the old position can be drawn
        // again.
        if (positionMs < lastTimeMillis) {
            firstVisible = 0;
            spanIndex = 0;
        }
        lastTimeMillis = positionMs;

        // Skips only leading finished entries and stops at the first one still running. A later
        // finished entry is skipped by the progress test below instead.
        while (firstVisible < entries.size()) {
            DrawEntry entry = (DrawEntry) entries.get(firstVisible);
            float elapsed = positionSeconds - entry.startSeconds;
            if (!(elapsed > entry.durationSeconds)) {
                break;
            }
            firstVisible++;
        }

        int drawnCount = 0;
        // At most 160 entries per frame. The break on a not-yet-started entry relies on start
        // order.
        for (int i = firstVisible; i < entries.size() && drawnCount < 160; i++) {
            DrawEntry entry = (DrawEntry) entries.get(i);
            float progress = positionSeconds - entry.startSeconds;
            if (progress < 0.0f) {
                break;
            }

            float duration = entry.durationSeconds;
            if (progress <= duration) {
                // x runs from the right edge at progress 0 to −width at the end. Example: width
                // 1200, text 300, halfway gives 1200 − 1500 × 0.5 = 450.
                float drawX = viewportWidth - ((viewportWidth + entry.width) * (progress / duration));
                // The baseline sits 0.28 × the text size above the bottom of the lane's row.
                float drawY = topMargin + ((entry.lane + 1) * rowHeight) - (textPaint.getTextSize() * 0.28f);

                List segments = entry.segments;
                float lineHeightEstimate = textPaint.getTextSize() * 1.2f;
                drawSegments(canvas, segments, drawX, drawY, textPaint, outlinePaint, lineHeightEstimate);
                drawnCount++;
            }
        }

        if (mode != DanmakuMode.HIDDEN && !((List) placements).isEmpty()) {
            // Skips spans whose end has passed. The index only moves forward until a rewind resets
            // it.
            while (spanIndex < ((List) placements).size() && positionMs >= ((PlacedGroup) ((List) placements).get(spanIndex)).endMillis) {
                spanIndex++;
            }

            PlacedGroup activeGroup = (PlacedGroup) CollectionsKt.getOrNull((List) placements, spanIndex);
            // Between spans, or before the first span starts, nothing is highlighted.
            if (activeGroup != null && positionMs >= activeGroup.startMillis) {
                DanmakuGroup danmakuGroup = activeGroup.group;
                String keyText = danmakuGroup.text;
                Object cached = textCache.get(keyText);
                if (cached == null) {
                    cached = EmojiSplitter.segmentCached(keyText);
                    textCache.put(keyText, cached);
                }
                List segments = (List) cached;

                // The label shows at least 2, even when countAt returns less.
                int cycles = danmakuGroup.countAt(positionMs);
                if (cycles < 2) {
                    cycles = 2;
                }
                String countLabel = cycles + " \u00d7";

                float segmentWidth = measureSegments(segments, countPaint, lineHeight * 1.2f);
                float totalWidth = segmentWidth + countPaint.measureText(countLabel);

                float centerY;
                switch (mode.ordinal()) {
                    case 0:
                        centerY = topMargin + (rowHeight / 2.0f);
                        break;
                    case 1:
                        centerY = topMargin + ((getHeight() * 0.25f) - topMargin) / 2.0f;
                        break;
                    default:
                        centerY = getHeight() / 2.0f;
                        break;
                }

                // The highlight is centred, but never starts closer than 8 dp to the left edge.
                float drawX = (viewportWidth - totalWidth) / 2.0f;
                float minDrawX = 8.0f * density;
                if (drawX < minDrawX) {
                    drawX = minDrawX;
                }

                float backgroundHeight = lineHeight * 0.95f;
                // The background extends 13 dp past the text on each side and 6.5 dp above and
                // below a 0.95 × lineHeight band, with 10 dp corners.
                bgRect.set(drawX - (13.0f * density), centerY - (backgroundHeight / 2.0f) - (13.0f * density * 0.5f), drawX + totalWidth + (13.0f * density), centerY + (backgroundHeight / 2.0f) + (13.0f * density * 0.5f));
                canvas.drawRoundRect(bgRect, 10.0f * density, 10.0f * density, highlightPaint);

                Paint.FontMetrics metrics = countPaint.getFontMetrics();
                // Centres the glyphs on centerY. Example: ascent −60 and descent 16 put the
                // baseline 22 px below centerY.
                float textBaseline = centerY - ((metrics.ascent + metrics.descent) / 2.0f);
                drawSegments(canvas, segments, drawX, textBaseline, countPaint, countOutlinePaint, lineHeight * 1.2f);
                // The count outline is drawn before its fill, as for the segments.
                canvas.drawText(countLabel, drawX + segmentWidth, textBaseline, countOutlinePaint);
                canvas.drawText(countLabel, drawX + segmentWidth, textBaseline, countPaint);
            }
        }

        // Frames chain only while playing, visible and attached. Otherwise drawing stops until
        // something calls invalidate.
        if (((Boolean) playing.invoke()).booleanValue() && getVisibility() == View.VISIBLE && isAttachedToWindow()) {
            postInvalidateOnAnimation();
        }
    }

    /**
     * Draws segments left to right from x on baseline y. Text segments get outline then fill and
     * advance by their measured width. Image segments occupy a textSize square and advance by
     * textSize even when the bitmap is null, in which case their text is drawn in that slot
     * instead.
     */
    public final void drawSegments(Canvas canvas, List segments, float x, float y, Paint textPaint, Paint outlinePaint, float textSize) {
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // The glyphs' vertical centre is y + (ascent + descent) / 2, and the square is placed half
        // its size above that.
        float bitmapY = y + ((metrics.ascent + metrics.descent) / 2.0f) - (textSize / 2.0f);

        float cursorX = x;
        Iterator iterator = segments.iterator();
        while (iterator.hasNext()) {
            TextSegment segment = (TextSegment) iterator.next();
            String bitmapId = segment.imageKey;
            String segmentText = segment.text;
            if (bitmapId == null) {
                canvas.drawText(segmentText, cursorX, y, outlinePaint);
                canvas.drawText(segmentText, cursorX, y, textPaint);
                cursorX += textPaint.measureText(segmentText);
            } else {
                Bitmap bitmap = hub.loadBitmap(bitmapId);
                if (bitmap == null) {
                    canvas.drawText(segmentText, cursorX, y, outlinePaint);
                    canvas.drawText(segmentText, cursorX, y, textPaint);
                } else {
                    bitmapRect.set(cursorX, bitmapY, cursorX + textSize, bitmapY + textSize);
                    canvas.drawBitmap(bitmap, null, bitmapRect, bitmapPaint);
                }
                cursorX += textSize;
            }
        }
    }

    /**
     * Sums the text widths plus emojiSize per image segment. An empty list gives 0. With the same
     * size it matches drawSegments' advances whenever every image segment's bitmap is loaded.
     */
    public static float measureSegments(List segments, Paint textPaint, float emojiSize) {
        float totalWidth = 0.0f;
        Iterator iterator = segments.iterator();
        while (iterator.hasNext()) {
            TextSegment segment = (TextSegment) iterator.next();
            totalWidth += segment.imageKey == null ? textPaint.measureText(segment.text) : emojiSize;
        }
        return totalWidth;
    }

    public final void setDanmaku(List<DanmakuItem> items) {
        // Stores a sorted copy of the items, then rebuilds. Calling it with the same items
        // rebuilds anyway.
        danmakuItems = CollectionsKt.sortedWith(items, new ItemComparator(19));
        rebuildLayout();
    }

    public final void setSpeed(DanmakuSpeed value) {
        // An unchanged speed skips the rebuild. Otherwise lanes are recomputed, since travel times
        // depend on speed.
        if (speed == value) {
            return;
        }
        speed = value;
        rebuildLayout();
    }

    public final void setMode(DanmakuMode value) {
        if (mode == value) {
            return;
        }
        mode = value;
        rebuildLayout();
    }

    public final void setPlaying(Function0 value) {
        // Takes effect on the next onDraw. It does not by itself restart the frame chain.
        playing = value;
    }

    public final void setPositionMillis(Function0 value) {
        positionMillis = value;
    }

    public final void setTextScale(float value) {
        // A scale change needs both resizing and a rebuild, because row height and text widths
        // change.
        if (textScale == value) {
            return;
        }
        textScale = value;
        updateSizes();
        rebuildLayout();
    }

    /**
     * Alpha does not affect layout, so only the paints are updated and the view redrawn.
     */
    public final void setTextAlpha(float value) {
        if (textAlpha == value) {
            return;
        }
        textAlpha = value;
        updateSizes();
        invalidate();
    }
}
