package app.account;

import kotlin.jvm.internal.Intrinsics;

/**
 * One search suggestion: its text, the platform's code for it, and an error text when the
 * platform marked the entry as failed (null otherwise).
 */
public final class SuggestionItem {
    public final String text;
    public final String code;
    public final String error;

    public SuggestionItem(String text, String code, String error) {
        Intrinsics.checkNotNullParameter(text, "text");
        Intrinsics.checkNotNullParameter(code, "code");
        this.text = text;
        this.code = code;
        this.error = error;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SuggestionItem)) {
            return false;
        }
        SuggestionItem that = (SuggestionItem) other;
        return text.equals(that.text) && code.equals(that.code) && Intrinsics.areEqual(error, that.error);
    }

    @Override
    public final int hashCode() {
        return (text.hashCode() * 31 + code.hashCode()) * 31 + (error == null ? 0 : error.hashCode());
    }

    @Override
    public final String toString() {
        return "Suggestion(text=" + text + ", code=" + code + ", error=" + error + ")";
    }
}
