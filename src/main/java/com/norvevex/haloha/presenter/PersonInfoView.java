/*
 * Callbacks that PersonInfoPresenter uses to pass profile, statistics, relation, work-list, like
 * and cover-upload results to its screen.
 */
package com.norvevex.haloha.presenter;

import com.norvevex.haloha.presenter.base.IView;
import com.norvevex.haloha.response.UserInfoResponse;
import com.norvevex.haloha.response.WorkListResponse;

public interface PersonInfoView extends IView{
    void onWorkListResponse(WorkListResponse workListResponse);
    /**
     * action is one of the presenter's USERINFO, STATISTICS or RELATION tags.
     */
    void onPersonStatus(UserInfoResponse userResponse,String action);
    /**
     * liked is the state the work should now show.
     */
    void onWorkLiked(boolean liked);
    void OnUpdateSuccess();
    void OnUpdateFailed();
}
