/*
 * Callbacks through which CommentPresenter delivers accepted comment pages and the action and
 * reply of a successful add or delete.
 */
package com.norvevex.haloha.presenter;

import com.norvevex.haloha.presenter.base.IView;
import com.norvevex.haloha.response.CommentListResponse;
import com.norvevex.haloha.response.CommentResponse;

public interface CommentView extends IView {

    void onResponse(CommentListResponse response);

    void onCommentSuccess(String action, CommentResponse response);

}
