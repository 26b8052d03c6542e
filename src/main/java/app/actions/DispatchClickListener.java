package app.actions;

import android.view.View;

import androidx.media3.common.C;
import androidx.media3.common.Player;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.ui.PlayerControlView;
import androidx.recyclerview.widget.RecyclerView;

import app.home.DeferredAction;
import app.dialog.ActionButton;
import app.choice.ChoiceItemView;

import kotlin.jvm.functions.Function0;

/**
 * The type of target depends on action. A mismatched pair fails with a ClassCastException on
 * click, not at construction.
 */
public final class DispatchClickListener implements View.OnClickListener {
    public final int action;
    public final Object target;
    private boolean fullscreen;

    public DispatchClickListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                ((Function0) this.target).invoke();
                break;
            case 1:
                ((ChoiceItemView) this.target).choice.action.invoke();
                break;
            case 2:
                ((DeferredAction) this.target).invoke();
                break;
            case 3:
                ((ActionButton) this.target).callback.invoke();
                break;
            case 4:
                ((ActionButton) this.target).callback.invoke();
                break;
            case 5:
                PlayerControlView controlView = (PlayerControlView) this.target;
                controlView.updateIsFullscreen(fullscreen = !fullscreen);
                break;
            case 6:
                PlayerControlView audioControls = (PlayerControlView) this.target;
                Player audioPlayer = audioControls.getPlayer();
                // Nothing changes unless a player is attached and allows setting track selection
                // parameters; the menu also stays open in that case.
                if (audioPlayer != null && audioPlayer.isCommandAvailable(Player.COMMAND_SET_TRACK_SELECTION_PARAMETERS)) {
                    TrackSelectionParameters audioParameters = audioPlayer.getTrackSelectionParameters();
                    Player audioTarget = audioControls.getPlayer();
                    audioParameters.getClass();
                    // The builder starts from the player's current parameters, so only the fields
                    // set below differ.
                    TrackSelectionParameters.Builder audioBuilder = audioParameters.buildUpon();
                    audioBuilder.clearOverridesOfType(C.TRACK_TYPE_AUDIO);
                    audioBuilder.setTrackTypeDisabled(C.TRACK_TYPE_AUDIO, false);
                    TrackSelectionParameters audioUpdated = audioBuilder.build();
                    audioTarget.setTrackSelectionParameters(audioUpdated);
                    String autoLabel = audioControls.getResources().getString(2131492907);
                    // PlayerControlView keeps its settings labels and popup private, so the "auto"
                    // label (string above) is not shown and the popup is not dismissed here.
                }
                break;
            case 7:
                RecyclerView.ViewHolder row = (RecyclerView.ViewHolder) this.target;
                // Position of this row in its adapter, or -1 when it is not bound.
                int position = row.getBindingAdapterPosition();
                // In PlayerControlView, position 0 opens the playback-speed menu and position 1 the
                // audio-track menu, both anchored to the same view; any other row dismisses the popup.
                if (position == 0) {
                    // PlayerControlView's playback-speed menu is private; no public call opens it.
                } else if (position == 1) {
                    // Its audio-track menu is private too; no public call opens it.
                } else {
                    // Its settings popup is private; no public call dismisses it.
                }
                break;
            case 8:
                PlayerControlView textControls = (PlayerControlView) this.target;
                Player textPlayer = textControls.getPlayer();
                if (textPlayer != null && textPlayer.isCommandAvailable(Player.COMMAND_SET_TRACK_SELECTION_PARAMETERS)) {
                    TrackSelectionParameters textParameters = textPlayer.getTrackSelectionParameters();
                    Player textTarget = textControls.getPlayer();
                    textParameters.getClass();
                    TrackSelectionParameters.Builder textBuilder = textParameters.buildUpon();
                    textBuilder.clearOverridesOfType(C.TRACK_TYPE_TEXT);
                    textBuilder.setIgnoredTextSelectionFlags(~C.SELECTION_FLAG_FORCED);
                    textBuilder.setPreferredTextLanguage(null);
                    textBuilder.setPreferredTextRoleFlags(0);
                    TrackSelectionParameters textUpdated = textBuilder.build();
                    textTarget.setTrackSelectionParameters(textUpdated);
                }
                break;
            default:
                PlayerControlView overflowControls = (PlayerControlView) this.target;
                // show() runs for every click; after it, a view id other than the two below starts no
                // animation.
                overflowControls.show();
                if (view.getId() == 2131165256) {
                    // The overflow-show animator is private to PlayerControlView; no public call starts it.
                } else if (view.getId() == 2131165255) {
                    // The overflow-hide animator is private to PlayerControlView; no public call starts it.
                }
                break;
        }
    }
}
