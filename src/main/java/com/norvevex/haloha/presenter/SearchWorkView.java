/*
 * Callbacks SearchWorkPresenter uses; the response overloads separate work and studio pages
 * (WorkListResponse) from all-type results (SearchResponse), alongside like and follow outcomes.
 */
package com.norvevex.haloha.presenter;

import com.norvevex.haloha.presenter.base.IView;
import com.norvevex.haloha.response.SearchResponse;
import com.norvevex.haloha.response.UserInfoResponse;
import com.norvevex.haloha.response.WorkListResponse;

public interface SearchWorkView extends IView {
	public void response(WorkListResponse response);

    public void onWorkLiked(boolean liked);

    public void onPersonStatus(UserInfoResponse response);
    
    public void response(SearchResponse response);
}
