package com.velrinix.toolkit.util;

/**
 * Base64 without flags: the standard alphabet, line breaks and blanks ignored.
 */
public class Base64 {

    private Base64() {
    }

    /**
     * @throws IllegalArgumentException if the text is not Base64
     */
    public static byte[] decode(String text) {
        return android.util.Base64.decode(text, android.util.Base64.DEFAULT);
    }
}
