/*
 * Generic single-method callback through which a caller is handed one response of type T.
 */
package org.elnenor.token.network;

public interface ResponseCallback<T> {
    void onResponse(T response);
}
