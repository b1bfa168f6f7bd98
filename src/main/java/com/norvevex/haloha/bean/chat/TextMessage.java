/*
 * Shows a text IM message as a chat row and gives its text as the summary used for that row.
 * showMessage hides the system row and fills the right panel for the user's own messages or the
 * left panel for the peer's, with the text built by getSummary. save stores nothing.
 */
package com.norvevex.haloha.bean.chat;

import android.content.Context;
import android.view.View;

import com.norvevex.haloha.adapter.ChatAdapter;
import com.tencent.TIMElem;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;

/**
 * A text message: my own on the right, the peer's on the left.
 */
public class TextMessage extends Message {

    public TextMessage(TIMMessage message) {
        this.message = message;
    }

    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, Context context) {
        viewHolder.systemMessage.setVisibility(View.GONE);
        // isSelf picks the side. The other panel is hidden each time because a reused row may
        // still show it from a message on the opposite side.
        if (message.isSelf()) {
            viewHolder.leftPanel.setVisibility(View.GONE);
            viewHolder.rightPanel.setVisibility(View.VISIBLE);
            viewHolder.rightMessage.setText(getSummary());
        } else {
            viewHolder.rightPanel.setVisibility(View.GONE);
            viewHolder.leftPanel.setVisibility(View.VISIBLE);
            viewHolder.leftMessage.setText(getSummary());
        }
    }

    /**
     * The texts of all text elements, joined.
     */
    @Override
    public String getSummary() {
        // Elements that are not text are skipped. Text, image, text gives the two texts run
        // together with no separator, and a message with no text element gives "".
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < message.getElementCount(); i++) {
            TIMElem elem = message.getElement(i);
            if (elem instanceof TIMTextElem) {
                text.append(((TIMTextElem) elem).getText());
            }
        }
        return text.toString();
    }

    @Override
    public void save() {
    }
}
