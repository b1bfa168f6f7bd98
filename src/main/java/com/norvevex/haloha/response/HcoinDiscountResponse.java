/*
 * NLSResponse that carries one HcoinDiscountInfo; it declares no members.
 */
package com.norvevex.haloha.response;

import com.norvevex.haloha.bean.HcoinDiscountInfo;
import com.velrinix.common.parser.CommonParser;

import java.io.Serializable;

public class HcoinDiscountResponse extends NLSResponse<HcoinDiscountInfo> implements CommonParser.IJSONObject, Serializable {

}
