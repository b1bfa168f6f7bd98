/*
 * Callbacks the home feed screen receives: feed pages, error text and like-state changes.
 */
package com.norvevex.haloha.presenter;

import com.norvevex.haloha.presenter.base.IView;
import com.norvevex.haloha.response.WorkListResponse;

public interface HomeView extends IView {

    void response(WorkListResponse response);
    void onError(String s);
    void onLikeSuccess(boolean wasLiked);
    void onWorkLiked(boolean liked);
}
