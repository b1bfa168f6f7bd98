package com.norvevex.haloha.response;

import android.text.TextUtils;

import com.norvevex.haloha.bean.UserInfo;

/**
 * Typed NLSResponse carrying one UserInfo.
 */
public class UserInfoResponse extends NLSResponse<UserInfo> {

	private static final long serialVersionUID = 1470270519437851205L;

	/**
	 * True only when the code is exactly the string 2014, as in ChainInfoResponse.
	 */
	public boolean isInvalid() {
		return TextUtils.equals("2014", getCode());
	}
}
