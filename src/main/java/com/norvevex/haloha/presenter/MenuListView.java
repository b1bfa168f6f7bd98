/*
 * Receives work-list results from MenuListPresenter, tagged "list" after a load or "del" after a
 * delete.
 */
package com.norvevex.haloha.presenter;

import com.norvevex.haloha.presenter.base.IView;
import com.norvevex.haloha.response.WorkListResponse;

public interface MenuListView extends IView {
    void onResponse(WorkListResponse response, String actionType);
}
