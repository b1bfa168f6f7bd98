package com.norvevex.haloha.presenter;

import com.norvevex.haloha.presenter.base.IView;
import com.norvevex.haloha.response.CollectionListResponse;
import com.norvevex.haloha.response.CollectionResponse;

/**
 * Receives both the collection list and the result of a single collection change, told apart by
 * overload.
 */
public interface StudioImageManageView extends IView {

    void response(CollectionListResponse response);
    void response(CollectionResponse response);

}
