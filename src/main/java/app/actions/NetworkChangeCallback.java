package app.actions;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import com.welrevel.star.MainActivity;

/** Posts a refresh task to the main thread on every network change. */
public final class NetworkChangeCallback extends ConnectivityManager.NetworkCallback {
    public final MainActivity activity;

    public NetworkChangeCallback(MainActivity activity) { this.activity = activity; }

    /**
     * Network callbacks arrive on a ConnectivityManager thread, not the UI thread. The refresh is
     * therefore posted to the main handler.
     */
    public final void postRefresh() {
        MainActivity activity = this.activity;
        activity.mainHandler.post(new MainRunnable(activity, 9));
    }

    @Override public final void onAvailable(Network network) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(network, "network");
        postRefresh();
    }

    /**
     * Every callback posts its own refresh, including blocked-status and capability changes. A
     * burst of changes can queue several refreshes.
     */
    @Override public final void onBlockedStatusChanged(Network network, boolean blocked) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(network, "network");
        postRefresh();
    }

    @Override public final void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(network, "network");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(networkCapabilities, "capabilities");
        postRefresh();
    }

    @Override public final void onLost(Network network) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(network, "network");
        postRefresh();
    }
}
