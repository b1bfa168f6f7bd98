package com.norvevex.haloha.response;

import com.norvevex.haloha.bean.BillInfo;

import java.util.ArrayList;

/**
 * Typed NLSResponse carrying a BillInfo list.
 */
public class OrderListResponse extends NLSResponse<ArrayList<BillInfo>> {

	private static final long serialVersionUID = 111738006838847866L;
}
