package app.dialog;

import android.content.Context;

import app.catalog.CatalogUtil;

import kotlin.jvm.functions.Function0;

/**
 * A compact numbered choice (an episode in EpisodeListView); selected marks the current one. It is
 * narrow, so it keeps only a small side padding.
 */
public final class ChoiceTextView extends ActionButton {
    public ChoiceTextView(Context context, String label, boolean selected, Function0 onClick) {
        super(context, label, ButtonSize.COMPACT, ButtonStyle.SECONDARY, onClick);
        int inset = CatalogUtil.dp(context, 6);
        setPadding(inset, inset, inset, inset);
        setSelectedState(selected);
    }
}
