package range;

/**
 * The bounds of a range of values of type `T`: its start and its inclusive end.
 */
public interface RangeBounds<T extends Comparable<? super T>> {

    T getStart();
    /**
     * The end is itself part of the range, not one past it.
     */
    T getEndInclusive();
}
