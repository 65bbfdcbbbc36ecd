/*
 * Wraps a Kotlin IntProgression of step 1 as an inclusive integer range, exposing its first and
 * last elements as the RangeBounds start and end. Emptiness, membership, equality and hashing all
 * come from getFirst and getLast, and emptyRange, EMPTY and the Companion all reach one shared
 * empty instance.
 */
package range;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.ranges.IntProgression;

/**
 * A range of values of type `Int`.
 */
public final class IntRange extends IntProgression implements RangeBounds<Integer> {

    public IntRange(int start, int end) {
        // With step 1 the progression keeps end as its last element, so 3..7 covers 3 through 7
        // and 5..4 is empty.
        super(start, end, 1);
    }

    /**
     * Returns the shared empty range.
     */
    public static final IntRange emptyRange() {
        return EMPTY;
    }

    /**
     * Checks if the specified [value] belongs to this range.
     */
    public boolean contains(int value) {
        return getFirst() <= value && value <= getLast();
    }

    @Override
    public Integer getStart() {
        return getFirst();
    }

    @Override
    public Integer getEndInclusive() {
        return getLast();
    }

    @Override
    public boolean isEmpty() {
        return getFirst() > getLast();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof IntRange && (this.isEmpty() && ((IntRange) other).isEmpty() || this.getFirst() == ((IntRange) other).getFirst() && this.getLast() == ((IntRange) other).getLast());
    }

    @Override
    public int hashCode() {
        // Empty ranges hash to -1 to match equals; otherwise 1..3 hashes to 31*1+3 = 34.
        return this.isEmpty() ? (int) -1 : 31 * this.getFirst() + this.getLast();
    }

    @Override
    public String toString() {
        return getFirst() + ".." + getLast();
    }

    public static final class Companion  {

        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final IntRange getEmpty() {
            return IntRange.emptyRange();
        }
    }
    /**
     * Bounds 1..0 put first above last, so isEmpty holds.
     */
    public static final IntRange EMPTY = new IntRange(1, 0);
    public static final Companion Companion = new Companion (null);

}
