package app.account;

import android.app.Activity;
import functions.ResultCallback;
import runtime.CountdownState;
import runtime.Intrinsics;
import text.ActivityUtils;
import text.StringUtils;
import http.Response;
import http.ResponseBody;
import core.ErrorWrapper;
import core.Unit;
import collections.BaseCollection;
import collections.CollectionsKt;
import collections.Headers;
import app.choice.ChoiceGroupView;
import app.choice.ChoiceItemView;
import app.choice.RequestBuilder;
import app.dialog.ActionSheet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * One callback type serving several call sites. kind picks the branch, and target is cast to the
 * type that branch expects.
 */
public final class FunctionDispatch
implements ResultCallback {
    public final int kind;
    public final Object target;

    public FunctionDispatch(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object apply(Object value) {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 0: {
                NovelClient client = (NovelClient) target;
                String key = (String) value;
                Intrinsics.checkNotNullParameter(key, "key");
                Object result;
                try {
                    result = client.fetchCategoryThemes(key);
                }
                catch (Throwable throwable) {
                    result = new ErrorWrapper(throwable);
                }
                // Any failure, including a runtime one, yields the shared empty map instead of
                // propagating.
                return (Map) (result instanceof ErrorWrapper ? Headers.EMPTY : result);
            }
            case 1: {
                CountdownState state = (CountdownState) target;
                DanmakuGroup group = (DanmakuGroup) value;
                Intrinsics.checkNotNullParameter(group, "it");
                // Picks the item at the state's current remaining count.
                return group.getItem(state.remaining);
            }
            case 2: {
                ApiClient apiClient = (ApiClient) target;
                Response response = (Response) value;
                Intrinsics.checkNotNullParameter(response, "call");
                // The body is read once, before the headers. A missing body reads as "".
                ResponseBody body = response.body;
                String token = null;
                String bodyText;
                if (body != null) {
                    bodyText = body.string();
                } else {
                    bodyText = null;
                }
                if (bodyText == null) {
                    bodyText = "";
                }
                // Store cookies from every header value; parts after the first are
                // kept unless they are blocked attribute names.
                Iterator headerIterator = response.headers.values().iterator();
                while (headerIterator.hasNext()) {
                    // Every header value is parsed, not only cookie headers. For example,
                    // "sid=abc; Path=/" stores sid=abc, and stores Path=/ only if "path" is not in
                    // the blocked set.
                    Iterator partIterator = StringUtils.split((String) headerIterator.next(), new char[]{';'}, 6).iterator();
                    int index = 0;
                    while (partIterator.hasNext()) {
                        Object part = partIterator.next();
                        int nextIndex = index + 1;
                        // Guards the part counter against int overflow.
                        if (index < 0) {
                            CollectionsKt.throwIndexOverflow();
                            throw null;
                        }
                        String trimmed = StringUtils.trim((String) part).toString();
                        int separator = StringUtils.indexOf(trimmed, '=', 0, 6);
                        // Parts with no '=' are skipped, and so are parts where '=' comes first.
                        if (separator > 0) {
                            String rawName = trimmed.substring(0, separator);
                            Intrinsics.checkNotNullExpressionValue(rawName, "substring(...)");
                            String name = StringUtils.trim(rawName).toString();
                            separator++;
                            String rawValue = trimmed.substring(separator);
                            Intrinsics.checkNotNullExpressionValue(rawValue, "substring(...)");
                            String cookieValue = StringUtils.trim(rawValue).toString();
                            // Empty names or values are skipped. A later header with the same name
                            // overwrites the earlier value.
                            if (name.length() != 0 && cookieValue.length() != 0) {
                                if (index > 0) {
                                    Set blockedNames = ApiClient.BLOCKED_COOKIE_NAMES;
                                    Locale locale = Locale.ROOT;
                                    Intrinsics.checkNotNullExpressionValue(locale, "ROOT");
                                    String lowerName = name.toLowerCase(locale);
                                    Intrinsics.checkNotNullExpressionValue(lowerName, "toLowerCase(...)");
                                    if (!blockedNames.contains(lowerName)) {
                                        apiClient.cookies.put(name, cookieValue);
                                    }
                                } else {
                                    apiClient.cookies.put(name, cookieValue);
                                }
                            }
                        }
                        index = nextIndex;
                    }
                }
                // A missing or blank token header leaves the previous token in place.
                String header = Response.header("X-Tt-Token", response);
                if (header != null) {
                    if (!StringUtils.isBlank(header)) {
                        token = header;
                    }
                    if (token != null) {
                        apiClient.token = token;
                    }
                }
                return bodyText;
            }
            case 3: {
                RequestBuilder builder = (RequestBuilder) target;
                Number number = (Number) value;
                Intrinsics.checkNotNullParameter(number, "value");
                // Cases 3, 4 and 6 format the number with an Activity taken from the target.
                return ActivityUtils.formatNumber((Activity) builder.url, number);
            }
            case 4: {
                ChoiceGroupView groupView = (ChoiceGroupView) target;
                Number number = (Number) value;
                Intrinsics.checkNotNullParameter(number, "value");
                return ActivityUtils.formatNumber(groupView.activity, number);
            }
            case 5: {
                ChoiceItemView itemView = (ChoiceItemView) target;
                ((Boolean) value).booleanValue();
                itemView.updateContentDescription();
                return Unit.INSTANCE;
            }
            case 6: {
                ActionSheet sheet = (ActionSheet) target;
                Number number = (Number) value;
                Intrinsics.checkNotNullParameter(number, "value");
                return ActivityUtils.formatNumber(sheet.activity, number);
            }
            default: {
                // Returns a marker when the element is the collection itself, so printing a
                // self-containing collection does not recurse.
                return value == (BaseCollection) target ? "(this Collection)" : String.valueOf(value);
            }
        }
    }
}
