package com.norvevex.haloha.response;

import com.norvevex.haloha.bean.OrderInfo;

/**
 * Typed NLSResponse carrying a recharge order.
 */
public class OrderInfoResponse extends NLSResponse<OrderInfo> {

	private static final long serialVersionUID = 438140410149962767L;
}
