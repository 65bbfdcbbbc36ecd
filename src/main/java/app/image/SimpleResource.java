package app.image;

import f3.j_2;

import k2.v_2;

/**
 * @param <T> The type of data returned by the resource.
 */
public class SimpleResource<T> implements v_2<T> {

  /**
   * Final, so get always returns the value stored by the constructor.
   */
  public final T value;

  /**
   * Constructor for SimpleResource.
   *
   * @param value The non-null data.
   */
  public SimpleResource(T value) {
    this.value = j_2.d(value);
  }

  /**
   * Always returns 1 (the size of a single resource).
   */
  @Override
  public final int b() {
    return 1;
  }

  @SuppressWarnings("unchecked")
  @Override
  public Class<T> c() {
    // Runtime class of the stored value, which can be a subclass of T.
    return (Class<T>) value.getClass();
  }

  @Override
  public void a() {
    // Do nothing.
  }

  @Override
  public final T get() {
    return value;
  }
}
