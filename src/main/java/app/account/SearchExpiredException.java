package app.account;

/**
 * Thrown when the platform no longer knows the search a result page was asked for, so the search
 * must start again from page 1.
 */
public final class SearchExpiredException extends IllegalStateException {
    public SearchExpiredException() {
        super("搜索结果已过期");
    }
}
