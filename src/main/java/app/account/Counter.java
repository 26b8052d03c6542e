/*
 * Mutable int holder whose public count starts at zero.
 */
package app.account;

public final class Counter {
    public int count;
}
