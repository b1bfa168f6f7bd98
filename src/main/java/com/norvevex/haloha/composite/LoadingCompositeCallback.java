/*
 * Callback for refresh events, carrying the initiate flag chosen by the caller.
 */
package com.norvevex.haloha.composite;

public interface LoadingCompositeCallback {
    void onRefresh(boolean initiate);
}
