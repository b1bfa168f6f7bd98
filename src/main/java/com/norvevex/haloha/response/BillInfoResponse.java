/*
 * NLSResponse typed to one BillInfo, with no members beyond what its interfaces bring.
 */
package com.norvevex.haloha.response;

import com.norvevex.haloha.bean.BillInfo;
import com.velrinix.common.parser.CommonParser;

import java.io.Serializable;

public class BillInfoResponse extends NLSResponse<BillInfo> implements CommonParser.IJSONObject, Serializable {

}
