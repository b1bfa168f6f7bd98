/*
 * NLSResponse that carries an ArrayList of WorkMessage and implements CommonParser.IJSONObject and
 * Serializable.
 */
package com.norvevex.haloha.response;

import com.norvevex.haloha.bean.WorkMessage;
import com.velrinix.common.parser.CommonParser;

import java.io.Serializable;
import java.util.ArrayList;

public class MessageListResponse extends NLSResponse<ArrayList<WorkMessage>> implements CommonParser.IJSONObject, Serializable {

	private static final long serialVersionUID = 7452736738230097793L;
}
