package app.coroutines;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.CoroutineStackFrame;
import kotlin.coroutines.jvm.internal.DebugProbesKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.TypeIntrinsics;

import kotlinx.coroutines.CompletedExceptionally;
import kotlinx.coroutines.DebugKt;
import kotlinx.coroutines.JobSupportKt;
import kotlinx.coroutines.internal.ScopeCoroutine;
import kotlinx.coroutines.internal.StackTraceRecoveryKt;
import kotlinx.coroutines.internal.ThreadContextKt;

public final class UndispatchedCoroutineKt {
    /**
     * Runs the block directly on the calling thread. A thrown throwable reaches cont as a failure,
     * a COROUTINE_SUSPENDED result delivers nothing here, and any other result goes to cont.
     */
    public static final <R, T> void startCoroutineUndispatched(Function2<? super R, ? super Continuation<? super T>, ? extends Object> paymentStatusValue, R clientFailureReason, Continuation<? super T> purchaseIdentifiers) {
        Continuation cont = DebugProbesKt.probeCoroutineCreated(purchaseIdentifiers);
        Object result;
        try {
            CoroutineContext context = purchaseIdentifiers.getContext();
            Object oldValue = ThreadContextKt.updateThreadContext(context, null);
            CoroutineContext coroutineContext = context;
            try {
                Object completionResult = ((Function2) TypeIntrinsics.beforeCheckcastToFunctionOfArity(paymentStatusValue, 2)).invoke(clientFailureReason, cont);
                // restoreThreadContext gets oldValue on both the normal and the throwing path, before anything
                // reaches cont.
                ThreadContextKt.restoreThreadContext(coroutineContext, oldValue);
                result = completionResult;
            } catch (Throwable successMessage) {
                ThreadContextKt.restoreThreadContext(coroutineContext, oldValue);
                throw successMessage;
            }
        } catch (Throwable defaultBlockSuspend) {
            Result.Companion companion = Result.Companion;
            cont.resumeWith(ResultKt.createFailure(defaultBlockSuspend));
            return;
        }
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return;
        }
        Result.Companion companion = Result.Companion;
        cont.resumeWith(result);
    }

    /**
     * A throwable from the block is wrapped in CompletedExceptionally instead of being thrown, so it still passes
     * through coroutine.makeCompletingOnce first.
     */
    public static final <T, R> Object runUndispatched(ScopeCoroutine<? super T> token, R clientFailureReason, Function2<? super R, ? super Continuation<? super T>, ? extends Object> paymentStatusValue) {
        Object result;
        ScopeCoroutine<? super T> coroutine = token;
        try {
            try {
                Object block = ((Function2) TypeIntrinsics.beforeCheckcastToFunctionOfArity(paymentStatusValue, 2)).invoke(clientFailureReason, coroutine);
                result = block;
            } catch (Throwable successMessage) {
                result = new CompletedExceptionally(successMessage, false);
            }
            if (result != IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                Object successMessage2 = coroutine.makeCompletingOnce$kotlinx_coroutines_core(result);
                if (successMessage2 == JobSupportKt.COMPLETING_WAITING_CHILDREN) {
                    return IntrinsicsKt.getCOROUTINE_SUSPENDED();
                }
                if (successMessage2 instanceof CompletedExceptionally) {
                    Throwable elementsTransformed = ((CompletedExceptionally) successMessage2).cause;
                    Continuation<? super T> continuation = coroutine.uCont;
                    Throwable completionState = elementsTransformed;
                    // The throwable goes through recoverStackTrace only when stack-trace recovery is on
                    // and the continuation is a CoroutineStackFrame; otherwise it is thrown as is.
                    Throwable recovered = (!DebugKt.getRECOVER_STACK_TRACES() || !(continuation instanceof CoroutineStackFrame)) ? elementsTransformed : StackTraceRecoveryKt.recoverStackTrace(completionState, continuation);
                    throw recovered;
                }
                return JobSupportKt.unboxState(successMessage2);
            }
            return IntrinsicsKt.getCOROUTINE_SUSPENDED();
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    // Throws any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
