/*
 * Glide cache key wrapping any non-null object. Equality and hash code follow the wrapped object,
 * and the disk cache key digests its toString bytes in Glide's Key charset.
 */
package signature;

import androidx.core.util.Preconditions;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

public final class ObjectKey implements Key {
    public final Object object;

    public ObjectKey(Object object) {
        // Rejects null at construction, so later methods can dereference the object directly.
        this.object = Preconditions.checkNotNull(object);
    }
    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(this.object.toString().getBytes(CHARSET));
    }

    public boolean equals(Object o) {
        if(o instanceof ObjectKey) {
            ObjectKey other = (ObjectKey)o;
            return this.object.equals(other.object);
        } else {
            return false;
        }
    }

    public int hashCode() {
        return this.object.hashCode();
    }


    public String toString() {
        return "ObjectKey{object=" + this.object + '}';
    }
}
