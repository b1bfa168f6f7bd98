/*
 * Turns a config value that may be encrypted into plain text. smartDecrypt passes through values
 * that look plain and otherwise calls decrypt with the nmcDecryptKey parameter from
 * ConfigurationManager. decrypt base64-decodes the text, AES-decrypts it, reads the bytes as UTF-8
 * and replaces a fixed set of HTML entities.
 */
package com.velrinix.toolkit.util;

import android.text.TextUtils;

import com.velrinix.engine.application.manager.ConfigurationManager;

import java.io.UnsupportedEncodingException;

public class ConfigDecryptUtil {

    public static String smartDecrypt(String text) {
        if (!TextUtils.isEmpty(text)) {
            String textTrim = text.trim();
            // 未加密配置：1.空串；2.json字符串
            if (!TextUtils.isEmpty(textTrim) && !textTrim.endsWith("}")) {
                try {
                    String decryptKey = ConfigurationManager.NLConfigurations.getParam("nmcDecryptKey");
                    // A failure inside decrypt yields "" and that is returned; only a thrown
                    // exception, such as the one a null key causes in getKey, falls back to the
                    // original text.
                    return decrypt(decryptKey, textTrim);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The original, untrimmed text is returned for null, empty or JSON-looking input, or after
        // a caught exception.
        return text;
    }

    /**
     * Each stage returns "" when it fails, so a caller cannot tell a failed decrypt from an empty
     * plaintext.
     */
    public static String decrypt(String decryptKey, String text) {
        byte[] textDecode = null;
        // base64解码
        try {
            textDecode = Base64.decode(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (textDecode == null) {
            return "";
        }
        // AES解密
        byte[] textDecrypt = null;
        try {
            textDecrypt = AESUtils.decrypt(textDecode, decryptKey);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (textDecrypt == null) {
            return "";
        }
        // 字符串处理
        String decryptedText = "";
        try {
            decryptedText = new String(textDecrypt, "UTF-8");
            decryptedText = formateText(decryptedText);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return decryptedText;
    }

    /**
     * Replacements run in the listed order, so "&amp;lt;" first becomes "&lt;" and then "<".
     */
    private static String formateText(String textDecrypted) {
        if (TextUtils.isEmpty(textDecrypted)) {
            return "";
        }
        return textDecrypted.replace("&lsquo;", "\u2018")
                .replace("&rsquo;", "\u2019")
                .replace("&ldquo;", "\u201c")
                .replace("&rdquo;", "\u201d")
                .replace("&trade;", "?")
                .replace("&amp;", "&")
                .replace("&frasl;", "/")
                .replace("&lt;", "<")
                .replace("&gt;", ">")
                .replace("&hellip;", "\u2026")
                .replace("&ndash;", "\u2013")
                .replace("&quot;", "\"")
                .replace("&nbsp;", " ");
    }
}
