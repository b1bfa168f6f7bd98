/*
 * View interface paired with QRPresenter that adds nothing to IView.
 */
package com.norvevex.haloha.presenter;

import com.norvevex.haloha.presenter.base.IView;

public interface QRView extends IView{
}
