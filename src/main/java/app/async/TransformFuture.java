/*
 * Chains one asynchronous step. When run is called, it reads the result of inputFuture, passes
 * that result to function to get an output future, and completes itself with the output's outcome
 * through the inherited completer. The implicit super() call uses DelegatingFuture's no-argument
 * constructor, so the completer exists. cancel and run coordinate through pending and the one-slot
 * queue. The latch opens when run returns, and get blocks on it, so something must call run before
 * a blocking get can finish.
 */
package app.async;

import androidx.core.util.Preconditions;

import com.bumptech.glide.util.Executors;
import com.google.common.util.concurrent.ListenableFuture;

import java.lang.reflect.UndeclaredThrowableException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class TransformFuture<I, O> extends DelegatingFuture<O> implements Runnable {
    /**
     * This field and inputFuture are nulled in run's finally block, so neither is held once run
     * has returned.
     */
    public FutureFunction<? super I, ? extends O> function;
    public ListenableFuture<? extends I> inputFuture;
    /**
     * This latch opens once, at the end of run on every path. get waits on it before it reads
     * pending.
     */
    public final CountDownLatch latch = new CountDownLatch(1);
    /**
     * This field is volatile because cancel and get read it from other threads. It is set in run
     * after the function is applied, and cleared when the output completes or run cancels it.
     */
    public volatile ListenableFuture<? extends O> pending;
    // Carries the interrupt flag of a cancel that happens while run() is applying the function.
    public final BlockingQueue<Boolean> queue = new LinkedBlockingQueue<>(1);

    public TransformFuture(FutureFunction<? super I, ? extends O> function, ListenableFuture<? extends I> inputFuture) {
        this.function = Preconditions.checkNotNull(function);
        this.inputFuture = Preconditions.checkNotNull(inputFuture);
    }

    /**
     * On interrupt, the put is retried until it succeeds, and the thread's interrupt flag is
     * restored only after that.
     */
    public final <E> void putUninterruptibly(BlockingQueue<E> blockingQueue, E element) {
        boolean interrupted = false;
        while (true) {
            try {
                blockingQueue.put(element);
                if (interrupted) {
                    Thread.currentThread().interrupt();
                    return;
                }
                return;
            } catch (InterruptedException ignored) {
                interrupted = true;
            } catch (Throwable t) {
                if (interrupted) {
                    Thread.currentThread().interrupt();
                }
                // Any other failure is rethrown after the interrupt flag has been restored.
                throw t;
            }
        }
    }

    /**
     * This mirrors putUninterruptibly. It keeps taking until an element arrives, then restores a
     * swallowed interrupt.
     */
    public final <E> E takeUninterruptibly(BlockingQueue<E> blockingQueue) {
        boolean interrupted = false;
        while (true) {
            try {
                E element = blockingQueue.take();
                if (interrupted) {
                    Thread.currentThread().interrupt();
                }
                return element;
            } catch (InterruptedException ignored) {
                interrupted = true;
            } catch (Throwable t) {
                if (interrupted) {
                    Thread.currentThread().interrupt();
                }
                throw t;
            }
        }
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        // super.cancel succeeds at most once. That means the flag is queued at most once, and the
        // one-slot queue never blocks here.
        if (!super.cancel(mayInterruptIfRunning)) {
            return false;
        }
        // The flag is queued before pending is read. A run that has already published pending and
        // sees the cancellation can then take the flag to cancel the output with the same
        // interrupt choice.
        putUninterruptibly(this.queue, Boolean.valueOf(mayInterruptIfRunning));
        cancelQuietly(this.inputFuture, mayInterruptIfRunning);
        // pending is null if run has not applied the function yet, or if the output has already
        // completed.
        cancelQuietly(this.pending, mayInterruptIfRunning);
        return true;
    }

    public final void cancelQuietly(Future<?> future, boolean mayInterruptIfRunning) {
        if (future != null) {
            future.cancel(mayInterruptIfRunning);
        }
    }

    @Override
    public O get() throws InterruptedException, ExecutionException {
        // Once this future is done, the input, the latch and the output are skipped, and the
        // result is read straight from the delegate.
        if (!isDone()) {
            ListenableFuture<? extends I> input = this.inputFuture;
            if (input != null) {
                // A failed or cancelled input throws its own exception here, before the latch is
                // awaited.
                input.get();
            }
            // This waits until run has set up or finished the output step, so the pending read
            // below is the value run published.
            this.latch.await();
            ListenableFuture<? extends O> output = this.pending;
            if (output != null) {
                output.get();
            }
        }
        return super.get();
    }

    @Override
    public O get(long timeout, TimeUnit timeUnit) throws InterruptedException, ExecutionException, TimeoutException {
        if (!isDone()) {
            // Time is converted to nanoseconds so that the elapsed-time arithmetic uses one unit.
            // For example, 2 SECONDS becomes 2,000,000,000 NANOSECONDS.
            if (timeUnit != TimeUnit.NANOSECONDS) {
                timeout = TimeUnit.NANOSECONDS.convert(timeout, timeUnit);
                timeUnit = TimeUnit.NANOSECONDS;
            }
            ListenableFuture<? extends I> input = this.inputFuture;
            if (input != null) {
                long nanoTime = System.nanoTime();
                input.get(timeout, timeUnit);
                // The time spent waiting on the input comes off the budget, so 2 s total with a
                // 0.5 s input wait leaves 1.5 s. Math.max keeps a negative clock difference from
                // adding time back.
                timeout -= Math.max(0L, System.nanoTime() - nanoTime);
            }
            long nanoTime2 = System.nanoTime();
            // If run has not finished within the remaining budget, a TimeoutException is thrown.
            if (!this.latch.await(timeout, timeUnit)) {
                throw new TimeoutException();
            }
            timeout -= Math.max(0L, System.nanoTime() - nanoTime2);
            ListenableFuture<? extends O> output = this.pending;
            if (output != null) {
                output.get(timeout, timeUnit);
            }
        }
        // The delegate gets whatever budget is left after the input, latch and output waits.
        return super.get(timeout, timeUnit);
    }

    @Override
    public void run() {
        try {
            Throwable cause;
            try {
                I input;
                try {
                    // A cancelled input cancels this future without interrupting. A failed input
                    // fails this future with the input's cause.
                    input = FutureUtils.getResult(this.inputFuture);
                } catch (CancellationException e) {
                    cancel(false);
                    return;
                } catch (ExecutionException e) {
                    setException(e.getCause());
                    return;
                }
                final ListenableFuture<? extends O> outputFuture = this.function.apply(input);
                // pending is published before isCancelled is checked. A concurrent cancel then
                // either sees pending and cancels it, or run sees the cancellation and cancels the
                // output itself.
                this.pending = outputFuture;
                if (isCancelled()) {
                    // The take waits for cancel to finish queueing its flag, because cancel queues
                    // the flag only after super.cancel has already marked this future cancelled.
                    outputFuture.cancel(takeUninterruptibly(this.queue).booleanValue());
                    this.pending = null;
                    return;
                }
                // The listener copies the output's value, failure or cancellation into this future
                // on the completing thread, then clears pending.
                outputFuture.addListener(new Runnable() {

                    public void run() {
                        try {
                            TransformFuture.this.set(FutureUtils.getResult(outputFuture));
                        } catch (CancellationException e) {
                            TransformFuture.this.cancel(false);
                        } catch (ExecutionException e) {
                            TransformFuture.this.setException(e.getCause());
                        } catch (Throwable t) {
                            // pending is cleared before an unexpected throwable is rethrown, so
                            // cancel no longer reaches a finished output.
                            TransformFuture.this.pending = null;
                            throw t;
                        }
                        TransformFuture.this.pending = null;
                    }
                }, Executors.directExecutor());
                return;
            } catch (UndeclaredThrowableException e) {
                cause = e.getCause();
            } catch (Exception | Error e) {
                cause = e;
            }
            setException(cause);
        } finally {
            // These steps run on every path, including early returns. They release the function
            // and input, then open the latch so that waiting get calls continue.
            this.function = null;
            this.inputFuture = null;
            this.latch.countDown();
        }
    }
}
