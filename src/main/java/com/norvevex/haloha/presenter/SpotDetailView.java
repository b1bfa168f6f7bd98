/*
 * Callbacks through which SpotDetailPresenter hands work detail, like, follow, favorite and
 * comment results to the screen.
 */
package com.norvevex.haloha.presenter;

import com.norvevex.haloha.bean.UserInfo;
import com.norvevex.haloha.bean.Work;
import com.norvevex.haloha.presenter.base.IView;
import com.norvevex.haloha.response.CollectionResponse;
import com.norvevex.haloha.response.CommentListResponse;
import com.norvevex.haloha.response.CommentResponse;
import com.norvevex.haloha.response.UserInfoResponse;
import com.norvevex.haloha.response.WorkResponse;

public interface SpotDetailView extends IView {
    void onWorkDelete(Work data);

    /**
     * Receives the server's updated work after a successful like, otherwise the work that was
     * sent.
     */
    void onWorkLiked(Work data);

    void response(WorkResponse response);

    void onPersonStatus(UserInfoResponse response, UserInfo mUserInfo);
    void onFavoriteResponse(CollectionResponse response, Work mWork);

    void onCommentSuccess(String action, CommentResponse response);

    void onResponse(CommentListResponse response);

}
