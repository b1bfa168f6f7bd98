/*
 * Shared string constants: a timestamp pattern, a default device type value, user agent defaults,
 * a key prefix and the server response codes. DEFAULT_USERAGENT is the one field not declared
 * final, so any code can reassign it at runtime and later readers see the new value.
 */
package com.norvevex.haloha.response;

public class NLSConstant {
	
	/**
	 * A date-format pattern with a literal T between the date and time parts and three-digit
	 * milliseconds; it has no zone designator, so the time zone is whatever the formatter is set
	 * to.
	 */
	public static final String NL_CURRENTDATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS";
	
	public static final String NL_DEVICETYPE_DEFAULT = "8";
	
	/** Default User Agent.
	 */
	public static String DEFAULT_USERAGENT = "android mobile";
	
	/** User-Agent header.
	 */
	public static final String NL_HEADER_USER_AGENT = "User-Agent";
	
	/** Key Prefix.
	 */
	public static final String NL_KEY_PREFIX = "nl.core.";
	
	/**
	 * The values are lowercase words with no separators, and String.equals is case-sensitive, so a
	 * value such as "LoginSuccess" would not equal RESPONSE_CODE_LOGINSUCCESS.
	 */
	public static class ResponseCode {
		
        public static final String RESPONSE_CODE_CHECKGAMES_REFRESH = "refresh";
        public static final String RESPONSE_CODE_LOGINSUCCESS = "loginsuccess";
        public static final String RESPONSE_CODE_LOGINFAILED = "loginfailed";
        public static final String RESPONSE_CODE_LOGOUT = "logout";
        public static final String RESPONSE_CODE_NOACCESS = "noaccess";
        public static final String RESPONSE_CODE_LOGINLINKED = "loginlinked";
        public static final String RESPONSE_CODE_LOGINNOTFOUND = "loginnotfound";
        public static final String RESPONSE_CODE_LOGINEXPIRED = "loginexpired";
        public static final String RESPONSE_CODE_LOGINDISABLED = "logindisabled";
        public static final String RESPONSE_CODE_LOGINLOCKED = "loginlocked";
        public static final String RESPONSE_CODE_SUBSCRIBEDSUCCESS = "subscribedsuccess";
        public static final String RESPONSE_CODE_AVAILABLE = "available";
        public static final String RESPONSE_CODE_NOTAVAILABLE = "notavailable";
        public static final String RESPONSE_CODE_USERALREADYEXISTS = "useralreadyexists";
        public static final String RESPONSE_CODE_EMAILALREADYEXISTS = "emailalreadyexists";
        /**
         * From here through RESPONSE_CODE_FAILEDHASSUBSCRIPTION every value starts with "failed"
         * except the next one, whose value starts with "failled", so a prefix test on "failed"
         * would miss it.
         */
        public static final String RESPONSE_CODE_FAILEDPAYMENT = "failedpayment";
        /**
         * This is a separate constant from RESPONSE_CODE_FAILEDBILLINGADDRESSSTATE two lines
         * below; the values differ by one letter, so a value equal to one never equals the other.
         */
        public static final String RESPONSE_CODE_FAILLEDBILLINGADDRESSSTATE = "failledbillingaddressstate";
        public static final String RESPONSE_CODE_FAILEDBILLINGADDRESSREQUIRED = "failedbillingaddressrequired";
        public static final String RESPONSE_CODE_FAILEDBILLINGADDRESSSTATE = "failedbillingaddressstate";
        public static final String RESPONSE_CODE_FAILEDCARDREQUIRED = "failedcardrequired";
        public static final String RESPONSE_CODE_FAILEDCARDINVALID = "failedcardinvalid";
        public static final String RESPONSE_CODE_FAILEDCARDEXPIRED = "failedcardexpired";
        public static final String RESPONSE_CODE_FAILEDCARDUNSUPPORTED = "failedcardunsupported";
        public static final String RESPONSE_CODE_FAILEDCONTACTADDRESSSTATE = "failedcontactaddressstate";
        public static final String RESPONSE_CODE_FAILEDGEO = "failedgeo";
        public static final String RESPONSE_CODE_FAILEDAGE = "failedage";
        public static final String RESPONSE_CODE_FAILEDORDER = "failedorder";
        public static final String RESPONSE_CODE_FAILEDLIMIT = "failedlimit";
        public static final String RESPONSE_CODE_FAILEDTOKEN = "failedtoken";
        public static final String RESPONSE_CODE_FAILEDCONNECT = "failedconnect";
        public static final String RESPONSE_CODE_FAILEDNOEMAIL = "failednoemail";
        public static final String RESPONSE_CODE_FAILEDPROMO = "failedpromo";
        public static final String RESPONSE_CODE_FAILEDPRODUCTINVALID = "failedproductinvalid";
        /**
         * The four pairs from here to RESPONSE_CODE_FAILEDGOOGLEPLAYVERIFY each have one
         * connection code and one verify code per platform named in the constant.
         */
        public static final String RESPONSE_CODE_FAILEDROKUCONNECTION = "failedrokuconnection";
        public static final String RESPONSE_CODE_FAILEDROKUVERIFY = "failedrokuverify";
        public static final String RESPONSE_CODE_FAILEDAMAZONCONNECTION = "failedamazonconnection";
        public static final String RESPONSE_CODE_FAILEDAMAZONVERIFY = "failedamazonverify";
        public static final String RESPONSE_CODE_FAILEDAPPLECONNECTION = "failedappleconnection";
        public static final String RESPONSE_CODE_FAILEDAPPLEVERIFY = "failedappleverify";
        public static final String RESPONSE_CODE_FAILEDGOOGLEPLAYCONNECTION = "failedgoogleplayconnection";
        public static final String RESPONSE_CODE_FAILEDGOOGLEPLAYVERIFY = "failedgoogleplayverify";
        public static final String RESPONSE_CODE_FAILEDCONNECTNOACCESS = "failedconnectnoaccess";
        public static final String RESPONSE_CODE_FAILEDHASSUBSCRIPTION = "failedhassubscription";
        /**
         * The values from here to RESPONSE_CODE_TOTALCOST do not start with "failed".
         */
        public static final String RESPONSE_CODE_ACTIVATIONSENT = "activationsent";
        public static final String RESPONSE_CODE_RESETPASSWORDSENT = "resetpasswordsent";
        public static final String RESPONSE_CODE_BILLINGUPDATESUCCESS = "billingupdatesuccess";
        public static final String RESPONSE_CODE_REGISTERED = "registered";
        public static final String RESPONSE_CODE_UPDATESUCCESS = "updatesuccess";
        public static final String RESPONSE_CODE_TOTALCOST = "totalcost";
    }
	
}
