package app.async;

import com.google.common.util.concurrent.ListenableFuture;

/** Turns an input into a future of the output; may throw, and the caller reports the failure. */
public interface FutureFunction<I, O> {
    ListenableFuture<O> apply(I input) throws Exception;
}
