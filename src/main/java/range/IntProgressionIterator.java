package range;

import java.util.NoSuchElementException;

import kotlin.collections.IntIterator;

/**
 * An iterator over a progression of values of type `Int`.
 */
public final class IntProgressionIterator extends IntIterator {

    public boolean hasMore;
    public final int finalElement;
    public int next;
    public final int step;

    public IntProgressionIterator(int start, int finalElement, int step) {
        this.step = step;
        this.finalElement = finalElement;
        // Empty when start is already past finalElement in the step's direction, e.g. start 5,
        // final 3, step 1.
        this.hasMore = !(step > 0? start > finalElement : start < finalElement);
        // Parking next on finalElement makes nextInt() throw at once when there are no elements.
        this.next = this.hasMore? start : finalElement;
    }

    @Override
    public boolean hasNext() {
        return this.hasMore;
    }

    @Override
    public int nextInt() {
        int value = next;
        if (value == finalElement) {
            if (!hasMore) throw new NoSuchElementException();
            hasMore = false;
        } else {
            next += step;
        }
        return value;
    }
}
