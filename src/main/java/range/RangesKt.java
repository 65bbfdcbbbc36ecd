package range;

public class RangesKt {

    /**
     * Creates a closed range of floats from [start] to [endInclusive].
     */
    public static final ClosedRange<Float> closedRange(float start, float endInclusive) {
        // The bounds are kept as given; a NaN bound gives an empty range.
        return new FloatRange(start, endInclusive);
    }
}
