package com.norvevex.haloha.response;

import com.norvevex.haloha.bean.RecommendAddition;
import com.norvevex.haloha.bean.Work;

import java.util.ArrayList;

/**
 * Typed response carrying the recommended works, with the recommend quota in additional.
 */
public class RecommendWorkListResponse extends BaseResponse<ArrayList<Work>, RecommendAddition> {

	private static final long serialVersionUID = 486696057001852309L;
}
