package app.account;

/**
 * The kind of show a catalog view lists, one per CategoryRegistry group: 漫剧, 真人 and AI剧.
 */
public enum ContentType {
    COMIC,
    LIVE_ACTION,
    AI
}
