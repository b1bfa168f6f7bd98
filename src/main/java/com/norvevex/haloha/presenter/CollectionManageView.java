/*
 * Receives a collection change result together with the action string that produced it.
 */
package com.norvevex.haloha.presenter;

import com.norvevex.haloha.presenter.base.IView;
import com.norvevex.haloha.response.CollectionResponse;

public interface CollectionManageView extends IView {

    void response(CollectionResponse response, String action);
}
