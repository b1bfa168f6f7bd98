/*
 * Receives the recommended-works list, and notice of a successful save, from
 * RcommendManagerPresenter.
 */
package com.norvevex.haloha.presenter;

import com.norvevex.haloha.presenter.base.IView;
import com.norvevex.haloha.response.RecommendWorkListResponse;

public interface RecommendManagerView extends IView {
    void response(RecommendWorkListResponse response);
    void onAdded();
}
