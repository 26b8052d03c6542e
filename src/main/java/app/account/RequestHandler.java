package app.account;

/**
 * Where content requests go. The only handler sends them to the content address in the settings,
 * which its empty url stands for; PlayerSettings keeps it as its type.
 */
public enum RequestHandler {
    DEFAULT("");

    public final String url;

    RequestHandler(String url) {
        this.url = url;
    }
}
