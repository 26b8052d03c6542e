package app.util;

import android.os.Build;
import android.view.View;
import android.view.WindowInsets;
import android.view.inputmethod.InputMethodManager;

import app.catalog.CatalogUtil;

import com.welrevel.star.MainActivity;

/** Screen-level helpers of MainActivity: the on-screen keyboard and the catalog grid's inset. */
public final class ScreenUtils {
    private ScreenUtils() {
    }

    /** From API 30 the IME insets tell; before that, whether the IME serves a text field. */
    public static boolean isKeyboardVisible(MainActivity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
            return insets != null && insets.isVisible(WindowInsets.Type.ime());
        }
        InputMethodManager manager = activity.getSystemService(InputMethodManager.class);
        return manager != null && manager.isAcceptingText();
    }

    public static void hideKeyboard(MainActivity activity) {
        View decor = activity.getWindow().getDecorView();
        InputMethodManager manager = activity.getSystemService(InputMethodManager.class);
        if (manager != null) {
            manager.hideSoftInputFromWindow(decor.getWindowToken(), 0);
        }
    }

    /**
     * The inset of a card inside its grid cell (7dp, the bezel margin). Rows that line cards up
     * with the page edge use CatalogUtil.pagePadding minus this.
     */
    public static int gridInset(MainActivity activity) {
        return CatalogUtil.dp(activity, 7);
    }
}
