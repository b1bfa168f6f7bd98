/*
 * Presenter paired with QRView that adds nothing to IPresenter.
 */
package com.norvevex.haloha.presenter;

import com.norvevex.haloha.presenter.base.IPresenter;

public class QRPresenter extends IPresenter<QRView> {
}
