/*
 * Holds extra creation values in a map keyed by typed Key objects, with an abstract get and an
 * Empty variant.
 */
package app.viewmodel2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 关键值 CreationExtras
 */
public abstract class CreationExtras {
    /**
     * LinkedHashMap keeps entries in insertion order; getMap hands out this same map, so callers
     * can change it.
     */
    public final Map<Key<?>, Object> map = new LinkedHashMap<Key<?>, Object>();

    /**
     * 键的标记接口，使用这个，来读取map里的值
     */
    public interface Key<T> {
    }

    /**
     * 从map里根据key读取值
     */
    @Nullable
    public abstract <T> T get(@NonNull Key<T> key);

    /**
     * 返回键值map
     */
    public final Map<Key<?>, Object> getMap() {
        return map;
    }

    /**
     * 没有任何值的空CreationExtras
     */
    public static final class Empty extends CreationExtras {
        /**
         * One shared empty instance whose get returns null for any key; MutableCreationExtras
         * starts from it by default.
         */
        public static final Empty INSTANCE = new Empty();

        /**
         * 返回null
         */
        @Override
        @Nullable
        public <T> T get(@NonNull Key<T> key) {
            return null;
        }
    }
}
