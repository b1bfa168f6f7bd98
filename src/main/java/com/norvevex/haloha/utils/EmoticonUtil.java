/*
 * Fixed list of 35 bracketed emoticon codes; each code's index is its position in this order.
 */
package com.norvevex.haloha.utils;

public class EmoticonUtil {
    /**
     * Public and not final, so any caller can reassign or edit this shared list.
     */
    public static String[] emoticonData = new String[]{
            "[龇牙]",
            "[调皮]",
            "[汗]",
            "[偷笑]",
            "[再见]",
            "[敲打]",
            "[擦汗]",
            "[猪]",
            "[鲜花]",
            "[大哭]",
            "[可怜]",
            "[嘘]",
            "[酷]",
            "[抓狂]",
            "[委屈]",
            "[便便]",
            "[雷]",
            "[刀]",
            "[可爱]",
            "[色]",
            "[害羞]",
            "[得意]",
            "[吐]",
            "[微笑]",
            "[生气]",
            "[尴尬]",
            "[惊恐]",
            "[流汗]",
            "[心]",
            "[吻]",
            "[白眼]",
            "[撇嘴]",
            "[难过]",
            "[惊讶]",
            "[疑问]"
    };
}
