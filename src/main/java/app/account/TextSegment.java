package app.account;

import kotlin.jvm.internal.Intrinsics;

/**
 * A piece of danmaku text: plain text, or an emoji image (imageKey names the asset) with the text
 * it stands for, drawn when the image is not loaded.
 */
public final class TextSegment {
    public final String text;
    public final String imageKey;

    public TextSegment(String text, String imageKey) {
        Intrinsics.checkNotNullParameter(text, "text");
        this.text = text;
        this.imageKey = imageKey;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof TextSegment)) {
            return false;
        }
        TextSegment that = (TextSegment) other;
        return text.equals(that.text) && Intrinsics.areEqual(imageKey, that.imageKey);
    }

    @Override
    public final int hashCode() {
        return text.hashCode() * 31 + (imageKey == null ? 0 : imageKey.hashCode());
    }

    @Override
    public final String toString() {
        return "Segment(text=" + text + ", imageKey=" + imageKey + ")";
    }
}
