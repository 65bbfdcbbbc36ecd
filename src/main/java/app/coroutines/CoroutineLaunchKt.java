package app.coroutines;

import a4.l;
import a4.p_2;

import n4.g_2;

import p3.i_2;
import p3.j_2;
import p3.q_2;

import s3.d_2;

import t3.b_2;

public final class CoroutineLaunchKt {
    /**
     * Hands the failure to walletModelWithAttributions and then throws it again, so this method
     * never returns normally.
     */
    public static final void resumeWithException(d_2<?> walletModelWithAttributions, Throwable successMessage) {
        i_2.a_2 companion = i_2.e;
        walletModelWithAttributions.h(i_2.a(j_2.a(successMessage)));
        throw rethrow(successMessage);
    }

    /**
     * A throwable from any step goes to authTokenResult, not to idTokenResult.
     */
    public static final void resumeUnit(d_2<? super q_2> idTokenResult, d_2<?> authTokenResult) {
        try {
            d_2 idTokenResultOut = b_2.b(idTokenResult);
            q_2 paymentStatus = q_2.a;
            i_2.a_2 companion = i_2.e;
            Object idTokenResultIn = i_2.a(paymentStatus);
            g_2.c(idTokenResultOut, idTokenResultIn, null, 2, null);
        } catch (Throwable idTokenResultError) {
            resumeWithException(authTokenResult, idTokenResultError);
        }
    }

    public static final <R, T> void startCoroutineCancellable(p_2<? super R, ? super d_2<? super T>, ? extends Object> paymentStatusValue, R clientFailureReason, d_2<? super T> purchaseIdentifiers, l<? super Throwable, q_2> paymentStatus) {
        try {
            d_2 simSelectionScreenContinuation = b_2.b(b_2.a(paymentStatusValue, clientFailureReason, purchaseIdentifiers));
            i_2.a_2 companion = i_2.e;
            Object simSelectionScreenIn = i_2.a(q_2.a);
            g_2.b(simSelectionScreenContinuation, simSelectionScreenIn, paymentStatus);
        } catch (Throwable token) {
            resumeWithException(purchaseIdentifiers, token);
        }
    }

    /**
     * A mask with value 4 set, such as 4 or 6, passes a null handler. Masks 0 or 3 keep
     * successMessage.
     */
    public static void startCoroutineCancellableDefault(p_2 paymentStatusValue, Object clientFailureReason, d_2 purchaseIdentifiers, l successMessage, int idTokenResult, Object cancellationClosed) {
        // Bit 4 of the mask marks the handler argument as omitted
        startCoroutineCancellable(paymentStatusValue, clientFailureReason, purchaseIdentifiers, (idTokenResult & 4) != 0 ? null : successMessage);
    }

    // Throws any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased at runtime and never fails. The RuntimeException return type only
        // lets callers write "throw rethrow(...)".
        throw (T) thrown;
    }
}
