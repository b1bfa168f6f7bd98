/*
 * Receives each notification page that MessageListPresenter accepts.
 */
package com.norvevex.haloha.presenter;

import com.norvevex.haloha.presenter.base.IView;
import com.norvevex.haloha.response.MessageListResponse;

public interface MessageListView extends IView {
    void response(MessageListResponse response);
}
