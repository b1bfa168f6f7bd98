/*
 * NLSResponse narrowed to an ArrayList of MediaItem, with no members of its own.
 */
package com.norvevex.haloha.response;

import com.norvevex.haloha.bean.MediaItem;
import com.velrinix.common.parser.CommonParser;

import java.io.Serializable;
import java.util.ArrayList;

public class MediaListResponse extends NLSResponse<ArrayList<MediaItem>> implements CommonParser.IJSONObject, Serializable {

}
