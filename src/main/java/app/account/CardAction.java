/*
 * Kinds of action a card menu entry can trigger, carried by CardMenuItem.
 */
package app.account;

public enum CardAction {
    RESUME,
    FAVORITE,
    LATER,
    DETAIL,
    DELETE_HISTORY,
    HIDE_FROM_HOT,
    MANAGE_HISTORY
}
