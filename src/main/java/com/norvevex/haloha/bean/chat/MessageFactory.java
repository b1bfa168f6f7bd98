package com.norvevex.haloha.bean.chat;

import com.tencent.TIMElem;
import com.tencent.TIMMessage;

/**
 * Makes the app's Message for an IM message from the type of its first element.
 */
public class MessageFactory {

    private MessageFactory() {
    }

    /**
     * Null for a message without elements or of a kind the app has no Message for.
     */
    public static Message getMessage(TIMMessage message) {
        TIMElem elem = message.getElement(0);
        if (elem == null) {
            return null;
        }
        switch (elem.getType()) {
            case Text:
                return new TextMessage(message);
            case GroupTips:
                return new GroupTipMessage(message);
            case Custom:
                return new CustomMessage(message);
            default:
                return null;
        }
    }
}
