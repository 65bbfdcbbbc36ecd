package types;

/**
 * Joins Element and Classifier; implementers also supply a label string.
 */
public interface Descriptor<T> extends Element, Classifier {
    public abstract String label();
}
