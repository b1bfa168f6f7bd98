package com.norvevex.haloha.response;

import com.norvevex.haloha.bean.SubmitWorkSign;

import java.util.ArrayList;

/**
 * Typed NLSResponse carrying a SubmitWorkSign list.
 */
public class WorkListSignResponse extends NLSResponse<ArrayList<SubmitWorkSign>> {

	private static final long serialVersionUID = 618505930175161300L;
}
