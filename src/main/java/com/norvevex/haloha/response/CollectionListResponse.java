/*
 * NLSResponse for an ArrayList of WorkCollection, the list form of CollectionResponse, which
 * carries a single one.
 */
package com.norvevex.haloha.response;

import com.norvevex.haloha.bean.WorkCollection;
import com.velrinix.common.parser.CommonParser;

import java.io.Serializable;
import java.util.ArrayList;

public class CollectionListResponse extends NLSResponse<ArrayList<WorkCollection>> implements CommonParser.IJSONObject, Serializable {

	private static final long serialVersionUID = -7584738566944516231L;
}
