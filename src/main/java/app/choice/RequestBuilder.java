/*
 * One class with five unrelated roles, chosen by the constructor and recorded in kind: a dialog
 * holder, a font request, an OkHttp request builder, a subtitle with sorted event times and a
 * store of adapter update ops. The untyped fields extra, data, table, base and target mean
 * something different for each kind, so most methods cast them and fail when called on another
 * kind. For kind 2, url, method and addHeader fill the fields that build reads. For kind 4, ops
 * are recorded, positions are mapped through them, and dispatchUpdates later empties both lists.
 */
package app.choice;

import app.account.FunctionDispatch;

import app.actions.RestoreFocusTask;

import androidx.core.util.Pools;

import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableStringBuilder;
import android.util.Base64;
import android.util.Pair;

import androidx.recyclerview.widget.RecyclerView;

import com.welrevel.star.MainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import kotlin.jvm.internal.Intrinsics;

import androidx.media3.common.util.Util;

import androidx.media3.extractor.text.Subtitle;

import androidx.recyclerview.widget.ListUpdateCallback;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;

public final class RequestBuilder implements Subtitle {

    // Selects the role of this instance: 0 dialog, 1 font request, 2 HTTP request builder,
    // 3 timed text subtitle, 4 adapter update operations.
    public final int kind;

    /**
     * kind 0: FunctionDispatch; 1: "authority-package-query" key; 2: tag map; 3: image data by id;
     * 4: unused.
     */
    public Object extra;

    /**
     * kind 0: host view; 1: package name; 2: HTTP method; 3: long[] of distinct event times in
     * ascending order; 4: pending ops list.
     */
    public Object data;

    /**
     * kind 0: the RestoreFocusTask; 1: query; 2: Headers.Builder; 3: read-only style map; 4:
     * postponed ops, already reported to the callback.
     */
    public Object table;

    /**
     * kind 0: activity; 1: authority; 2: URL; 3: root node; 4: the pool that ops are taken from and
     * given back to.
     */
    public Object base;

    /**
     * kind 0: Dialog; 1: certificate list; 2: request body or null; 3: region map; 4:
     * ListUpdateCallback.
     */
    public Object target;

    // Creates an HTTP request builder without default method, headers or tags.
    public RequestBuilder(boolean noDefaults) {
        // Only kind is set here; the method, header builder, tag map and URL all stay null.
        this.kind = 2;
    }

    public RequestBuilder(MainActivity activity, EpisodeListView host, RestoreFocusTask restoreFocus) {
        this.kind = 0;
        Intrinsics.checkNotNullParameter(activity, "activity");
        this.base = activity;
        this.data = host;
        this.table = restoreFocus;
        // Each instance creates its own Dialog on the activity.
        this.target = new Dialog(activity);
        this.extra = new FunctionDispatch(3, this);
    }

    /**
     * The TreeSet keeps root's event times in ascending order and without duplicates,
     * which getNextEventTimeIndex, getEventTime and getEventTimeCount rely on.
     */
    public RequestBuilder(Subtitle root, HashMap styleMap, HashMap regions, HashMap images) {
        this.kind = 3;
        this.base = root;
        this.target = regions;
        this.extra = images;
        // The style map is wrapped in a read-only view rather than copied, so later changes to
        // styleMap still show through.
        this.table = Collections.unmodifiableMap(styleMap);
        TreeSet set = new TreeSet<>();
        int index = 0;
        // The TreeSet drops repeated times, so root times 0, 500, 500 and 200 become [0, 200,
        // 500].
        for (int i = 0; i < root.getEventTimeCount(); i++) set.add(root.getEventTime(i));
        long[] times = new long[set.size()];
        Iterator iterator = set.iterator();
        while (iterator.hasNext()) {
            times[index] = (Long) iterator.next();
            index++;
        }
        this.data = times;
    }

    public RequestBuilder(String authority, String packageName, String query, List certificates) {
        this.kind = 1;
        this.base = authority;
        this.data = packageName;
        this.table = query;
        // getClass() throws NullPointerException here when certificates is null.
        certificates.getClass();
        this.target = certificates;
        // The key joins the three strings with hyphens: authority "a", package "b" and query "c"
        // give "a-b-c".
        this.extra = new StringBuilder(authority).append("-").append(packageName).append("-").append(query).toString();
    }

    public RequestBuilder(ListUpdateCallback callback) {
        this.kind = 4;
        // The pool keeps up to 30 released UpdateOp objects for obtainUpdateOp to reuse.
        this.base = new Pools.SimplePool(30);
        this.data = new ArrayList<>();
        this.table = new ArrayList<>();
        this.target = callback;
    }

