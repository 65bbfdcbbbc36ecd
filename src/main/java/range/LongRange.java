/*
 * Specialises LongProgression to step 1 as an inclusive long range with RangeBounds accessors,
 * membership, emptiness and equality by value. All empty ranges equal one another, and EMPTY holds
 * the 1..0 instance.
 */
package range;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * A range of values of type `Long`.
 */
public final class LongRange extends LongProgression implements RangeBounds<Long> {

    public static final Companion Companion2 = new Companion(null);
    public static final LongRange EMPTY = new LongRange(1L, 0L);

    public LongRange(long start, long end) {
        super(start, end, 1L);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof LongRange && (this.isEmpty() && ((LongRange) other).isEmpty() || this.getFirst() == ((LongRange) other).getFirst() && this.getLast() == ((LongRange) other).getLast());
    }

    /**
     * Checks if the specified [value] belongs to this range.
     */
    public boolean contains(long value) {
        // Uses the stored last, which equals end under step 1, so contains(5) on 1..5 is true.
        return getFirst() <= value && value <= getLast();
    }

    @Override
    public Long getStart() {
        return getFirst();
    }

    @Override
    public Long getEndInclusive() {
        return getLast();
    }

    @Override
    public int hashCode() {
        // Each bound is folded to 32 bits as x ^ (x >>> 32) before combining; 1..3 gives 31*1+3 =
        // 34, and empty ranges give -1 to match equals.
        return this.isEmpty() ? (int) -1 : (int) (31 * (this.getFirst() ^ (this.getFirst() >>> 32)) + (this.getLast() ^ (this.getLast() >>> 32)));
    }

    public boolean isEmpty() {
        return getFirst() > getLast();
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


    }

}
