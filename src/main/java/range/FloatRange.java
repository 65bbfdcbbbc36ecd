/*
 * Models a closed float interval whose emptiness and equality come from its two public bounds,
 * with getStart and getEndInclusive boxing them for the RangeBounds view. Every empty range equals
 * every other and hashes to -1.
 */
package range;

@SuppressWarnings("rawtypes")
public final class FloatRange implements ClosedRange {

    public final float start;
    public final float endInclusive;

    public FloatRange(float start, float endInclusive) {
        this.start = start;
        this.endInclusive = endInclusive;
    }

    @Override
    public boolean lessThanOrEqual(Comparable a, Comparable b) {
        // Unwraps both arguments through Number.floatValue, so any Number is accepted and anything
        // else fails the cast.
        return lessOrEqual(((Number) a).floatValue(), ((Number) b).floatValue());
    }

    @Override
    public Float getEndInclusive() {
        return this.endInclusive;
    }

    @Override
    public Float getStart() {
        return this.start;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof FloatRange && (this.isEmpty() && ((FloatRange) other).isEmpty() || this.start == ((FloatRange) other).start && this.endInclusive == ((FloatRange) other).endInclusive);
    }

    public boolean lessOrEqual(float a, float b) {
        return a <= b;
    }

    @Override
    public int hashCode() {
        return isEmpty() ? -1 : Float.valueOf(start)
                                     .hashCode() * 31 + Float.valueOf(endInclusive)
                                                             .hashCode();
    }

    @Override
    public boolean isEmpty() {
        // The negated form makes a NaN bound count as empty, since start <= endInclusive is false
        // for NaN; 2.0..1.0 is also empty.
        return !(start <= endInclusive);
    }

    @Override
    public String toString() {
        return start + ".." + endInclusive;
    }
}
