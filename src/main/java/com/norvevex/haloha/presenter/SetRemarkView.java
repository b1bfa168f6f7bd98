/*
 * Callback that SetRemarkPresenter invokes with the server response once a remark update succeeds.
 */
package com.norvevex.haloha.presenter;

import com.norvevex.haloha.presenter.base.IView;
import com.norvevex.haloha.response.NLSResponse;
import com.google.gson.internal.LinkedTreeMap;

public interface SetRemarkView extends IView {
    void remarkSuccess(NLSResponse<LinkedTreeMap<String, String>> response);
}
