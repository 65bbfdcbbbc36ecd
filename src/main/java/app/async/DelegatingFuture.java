/*
 * Wraps a ListenableFuture so that every Future and listener call is forwarded to a delegate, and
 * adds chaining helpers. The no-argument constructor builds its delegate through
 * CallbackToFutureAdapter and keeps the Completer it receives, so package code can complete the
 * future through set and setException. The wrapping constructor leaves completer null, so set and
 * setException on such an instance always return false. transform and transformAsync pass this
 * future to FutureUtils and cast the result back to DelegatingFuture.
 */
package app.async;

import androidx.arch.core.util.Function;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.core.util.Preconditions;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class DelegatingFuture<V> implements ListenableFuture<V> {
    /**
     * Stays null for instances built by the wrapping constructor. Otherwise it is filled in once,
     * while getFuture runs the resolver.
     */
    public CallbackToFutureAdapter.Completer<V> completer;
    public final ListenableFuture<V> delegate;

    public DelegatingFuture() {
        this.delegate = CallbackToFutureAdapter.getFuture(new CallbackToFutureAdapter.Resolver<V>() {

            public Object attachCompleter(CallbackToFutureAdapter.Completer<V> newCompleter) {
                // getFuture calls attachCompleter. If a completer is already stored, this throws
                // IllegalStateException instead of replacing it.
                Preconditions.checkState(DelegatingFuture.this.completer == null, "The result can only set once!");
                DelegatingFuture.this.completer = newCompleter;
                // The returned string serves only as the adapter's debug tag for this future.
                return "FutureChain[" + DelegatingFuture.this + "]";
            }
        });
    }

    public DelegatingFuture(ListenableFuture<V> listenableFuture) {
        this.delegate = Preconditions.checkNotNull(listenableFuture);
    }

    /**
     * An existing DelegatingFuture is returned as the same instance, so wrapping twice does not
     * stack delegates.
     */
    public static <V> DelegatingFuture<V> wrap(ListenableFuture<V> listenableFuture) {
        if (listenableFuture instanceof DelegatingFuture) {
            return (DelegatingFuture) listenableFuture;
        }
        return new DelegatingFuture<>(listenableFuture);
    }

    public void addListener(Runnable runnable, Executor executor) {
        this.delegate.addListener(runnable, executor);
    }

    public boolean cancel(boolean mayInterruptIfRunning) {
        return this.delegate.cancel(mayInterruptIfRunning);
    }

    @Override
    public V get() throws InterruptedException, ExecutionException {
        return this.delegate.get();
    }

    public boolean isCancelled() {
        return this.delegate.isCancelled();
    }

    public boolean isDone() {
        return this.delegate.isDone();
    }

    boolean set(V value) {
        // The field is read once into a local, so the null check and the call use the same
        // completer.
        CallbackToFutureAdapter.Completer<V> current = this.completer;
        // Returns false when there is no completer, or when the completer could not set the value,
        // for example because the future already finished.
        return current != null && current.set(value);
    }

    boolean setException(Throwable throwable) {
        // This has the same null handling as set: with no completer the throwable is dropped and
        // false is returned.
        CallbackToFutureAdapter.Completer<V> current = this.completer;
        if (current != null) {
            return current.setException(throwable);
        }
        return false;
    }

    public final <T> DelegatingFuture<T> transform(Function<? super V, T> function, Executor executor) {
        // The unchecked cast holds only while FutureUtils.transform returns a DelegatingFuture.
        // Any other type fails here with ClassCastException.
        return (DelegatingFuture) FutureUtils.transform(this, function, executor);
    }

    public final <T> DelegatingFuture<T> transformAsync(FutureFunction<? super V, T> function, Executor executor) {
        return (DelegatingFuture) FutureUtils.transformAsync(this, function, executor);
    }

    @Override
    public V get(long timeout, TimeUnit timeUnit) throws InterruptedException, ExecutionException, TimeoutException {
        return this.delegate.get(timeout, timeUnit);
    }
}
