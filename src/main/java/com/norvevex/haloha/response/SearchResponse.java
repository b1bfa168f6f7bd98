package com.norvevex.haloha.response;

import com.norvevex.haloha.bean.SearchResult;

/**
 * Typed NLSResponse carrying the grouped search result (works, studio, person).
 */
public class SearchResponse extends NLSResponse<SearchResult> {

	private static final long serialVersionUID = 16410306838520201L;
}
