/*
 * Converts Chinese text to pinyin: getPingYin spells each common Han character out in full,
 * getFirstSpell keeps only its initial letter, and both pass other characters through. Both use
 * pinyin4j with lowercase, toneless output and take the first reading of a character that has
 * several.
 */
package com.norvevex.haloha.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinUtils {
    public static String getPingYin(String inputString) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);//输出小写
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);//不带声调
        format.setVCharType(HanyuPinyinVCharType.WITH_V);//特殊字符
        inputString = inputString.trim();//除去左右两端空格
        char[] input = inputString.toCharArray();//转换为字符数组
        String output = "";
        try {
            for (char curchar : input) {
                // Only the range U+4E00 to U+9FA5 is converted; for example "  张a " trims to "张a"
                // and becomes "zhanga".
                if (java.lang.Character.toString(curchar).matches("[\\u4E00-\\u9FA5]+")) {//判断是否为汉字
                    String[] temp = PinyinHelper.toHanyuPinyinStringArray(curchar, format);//输出拼音的全拼
                    output += temp[0];
                } else {
                    output += java.lang.Character.toString(curchar);//不是则返回原是的字符
                }
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            e.printStackTrace();
        }
        return output;
    }


    public static String getFirstSpell(String chinese) {
        StringBuffer pybf = new StringBuffer();
        char[] arr = chinese.toCharArray();
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
        defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        for (char curchar : arr) {
            // Characters above 128 go to pinyin4j, which yields null for non-Han characters, so
            // those are dropped; ASCII characters are kept as they are.
            if (curchar > 128) {
                try {
                    String[] temp = PinyinHelper.toHanyuPinyinStringArray(curchar, defaultFormat);
                    if (temp != null) {
                        pybf.append(temp[0].charAt(0));
                    }
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    e.printStackTrace();
                }
            } else {
                pybf.append(curchar);
            }
        }
        // \W strips every non-word character, so "李 Lei!" becomes "l Lei!" and then "lLei".
        return pybf.toString().replaceAll("\\W", "").trim();
    }

}