    public RequestBuilder() {
        // Defaults for kind 2 are method GET, no headers and no tags. The URL stays null until
        // url() is called, and build throws until then.
        this.kind = 2;
        this.extra = new LinkedHashMap<>();
        this.data = "GET";
        this.table = new Headers.Builder();
    }

    @Override
    public int getNextEventTimeIndex(long timeUs) {
        // With inclusive false, binarySearchCeil finds the first time strictly greater than
        // timeUs. For times [0, 200, 500], timeUs 200 gives 2, and timeUs 500 gives 3.
        long[] times = (long[]) this.data;
        // If binarySearchCeil returns an index past the last time, -1 is answered instead.
        int index = Util.binarySearchCeil(times, timeUs, false, false);
        if (index < times.length) {
            return index;
        }
        return -1;
    }

    /**
     * Combines the URL, method, headers, body and tags set so far. Request.Builder.method checks
     * the method and body pairing a second time.
     */
    public Request build() {
        HttpUrl url = (HttpUrl) this.base;
        if (url == null) {
            throw new IllegalStateException("url == null");
        }
        String method = (String) this.data;
        Headers headers = ((Headers.Builder) this.table).build();
        RequestBody body = (RequestBody) this.target;
        Map tags = (LinkedHashMap) this.extra;
        Intrinsics.checkNotNullParameter(tags, "<this>");
        Map tagsCopy;
        // An empty tag map becomes the shared empty map. Otherwise the tags are copied into a new
        // read-only map, and the LinkedHashMap keeps their insertion order.
        if (tags.isEmpty()) {
            tagsCopy = MapsKt.emptyMap();
        } else {
            tagsCopy = Collections.unmodifiableMap(new LinkedHashMap<>(tags));
            Intrinsics.checkNotNullExpressionValue(tagsCopy, "{\n    Collections.unmodi\u2026(LinkedHashMap(this))\n  }");
        }
        Request.Builder request = new Request.Builder().url(url).method(method, body).headers(headers);
        // Each tag is added again under its Class key, so the Request carries the same tags in the
        // same order.
        for (Object entry : tagsCopy.entrySet()) {
            request.tag((Class) ((Map.Entry) entry).getKey(), ((Map.Entry) entry).getValue());
        }
        return request.build();
    }

    /**
     * Reports whether position is where a postponed add or move placed an item. A move is checked
     * at its destination, held in itemCount, and an add at each inserted position, after carrying
     * each through the postponed ops that follow it. With one postponed add of 2 items at 2,
     * positions 2 and 3 give true and 4 gives false. Removes and updates never give true.
     */
    public boolean isPositionChanged(int position) {
        ArrayList postponed = (ArrayList) this.table;
        int size = postponed.size();
        for (int index = 0; index < size; index++) {
            UpdateOp op = (UpdateOp) postponed.get(index);
            int cmd = op.cmd;
            if (cmd == 8) {
                if (offsetByPostponed(op.itemCount, index + 1) != position) {
                    continue;
                }
                return true;
            }
            if (cmd == 1) {
                int start = op.positionStart;
                int end = op.itemCount + start;
                while (start < end) {
                    if (offsetByPostponed(start, index + 1) == position) {
                        return true;
                    }
                    start++;
                }
            }
        }
        return false;
    }

    /**
     * Postponed ops have already reached the callback's item changes, so they are only given back
     * to the pool. Pending ops are then dispatched in full. Both lists end
     * up empty.
     */
    public void dispatchUpdates() {
        ListUpdateCallback callback = (ListUpdateCallback) this.target;
        ArrayList postponed = (ArrayList) this.table;
        recycleOps(postponed);
        ArrayList pending = (ArrayList) this.data;
        int pendingSize = pending.size();
        for (int i = 0; i < pendingSize; i++) {
            UpdateOp op = (UpdateOp) pending.get(i);
            int cmd = op.cmd;
            // Codes 1, 2, 4 and 8 become insert, remove, change and move. A move passes its source
            // and destination in positionStart and itemCount, a change carries no payload, and any
            // other code is skipped.
            if (cmd == 1) {
                callback.onInserted(op.positionStart, op.itemCount);
            } else if (cmd == 2) {
                int start = op.positionStart;
                int count = op.itemCount;
                callback.onRemoved(start, count);
            } else if (cmd == 4) {
                callback.onChanged(op.positionStart, op.itemCount, null);
            } else if (cmd == 8) {
                callback.onMoved(op.positionStart, op.itemCount);
            }
        }
        recycleOps(pending);
    }

