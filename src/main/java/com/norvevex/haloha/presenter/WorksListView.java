/*
 * Callbacks that WorksListPresenter drives: list pages, liked, deleted or favorited works, and
 * moveSuccess after a collection cover update.
 */
package com.norvevex.haloha.presenter;

import com.norvevex.haloha.bean.Work;
import com.norvevex.haloha.presenter.base.IView;
import com.norvevex.haloha.response.CollectionResponse;
import com.norvevex.haloha.response.WorkListResponse;

public interface WorksListView extends IView {

    void response(WorkListResponse sixPhotoItemResponse);

    void onWorkLiked(Work wid);

    void onWorkDeleted(Work wid);

    void onFavoriteResponse(CollectionResponse arg0, Work work);

    void moveSuccess(int position);
}
