package com.norvevex.haloha.bean;

import com.velrinix.common.parser.CommonParser;

/**
 * Target type of FollowsRequest's CommonParser parse. No member of it is read.
 */
public class Follows implements CommonParser.IJSONObject {
}
