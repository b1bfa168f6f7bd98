package com.norvevex.haloha.response;

import com.norvevex.haloha.bean.Work;

/**
 * Typed NLSResponse carrying one Work.
 */
public class WorkResponse extends NLSResponse<Work> {

	private static final long serialVersionUID = 453825875883371562L;
}
