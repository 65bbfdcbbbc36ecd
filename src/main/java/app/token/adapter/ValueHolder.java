/*
 * Wraps one mutable value of type T; the field is also public.
 */
package app.token.adapter;

public class ValueHolder<T> {

    public T value;

    public ValueHolder(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }
}
