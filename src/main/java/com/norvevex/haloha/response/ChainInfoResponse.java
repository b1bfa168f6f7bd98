/*
 * NLSResponse for ChainInfo that adds one check on the response code.
 */
package com.norvevex.haloha.response;

import android.text.TextUtils;

import com.norvevex.haloha.bean.ChainInfo;
import com.velrinix.common.parser.CommonParser;

import java.io.Serializable;

public class ChainInfoResponse extends NLSResponse<ChainInfo> implements CommonParser.IJSONObject, Serializable {

	private static final long serialVersionUID = 7948959881414774631L;

	public boolean isInvalid() {
		
		// TextUtils.equals is null-safe, so a missing code gives false instead of throwing; only
		// the exact string "2014" gives true.
		return TextUtils.equals("2014", getCode());
	}
	
}
