/*
 * NLSResponse narrowed to an ArrayList of Good.
 */
package com.norvevex.haloha.response;

import com.norvevex.haloha.bean.Good;

import java.util.ArrayList;

public class GoodListResponse extends NLSResponse<ArrayList<Good>> {

	private static final long serialVersionUID = 7246254102999124111L;
}