    /**
     * Precondition: op is a remove or update with an itemCount of at least 1, and op is released
     * to the pool here. Each position it covers is mapped back through the postponed ops by
     * adjustPositionForOps, which may also edit or drop those ops. Runs of positions that stay
     * contiguous are reported as one op through dispatchFirstPassOp.
     */
    public void dispatchLayoutUpdate(UpdateOp op) {
        int cmd = op.cmd;
        if (cmd == 1 || cmd == 8) {
            throw new IllegalArgumentException("should not dispatch add or move for pre layout");
        }
        int position = adjustPositionForOps(op.positionStart, cmd);
        int offsetStart = op.positionStart;
        int opCmd = op.cmd;
        int step;
        if (opCmd == 2) {
            // For a remove, every item is read at op.positionStart, because each earlier removal moves the
            // next item onto that index.
            step = 0;
        } else if (opCmd == 4) {
            step = 1;
        } else {
            throw new IllegalArgumentException("op should be remove or update." + op);
        }
        int count = 1;
        // Example: an update of 3 items at 5 whose positions map to 5, 6 and 9 is sent as an
        // update of 2 at 5, then an update of 1 at 7, because offsetStart advances by 2 after the
        // first run.
        for (int i = 1; i < op.itemCount; i++) {
            int nextPosition = adjustPositionForOps((i * step) + op.positionStart, op.cmd);
            int currentCmd = op.cmd;
            // A remove keeps its run going when the next item maps to the same position; an update
            // keeps it going only when the next item maps to the next higher position.
            if (currentCmd != 2 ? currentCmd == 4 && nextPosition == position + 1 : nextPosition == position) {
                count++;
            } else {
                UpdateOp split = obtainUpdateOp(currentCmd, position, count);
                dispatchFirstPassOp(split, offsetStart);
                ((Pools.SimplePool) this.base).release(split);
                // Only updates advance offsetStart. Removed items no longer occupy positions, so
                // the next removed run is reported at the same offsetStart.
                if (op.cmd == 4) {
                    offsetStart += count;
                }
                count = 1;
                position = nextPosition;
            }
        }
        ((Pools.SimplePool) this.base).release(op);
        if (count > 0) {
            UpdateOp split = obtainUpdateOp(op.cmd, position, count);
            dispatchFirstPassOp(split, offsetStart);
            ((Pools.SimplePool) this.base).release(split);
        }
    }

    @Override
    public long getEventTime(int index) {
        // index must lie in 0 to getEventTimeCount() - 1.
        return ((long[]) this.data)[index];
    }

    @Override
    public List getCues(long timeUs) {
        // Cues come straight from root; this method does not read the style, region or image maps
        // kept here.
        return ((Subtitle) this.base).getCues(timeUs);
    }

    @Override
    public int getEventTimeCount() {
        // Counts distinct times, so the result can be smaller than root's count.
        return ((long[]) this.data).length;
    }

    /**
     * offsetStart, not op.positionStart, is the position reported to the callback. Adds and moves are rejected
     * here.
     */
    public void dispatchFirstPassOp(UpdateOp op, int offsetStart) {
        ListUpdateCallback callback = (ListUpdateCallback) this.target;
        int cmd = op.cmd;
        if (cmd != 2) {
            if (cmd == 4) {
                callback.onChanged(offsetStart, op.itemCount, null);
                return;
            }
            throw new IllegalArgumentException("only remove and update ops can be dispatched in first pass");
        }
        int count = op.itemCount;
        callback.onRemoved(offsetStart, count);
    }

    // Maps a position through the postponed ops from firstIndex on; -1 if the item was removed.
    public int offsetByPostponed(int position, int firstIndex) {
        ArrayList postponed = (ArrayList) this.table;
        int size = postponed.size();
        for (; firstIndex < size; firstIndex++) {
            UpdateOp op = (UpdateOp) postponed.get(firstIndex);
            int cmd = op.cmd;
            // For a move, an item at the source goes to the destination. Any other item first
            // closes the gap left at from, then opens one at to. For a move from 2 to 5, position
            // 2 becomes 5, 3 becomes 2 and 7 stays 7.
            if (cmd == 8) {
                int from = op.positionStart;
                if (from == position) {
                    position = op.itemCount;
                } else {
                    if (from < position) {
                        position--;
                    }
                    if (op.itemCount <= position) {
                        position++;
                    }
                }
            } else {
                int start = op.positionStart;
                // An op that starts after position leaves it alone, and updates change nothing. A
                // remove of 2 at 1 turns 4 into 2 and gives -1 for positions 1 and 2. An add of 3
                // at 1 turns 1 into 4.
                if (start <= position) {
                    if (cmd == 2) {
                        int count = op.itemCount;
                        if (position < start + count) {
                            return -1;
                        }
                        position -= count;
                    } else if (cmd == 1) {
                        position += op.itemCount;
                    }
                }
            }
        }
        return position;
    }

