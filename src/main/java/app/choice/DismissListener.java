package app.choice;

import app.actions.RestoreFocusTask;

import android.content.DialogInterface;

public final class DismissListener implements DialogInterface.OnDismissListener {
    public final RequestBuilder host;

    public DismissListener(RequestBuilder requestBuilder) {
        this.host = requestBuilder;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        RequestBuilder requestBuilder = this.host;
        // table, the focus task of kind 0, must hold a RestoreFocusTask, or this cast throws on dismiss.
        RestoreFocusTask restoreFocusTask = (RestoreFocusTask) requestBuilder.table;
        restoreFocusTask.invoke();
    }
}
