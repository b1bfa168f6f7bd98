package com.norvevex.haloha.utils;

import android.text.TextUtils;
import android.util.Patterns;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Text helpers: count display, password digest and account (phone or e-mail) check.
 */
public class StringUtils {

    /**
     * A mainland mobile number: 11 digits starting with 1.
     */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    private StringUtils() {
    }

    /**
     * Counts below 10000 as they are; larger ones in units of 10000 with one decimal, e.g.
     * 12345 gives "1.2万".
     */
    public static String getCount(int count) {
        if (count < 10000) {
            return String.valueOf(count);
        }
        return String.format(Locale.CHINA, "%.1f万", count / 10000f);
    }

    /**
     * The password as sent to the server: its MD5 digest in 32 lower-case hex digits.
     */
    public static String getPwd(String password) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] digest = md5.digest(password.getBytes(Charset.forName("UTF-8")));
            return String.format(Locale.ROOT, "%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * True for a mobile number or an e-mail address; false for null or empty.
     */
    public static boolean isValidAccount(String account) {
        return !TextUtils.isEmpty(account)
                && (PHONE.matcher(account).matches() || Patterns.EMAIL_ADDRESS.matcher(account).matches());
    }
}
