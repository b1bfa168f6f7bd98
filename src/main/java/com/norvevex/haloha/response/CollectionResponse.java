/*
 * NLSResponse that carries one WorkCollection; CollectionListResponse is the list counterpart.
 */
package com.norvevex.haloha.response;

import com.norvevex.haloha.bean.WorkCollection;
import com.velrinix.common.parser.CommonParser;

import java.io.Serializable;

public class CollectionResponse extends NLSResponse<WorkCollection> implements CommonParser.IJSONObject, Serializable {

	private static final long serialVersionUID = 7019817618415787532L;
}
