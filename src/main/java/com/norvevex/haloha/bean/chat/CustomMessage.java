package com.norvevex.haloha.bean.chat;

import android.content.Context;
import android.view.View;

import com.norvevex.haloha.adapter.ChatAdapter;
import com.tencent.TIMMessage;

/**
 * A custom (app-defined) IM message. It carries signals, not text for the user, so it is not shown
 * in the chat list and gives no notification.
 */
public class CustomMessage extends Message {

    public CustomMessage(TIMMessage message) {
        this.message = message;
    }

    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, Context context) {
        viewHolder.leftPanel.setVisibility(View.GONE);
        viewHolder.rightPanel.setVisibility(View.GONE);
        viewHolder.systemMessage.setVisibility(View.GONE);
    }

    @Override
    public String getSummary() {
        return "";
    }

    @Override
    public void save() {
    }
}
