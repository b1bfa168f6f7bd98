/*
 * Package-private contract for reading and driving refresh indicators on a loading layout and a
 * swipe container.
 */
package com.norvevex.haloha.composite;

import android.support.v4.widget.SwipeRefreshLayout;

/**
 * 处理旋转动画效果
 */
interface LoadingCompositeAware {
    boolean isRefreshing();
    NLLoadingLayout getLoading();
    SwipeRefreshLayout getRefreshContainer();
    void startRefreshing(boolean initiate);
    void stopRefreshing();
}
