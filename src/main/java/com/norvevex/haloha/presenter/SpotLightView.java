/*
 * Callbacks a spotlight screen implements to receive feed pages, a single work, like results and
 * favorite results, each favorite result paired with its Work.
 */
package com.norvevex.haloha.presenter;

import com.norvevex.haloha.bean.Work;
import com.norvevex.haloha.presenter.base.IView;
import com.norvevex.haloha.response.CollectionResponse;
import com.norvevex.haloha.response.WorkListResponse;
import com.norvevex.haloha.response.WorkResponse;

public interface SpotLightView extends IView {
    void response(WorkListResponse response);
    void response(WorkResponse response);
    void onSpotLiked(Work work);
    void onFavoriteResponse(CollectionResponse response , Work work);
}
