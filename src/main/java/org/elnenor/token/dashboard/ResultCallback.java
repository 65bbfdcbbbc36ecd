/*
 * Single-method callback that hands one String result to its implementer.
 */
package org.elnenor.token.dashboard;

public interface ResultCallback {
    void onResult(String result);
}
