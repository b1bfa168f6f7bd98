package com.norvevex.haloha.response;

import com.norvevex.haloha.bean.SubmitWorkSign;

/**
 * Typed NLSResponse carrying the upload signs of one work.
 */
public class WorkSignResponse extends NLSResponse<SubmitWorkSign> {

	private static final long serialVersionUID = 952226486049267514L;
}
