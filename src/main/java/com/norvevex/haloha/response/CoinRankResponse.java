/*
 * NLSResponse whose payload is one CoinRankData object; it adds only a serialVersionUID.
 */
package com.norvevex.haloha.response;

import com.norvevex.haloha.bean.CoinRankData;
import com.velrinix.common.parser.CommonParser;

import java.io.Serializable;

public class CoinRankResponse extends NLSResponse<CoinRankData> implements CommonParser.IJSONObject, Serializable {

	private static final long serialVersionUID = -1505583970874238325L;
}
