package app.choice;

import app.account.FunctionDispatch;

import app.actions.RestoreFocusTask;

import C.C_2;

import Q0.EmptyMap;
import Q0.t_2;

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

import d1.Intrinsics;

import t.x_2;

import x0.w_2;

/**
 * One class serving five roles, chosen by kind. The five Object fields are reused with a different
 * meaning and type in each role, so only the methods for the instance's own kind are valid to
 * call.
 */
public final class RequestBuilder implements i0.d_2 {

    // Selects the role of this instance: 0 dialog, 1 font request, 2 HTTP request builder,
    // 3 timed text subtitle, 4 adapter update operations.
    public final int kind;

    /**
     * kind 0: FunctionDispatch; 1: "authority-package-query" key; 2: tag map; 3: image data by id;
     * 4: A.h_2.
     */
    public Object extra;

    /**
     * kind 0: host; 1: package name; 2: method; 3: sorted event times; 4: pending ops.
     */
    public Object data;

    /**
     * kind 0: focus task; 1: query; 2: headers; 3: read-only style map; 4: postponed ops.
     */
    public Object table;

    /**
     * kind 0: activity; 1: authority; 2: URL; 3: root node; 4: the C_2 that ops are taken from and
     * given back to.
     */
    public Object base;

    /**
     * kind 0: dialog; 1: certificate lists; 2: body; 3: regions; 4: callback.
     */
    public Object target;

    // Creates an HTTP request builder without default method, headers or tags.
    public RequestBuilder(boolean noDefaults) {
        // Every other field stays null, and build() reads headers and tags from them, so they must
        // be set before building.
        this.kind = 2;
    }

    public RequestBuilder(MainActivity activity, DialogHost host, RestoreFocusTask restoreFocus) {
        this.kind = 0;
        Intrinsics.checkNotNullParameter(activity, "activity");
        this.base = activity;
        this.data = host;
        this.table = restoreFocus;
        this.target = new Dialog(activity);
        this.extra = new FunctionDispatch(3, this);
    }

    /**
     * The TreeSet keeps the times that root.d adds in ascending order and without duplicates,
     * which the index-based methods a(), f() and h() rely on.
     */
    public RequestBuilder(o0.c_2 root, HashMap styleMap, HashMap regions, HashMap images) {
        this.kind = 3;
        this.base = root;
        this.target = regions;
        this.extra = images;
        this.table = Collections.unmodifiableMap(styleMap);
        TreeSet set = new TreeSet<>();
        int index = 0;
        root.d(set, false);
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
        // Throws NullPointerException right away when certificates is null.
        certificates.getClass();
        this.target = certificates;
        // Joins the three strings with dashes, e.g. "a", "b", "c" gives "a-b-c".
        this.extra = new StringBuilder(authority).append("-").append(packageName).append("-").append(query).toString();
    }

    public RequestBuilder(w_2 callback) {
        this.kind = 4;
        this.base = new C_2(30, 5);
        this.data = new ArrayList<>();
        this.table = new ArrayList<>();
        this.target = callback;
        this.extra = new A.h_2(this);
    }

    /**
     * Defaults to GET with empty tags and no body.
     */
    public RequestBuilder() {
        this.kind = 2;
        this.extra = new LinkedHashMap<>();
        this.data = "GET";
        this.table = new F.d_2(1);
    }

    @Override
    public int a(long timeUs) {
        long[] times = (long[]) this.data;
        // If x_2.a returns an index past the last time, a() answers -1 instead.
        int index = x_2.a(times, timeUs, false);
        if (index < times.length) {
            return index;
        }
        return -1;
    }

