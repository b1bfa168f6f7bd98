// Stand-in for Tencent IM SDK 2.x (com.tencent, imsdk.jar from Tencent, not on Maven): a conversation (its type and peer: a user id or group id),
// with its unread count and last message as the IM service (TIMManager) last reported them. Sending, history and
// marking read go through TIMManager to the backend replacement's chat calls.
package com.tencent;

import java.util.List;

public class TIMConversation {

    private final TIMConversationType type;
    private final String peer;
    private long unread;
    private TIMMessage lastMsg;
    /** Server time (ms) of the newest message with the peer that was fetched. */
    long since;

    public TIMConversation(TIMConversationType type, String peer) {
        this.type = type;
        this.peer = peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    public String getPeer() {
        return peer;
    }

    public synchronized long getUnreadMessageNum() {
        return unread;
    }

    /** The newest message, or null. */
    public synchronized TIMMessage getLastMsg() {
        return lastMsg;
    }

    synchronized void update(long unread, TIMMessage lastMsg) {
        this.unread = unread;
        this.lastMsg = lastMsg;
    }

    /** Marks the peer's messages read, here at once and on the service. */
    public void setReadMessage() {
        synchronized (this) {
            unread = 0;
        }
        TIMManager.getInstance().read(this);
    }

    /** The last count messages of the conversation, oldest first. */
    public void getMessage(int count, TIMValueCallBack<List<TIMMessage>> callBack) {
        TIMManager.getInstance().history(this, count, callBack);
    }

    /** Sends the message's text; onSuccess gets the message as the service stored it. */
    public void sendMessage(TIMMessage message, final TIMValueCallBack<TIMMessage> callBack) {
        TIMManager.getInstance().send(this, message, callBack);
    }
}
