package com.norvevex.haloha.response;

import com.norvevex.haloha.bean.Category;
import com.norvevex.haloha.bean.Work;

import java.util.ArrayList;

/**
 * Typed response carrying a Work list; additional holds the category list where a feed sends one.
 */
public class WorkListResponse extends BaseResponse<ArrayList<Work>, ArrayList<Category>> {

	private static final long serialVersionUID = 2871650372917385442L;
}
