/*
 * NLSResponse that carries an ArrayList of Coins, with a fixed serialVersionUID so serialization
 * does not derive one from the class shape.
 */
package com.norvevex.haloha.response;

import com.norvevex.haloha.bean.Coins;
import com.velrinix.common.parser.CommonParser;

import java.io.Serializable;
import java.util.ArrayList;

public class CoinListResponse extends NLSResponse<ArrayList<Coins>> implements CommonParser.IJSONObject, Serializable {

	private static final long serialVersionUID = -1162397377681747959L;
}
