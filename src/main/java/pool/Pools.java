/*
 * Builds object pools on top of the androidx Pool. A FactoryPool wraps any Pool: acquire falls
 * back to a Factory when the pool is empty, and release runs a Resetter before handing the object
 * back. Objects that implement Poolable also have their PoolState released flag set false on
 * acquire and true on release. The helper methods choose the inner SimplePool capacity and the
 * resetter, for example clearing lists before they are reused.
 */
package pool;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class Pools {

  /**
   * Shared by every type through getNoOpResetter; the unchecked cast there holds because reset
   * never touches its argument.
   */
  public static final Resetter<Object> NO_OP_RESETTER =
      new Resetter<Object>() {
        @Override
        public void reset(Object object) {
          // Do nothing.
        }
      };

  
  /**
   * Poolable objects still have their released flag switched, but nothing else is reset on
   * release.
   */
  public static <T extends Poolable> androidx.core.util.Pools.Pool<T> createPool(
      androidx.core.util.Pools.Pool<T> pool, Factory<T> factory) {
    return wrapPool(pool, factory, Pools.<T>getNoOpResetter());
  }

  
  public static <T> androidx.core.util.Pools.Pool<T> wrapPool(
      androidx.core.util.Pools.Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
    return new FactoryPool<T>(pool, factory, resetter);
  }

  @SuppressWarnings("unchecked")
  public static <T> Resetter<T> getNoOpResetter() {
    return (Resetter<T>) NO_OP_RESETTER;
  }

  
  /**
   * The inner SimplePool keeps at most size idle objects. acquire still creates new ones beyond
   * that, and a release into a full pool is dropped and returns false.
   */
  public static <T extends Poolable> androidx.core.util.Pools.Pool<T> createBoundedPool(int size, Factory<T> factory) {
    return createPool(new androidx.core.util.Pools.SimplePool<T>(size), factory);
  }

  public static <T> androidx.core.util.Pools.Pool<List<T>> createListPool() {
    // Default capacity of 20 idle lists.
    return createSizedListPool(20);
  }

  public static <T> androidx.core.util.Pools.Pool<List<T>> createSizedListPool(int size) {
    return wrapPool(
        new androidx.core.util.Pools.SimplePool<List<T>>(size),
        new Factory<List<T>>() {
          @Override
          public List<T> create() {
            return new ArrayList<>();
          }
        },
        new Resetter<List<T>>() {
          @Override
          public void reset(List<T> l) {
            // Emptied on release so the next acquire gets an empty list; a list released into a
            // full pool is still cleared.
            l.clear();
          }
        });
  }

  public interface Poolable {
    
    PoolState getPoolState();
  }

  public interface Factory<T> {
    T create();
  }

  public interface Resetter<T> {
    void reset(T object);
  }

  public static final class FactoryPool<T> implements androidx.core.util.Pools.Pool<T> {
    public final Factory<T> factory;
    public final androidx.core.util.Pools.Pool<T> pool;
    public final Resetter<T> resetter;

    public FactoryPool(androidx.core.util.Pools.Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
      this.pool = pool;
      this.factory = factory;
      this.resetter = resetter;
    }

    @Override
    public T acquire() {
      // Takes an idle object first, and the factory builds a new one only when the pool returns
      // null, so the pool never needs pre-filling.
      T result = pool.acquire();
      if (result == null) {
        result = factory.create();
        if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
          // The message is built but not logged.
          new StringBuilder().append("Created new ").append(result.getClass());
        }
      }
      if (result instanceof Poolable) {
        ((Poolable) result).getPoolState().setReleased(false);
      }
      return result;
    }

    @Override
    public boolean release(T resource) {
      // The flag and the reset happen before pool.release, so they apply even when the inner pool
      // refuses the object and false is returned.
      if (resource instanceof Poolable) {
        ((Poolable) resource).getPoolState().setReleased(true);
      }
      resetter.reset(resource);
      return pool.release(resource);
    }
  }

}
