/*
 * Gives Glide one shared transformation that hands back the resource it receives, unchanged and
 * regardless of the requested size.
 */
package app.image;

import android.content.Context;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;

import java.security.MessageDigest;

/**
 * A transformation that returns the original, untransformed resource and perform no transformation.
 */
public final class IdentityTransformation<T> implements Transformation<T> {

  public static final Transformation<?> INSTANCE = new IdentityTransformation<>();

  @SuppressWarnings("unchecked")
  public static <T> IdentityTransformation<T> obtain() {
    // Casts the single shared instance to the wanted type, which works because the class holds no
    // state tied to T.
    return (IdentityTransformation<T>) INSTANCE;
  }

  /**
   * Writing nothing to the digest means this transformation adds nothing to Glide's disk cache
   * key.
   */
  @Override
  public void updateDiskCacheKey(MessageDigest digest) {
    // Do nothing.
  }

  @Override
  public Resource<T> transform(Context context, Resource<T> resource, int outWidth, int outHeight) {
    return resource;
  }
}
