/*
 * Applies the result of an asynchronous load on the main thread, and only if the request that
 * produced it is still current. Kind 0 takes a full danmaku list: it marks the activity started,
 * stores the list size in focusedIndex, hands the list to the danmaku view and refreshes the
 * playback controls. Kind 1 is posted by PartialListHandler and only pushes a partial list to the
 * view. Any other kind shows the items as search chips. Every branch returns early when the
 * activity is destroyed, the screen has changed or a newer request id has replaced this one.
 */
package app.actions;

import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import com.welrevel.star.MainActivity;

import app.choice.DanmakuView;
import app.playback.PlaybackControls;
import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;
import app.screen.MainScreenUtils;

import java.util.List;

/**
 * Main-thread updates for loaded danmaku and filter chips, selected by {@link #kind}.
 */
public final class DanmakuRunnable implements Runnable {
    /**
     * Chooses the branch in run: 0 is a full danmaku list, 1 is a partial list, and any other
     * value means search chips.
     */
    public final int kind;
    public final MainActivity activity;
    /**
     * Request number captured when the work began. Kinds 0 and 1 compare it with sequence and the
     * chip branch compares it with requestCounter.
     */
    public final long requestId;
    public final List items;

    /**
     * Always builds a kind 0 runnable for a finished danmaku load.
     */
    public DanmakuRunnable(long requestId, MainActivity activity, String episodeId, List items) {
        this.kind = 0;
        this.activity = activity;
        this.requestId = requestId;
        this.items = items;
    }

    public DanmakuRunnable(MainActivity activity, long requestId, List items, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.requestId = requestId;
        this.items = items;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                MainActivity mainActivity = this.activity;
                // Staleness guard: if sequence moved on from 7 to 8 after request 7 started, its
                // late list is dropped, so it never replaces the danmaku of a newer episode.
                if (mainActivity.isDestroyed() || mainActivity.sequence.get() != this.requestId || !Intrinsics.areEqual(mainActivity.currentScreen, "player")) {
                    return;
                }
                mainActivity.isStarted = true;
                List list = this.items;
                // focusedIndex becomes the item count, so a list of 250 items sets it to 250.
                mainActivity.focusedIndex = list.size();
                list.size();
                String modeCode = mainActivity.getLibrary().danmakuMode().code;
                DanmakuView danmakuView = mainActivity.danmakuView;
                // If the view is not built yet the list is not shown, but the controls are still
                // refreshed.
                if (danmakuView != null) {
                    danmakuView.setDanmaku(list);
                }
                PlaybackControls.refreshControls(mainActivity);
                return;
            case 1:
                MainActivity partialActivity = this.activity;
                // Same guard as kind 0. Unlike kind 0, this branch leaves isStarted and
                // focusedIndex alone and does not refresh the controls.
                if (partialActivity.isDestroyed() || partialActivity.sequence.get() != this.requestId || !Intrinsics.areEqual(partialActivity.currentScreen, "player")) {
                    return;
                }
                DanmakuView partialView = partialActivity.danmakuView;
                if (partialView != null) {
                    partialView.setDanmaku(this.items);
                    return;
                }
                return;
            default:
                MainActivity chipsActivity = this.activity;
                // Chips apply only to tab 1 of the catalog screen.
                if (chipsActivity.isDestroyed() || !Intrinsics.areEqual(chipsActivity.currentScreen, "catalog") || chipsActivity.currentTab != 1) {
                    return;
                }
                if (this.requestId != chipsActivity.requestCounter.get()) {
                    return;
                }
                View view = chipsActivity.searchInput;
                EditText editText = null;
                if (view instanceof EditText) {
                    editText = (EditText) view;
                }
                // A missing search input, or one that is not an EditText, gives a null text and
                // counts as an empty query.
                Editable editable = editText != null ? editText.getText() : null;
                // The text is trimmed, so a box holding only spaces still counts as empty and the
                // chips are shown.
                String query = editable != null ? StringsKt.trim(editable.toString()).toString() : null;
                if (query == null) {
                    query = "";
                }
                // Only show the chips while the search box is empty
                if (query.length() > 0) {
                    return;
                }
                MainScreenUtils.showSearchChips(chipsActivity, this.items);
                return;
        }
    }
}
