/*
 * NLSResponse that carries an ArrayList of Comment; CommentResponse wraps a single Comment
 * instead.
 */
package com.norvevex.haloha.response;

import com.norvevex.haloha.bean.Comment;
import com.velrinix.common.parser.CommonParser;

import java.io.Serializable;
import java.util.ArrayList;

public class CommentListResponse extends NLSResponse<ArrayList<Comment>> implements CommonParser.IJSONObject, Serializable {

	private static final long serialVersionUID = -3023901067996139024L;
}
