/*
 * Turns one JSON array entry of the account cache into a favorite, history, like or reserve
 * record, chosen by kind. It returns null when the entry's series object is missing or fails
 * AccountCache.parseSeries, so that parseList drops the entry.
 */
package app.account;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

import org.json.JSONObject;

public final class AccountEntryParser extends FunctionReferenceImpl implements Function1 {
    public final int kind;

    /**
     * Only arity, receiver, owner, name, sig and flags reach the superclass; kind is kept for
     * invoke.
     */
    public AccountEntryParser(int arity, Object receiver, Class owner, String name, String sig, int fixedKind, int flags, int kind) {
        super(arity, receiver, owner, name, sig, flags);
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object entry) {
        // Numeric fields missing from the entry read as 0 through optInt and optLong, so such
        // records still build, with zero times and counts.
        switch (this.kind) {
            case 0: {
                JSONObject object = (JSONObject) entry;
                Series series = AccountCache.parseSeries(object.optJSONObject("series"));
                return series != null ? new AccountFavorite(series, object.optLong("collectTime"), object.optInt("episodes")) : null;
            }
            case 1: {
                JSONObject object = (JSONObject) entry;
                Series series = AccountCache.parseSeries(object.optJSONObject("series"));
                if (series == null) {
                    return null;
                }
                // Negative episode indexes are clamped to the first episode
                int episodeIndex = object.optInt("episodeIndex");
                return new AccountHistory(series, episodeIndex < 0 ? 0 : episodeIndex,
                        ContentParseKt.getTrimmedString(object, "episodeId"), object.optLong("updatedAt"), object.optInt("episodes"));
            }
            case 2: {
                JSONObject object = (JSONObject) entry;
                Series series = AccountCache.parseSeries(object.optJSONObject("series"));
                return series != null ? new AccountLike(series, object.optLong("updatedAt")) : null;
            }
            // Any kind other than 0, 1 or 2 builds a reserve; online defaults to false when
            // absent.
            default: {
                JSONObject object = (JSONObject) entry;
                Series series = AccountCache.parseSeries(object.optJSONObject("series"));
                return series != null ? new AccountReserve(series, object.optLong("updatedAt"), object.optBoolean("online", false)) : null;
            }
        }
    }
}
