package com.norvevex.haloha.bean;

import com.velrinix.common.parser.CommonParser;

/**
 * Target type of FriendsRequest's CommonParser parse. No member of it is read.
 */
public class Friends implements CommonParser.IJSONObject {
}