    /**
     * set replaces every earlier value under the same name, so calling this twice keeps only the
     * last value.
     */
    public void addHeader(String name, String value) {
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(value, "value");
        Headers.Builder headers = (Headers.Builder) this.table;
        // getClass() throws NullPointerException when no Headers.Builder is held.
        headers.getClass();
        headers.set(name, value);
    }

    /**
     * Fields change only after all checks pass. A body is allowed only when HttpMethod.permitsRequestBody accepts the
     * method. POST, PUT, PATCH, PROPPATCH and REPORT require one.
     */
    public void method(String method, RequestBody body) {
        Intrinsics.checkNotNullParameter(method, "method");
        if (method.length() > 0) {
            // Only GET and HEAD are refused a body, and only the five names below demand one.
            // DELETE passes with or without a body, while POST without a body throws.
            if (body != null) {
                if (method.equals("GET") || method.equals("HEAD")) {
                    throw new IllegalArgumentException(("method " + method + " must not have a request body.").toString());
                }
            } else if (method.equals("POST") || method.equals("PUT") || method.equals("PATCH") || method.equals("PROPPATCH") || method.equals("REPORT")) {
                throw new IllegalArgumentException(("method " + method + " must have a request body.").toString());
            }
            this.data = method;
            this.target = body;
            return;
        }
        throw new IllegalArgumentException("method.isEmpty() == true");
    }

    /**
     * Reuses the op object returned by the pool's acquire() when there is one, otherwise creates a new op.
     */
    public UpdateOp obtainUpdateOp(int cmd, int start, int count) {
        UpdateOp op = (UpdateOp) ((Pools.SimplePool) this.base).acquire();
        if (op == null) {
            UpdateOp created = new UpdateOp();
            created.cmd = cmd;
            created.positionStart = start;
            created.itemCount = count;
            return created;
        }
        // All three fields are overwritten, so nothing from the op's earlier use remains.
        op.cmd = cmd;
        op.positionStart = start;
        op.itemCount = count;
        return op;
    }

    /**
     * Appends op to the postponed list that adjustPositionForOps and offsetByPostponed read, then
     * reports it to the callback at once. Codes other than 1, 2, 4 and 8 throw
     * IllegalArgumentException.
     */
    public void addUpdateOp(UpdateOp op) {
        ListUpdateCallback callback = (ListUpdateCallback) this.target;
        ((ArrayList) this.table).add(op);
        int cmd = op.cmd;
        if (cmd != 1) {
            if (cmd != 2) {
                if (cmd != 4) {
                    if (cmd != 8) {
                        throw new IllegalArgumentException("Unknown update op type for " + op);
                    }
                    callback.onMoved(op.positionStart, op.itemCount);
                    return;
                }
                callback.onChanged(op.positionStart, op.itemCount, null);
                return;
            }
            int start = op.positionStart;
            int count = op.itemCount;
            callback.onRemoved(start, count);
            return;
        }
        callback.onInserted(op.positionStart, op.itemCount);
    }

