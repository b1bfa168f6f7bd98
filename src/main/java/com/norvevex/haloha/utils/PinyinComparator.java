/*
 * Orders users so that those whose first pinyin starts with a letter come before all others, and
 * letter-led names are ordered among themselves by plain string comparison.
 */
package com.norvevex.haloha.utils;

import com.norvevex.haloha.bean.UserInfo;

import java.util.Comparator;

public class PinyinComparator implements Comparator<UserInfo> {

    public int compare(UserInfo o1, UserInfo o2) {
        return sort(o1,o2);
    }
    private int sort(UserInfo o1,UserInfo o2) {
        char ch1 = o1.getFirstPinYin().toUpperCase().charAt(0);
        char ch2 = o2.getFirstPinYin().toUpperCase().charAt(0);
        // Example: "Bob" against "#1" gives 'B' and '#', so the result is -1; two names that both
        // start with a non-letter compare as equal.
        if (ch1>='A'&&ch1<='Z' || ch2>='A'&&ch2<='Z') {
            if (ch1>='A'&&ch1<='Z') {
               if (ch2>='A'&&ch2<='Z')
                   return o1.getFirstPinYin().compareTo(o2.getFirstPinYin());
               else
                  return -1;
            } else
                return 1;
        }
        else
            return 0;

    }

}
