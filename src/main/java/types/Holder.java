package types;

/**
 * A Property whose value is read through get(), also typed as ValueFunction.
 */
public interface Holder<V> extends Property<V>, functions.ValueFunction<V> {
    V get();
}
