package app.account;

/**
 * The kind of show a catalog view lists, one per CategoryRegistry group: 漫剧, 真人 and AI剧.
 * title is the group's label, shown as the catalog status when a board gives no update text.
 */
public enum ContentType {
    COMIC("漫剧"),
    LIVE_ACTION("真人"),
    AI("AI剧");

    public final String title;

    ContentType(String title) {
        this.title = title;
    }
}
