/*
 * NLSResponse for a single CoinBonus; the explicit serialVersionUID pins the version id of its
 * serialized form.
 */
package com.norvevex.haloha.response;

import com.norvevex.haloha.bean.CoinBonus;
import com.velrinix.common.parser.CommonParser;

import java.io.Serializable;

public class CoinBonusResponse extends NLSResponse<CoinBonus> implements CommonParser.IJSONObject, Serializable {

	private static final long serialVersionUID = 7128179295033193761L;
	
}
