/*
 * Opens the private SharedPreferences file that kind selects from the store's application context.
 * Each kind maps to one fixed file name, so every provider built with the same kind reaches the
 * same file.
 */
package app.store;

import android.content.Context;

import kotlin.jvm.functions.Function0;

public final class PrefsProvider implements Function0 {
    public final int kind;
    public final LocalStore localStore;

    public PrefsProvider(LocalStore localStore, int kind) {
        this.kind = kind;
        this.localStore = localStore;
    }

    @Override
    public final Object invoke() {
        Context context;
        String fileName;
        switch (this.kind) {
            case 0:
                context = this.localStore.appContext;
                fileName = "native-library-v1";
                break;
            case 1:
                context = this.localStore.appContext;
                fileName = "native-home-cache-v1";
                break;
            case 2:
                context = this.localStore.appContext;
                fileName = "native-session-v1";
                break;
            // Kind 3 and every other value, negatives included, fall through to the account cache
            // file.
            default:
                context = this.localStore.appContext;
                fileName = "native-account-cache-v1";
                break;
        }
        // Changing a file name above points at a new, empty file,
        // and data saved under the old name goes unread.
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }
}