    /**
     * Releases each op to the pool and then empties the list. getClass() throws on a null element,
     * and once the pool holds 30 ops it does not keep any further ones.
     */
    public void recycleOps(ArrayList list) {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            UpdateOp op = (UpdateOp) list.get(i);
            op.getClass();
            ((Pools.SimplePool) this.base).release(op);
        }
        list.clear();
    }

    /**
     * Maps position back to where it stood before the postponed ops, walking them from newest to
     * oldest and undoing each one. When cmd is 1 or 2, the ops themselves are shifted by one to
     * make room for, or close the gap of, the incoming add or remove. The second pass then drops
     * ops that no longer have any effect and returns them to the pool.
     */
    public int adjustPositionForOps(int position, int cmd) {
        ArrayList postponed = (ArrayList) this.table;
        for (int index = postponed.size() - 1; index >= 0; index--) {
            UpdateOp op = (UpdateOp) postponed.get(index);
            int opCmd = op.cmd;
            if (opCmd == 8) {
                int from = op.positionStart;
                int to = op.itemCount;
                int low;
                int high;
                if (from < to) {
                    low = from;
                    high = to;
                } else {
                    high = from;
                    low = to;
                }
                // Example: for a move from 1 to 4 and position 3, 3 lies in 1..4 and from is the
                // low end, so position becomes 4, where the item was before the move.
                if (position >= low && position <= high) {
                    if (low == from) {
                        if (cmd == 1) {
                            op.itemCount = to + 1;
                        } else if (cmd == 2) {
                            op.itemCount = to - 1;
                        }
                        position++;
                    } else {
                        if (cmd == 1) {
                            op.positionStart = from + 1;
                        } else if (cmd == 2) {
                            op.positionStart = from - 1;
                        }
                        position--;
                    }
                } else if (position < from) {
                    if (cmd == 1) {
                        op.positionStart = from + 1;
                        op.itemCount = to + 1;
                    } else if (cmd == 2) {
                        op.positionStart = from - 1;
                        op.itemCount = to - 1;
                    }
                }
            } else {
                int start = op.positionStart;
                // An add of 3 at 2 maps position 6 back to 3, and a remove of 3 at 2 maps it to 9.
                // An op that starts after position is instead shifted itself when cmd is 1 or 2.
                if (start <= position) {
                    if (opCmd == 1) {
                        position -= op.itemCount;
                    } else if (opCmd == 2) {
                        position += op.itemCount;
                    }
                } else if (cmd == 1) {
                    op.positionStart = start + 1;
                } else if (cmd == 2) {
                    op.positionStart = start - 1;
                }
            }
        }
        for (int index = postponed.size() - 1; index >= 0; index--) {
            UpdateOp op = (UpdateOp) postponed.get(index);
            if (op.cmd == 8) {
                int to = op.itemCount;
                // A move whose destination equals its source, or is negative, no longer moves
                // anything. Any other op is dropped once its item count reaches 0 or below.
                if (to == op.positionStart || to < 0) {
                    postponed.remove(index);
                    ((Pools.SimplePool) this.base).release(op);
                }
            } else if (op.itemCount <= 0) {
                postponed.remove(index);
                ((Pools.SimplePool) this.base).release(op);
            }
        }
        return position;
    }

    public void url(String url) {
        Intrinsics.checkNotNullParameter(url, "url");
        if (StringsKt.startsWith(url, "ws:", true)) {
            String rest = url.substring(3);
            Intrinsics.checkNotNullExpressionValue(rest, "this as java.lang.String).substring(startIndex)");
            url = "http:".concat(rest);
        } else if (StringsKt.startsWith(url, "wss:", true)) {
            String rest = url.substring(4);
            Intrinsics.checkNotNullExpressionValue(rest, "this as java.lang.String).substring(startIndex)");
            url = "https:".concat(rest);
        }
        Intrinsics.checkNotNullParameter(url, "<this>");
        this.base = HttpUrl.get(url);
    }

    @Override
    public String toString() {
        switch (this.kind) {
            case 1:
                List certificates = (List) this.target;
                StringBuilder sb = new StringBuilder();
                sb.append("FontRequest {mProviderAuthority: " + ((String) this.base) + ", mProviderPackage: " + ((String) this.data) + ", mQuery: " + ((String) this.table) + ", mCertificates:");
                for (int i = 0; i < certificates.size(); i++) {
                    sb.append(" [");
                    List certificateSet = (List) certificates.get(i);
                    for (int j = 0; j < certificateSet.size(); j++) {
                        sb.append(" \"");
                        byte[] certificate = (byte[]) certificateSet.get(j);
                        // Base64.DEFAULT adds line breaks, including one at the end, so each
                        // quoted certificate spans more than one line.
                        String encoded = Base64.encodeToString(certificate, Base64.DEFAULT);
                        sb.append(encoded);
                        sb.append("\"");
                    }
                    sb.append(" ]");
                }
                sb.append("}");
                sb.append("mCertificatesArray: 0");
                return sb.toString();
            default:
                return super.toString();
        }
    }

    /** kind 4: one adapter update op (AdapterHelper.UpdateOp). */
    public static final class UpdateOp {
        /**
         * Codes: 1 add, 2 remove, 4 update, 8 move.
         */
        public int cmd;
        /**
         * For a move, positionStart is the source position and itemCount the destination; for the
         * other codes they are the first position and the number of items.
         */
        public int positionStart;
        public int itemCount;
    }
}
