/*
 * Callbacks for coin ranking screens, delivering either a paged CoinRankResponse or a period
 * CoinListResponse.
 */
package com.norvevex.haloha.presenter;

import com.norvevex.haloha.presenter.base.IView;
import com.norvevex.haloha.response.CoinListResponse;
import com.norvevex.haloha.response.CoinRankResponse;

public interface CoinsView extends IView {

    void onResponse(CoinRankResponse rankResponse);

    void onResponse(CoinListResponse listResponse);

}
