/*
 * Converts non-negative numbers to lowercase base-36 text, pads or truncates it to a fixed width,
 * and builds check-digit strings whose digit values sum to a multiple of 36.
 */
package com.alvotra.android;

class Base36 {
    final static int RADIX = 36;
    final static char[] DIGITS = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j',
            'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't',
            'u', 'v', 'w', 'x', 'y', 'z'
    };

    /**
     * Accepts only '0'-'9' and lowercase 'a'-'z'; any other character, uppercase included, counts
     * as 0.
     */
    static int digitValue(char digit) {
        int val = digit;
        if (val >= (int) '0' && val <= (int) '9') {
            return val - (int) '0';
        }
        if (val >= (int) 'a' && val <= (int) 'z') {
            return (val - (int) 'a') + 10;
        }
        return 0;
    }

    static String encodeInt(int value, int length) {
        return encodePadded(Long.valueOf(value), length);
    }

    /**
     * Collects digits least significant first, then reverses them; e.g. 1295 is 35*36+35, giving
     * "zz". A negative value skips the loop and yields "".
     */
    static String encode(long value) {
        if (0 == value) {
            return "0";
        }

        StringBuffer buf = new StringBuffer();
        while (value > 0) {
            buf.append(DIGITS[(int) (value % RADIX)]);
            value = value / RADIX;
        }
        return buf.reverse().toString();
    }

    /**
     * Longer results keep only their last length digits, e.g. 1296 ("100") at length 2 becomes
     * "00"; shorter ones are left-padded with '0'.
     */
    static String encodePadded(long value, int length) {
        String result = encode(value);
        if (result.length() > length) {
            result = result.substring(result.length() - length);
        } else {
            while (result.length() < length) {
                result = "0" + result;
            }
        }
        return result;
    }

    // Prefixes "1" + rawState with a base-36 check digit so the digit sum becomes a multiple of 36.
    static String encodeWithCheck(String rawState) {
        if (rawState == null || "".equals(rawState)) {
            return null;
        }
        rawState = "1" + rawState;
        char[] rawChars = rawState.trim().toLowerCase().toCharArray();
        long checkSum = 0;
        for (char each : rawChars) {
            checkSum += digitValue(each);
        }
        // Example: rawState "ab" becomes "1ab", digits 1+10+11 = 22, check 36-22 = 14 ("e"), so
        // the result is "e1ab"; a sum already divisible by 36 gives check 0.
        checkSum = RADIX - (checkSum % RADIX);
        if (checkSum == RADIX) {
            checkSum = 0;
        }
        String checkPart = encode(checkSum);
        // The trimmed, lowercased copy only feeds the sum; the returned text keeps rawState as
        // given.
        return checkPart + rawState;
    }
}
