/*
 * Typed NLSResponse whose payload is an ArrayList of ActivityInfo; it adds no members and only
 * fixes the generic type.
 */
package com.norvevex.haloha.response;

import com.norvevex.haloha.bean.ActivityInfo;
import com.velrinix.common.parser.CommonParser;

import java.io.Serializable;
import java.util.ArrayList;

public class ActivityListResponse extends NLSResponse<ArrayList<ActivityInfo>> implements CommonParser.IJSONObject, Serializable {

}
