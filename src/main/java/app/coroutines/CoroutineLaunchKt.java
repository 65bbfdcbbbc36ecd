/*
 * Helpers that start or resume Kotlin coroutines through the cancellable dispatched-resume path,
 * so the continuation is run through its interceptor rather than directly on the caller's stack.
 * When starting or resuming throws, the failure goes to a completion continuation through
 * resumeWithException, which then throws it again unchecked.
 */
package app.coroutines;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.internal.DispatchedContinuationKt;

public final class CoroutineLaunchKt {
    /**
     * Delivers the throwable as a failed Result and then rethrows it, so the caller's stack still
     * unwinds; this method never returns normally.
     */
    public static final void resumeWithException(Continuation<?> walletModelWithAttributions, Throwable successMessage) {
        Result.Companion companion = Result.Companion;
        walletModelWithAttributions.resumeWith(ResultKt.createFailure(successMessage));
        throw rethrow(successMessage);
    }

    /**
     * Resumes idTokenResult with Unit after interception; anything thrown along the way is
     * reported to authTokenResult, not to the continuation being resumed.
     */
    public static final void resumeUnit(Continuation<? super Unit> idTokenResult, Continuation<?> authTokenResult) {
        try {
            Continuation idTokenResultOut = IntrinsicsKt.intercepted(idTokenResult);
            Unit paymentStatus = Unit.INSTANCE;
            Result.Companion companion = Result.Companion;
            Object idTokenResultIn = paymentStatus;
            DispatchedContinuationKt.resumeCancellableWith(idTokenResultOut, idTokenResultIn, null);
        } catch (Throwable idTokenResultError) {
            resumeWithException(authTokenResult, idTokenResultError);
        }
    }

    /**
     * Creates the coroutine from the block, receiver and completion without starting it,
     * intercepts it, then resumes it with Unit; paymentStatus is passed on as the cancellation
     * handler and may be null.
     */
    public static final <R, T> void startCoroutineCancellable(Function2<? super R, ? super Continuation<? super T>, ? extends Object> paymentStatusValue, R clientFailureReason, Continuation<? super T> purchaseIdentifiers, Function1<? super Throwable, Unit> paymentStatus) {
        try {
            Continuation simSelectionScreenContinuation = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(paymentStatusValue, clientFailureReason, purchaseIdentifiers));
            Result.Companion companion = Result.Companion;
            Object simSelectionScreenIn = Unit.INSTANCE;
            DispatchedContinuationKt.resumeCancellableWith(simSelectionScreenContinuation, simSelectionScreenIn, paymentStatus);
        } catch (Throwable token) {
            resumeWithException(purchaseIdentifiers, token);
        }
    }

    /**
     * For example, a mask of 5 has the 4 bit set and drops the handler, while a mask of 3 keeps
     * successMessage; cancellationClosed is not read.
     */
    public static void startCoroutineCancellableDefault(Function2 paymentStatusValue, Object clientFailureReason, Continuation purchaseIdentifiers, Function1 successMessage, int idTokenResult, Object cancellationClosed) {
        // Bit 4 of the mask marks the handler argument as omitted
        startCoroutineCancellable(paymentStatusValue, clientFailureReason, purchaseIdentifiers, (idTokenResult & 4) != 0 ? null : successMessage);
    }

    // Throws any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
