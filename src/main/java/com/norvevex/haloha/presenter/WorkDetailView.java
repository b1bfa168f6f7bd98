/*
 * Callbacks through which WorkDetailPresenter reports results: three response overloads told apart
 * by response type, for the detail, a related page and the guard users, plus the like, follow,
 * delete, favorite and comment outcomes. onCommentSuccess has an empty default, so implementers
 * may skip it.
 */
package com.norvevex.haloha.presenter;

import com.norvevex.haloha.bean.UserInfo;
import com.norvevex.haloha.bean.Work;
import com.norvevex.haloha.presenter.base.IView;
import com.norvevex.haloha.response.CollectionResponse;
import com.norvevex.haloha.response.CommentResponse;
import com.norvevex.haloha.response.FansListResponse;
import com.norvevex.haloha.response.UserInfoListResponse;
import com.norvevex.haloha.response.UserInfoResponse;
import com.norvevex.haloha.response.WorkListResponse;
import com.norvevex.haloha.response.WorkResponse;

public interface WorkDetailView extends IView {

    void response(WorkResponse work);

    void response(WorkListResponse response);

    /**
     * liked is the state to show: the new state on success, the previous one on failure.
     */
    void onWorkLiked(boolean liked);

    void onPersonStatus(UserInfoResponse response, UserInfo childData);

    void onWorkDelete(Work work);

    void onFavoriteResponse(CollectionResponse response, Work work);

    void response(UserInfoListResponse response);

    void onMayKnowResponse(FansListResponse response);

    default void onCommentSuccess(String action, CommentResponse response) {

    }

}
