/*
 * NLSResponse whose payload is an ArrayList of StudioWork; it declares no members.
 */
package com.norvevex.haloha.response;

import com.norvevex.haloha.bean.StudioWork;
import com.velrinix.common.parser.CommonParser;

import java.io.Serializable;
import java.util.ArrayList;

public class MienListResponse extends NLSResponse<ArrayList<StudioWork>> implements CommonParser.IJSONObject, Serializable {

}
