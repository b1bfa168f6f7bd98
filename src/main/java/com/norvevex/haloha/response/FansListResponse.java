/*
 * NLSResponse typed to a FansList payload, adding only a serialVersionUID.
 */
package com.norvevex.haloha.response;

import com.norvevex.haloha.bean.FansList;

public class FansListResponse extends NLSResponse<FansList> {

	private static final long serialVersionUID = -9009255255679465081L;
	
}
