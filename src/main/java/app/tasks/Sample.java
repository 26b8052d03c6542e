/*
 * Holds one weighted value and its insertion order for windowed median tracking.
 */
package app.tasks;

public final class Sample {
    public int order;
    public int weight;
    public float value;
}
