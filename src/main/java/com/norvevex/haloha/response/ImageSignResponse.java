/*
 * NLSResponse whose payload is an ArrayList of ImageSign, with a fixed serialVersionUID.
 */
package com.norvevex.haloha.response;

import com.norvevex.haloha.bean.ImageSign;
import com.velrinix.common.parser.CommonParser;

import java.io.Serializable;
import java.util.ArrayList;

public class ImageSignResponse extends NLSResponse<ArrayList<ImageSign>> implements CommonParser.IJSONObject, Serializable {

	private static final long serialVersionUID = -242175411352804463L;
}
