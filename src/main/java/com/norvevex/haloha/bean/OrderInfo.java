/*
 * Holds the payment fields the server returns for a recharge order and exposes them through
 * getters only, so an instance is filled only by parsing.
 */
package com.norvevex.haloha.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A recharge order: the WeChat Pay prepay fields, and order_info for Alipay.
 */
public class OrderInfo implements Serializable {

    private static final long serialVersionUID = -2340712337461190545L;

    private String appid;
    private String partnerid;
    private String prepayid;
    /**
     * package is a Java keyword, so the field is named packageX and Gson maps it to the JSON key
     * "package"; without the annotation the field would stay null after parsing.
     */
    @SerializedName("package")
    private String packageX;
    private String noncestr;
    private String timestamp;
    private String sign;
    private String order_info;

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getPackageX() {
        return packageX;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }

    public String getOrder_info() {
        return order_info;
    }
}
