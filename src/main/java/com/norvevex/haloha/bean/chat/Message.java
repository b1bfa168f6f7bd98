package com.norvevex.haloha.bean.chat;

import android.content.Context;

import com.norvevex.haloha.adapter.ChatAdapter;
import com.tencent.TIMMessage;

/**
 * An IM message as the app shows it; each kind of message element has its own subclass, made by
 * MessageFactory.
 */
public abstract class Message {

    protected TIMMessage message;

    public TIMMessage getMessage() {
        return message;
    }

    /**
     * The sender's IM identifier (the haloha_id), "" when unknown.
     */
    public String getSender() {
        return message.getSender() == null ? "" : message.getSender();
    }

    /**
     * Shows the message in a row of the chat list.
     */
    public abstract void showMessage(ChatAdapter.ViewHolder viewHolder, Context context);

    /**
     * One-line text for conversation lists and notifications.
     */
    public abstract String getSummary();

    /**
     * Saves the message's content (a file, image or sound) locally.
     */
    public abstract void save();
}
