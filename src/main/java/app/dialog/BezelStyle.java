/*
 * Chooses how BezelDrawable layers its bitmap, shaders and fill; draw dispatches on the ordinal.
 */
package app.dialog;

public enum BezelStyle {
    RAISED,
    INSET,
    RING,
    SHADE
}
