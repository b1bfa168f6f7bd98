// Stand-in for Tencent IM SDK 2.x (com.tencent, imsdk.jar from Tencent, not on Maven): a message — its elements, conversation, sender, own-message flag, receive option, time and id;
// a plain data holder.
package com.tencent;

import java.util.ArrayList;
import java.util.List;

public class TIMMessage {

    private final List<TIMElem> elements = new ArrayList<>();
    private TIMConversation conversation = new TIMConversation(TIMConversationType.Invalid, "");
    private String sender = "";
    private TIMUserProfile senderProfile = new TIMUserProfile();
    private boolean self;
    private TIMGroupReceiveMessageOpt recvFlag = TIMGroupReceiveMessageOpt.ReceiveAndNotify;
    private long timestamp = System.currentTimeMillis() / 1000;
    String msgId = "";

    /** A message the app builds to send: its own. */
    public TIMMessage() {
        self = true;
    }

    public TIMMessage(TIMConversation conversation, String sender, TIMUserProfile senderProfile, boolean self,
                      TIMGroupReceiveMessageOpt recvFlag, long timestamp) {
        this.conversation = conversation;
        this.sender = sender;
        this.senderProfile = senderProfile;
        this.self = self;
        this.recvFlag = recvFlag;
        this.timestamp = timestamp;
    }

    /** Appends an element; 0 on success. */
    public int addElement(TIMElem elem) {
        elements.add(elem);
        return 0;
    }

    public TIMElem getElement(int i) {
        return i >= 0 && i < elements.size() ? elements.get(i) : null;
    }

    public long getElementCount() {
        return elements.size();
    }

    public TIMConversation getConversation() {
        return conversation;
    }

    public String getSender() {
        return sender;
    }

    public TIMUserProfile getSenderProfile() {
        return senderProfile;
    }

    public boolean isSelf() {
        return self;
    }

    public TIMGroupReceiveMessageOpt getRecvFlag() {
        return recvFlag;
    }

    /** The id the IM service gave the message ("" before it is sent). */
    public String getMsgId() {
        return msgId;
    }

    public long timestamp() {
        return timestamp;
    }
}
