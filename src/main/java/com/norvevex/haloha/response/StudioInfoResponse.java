package com.norvevex.haloha.response;

import com.norvevex.haloha.bean.StudioInfo;

/**
 * Typed NLSResponse carrying one StudioInfo.
 */
public class StudioInfoResponse extends NLSResponse<StudioInfo> {

	private static final long serialVersionUID = 781277215084927796L;
}
