package app.account;

/**
 * Thrown when an account request needs a signed-in session and there is none.
 */
public final class LoginRequiredException extends IllegalStateException {
    public LoginRequiredException() {
        super("未登录：需要先导入账号参数（sessionid）");
    }
}
