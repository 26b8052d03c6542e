/*
 * Routes a click by mode. Mode 0 handles a tap on a card in a related list, and any other mode
 * applies a chosen media track to a player. The five fields are untyped and get a different
 * meaning in each mode. Each call site must pass objects that match the casts in onClick, or a
 * ClassCastException is thrown when the view is clicked.
 */
package app.home;

import android.view.View;
import android.widget.PopupWindow;

import androidx.media3.common.Format;
import androidx.media3.common.Player;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.TrackSelectionParameters;

import com.google.common.collect.ImmutableList;

import kotlin.jvm.functions.Function0;

public final class ClickListener implements View.OnClickListener {
    public final Object action;
    public final Object key;
    public final Object owner;
    public final Object row;
    /**
     * Mode 0 selects the list-card branch; every other value takes the track-selection branch.
     */
    public final int mode;

    public ClickListener(Object owner, Object key, Object row, Object action, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.key = key;
        this.row = row;
        this.action = action;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        switch (this.mode) {
            case 0: {
                RelatedListView listView = (RelatedListView) this.owner;
                String key = (String) this.key;
                ShelfItem shelfItem = (ShelfItem) this.row;
                Function0 fallback = (Function0) this.action;
                // The focus key is stored and passed to focusCallback before any navigation,
                // whether or not the card has an entry.
                listView.focusKey = key;
                listView.focusCallback.invoke(key);
                WatchEntry entry = shelfItem.entry;
                if (entry != null) {
                    // A card with an entry opens its series with the entry's resume flag. A card
                    // without one runs the fallback, and with neither the click only updates
                    // focus.
                    listView.navigator.invoke(entry.series, entry.resume);
                } else if (fallback != null) {
                    fallback.invoke();
                }
                return;
            }
            default: {
                // Media3 PlayerControlView's track click. Its adapter and TrackInformation are not
                // public, so owner is the settings window and action the chosen track's Format; the
                // adapter's audio subtext update is left out.
                PopupWindow settingsWindow = (PopupWindow) this.owner;
                Player player = (Player) this.key;
                TrackGroup trackGroup = (TrackGroup) this.row;
                Format track = (Format) this.action;
                // When COMMAND_SET_TRACK_SELECTION_PARAMETERS is unavailable, the click does nothing
                // and the dialog stays open.
                if (player.isCommandAvailable(Player.COMMAND_SET_TRACK_SELECTION_PARAMETERS)) {
                    TrackSelectionParameters parameters = player.getTrackSelectionParameters();
                    TrackSelectionParameters.Builder builder = parameters.buildUpon();
                    // The override selects exactly one track of the group: the index of the chosen
                    // Format within it.
                    builder.setOverrideForType(new TrackSelectionOverride(trackGroup, ImmutableList.of(trackGroup.indexOf(track))));
                    // The group's track type is re-enabled because a disabled type selects no
                    // tracks, even when an override is in place.
                    builder.setTrackTypeDisabled(trackGroup.type, false);
                    player.setTrackSelectionParameters(builder.build());
                    // The window closes only after the new parameters have been handed to the
                    // player.
                    settingsWindow.dismiss();
                }
                return;
            }
        }
    }
}
