package app.async;

import androidx.arch.core.util.Function;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;

/** Chains futures: each transform returns a DelegatingFuture that runs once its input is done. */
public final class FutureUtils {

    public static <I, O> ListenableFuture<O> transformAsync(ListenableFuture<I> input, FutureFunction<? super I, ? extends O> function, Executor executor) {
        TransformFuture<I, O> output = new TransformFuture<>(function, input);
        input.addListener(output, executor);
        return output;
    }

    public static <I, O> ListenableFuture<O> transform(ListenableFuture<I> input, final Function<? super I, ? extends O> function, Executor executor) {
        return transformAsync(input, new FutureFunction<I, O>() {
            @Override
            public ListenableFuture<O> apply(I value) {
                // The function's result is already there, so it goes out as a completed future.
                DelegatingFuture<O> done = new DelegatingFuture<>();
                done.set(function.apply(value));
                return done;
            }
        }, executor);
    }

    /**
     * Waits for the result across interrupts, then restores the interrupt flag. A cancelled
     * future throws CancellationException.
     */
    public static <V> V getResult(Future<V> future) throws ExecutionException {
        boolean interrupted = false;
        try {
            while (true) {
                try {
                    return future.get();
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
        } finally {
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
