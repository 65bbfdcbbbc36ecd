package app.image;

import android.content.Context;

import h2.k_2;

import java.security.MessageDigest;

import k2.v_2;

/**
 * A transformation that returns the original, untransformed resource and perform no transformation.
 */
public final class IdentityTransformation<T> implements k_2<T> {

  /**
   * Holds no state, so one instance serves every T; obtain only casts it.
   */
  public static final k_2<?> INSTANCE = new IdentityTransformation<>();

  @SuppressWarnings("unchecked")
  public static <T> IdentityTransformation<T> obtain() {
    return (IdentityTransformation<T>) INSTANCE;
  }

  @Override
  public void a(MessageDigest digest) {
    // Do nothing.
  }

  @Override
  public v_2<T> b(Context context, v_2<T> resource, int outWidth, int outHeight) {
    // Returns the same object; the size arguments are ignored.
    return resource;
  }
}
