/*
 * Callbacks for RechargePresenter, with one onResponse overload for each reply: the created order
 * with its pay channel, the coin discount list, and the studio application result.
 */
package com.norvevex.haloha.presenter;

import com.norvevex.haloha.presenter.base.IView;
import com.norvevex.haloha.response.AuthorityInfoResponse;
import com.norvevex.haloha.response.HcoinDiscountResponse;
import com.norvevex.haloha.response.OrderInfoResponse;

public interface RechargeView extends IView{
    void onResponse(OrderInfoResponse orderInfoResponse,String payChannel);
    void onResponse(HcoinDiscountResponse hcoinDiscountResponse);
    void onResponse(AuthorityInfoResponse authorityInfoResponse);
}
