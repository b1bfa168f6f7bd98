/*
 * NLSResponse typed to one Comment, adding only a fixed serialVersionUID.
 */
package com.norvevex.haloha.response;

import com.norvevex.haloha.bean.Comment;
import com.velrinix.common.parser.CommonParser;

import java.io.Serializable;

public class CommentResponse extends NLSResponse<Comment> implements CommonParser.IJSONObject, Serializable {

	private static final long serialVersionUID = 5673739830137439836L;
}
