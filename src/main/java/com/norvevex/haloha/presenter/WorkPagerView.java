/*
 * View contract for WorkPagerPresenter: it receives accepted work-list pages and error messages.
 */
package com.norvevex.haloha.presenter;

import com.norvevex.haloha.presenter.base.IView;
import com.norvevex.haloha.response.WorkListResponse;

public interface WorkPagerView extends IView {
    void onError(String msg);
    void response(WorkListResponse response);
}
