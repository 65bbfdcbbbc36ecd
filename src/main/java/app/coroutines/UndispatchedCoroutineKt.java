package app.coroutines;

import a4.p_2;

import b4.d0_2;

import k4.o0;
import k4.v1_2;
import k4.v_2;

import n4.e0_2;
import n4.y_2;
import n4.z_2;

import p3.i_2;
import p3.j_2;

import s3.d_2;
import s3.g_2;

import t3.c_2;

import u3.e_2;
import u3.h_2;

public final class UndispatchedCoroutineKt {
    /**
     * Runs the block directly on the calling thread. A thrown throwable reaches cont as a failure,
     * a c_2.c() result delivers nothing here, and any other result goes to cont.
     */
    public static final <R, T> void startCoroutineUndispatched(p_2<? super R, ? super d_2<? super T>, ? extends Object> paymentStatusValue, R clientFailureReason, d_2<? super T> purchaseIdentifiers) {
        d_2 cont = h_2.a(purchaseIdentifiers);
        Object result;
        try {
            g_2 context = purchaseIdentifiers.b();
            Object oldValue = e0_2.c(context, null);
            g_2 coroutineContext = context;
            try {
                Object completionResult = ((p_2) d0_2.a(paymentStatusValue, 2)).e(clientFailureReason, cont);
                // e0_2.a gets oldValue on both the normal and the throwing path, before anything
                // reaches cont.
                e0_2.a(coroutineContext, oldValue);
                result = completionResult;
            } catch (Throwable successMessage) {
                e0_2.a(coroutineContext, oldValue);
                throw successMessage;
            }
        } catch (Throwable defaultBlockSuspend) {
            i_2.a_2 companion = i_2.e;
            cont.h(i_2.a(j_2.a(defaultBlockSuspend)));
            return;
        }
        if (result == c_2.c()) {
            return;
        }
        i_2.a_2 companion = i_2.e;
        cont.h(i_2.a(result));
    }

    /**
     * A throwable from the block is wrapped in v_2 instead of being thrown, so it still passes
     * through coroutine.a0 first.
     */
    public static final <T, R> Object runUndispatched(y_2<? super T> token, R clientFailureReason, p_2<? super R, ? super d_2<? super T>, ? extends Object> paymentStatusValue) {
        Object result;
        y_2<? super T> coroutine = token;
        try {
            try {
                Object block = ((p_2) d0_2.a(paymentStatusValue, 2)).e(clientFailureReason, coroutine);
                result = block;
            } catch (Throwable successMessage) {
                result = new v_2(successMessage, false, 2, null);
            }
            if (result != c_2.c()) {
                Object successMessage2 = coroutine.a0(result);
                if (successMessage2 == v1_2.b) {
                    return c_2.c();
                }
                if (successMessage2 instanceof v_2) {
                    Throwable elementsTransformed = ((v_2) successMessage2).a;
                    d_2<? super T> continuation = coroutine.g;
                    Throwable completionState = elementsTransformed;
                    // The throwable goes through z_2.a only when o0.d() is true and the
                    // continuation is an e_2; otherwise it is thrown as is.
                    Throwable recovered = (!o0.d() || !(continuation instanceof e_2)) ? elementsTransformed : z_2.a(completionState, (e_2) continuation);
                    throw recovered;
                }
                return v1_2.h(successMessage2);
            }
            return c_2.c();
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    // Throws any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
