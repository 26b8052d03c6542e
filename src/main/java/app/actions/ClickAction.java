/*
 * A no-argument callback whose behavior is fixed by the mode set at construction, and each call
 * returns Unit. Mode 1 reads a session id from a text field and validates it, then either flags
 * the field or closes the sheet and submits the id. Mode 0 toggles the synopsis between collapsed
 * and expanded and relabels its button. Any other mode forwards the stored backup data and a
 * boolean flag to a DataMergeAction.
 */
package app.actions;

import android.widget.EditText;
import android.widget.TextView;

import app.account.BackupData;
import app.account.SessionIds;
import app.dialog.ActionButton;
import app.dialog.ActionSheet;
import app.dialog.DialogActionSupplier;
import app.dialog.TvTools;
import app.media.ActionRunnable;

import kotlin.jvm.functions.Function0;

import com.welrevel.star.MainActivity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import java.io.Serializable;
import java.util.regex.Pattern;

import kotlin.Unit;

public final class ClickAction implements Function0 {

    public final int mode;
    public final Object owner;
    public final Object view;
    public final Object payload;

    /**
     * dialogHost is not stored. Only the field, the sheet and the option are kept.
     */
    public ClickAction(final TvTools dialogHost, final EditText editText, final ActionSheet dialog, final DialogActionSupplier option) {
        this.mode = 1;
        this.owner = editText;
        this.view = dialog;
        this.payload = option;
    }

    /**
     * Any mode other than 0 or 1 takes the default branch. That branch casts owner to
     * DataMergeAction, view to BackupData and payload to Ref.BooleanRef, so the arguments must
     * match the mode or invoke throws ClassCastException.
     */
    public ClickAction(final Object owner, final Object view, final Serializable payload, final int mode) {
        this.mode = mode;
        this.owner = owner;
        this.view = view;
        this.payload = payload;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 1: {
                final EditText editText = (EditText)this.owner;
                final ActionSheet actionSheet = (ActionSheet)this.view;
                final DialogActionSupplier option = (DialogActionSupplier)this.payload;
                final String normalized = SessionIds.normalize(editText.getText().toString());
                // matches() requires the whole normalized text to be exactly 32 hex digits of
                // either case. A 31- or 33-digit value, or one with any other character left after
                // normalize, becomes the empty id, so the field gets the error instead of a
                // submit.
                final Pattern pattern = Pattern.compile("[0-9a-fA-F]{32}");
                Intrinsics.checkNotNullExpressionValue(pattern, "compile(...)");
                final String sessionId;
                if (!pattern.matcher(normalized).matches()) {
                    sessionId = "";
                }
                else {
                    sessionId = normalized;
                }
                if (sessionId.length() == 0) {
                    editText.setError("请填 sessionid");
                }
                else {
                    // The sheet is dismissed before submit, so it is already closed when the
                    // option receives the id.
                    actionSheet.dismiss();
                    option.submit(sessionId);
                }
                return Unit.INSTANCE;
            }
            case 0: {
                final MainActivity mainActivity = (MainActivity)this.owner;
                final TextView textView = (TextView)this.view;
                final Ref.ObjectRef buttonRef = (Ref.ObjectRef)this.payload;
                // synopsisExpanded is the expanded flag. When true the view shows up to
                // 20 lines and the collapse label; when false it shows 2 lines and the
                // full-synopsis label.
                mainActivity.synopsisExpanded ^= true;
                textView.setMaxLines(mainActivity.synopsisExpanded ? 20 : 2);
                // The button reference is read at click time and must have been filled in by then;
                // otherwise an uninitialized-property exception is thrown.
                final Object synopsisButton = buttonRef.element;
                if (synopsisButton == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("synopsisButton");
                    throw null;
                }
                ((ActionButton)synopsisButton).setText(mainActivity.synopsisExpanded ? "收起简介" : "完整简介");
                final Object synopsisButton2 = buttonRef.element;
                if (synopsisButton2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("synopsisButton");
                    throw null;
                }
                ((ActionButton)synopsisButton2).post(new ActionRunnable(3, buttonRef));
                break;
            }
            default: {
                ((DataMergeAction)this.owner).invoke((BackupData)this.view, ((Ref.BooleanRef)this.payload).element);
                break;
            }
        }
        return Unit.INSTANCE;
    }
}
