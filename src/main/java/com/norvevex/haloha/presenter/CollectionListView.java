/*
 * Receives folder lists and the results of folder or move actions from CollectionListPresenter
 * through two response overloads.
 */
package com.norvevex.haloha.presenter;

import com.norvevex.haloha.presenter.base.IView;
import com.norvevex.haloha.response.CollectionListResponse;
import com.norvevex.haloha.response.CollectionResponse;

public interface CollectionListView extends IView {


    void response(CollectionListResponse collectionListResponse);

    //TODO 会调用addCollection fof deleteCollection 接口用到。 这样容易犯错误，这些接口可以独自列出来
    void response(CollectionResponse collectionResponse);
}
