/*
 * Describes an arithmetic sequence of longs by first, last and step, checked at construction. Each
 * call to iterator hands those three values to a fresh LongProgressionIterator.
 */
package range;

import kotlin.collections.LongIterator;
import kotlin.internal.ProgressionUtilKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * A progression of values of type `Long`.
 */
public class LongProgression implements Iterable<Long>  {


    public final long first;
    public final long last;
    public final long step;

    public LongProgression(long start, long end, long step) {
        if (step == 0L) {
            throw new IllegalArgumentException("Step must be non-zero.");
        }
        // Long.MIN_VALUE has no positive negation in long arithmetic, so it is rejected along with
        // zero.
        if (step == Long.MIN_VALUE) {
            throw new IllegalArgumentException("Step must be greater than Long.MIN_VALUE to avoid overflow on negation.");
        }
        this.first = start;
        // Kotlin's helper moves end back to the last value reachable from start in whole steps:
        // start 0, end 10, step 3 gives last 9.
        this.last = ProgressionUtilKt.getProgressionLastElement(start, end, step);
        this.step = step;
    }

    /**
     * Gets the first element in the progression.
     */
    public final long getFirst() {
        return this.first;
    }

    /**
     * Gets the last element in the progression.
     */
    public final long getLast() {
        return this.last;
    }

    @Override
    public LongIterator iterator() {
        return new LongProgressionIterator(first, last, step);
    }


    public static final class Companion  {

        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }


    }
    public static final Companion Companion = new Companion (null);
}
