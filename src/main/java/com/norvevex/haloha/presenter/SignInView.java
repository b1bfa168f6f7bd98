package com.norvevex.haloha.presenter;

import com.norvevex.haloha.presenter.base.IView;

/**
 * Login interface. Common methods are declared in the base interface IView.
 */
public interface SignInView extends IView {

    /**
     * Called when login finishes, on success and on request error alike.
     */
    void enterMain();//进入主程序
}
