/*
 * Packs several unrelated one-argument callbacks into one Function1, with kind choosing which one
 * runs. target is cast for each kind, so pairing a kind with the wrong target type throws
 * ClassCastException inside invoke. Kind 0 fetches category themes and turns any failure into an
 * empty map. Kind 1 gives a group's count, and kind 2 reads an HTTP response and records its
 * cookies and token on the client. Kinds 3, 4 and 6 convert dp to pixels, kind 5 refreshes a
 * view's content description, and every other kind formats a collection element as text.
 */
package app.account;

import android.app.Activity;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;
import kotlin.jvm.internal.Intrinsics;
import app.catalog.CatalogUtil;
import kotlin.text.StringsKt;
import okhttp3.Response;
import okhttp3.ResponseBody;
import kotlin.Result;
import kotlin.Unit;
import kotlin.collections.AbstractCollection;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import app.choice.ChoiceGroupView;
import app.choice.ChoiceItemView;
import app.choice.RequestBuilder;
import app.dialog.ActionSheet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public final class FunctionDispatch
implements Function1 {
    public final int kind;
    public final Object target;

    public FunctionDispatch(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke(Object value) {
        Object target = this.target;
        switch (this.kind) {
            case 0: {
                NovelClient client = (NovelClient) target;
                String key = (String) value;
                Intrinsics.checkNotNullParameter(key, "key");
                Object result;
                // Any Throwable is caught, so a failed fetch looks the same as a key with no
                // themes.
                try {
                    result = client.fetchCategoryThemes(key);
                }
                catch (Throwable throwable) {
                    result = new Result.Failure(throwable);
                }
                return (Map) (result instanceof Result.Failure ? MapsKt.emptyMap() : result);
            }
            case 1: {
                Ref.LongRef now = (Ref.LongRef) target;
                DanmakuGroup group = (DanmakuGroup) value;
                Intrinsics.checkNotNullParameter(group, "it");
                // Sort key: the group's repeat count at the time held in the ref.
                return group.countAt(now.element);
            }
            case 2: {
                ApiClient apiClient = (ApiClient) target;
                Response response = (Response) value;
                Intrinsics.checkNotNullParameter(response, "call");
                // OkHttp lets a response body be read only once. string() consumes it here, and
                // the text is returned at the end after the headers are handled.
                ResponseBody body = response.body();
                String token = null;
                String bodyText;
                if (body != null) {
                    try {
                    bodyText = body.string();
                    } catch (java.io.IOException e) {
                        // string() declares IOException; it goes on unchecked, as from the Kotlin code.
                        throw sneakyThrow(e);
                    }
                } else {
                    bodyText = null;
                }
                // A missing body becomes "", so this branch never returns null.
                if (bodyText == null) {
                    bodyText = "";
                }
                // Store cookies from every Set-Cookie value; parts after the first are
                // kept unless they are blocked attribute names.
                Iterator headerIterator = response.headers("Set-Cookie").iterator();
                while (headerIterator.hasNext()) {
                    // Every Set-Cookie value is parsed. For example,
                    // "sid=abc; Path=/" stores sid=abc, and stores Path=/ only if "path" is not in
                    // the blocked set.
                    Iterator partIterator = StringsKt.split((String) headerIterator.next(), new char[]{';'}, false, 0).iterator();
                    // index restarts at 0 for each Set-Cookie value. Part 0 of each value is
                    // therefore the cookie itself and is never filtered.
                    int index = 0;
                    while (partIterator.hasNext()) {
                        Object part = partIterator.next();
                        int nextIndex = index + 1;
                        // Reachable only if index wraps past Integer.MAX_VALUE.
                        if (index < 0) {
                            CollectionsKt.throwIndexOverflow();
                            throw null;
                        }
                        String trimmed = StringsKt.trim((String) part).toString();
                        int separator = StringsKt.indexOf(trimmed, '=', 0, false);
                        // Parts with no '=' or with '=' first are skipped. For example, "HttpOnly"
                        // and "=x" store nothing.
                        if (separator > 0) {
                            String rawName = trimmed.substring(0, separator);
                            Intrinsics.checkNotNullExpressionValue(rawName, "substring(...)");
                            String name = StringsKt.trim(rawName).toString();
                            separator++;
                            String rawValue = trimmed.substring(separator);
                            Intrinsics.checkNotNullExpressionValue(rawValue, "substring(...)");
                            String cookieValue = StringsKt.trim(rawValue).toString();
                            // An empty name or value drops the part, so "a=" stores nothing.
                            if (name.length() != 0 && cookieValue.length() != 0) {
                                if (index > 0) {
                                    // Locale.ROOT keeps the lowercase conversion the same on every
                                    // device locale before the set lookup.
                                    Locale locale = Locale.ROOT;
                                    Intrinsics.checkNotNullExpressionValue(locale, "ROOT");
                                    String lowerName = name.toLowerCase(locale);
                                    Intrinsics.checkNotNullExpressionValue(lowerName, "toLowerCase(...)");
                                    if (!ApiClient.COOKIE_ATTRIBUTE_NAMES.contains(lowerName)) {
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
                // A missing or blank header leaves the client's stored token unchanged.
                String header = response.header("X-Tt-Token");
                if (header != null) {
                    if (!StringsKt.isBlank(header)) {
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
                // Cases 3, 4 and 6 convert the number from dp to pixels with an Activity taken from
                // the target.
                return CatalogUtil.dpToPx((Activity) builder.base, number);
            }
            case 4: {
                ChoiceGroupView groupView = (ChoiceGroupView) target;
                Number number = (Number) value;
                Intrinsics.checkNotNullParameter(number, "value");
                return CatalogUtil.dpToPx(groupView.activity, number);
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
                return CatalogUtil.dpToPx(sheet.activity, number);
            }
            default: {
                // The identity check stops a collection that contains itself from recursing
                // forever while being printed. Any other value goes through String.valueOf, so
                // null becomes "null".
                return value == (AbstractCollection) target ? "(this Collection)" : String.valueOf(value);
            }
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
