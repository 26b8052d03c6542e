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

    public DispatchClickListener(int i, Object obj) {
        this.action = i;
        this.target = obj;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                ((Function0) this.target).invoke();
                break;
            case 1:
                ((ChoiceItemView) this.target).choice.icon.invoke();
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
                PlayerControlView controlView2 = (PlayerControlView) this.target;
                Player player = controlView2.getPlayer();
                // Nothing changes unless a player is attached and c(29) returns true; the menu
                // also stays open in that case.
                if (player != null && player.isCommandAvailable(Player.COMMAND_SET_TRACK_SELECTION_PARAMETERS)) {
                    TrackSelectionParameters currentParameters = player.getTrackSelectionParameters();
                    Player player2 = controlView2.getPlayer();
                    TrackSelectionParameters parameters = currentParameters;
                    parameters.getClass();
                    // The builder starts from the player's current parameters, so only the fields
                    // set below differ.
                    TrackSelectionParameters.Builder builder = parameters.buildUpon();
                    builder.clearOverridesOfType(C.TRACK_TYPE_AUDIO);
                    builder.setTrackTypeDisabled(C.TRACK_TYPE_AUDIO, false);
                    TrackSelectionParameters updatedParameters = builder.build();
                    player2.setTrackSelectionParameters(updatedParameters);
                    String string = controlView2.getResources().getString(2131492907);
                    // PlayerControlView keeps its settings labels and popup private, so the "auto"
                    // label (string above) is not shown and the popup is not dismissed here.
                }
                break;
            case 7:
                RecyclerView.ViewHolder row = (RecyclerView.ViewHolder) this.target;
                // Position of this row in its adapter, or -1 when it is not bound.
                int i = row.getBindingAdapterPosition();
                // Position 0 opens the section menu and position 1 the item menu, both anchored to
                // the same view. Any other row dismisses the popup.
                if (i == 0) {
                    // PlayerControlView's playback-speed menu is private; no public call opens it.
                } else if (i == 1) {
                    // Its audio-track menu is private too; no public call opens it.
                } else {
                    // Its settings popup is private; no public call dismisses it.
                }
                break;
            case 8:
                PlayerControlView controlView4 = (PlayerControlView) this.target;
                Player player3 = controlView4.getPlayer();
                if (player3 != null && player3.isCommandAvailable(Player.COMMAND_SET_TRACK_SELECTION_PARAMETERS)) {
                    TrackSelectionParameters currentParameters2 = player3.getTrackSelectionParameters();
                    Player player4 = controlView4.getPlayer();
                    TrackSelectionParameters parameters2 = currentParameters2;
                    parameters2.getClass();
                    TrackSelectionParameters.Builder builder2 = parameters2.buildUpon();
                    builder2.clearOverridesOfType(C.TRACK_TYPE_TEXT);
                    builder2.setIgnoredTextSelectionFlags(~C.SELECTION_FLAG_FORCED);
                    builder2.setPreferredTextLanguage(null);
                    builder2.setPreferredTextRoleFlags(0);
                    TrackSelectionParameters updatedParameters2 = builder2.build();
                    player4.setTrackSelectionParameters(updatedParameters2);
                }
                break;
            default:
                PlayerControlView layout = (PlayerControlView) this.target;
                // g() runs for every click; after it, a view id other than the two below starts no
                // animation.
                layout.show();
                if (view.getId() == 2131165256) {
                    // The overflow-show animator is private to PlayerControlView; no public call starts it.
                } else if (view.getId() == 2131165255) {
                    // The overflow-hide animator is private to PlayerControlView; no public call starts it.
                }
                break;
        }
    }
}
