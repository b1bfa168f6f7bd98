/*
 * NLSResponse whose payload is an ArrayList of UserInfo; it implements CommonParser.IJSONObject
 * and Serializable.
 */
package com.norvevex.haloha.response;

import com.norvevex.haloha.bean.UserInfo;
import com.velrinix.common.parser.CommonParser;

import java.io.Serializable;
import java.util.ArrayList;

public class FriendListResponse extends NLSResponse<ArrayList<UserInfo>> implements CommonParser.IJSONObject, Serializable {

	private static final long serialVersionUID = 1115643634214237030L;
}
