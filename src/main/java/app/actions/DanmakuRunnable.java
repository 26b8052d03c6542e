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
    public final int kind;
    public final MainActivity activity;
    public final long requestId;
    public final List items;

    /**
     * The String argument is ignored; this constructor always yields kind 0.
     */
    public DanmakuRunnable(long j, MainActivity mainActivity, String str, List list) {
        this.kind = 0;
        this.activity = mainActivity;
        this.requestId = j;
        this.items = list;
    }

    public DanmakuRunnable(MainActivity mainActivity, long j, List list, int i) {
        this.kind = i;
        this.activity = mainActivity;
        this.requestId = j;
        this.items = list;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                MainActivity mainActivity = this.activity;
                // The result is dropped if the activity is destroyed, the sequence no longer
                // matches requestId, or the player screen was left.
                if (mainActivity.isDestroyed() || mainActivity.sequence.get() != this.requestId || !Intrinsics.areEqual(mainActivity.currentScreen, "player")) {
                    return;
                }
                mainActivity.isStarted = true;
                List list = this.items;
                // focusedIndex becomes the item count, for example 0 for an empty list.
                mainActivity.focusedIndex = list.size();
                list.size();
                String modeCode = mainActivity.getLibrary().danmakuMode().code;
                DanmakuView danmakuView = mainActivity.danmakuView;
                if (danmakuView != null) {
                    danmakuView.setDanmaku(list);
                }
                PlaybackControls.refreshControls(mainActivity);
                return;
            case 1:
                MainActivity mainActivity2 = this.activity;
                if (mainActivity2.isDestroyed() || mainActivity2.sequence.get() != this.requestId || !Intrinsics.areEqual(mainActivity2.currentScreen, "player")) {
                    return;
                }
                DanmakuView danmakuView2 = mainActivity2.danmakuView;
                if (danmakuView2 != null) {
                    danmakuView2.setDanmaku(this.items);
                    return;
                }
                return;
            default:
                MainActivity mainActivity3 = this.activity;
                // Chips are shown only on the catalog screen at back stack depth 1. The check uses
                // requestCounter rather than sequence.
                if (mainActivity3.isDestroyed() || !Intrinsics.areEqual(mainActivity3.currentScreen, "catalog") || mainActivity3.backStackDepth != 1) {
                    return;
                }
                if (this.requestId != mainActivity3.requestCounter.get()) {
                    return;
                }
                View view = mainActivity3.searchInput;
                EditText editText = null;
                if (view instanceof EditText) {
                    editText = (EditText) view;
                }
                Editable editable = editText != null ? editText.getText() : null;
                // A search input that is not an EditText, or has no text, counts as empty, so the
                // chips are rendered.
                String obj = editable != null ? StringsKt.trim(editable.toString()).toString() : null;
                if (obj == null) {
                    obj = "";
                }
                // Only show the chips while the search box is empty
                if (obj.length() > 0) {
                    return;
                }
                MainScreenUtils.renderFilterChips(mainActivity3, this.items);
                return;
        }
    }
}
