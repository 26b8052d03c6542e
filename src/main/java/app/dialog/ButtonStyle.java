package app.dialog;

/** PRIMARY buttons are filled with the accent colour; SECONDARY ones use the card colour. */
public enum ButtonStyle {
    PRIMARY,
    SECONDARY
}