    /**
     * The URL is required. Method, headers and body are used as set.
     */
    public HttpRequest build() {
        k1.q_2 url = (k1.q_2) this.base;
        if (url == null) {
            throw new IllegalStateException("url == null");
        }
        String method = (String) this.data;
        k1.o_2 headers = ((F.d_2) this.table).g();
        k1.w_2 body = (k1.w_2) this.target;
        Map tags = (LinkedHashMap) this.extra;
        byte[] emptyBytes = l1.b_2.a;
        Intrinsics.checkNotNullParameter(tags, "<this>");
        Map tagsCopy;
        // Tags are copied into a read-only map, so later changes to the builder do not reach the
        // built request. An empty tag map shares EmptyMap.INSTANCE.
        if (tags.isEmpty()) {
            tagsCopy = EmptyMap.INSTANCE;
        } else {
            tagsCopy = Collections.unmodifiableMap(new LinkedHashMap<>(tags));
            Intrinsics.checkNotNullExpressionValue(tagsCopy, "{\n    Collections.unmodi\u2026(LinkedHashMap(this))\n  }");
        }
        return new HttpRequest(url, method, headers, body, tagsCopy);
    }

    /**
     * Op codes here: 1 add, 2 remove, 4 update, 8 move. Answers whether any postponed move target
     * or added position lands on the given position.
     */
    public boolean isPositionChanged(int position) {
        ArrayList postponed = (ArrayList) this.table;
        int size = postponed.size();
        for (int index = 0; index < size; index++) {
            x0.a_2 op = (x0.a_2) postponed.get(index);
            int cmd = op.a;
            if (cmd == 8) {
                // Starting at index + 1 applies only the ops queued after this one.
                if (offsetByPostponed(op.c, index + 1) != position) {
                    continue;
                }
                return true;
            }
            if (cmd == 1) {
                int start = op.b;
                int end = op.c + start;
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
     * Postponed ops have already reached the callback's item changes, so they only go through
     * callback.a before being given back. Pending ops are then dispatched in full. Both lists end
     * up empty.
     */
    public void dispatchUpdates() {
        w_2 callback = (w_2) this.target;
        ArrayList postponed = (ArrayList) this.table;
        int size = postponed.size();
        for (int i = 0; i < size; i++) {
            callback.a((x0.a_2) postponed.get(i));
        }
        recycleOps(postponed);
        ArrayList pending = (ArrayList) this.data;
        int pendingSize = pending.size();
        for (int i = 0; i < pendingSize; i++) {
            x0.a_2 op = (x0.a_2) pending.get(i);
            int cmd = op.a;
            if (cmd == 1) {
                callback.a(op);
                callback.d(op.b, op.c);
            } else if (cmd == 2) {
                callback.a(op);
                int start = op.b;
                int count = op.c;
                RecyclerView recyclerView = callback.a;
                recyclerView.K(start, count, true);
                recyclerView.g0 = true;
                recyclerView.d0.b += count;
            } else if (cmd == 4) {
                callback.a(op);
                callback.c(op.b, op.c);
            } else if (cmd == 8) {
                callback.a(op);
                callback.e(op.b, op.c);
            }
        }
        recycleOps(pending);
    }

    /**
     * Splits a remove or update into runs whose positions, after mapping back through the
     * postponed ops, stay contiguous. Each run is dispatched as its own op. Example: a remove of 3
     * items at 3 with nothing postponed maps every item to 3, so one op (2, 3, 3) goes out.
     */
    public void dispatchLayoutUpdate(x0.a_2 op) {
        int cmd = op.a;
        if (cmd == 1 || cmd == 8) {
            throw new IllegalArgumentException("should not dispatch add or move for pre layout");
        }
        // adjustPositionForOps also shifts the postponed ops in place, so it must run once per
        // item, in order.
        int position = adjustPositionForOps(op.b, cmd);
        int offsetStart = op.b;
        int opCmd = op.a;
        int step;
        if (opCmd == 2) {
            // For a remove, every item is read at op.b, because each earlier removal moves the
            // next item onto that index.
            step = 0;
        } else if (opCmd == 4) {
            step = 1;
        } else {
            throw new IllegalArgumentException("op should be remove or update." + op);
        }
        int count = 1;
        for (int i = 1; i < op.c; i++) {
            int nextPosition = adjustPositionForOps((i * step) + op.b, op.a);
            int currentCmd = op.a;
            if (currentCmd != 2 ? currentCmd == 4 && nextPosition == position + 1 : nextPosition == position) {
                count++;
            } else {
                x0.a_2 split = obtainUpdateOp(currentCmd, position, count);
                dispatchFirstPassOp(split, offsetStart);
                ((C_2) this.base).g(split);
                // Only updates advance the dispatch offset. A dispatched removal already pulls the
                // following items down.
                if (op.a == 4) {
                    offsetStart += count;
                }
                count = 1;
                position = nextPosition;
            }
        }
        ((C_2) this.base).g(op);
        if (count > 0) {
            x0.a_2 split = obtainUpdateOp(op.a, position, count);
            dispatchFirstPassOp(split, offsetStart);
            ((C_2) this.base).g(split);
        }
    }

    @Override
    public long f(int index) {
        // index must lie in 0 to h() - 1.
        return ((long[]) this.data)[index];
    }

    /**
     * Image cues come first, in reference order, then text cues in region-key order. An image
     * reference with no data is skipped. A region id missing from regions throws
     * NullPointerException.
     */
    @Override
    public List g(long timeUs) {
        o0.c_2 root = (o0.c_2) this.base;
        Map styleMap = (Map) this.table;
        HashMap regions = (HashMap) this.target;
        HashMap images = (HashMap) this.extra;
        ArrayList imageRefs = new ArrayList<>();
        root.g(timeUs, root.h, imageRefs);
        TreeMap textCues = new TreeMap<>();
        root.i(timeUs, false, root.h, textCues);
        root.h(timeUs, styleMap, regions, root.h, textCues);
        ArrayList cues = new ArrayList<>();
        int size = imageRefs.size();
        int index = 0;
        while (index < size) {
            Object item = imageRefs.get(index);
            index++;
            Pair pair = (Pair) item;
            String encoded = (String) images.get(pair.second);
            if (encoded != null) {
                byte[] bytes = Base64.decode(encoded, 0);
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                o0.f_2 region = (o0.f_2) regions.get(pair.first);
                region.getClass();
                cues.add(new s.b_2(null, null, null, bitmap, region.c, 0, region.e, region.b, 0, Integer.MIN_VALUE, -3.4028235E38f, region.f, region.g, false, -16777216, region.j, 0.0f, 0));
            }
        }
        for (Map.Entry entry : (Set<Map.Entry>) textCues.entrySet()) {
            o0.f_2 region = (o0.f_2) regions.get(entry.getKey());
            region.getClass();
            s.a_2 cueBuilder = (s.a_2) entry.getValue();
            CharSequence cueText = cueBuilder.a;
            cueText.getClass();
            SpannableStringBuilder text = (SpannableStringBuilder) cueText;
            // Text covered by o0.a_2 marker spans is deleted from the cue.
            for (o0.a_2 marker : text.getSpans(0, text.length(), o0.a_2.class)) {
                text.replace(text.getSpanStart(marker), text.getSpanEnd(marker), "");
            }
            // Collapse runs of spaces into one.
            for (int i = 0; i < text.length(); i++) {
                if (text.charAt(i) == ' ') {
                    int start = i + 1;
                    int end = start;
                    while (end < text.length() && text.charAt(end) == ' ') {
                        end++;
                    }
                    int spaces = end - start;
                    if (spaces > 0) {
                        // Deletes all but the last space of the run.
                        text.delete(i, spaces + i);
                    }
                }
            }
            if (text.length() > 0 && text.charAt(0) == ' ') {
                text.delete(0, 1);
            }
            for (int i = 0; i < text.length() - 1; i++) {
                if (text.charAt(i) == '\n') {
                    int next = i + 1;
                    if (text.charAt(next) == ' ') {
                        text.delete(next, i + 2);
                    }
                }
            }
            if (text.length() > 0 && text.charAt(text.length() - 1) == ' ') {
                text.delete(text.length() - 1, text.length());
            }
            for (int i = 0; i < text.length() - 1; i++) {
                if (text.charAt(i) == ' ') {
                    int next = i + 1;
                    if (text.charAt(next) == '\n') {
                        text.delete(i, next);
                    }
                }
            }
            if (text.length() > 0 && text.charAt(text.length() - 1) == '\n') {
                text.delete(text.length() - 1, text.length());
            }
            cueBuilder.e = region.c;
            cueBuilder.f = region.d;
            cueBuilder.g = region.e;
            cueBuilder.h = region.b;
            cueBuilder.l = region.f;
            cueBuilder.k = region.i;
            cueBuilder.j = region.h;
            cueBuilder.p = region.j;
            cues.add(cueBuilder.a());
        }
        return cues;
    }

    @Override
    public int h() {
        return ((long[]) this.data).length;
    }

    /**
     * offsetStart, not op.b, is the position reported to the callback. Adds and moves are rejected
     * here.
     */
    public void dispatchFirstPassOp(x0.a_2 op, int offsetStart) {
        w_2 callback = (w_2) this.target;
        callback.a(op);
        int cmd = op.a;
        if (cmd != 2) {
            if (cmd == 4) {
                callback.c(offsetStart, op.c);
                return;
            }
            throw new IllegalArgumentException("only remove and update ops can be dispatched in first pass");
        }
        int count = op.c;
        RecyclerView recyclerView = callback.a;
        recyclerView.K(offsetStart, count, true);
        recyclerView.g0 = true;
        recyclerView.d0.b += count;
    }

    // Maps a position through the postponed ops from firstIndex on; -1 if the item was removed.
    public int offsetByPostponed(int position, int firstIndex) {
        ArrayList postponed = (ArrayList) this.table;
        int size = postponed.size();
        for (; firstIndex < size; firstIndex++) {
            x0.a_2 op = (x0.a_2) postponed.get(firstIndex);
            int cmd = op.a;
            // The moved item takes the target index. Other items shift down when they were after
            // the source and up when they are at or after the target. Example: move 2→5 turns
            // position 4 into 3.
            if (cmd == 8) {
                int from = op.b;
                if (from == position) {
                    position = op.c;
                } else {
                    if (from < position) {
                        position--;
                    }
                    if (op.c <= position) {
                        position++;
                    }
                }
            } else {
                int start = op.b;
                if (start <= position) {
                    // A position inside a removed range has no result, hence -1. Updates never
                    // shift positions.
                    if (cmd == 2) {
                        int count = op.c;
                        if (position < start + count) {
                            return -1;
                        }
                        position -= count;
                    } else if (cmd == 1) {
                        position += op.c;
                    }
                }
            }
        }
        return position;
    }

    public void addHeader(String name, String value) {
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(value, "value");
        F.d_2 headers = (F.d_2) this.table;
        headers.getClass();
        k1.c_2.a(name);
        k1.c_2.b(value, name);
        headers.i(name);
        headers.f(name, value);
    }

    /**
     * Fields change only after all checks pass. A body is allowed only when t_2.W accepts the
     * method. POST, PUT, PATCH, PROPPATCH and REPORT require one.
     */
    public void method(String method, k1.w_2 body) {
        Intrinsics.checkNotNullParameter(method, "method");
        if (method.length() > 0) {
            if (body != null) {
                if (!t_2.W(method)) {
                    throw new IllegalArgumentException(H0.a_2.e("method ", method, " must not have a request body.").toString());
                }
            } else if (method.equals("POST") || method.equals("PUT") || method.equals("PATCH") || method.equals("PROPPATCH") || method.equals("REPORT")) {
                throw new IllegalArgumentException(H0.a_2.e("method ", method, " must have a request body.").toString());
            }
            this.data = method;
            this.target = body;
            return;
        }
        throw new IllegalArgumentException("method.isEmpty() == true");
    }

    /**
     * Reuses the op object returned by base.a() when there is one, otherwise creates a new op.
     */
    public x0.a_2 obtainUpdateOp(int cmd, int start, int count) {
        x0.a_2 op = (x0.a_2) ((C_2) this.base).a();
        if (op == null) {
            x0.a_2 created = new x0.a_2();
            created.a = cmd;
            created.b = start;
            created.c = count;
            return created;
        }
        op.a = cmd;
        op.b = start;
        op.c = count;
        return op;
    }

    /**
     * The op is queued as postponed before the callback sees it, so later position mapping
     * includes it.
     */
    public void addUpdateOp(x0.a_2 op) {
        w_2 callback = (w_2) this.target;
        ((ArrayList) this.table).add(op);
        int cmd = op.a;
        if (cmd != 1) {
            if (cmd != 2) {
                if (cmd != 4) {
                    if (cmd != 8) {
                        throw new IllegalArgumentException("Unknown update op type for " + op);
                    }
                    callback.e(op.b, op.c);
                    return;
                }
                callback.c(op.b, op.c);
                return;
            }
            int start = op.b;
            int count = op.c;
            RecyclerView recyclerView = callback.a;
            recyclerView.K(start, count, false);
            recyclerView.g0 = true;
            return;
        }
        callback.d(op.b, op.c);
    }

    /**
     * A null entry throws NullPointerException before the list is cleared.
     */
    public void recycleOps(ArrayList list) {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            x0.a_2 op = (x0.a_2) list.get(i);
            op.getClass();
            ((C_2) this.base).g(op);
        }
        list.clear();
    }

    /**
     * Walks the postponed ops from newest to oldest, undoing each one's effect on position. It
     * also shifts every op the given add (+1) or remove (-1) would displace.
     */
    public int adjustPositionForOps(int position, int cmd) {
        ArrayList postponed = (ArrayList) this.table;
        for (int index = postponed.size() - 1; index >= 0; index--) {
            x0.a_2 op = (x0.a_2) postponed.get(index);
            int opCmd = op.a;
            if (opCmd == 8) {
                int from = op.b;
                int to = op.c;
                int low;
                int high;
                if (from < to) {
                    low = from;
                    high = to;
                } else {
                    high = from;
                    low = to;
                }
                if (position >= low && position <= high) {
                    if (low == from) {
                        if (cmd == 1) {
                            op.c = to + 1;
                        } else if (cmd == 2) {
                            op.c = to - 1;
                        }
                        position++;
                    } else {
                        if (cmd == 1) {
                            op.b = from + 1;
                        } else if (cmd == 2) {
                            op.b = from - 1;
                        }
                        position--;
                    }
                } else if (position < from) {
                    if (cmd == 1) {
                        op.b = from + 1;
                        op.c = to + 1;
                    } else if (cmd == 2) {
                        op.b = from - 1;
                        op.c = to - 1;
                    }
                }
            } else {
                int start = op.b;
                // An earlier add is undone by subtracting its count, and an earlier remove by
                // adding its count back.
                if (start <= position) {
                    if (opCmd == 1) {
                        position -= op.c;
                    } else if (opCmd == 2) {
                        position += op.c;
                    }
                } else if (cmd == 1) {
                    op.b = start + 1;
                } else if (cmd == 2) {
                    op.b = start - 1;
                }
            }
        }
        // Drops moves that became no-ops or point below 0, and ops whose count fell to 0 or less,
        // giving them back to base.
        for (int index = postponed.size() - 1; index >= 0; index--) {
            x0.a_2 op = (x0.a_2) postponed.get(index);
            if (op.a == 8) {
                int to = op.c;
                if (to == op.b || to < 0) {
                    postponed.remove(index);
                    ((C_2) this.base).g(op);
                }
            } else if (op.c <= 0) {
                postponed.remove(index);
                ((C_2) this.base).g(op);
            }
        }
        return position;
    }

    public void url(String url) {
        Intrinsics.checkNotNullParameter(url, "url");
        if (j1.p_2.o0(url, "ws:", true)) {
            String rest = url.substring(3);
            Intrinsics.checkNotNullExpressionValue(rest, "this as java.lang.String).substring(startIndex)");
            url = "http:".concat(rest);
        } else if (j1.p_2.o0(url, "wss:", true)) {
            String rest = url.substring(4);
            Intrinsics.checkNotNullExpressionValue(rest, "this as java.lang.String).substring(startIndex)");
            url = "https:".concat(rest);
        }
        Intrinsics.checkNotNullParameter(url, "<this>");
        k1.p_2 urlBuilder = new k1.p_2();
        urlBuilder.c(null, url);
        this.base = urlBuilder.a();
    }

    @Override
    public String toString() {
        // Only the font-request role has a custom text, with each certificate shown in Base64
        // inside its set's brackets.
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
                        String encoded = Base64.encodeToString(certificate, 0);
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
}
