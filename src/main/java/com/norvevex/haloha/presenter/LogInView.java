/*
 * Login screen callback for moving on to the main screen.
 */
package com.norvevex.haloha.presenter;

import com.norvevex.haloha.presenter.base.IView;

public interface LogInView extends IView {

    void enterMain();
}
