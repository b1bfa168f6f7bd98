/*
 * Receives collection results from PortfolioPresenter, tagged with the action that was sent, such
 * as list or del.
 */
package com.norvevex.haloha.presenter;

import com.norvevex.haloha.presenter.base.IView;
import com.norvevex.haloha.response.CollectionListResponse;

public interface PortfolioView extends IView{
    void onResponse(CollectionListResponse response,String action);
}
