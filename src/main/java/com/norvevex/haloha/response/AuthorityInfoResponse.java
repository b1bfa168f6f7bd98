/*
 * NLSResponse typed to a single AuthorityInfo payload that also implements
 * CommonParser.IJSONObject and Serializable.
 */
package com.norvevex.haloha.response;

import com.norvevex.haloha.bean.AuthorityInfo;
import com.velrinix.common.parser.CommonParser;

import java.io.Serializable;

public class AuthorityInfoResponse extends NLSResponse<AuthorityInfo> implements CommonParser.IJSONObject, Serializable {

}
