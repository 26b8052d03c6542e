/*
 * Keeps a sliding window of weighted samples whose total weight is capped at 2000, and reports
 * their weighted median. add puts the list back into insertion order, appends a sample (reused
 * from a five-slot pool when one is free), and trims weight from the oldest end. percentile sorts
 * by value and walks the cumulative weight up to half the total. The shared sortState lets
 * consecutive calls of the same kind skip re-sorting.
 */
package app.tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public final class WeightedPercentile {
    public static final Comparator<Sample> INSERTION_ORDER = (a, b) -> a.order - b.order;
    public static final Comparator<Sample> VALUE_ORDER = (a, b) -> Float.compare(a.value, b.value);
    public int nextOrder;
    public int poolSize;
    public final Sample[] pool = new Sample[5];
    public final ArrayList samples = new ArrayList();
    /**
     * Records the comparator the list is currently sorted by: -1 none yet, 1 INSERTION_ORDER, 0
     * VALUE_ORDER. Repeated calls of one kind skip sorting.
     */
    public int sortState = -1;
    public int totalWeight;

    public final void add(float value, int weight) {
        Sample sample;
        int state = this.sortState;
        ArrayList list = this.samples;
        if (state != 1) {
            Collections.sort(list, INSERTION_ORDER);
            this.sortState = 1;
        }
        int pooled = this.poolSize;
        Sample[] samplePool = this.pool;
        // Reuses the most recently pooled Sample, taken from the top of the pool.
        if (pooled > 0) {
            this.poolSize = pooled - 1;
            sample = samplePool[pooled - 1];
        } else {
            sample = new Sample();
        }
        sample.order = this.nextOrder;
        int order = this.nextOrder;
        this.nextOrder = order + 1;
        sample.weight = weight;
        sample.value = value;
        list.add(sample);
        this.totalWeight += weight;
        // Trim the oldest samples until the total weight fits the 2000 window
        while (true) {
            int total = this.totalWeight;
            if (total > 2000) {
                int excess = total - 2000;
                Sample oldest = (Sample) list.get(0);
                int oldestWeight = oldest.weight;
                // An oldest sample no heavier than the excess is dropped whole and returned to the
                // pool if it has room; otherwise only its weight shrinks. For example, a total of
                // 2030 with an oldest weight of 50 leaves that sample at 20 and the total at 2000.
                if (oldestWeight <= excess) {
                    this.totalWeight -= oldestWeight;
                    list.remove(0);
                    int free = this.poolSize;
                    if (free < 5) {
                        this.poolSize = free + 1;
                        samplePool[free] = oldest;
                    }
                } else {
                    oldest.weight = oldestWeight - excess;
                    this.totalWeight -= excess;
                }
            } else {
                return;
            }
        }
    }

    public final float percentile() {
        if (this.sortState != 0) {
            Collections.sort(this.samples, VALUE_ORDER);
            this.sortState = 0;
        }
        float half = 0.5f * ((float) this.totalWeight);
        int index = 0;
        int accumulated = 0;
        ArrayList list = this.samples;
        while (true) {
            if (index >= list.size()) {
                break;
            }
            Sample sample = (Sample) list.get(index);
            accumulated += sample.weight;
            // Returns the first value whose cumulative weight reaches half the total. For example,
            // value-sorted weights 3, 1, 2 give a half of 3, so the first sample is returned.
            if (((float) accumulated) >= half) {
                return sample.value;
            }
            index++;
        }
        // An empty window yields NaN.
        if (list.isEmpty()) {
            return Float.NaN;
        }
        return ((Sample) list.get(list.size() - 1)).value;
    }
}
