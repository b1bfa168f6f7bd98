package com.norvevex.haloha.bean;

import com.norvevex.haloha.R;
import com.norvevex.haloha.bean.chat.Message;
import com.norvevex.haloha.bean.chat.MessageFactory;
import com.tencent.TIMConversation;
import com.tencent.TIMMessage;

/**
 * An IM conversation with one peer (identified by its haloha_id): its last message and the count
 * of messages received and not yet read, as the IM service reports them.
 */
public class Conversation {

    private final TIMConversation conversation;

    Conversation(TIMConversation conversation) {
        this.conversation = conversation;
    }

    public String getIdentify() {
        return conversation.getPeer();
    }

    /**
     * Shown when no profile of the peer is known: its identifier.
     */
    public String getName() {
        return conversation.getPeer();
    }

    /**
     * Drawable shown when no profile of the peer is known.
     */
    public int getAvatar() {
        return R.drawable.icon_avatar_empty;
    }

    public String getLastMessageSummary() {
        TIMMessage last = conversation.getLastMsg();
        Message message = last == null ? null : MessageFactory.getMessage(last);
        return message == null ? "" : message.getSummary();
    }

    /**
     * Time of the last message in seconds, as the IM service gives it; 0 without messages.
     */
    public long getLastMessageTime() {
        TIMMessage last = conversation.getLastMsg();
        return last == null ? 0 : last.timestamp();
    }

    public long getUnreadNum() {
        return conversation.getUnreadMessageNum();
    }
}
