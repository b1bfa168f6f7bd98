package com.norvevex.haloha.response;

import android.text.TextUtils;

import com.norvevex.haloha.bean.Page;

import java.io.Serializable;

/**
 * Envelope of every server answer, parsed by Gson: {"code", "data", "paging"}. The code "0" means
 * success; any other code is a localization key for the message to show.
 */
public class NLSResponse<T> implements Serializable {

	private static final long serialVersionUID = -3306528470395104713L;

	private String code;

	private T data;

	private Page paging;

	public String getCode() {
		return code;
	}

	public T getData() {
		return data;
	}

	public Page getPaging() {
		return paging;
	}

	public boolean isSuccess() {
		return TextUtils.equals("0", code);
	}

	/**
	 * Without paging the answer is a single page, so it is both the first and the last.
	 */
	public boolean isFirstPage() {
		return paging == null || paging.getCurrent() <= 1;
	}

	public boolean isLastPage() {
		return paging == null || paging.getNext() <= 0;
	}
}
