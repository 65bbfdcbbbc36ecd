package pool;

/** Tracks whether a pooled object is back in its pool; the pool sets it on acquire and release. */
public abstract class PoolState {
    public abstract void setReleased(boolean released);
}
