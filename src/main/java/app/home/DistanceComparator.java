/*
 * Orders numbers by their absolute distance from target. With target 10, 8 sorts before 13 because
 * 2 < 3, and 7 and 13 compare equal.
 */
package app.home;

import java.util.Comparator;

import kotlin.jvm.internal.Intrinsics;

public final class DistanceComparator implements Comparator {
    public final int target;

    public DistanceComparator(int target) {
        this.target = target;
    }

    @Override // java.util.Comparator
    public final int compare(Object a, Object b) {
        int value = ((Number) a).intValue();
        return Intrinsics.compare(Math.abs(value - target), Math.abs(((Number) b).intValue() - target));
    }
}
