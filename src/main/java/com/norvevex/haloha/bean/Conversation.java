package com.norvevex.haloha.bean;

import com.norvevex.haloha.R;

/**
 * An IM conversation with one peer (identified by its haloha_id): its last message and the count
 * of messages received since it was last read. Kept up to date by FriendshipInfo.
 */
public class Conversation {

    private final String identify;
    private String lastMessageSummary = "";
    /**
     * Time of the last message in seconds, as the IM service gives it.
     */
    private long lastMessageTime;
    private long unreadNum;

    Conversation(String identify) {
        this.identify = identify;
    }

    public String getIdentify() {
        return identify;
    }

    /**
     * Shown when no profile of the peer is known: its identifier.
     */
    public String getName() {
        return identify;
    }

    /**
     * Drawable shown when no profile of the peer is known.
     */
    public int getAvatar() {
        return R.drawable.icon_avatar_empty;
    }

    public String getLastMessageSummary() {
        return lastMessageSummary;
    }

    public long getLastMessageTime() {
        return lastMessageTime;
    }

    public long getUnreadNum() {
        return unreadNum;
    }

    void onMessage(String summary, long time, boolean received) {
        lastMessageSummary = summary;
        lastMessageTime = time;
        if (received) {
            unreadNum++;
        }
    }
}
