/*
 * Holds a listener object together with an Android Handler, both publicly assignable.
 */
package player;

import android.os.Handler;

public final class ListenerHolder {
    public Object listener;
    public Handler handler;
}
