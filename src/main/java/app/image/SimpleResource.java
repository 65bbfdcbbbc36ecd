package app.image;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.util.Preconditions;

/**
 * @param <T> The type of data returned by the resource.
 */
public class SimpleResource<T> implements Resource<T> {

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
    this.value = Preconditions.checkNotNull(value);
  }

  /**
   * Always returns 1 (the size of a single resource).
   */
  @Override
  public final int getSize() {
    return 1;
  }

  @SuppressWarnings("unchecked")
  @Override
  public Class<T> getResourceClass() {
    // Runtime class of the stored value, which can be a subclass of T.
    return (Class<T>) value.getClass();
  }

  @Override
  public void recycle() {
    // Do nothing.
  }

  @Override
  public final T get() {
    return value;
  }
}
