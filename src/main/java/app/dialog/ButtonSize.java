package app.dialog;

/** Text size (sp), minimum height (dp) and side padding (dp) of an ActionButton. */
public enum ButtonSize {
    HERO(20.0f, 64, 30),
    NORMAL(18.0f, 60, 24),
    COMPACT(16.0f, 48, 14);

    public final float textSize;
    public final int heightDp;
    public final int paddingDp;

    ButtonSize(float textSize, int heightDp, int paddingDp) {
        this.textSize = textSize;
        this.heightDp = heightDp;
        this.paddingDp = paddingDp;
    }
}
