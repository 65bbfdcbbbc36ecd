package range;

/**
 * A range of comparable values that can tell whether it is empty.
 */
public interface ClosedRange<T extends Comparable<? super T>> extends RangeBounds<T> {

    boolean lessThanOrEqual(T a, T b);
    /**
     * True when no value lies between the start and the inclusive end.
     */
    boolean isEmpty();
}
