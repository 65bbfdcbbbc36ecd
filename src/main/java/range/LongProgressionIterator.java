package range;

import java.util.NoSuchElementException;

import kotlin.collections.LongIterator;

/**
 * An iterator over a progression of values of type `Long`.
 * @property step the number by which the value is incremented on each step.
 */
public final class LongProgressionIterator extends LongIterator {

    public boolean hasMore;

    public final long finalElement;
    public long next;
    public final long step;

    public LongProgressionIterator(long start, long finalElement, long step) {

        this.step = step;
        this.finalElement = finalElement;
        // Empty when start is already beyond finalElement in the step's direction, e.g. start 0,
        // final -1, step 1.
        this.hasMore = !(step > 0
                    ? start > finalElement : start < finalElement);
        // Setting next to finalElement when empty makes nextLong() throw straight away.
        this.next = hasMore ? start : finalElement;
    }

    @Override
    public boolean hasNext() {
        return this.hasMore;
    }

    @Override
    public long nextLong() {
        long value = this.next;
        // Only exact equality ends the walk, so each step must land on finalElement.
        if (value == finalElement) {
            if (!hasMore) throw new NoSuchElementException();
            hasMore = false;
        } else {
            next += step;
        }
        return value;
    }
}
