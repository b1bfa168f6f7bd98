/*
 * Two callbacks through which a presenter tells its view whether an update succeeded.
 */
package com.norvevex.haloha.presenter;

import com.norvevex.haloha.presenter.base.IView;

/**
 * 编辑个人信息的View
 */
public interface EditInfoView extends IView {
    void OnUpdateSuccess();
    void OnUpdateFailed();

}
