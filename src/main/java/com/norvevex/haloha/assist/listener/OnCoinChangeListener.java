/*
 * Callback that receives the new H-coin count each time it changes.
 */
package com.norvevex.haloha.assist.listener;

/**
 * H币数量变化的监听
 */
public interface OnCoinChangeListener {
    void onCoinChange(int hcoin);


}
