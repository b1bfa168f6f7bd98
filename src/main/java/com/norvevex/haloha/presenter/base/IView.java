package com.norvevex.haloha.presenter.base;

/**
 * 视图的基础接口类 View基类 所有的View需要实现
 */

public interface IView {
    /**
     * Show current loading state
     *
     * @param text loading info
     */
    void showLoading(String text);

    /**
     * Hide current loading state
     */
    void hideLoading();

    /**
     * Show connection error message
     */
    void onConnectError(String text);
}
