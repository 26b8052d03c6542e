package app.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import kotlin.jvm.functions.Function0;

/**
 * Ends one showing of an ActionSheet: the sheet forgets its dialog (a newer one is kept), focus
 * goes back to the anchor if it is still attached, then the sheet's dismiss callback runs.
 */
public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final ActionSheet sheet;
    public final AlertDialog dialog;
    public final View anchor;

    public DialogDismissListener(ActionSheet sheet, AlertDialog dialog, View anchor) {
        this.sheet = sheet;
        this.dialog = dialog;
        this.anchor = anchor;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        if (this.sheet.getDialog() == this.dialog) {
            this.sheet.setDialog(null);
        }
        View anchor = this.anchor;
        if (anchor != null && anchor.isAttachedToWindow()) {
            anchor.requestFocus();
        }
        Function0 callback = this.sheet.dismissCallback;
        if (callback != null) {
            callback.invoke();
        }
    }
}
