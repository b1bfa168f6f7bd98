/*
 * NLSResponse that carries an ArrayList of Category; CategoryRequest decodes it with Gson.
 */
package com.norvevex.haloha.response;

import com.norvevex.haloha.bean.Category;
import com.velrinix.common.parser.CommonParser;

import java.io.Serializable;
import java.util.ArrayList;

public class CategoryResponse extends NLSResponse<ArrayList<Category>> implements CommonParser.IJSONObject, Serializable {

	/**
	 * A fixed id keeps serialized copies readable across compatible class changes.
	 */
	private static final long serialVersionUID = 4402304160796772480L;
}
