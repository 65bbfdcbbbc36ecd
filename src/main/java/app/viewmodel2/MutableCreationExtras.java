/*
 * CreationExtras that can be written with set and read back with get, optionally starting from
 * another object's entries.
 */
package app.viewmodel2;

/**
 * 可以写入值的CreationExtras
 */
public final class MutableCreationExtras extends CreationExtras {
    public MutableCreationExtras() {
        this(CreationExtras.Empty.INSTANCE);
    }

    public MutableCreationExtras(CreationExtras initialExtras) {
        // Copies the entries, so later set calls leave initialExtras' map unchanged.
        getMap().putAll(initialExtras.getMap());
    }

    @Override
    public <T>  T get(Key<T> key) {
        return (T) getMap().get(key);
    }

    public final <T> void set(Key<T> key, T t) {
        getMap().put(key, t);
    }
}
