/*
 * Opens one IM conversation, found from the peer id and conversation type given in the intent, and
 * keeps the messages list that ChatAdapter shows. The activity registers with MessageEvent before
 * it asks for the last HISTORY_SIZE messages. Live messages that come during the load are merged
 * after the history. Every message reaches the list through addMessage, which drops unknown kinds
 * and messages already shown, matched by msgId. The observer is removed in onActivityDestroyed.
 */
package com.norvevex.haloha.ui.activity.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.norvevex.haloha.R;
import com.norvevex.haloha.adapter.ChatAdapter;
import com.norvevex.haloha.bean.chat.Message;
import com.norvevex.haloha.bean.chat.MessageFactory;
import com.norvevex.haloha.ui.activity.base.HLBaseActivity;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;
import com.tencent.TIMValueCallBack;
import com.tencent.qcloud.presentation.event.MessageEvent;
import com.velrinix.engine.application.manager.ConfigurationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * An IM chat with one peer (for C2C, a user's haloha_id): the last messages, then those of this
 * conversation that arrive while the screen is open; all of them count as read. A text typed in
 * is sent, and shown once the IM service has taken it. A failed send keeps the text in the input.
 */
public class ChatActivity extends HLBaseActivity implements Observer, View.OnClickListener {

    /** How many of the last messages the chat opens with. */
    private static final int HISTORY_SIZE = 50;

    /**
     * identify and type select the conversation, and update uses them to filter incoming messages.
     */
    private String identify;
    private TIMConversationType type;
    private TIMConversation conversation;
    /**
     * This is the list ChatAdapter shows, and each change to it is followed by
     * notifyDataSetChanged.
     */
    private final List<Message> messages = new ArrayList<>();
    private ChatAdapter adapter;
    private ListView listView;
    private EditText etInput;

    public static void actionStart(Context context, String identify, TIMConversationType type, String name) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("identify", identify);
        intent.putExtra("type", type);
        intent.putExtra("name", name);
        context.startActivity(intent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(R.layout.activity_chat);
        showHomeUp(true);
        identify = getIntent().getStringExtra("identify");
        // The type was stored as a Serializable by actionStart, so it is read back the same way.
        type = (TIMConversationType) getIntent().getSerializableExtra("type");
        String name = getIntent().getStringExtra("name");
        // Without a name the peer's identifier is the title.
        setTitle(TextUtils.isEmpty(name) ? identify : name);
        conversation = TIMManager.getInstance().getConversation(type, identify);

        listView = (ListView) findViewById(R.id.lv_chat);
        adapter = new ChatAdapter(this, R.layout.item_chat_message, messages);
        listView.setAdapter(adapter);
        etInput = (EditText) findViewById(R.id.et_chat_input);
        Button btnSend = (Button) findViewById(R.id.btn_chat_send);
        btnSend.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.send"));
        btnSend.setOnClickListener(this);

        // Registering before the history request lets messages that come during the load reach
        // update.
        MessageEvent.getInstance().addObserver(this);
        conversation.getMessage(HISTORY_SIZE, new TIMValueCallBack<List<TIMMessage>>() {
            @Override
            public void onError(int code, String desc) {
                showMessage(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.connect.error"));
            }

            @Override
            public void onSuccess(List<TIMMessage> timMessages) {
                // Messages that arrived while the history loaded are shown after it.
                List<Message> arrived = new ArrayList<>(messages);
                messages.clear();
                // History goes through addMessage, so unknown kinds are dropped and the list
                // scrolls to its end.
                for (TIMMessage timMessage : timMessages) {
                    addMessage(timMessage);
                }
                // A live message that is also in the history has its msgId shown already and is
                // skipped. One without a msgId is always kept.
                for (Message message : arrived) {
                    if (!isShown(message.getMessage())) {
                        messages.add(message);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
        // This marks the conversation read on opening. update marks it again for each message that
        // comes in.
        conversation.setReadMessage();
    }

    private boolean isShown(TIMMessage timMessage) {
        // Only messages the IM service has numbered can be recognised again.
        if (TextUtils.isEmpty(timMessage.getMsgId())) {
            return false;
        }
        for (Message message : messages) {
            if (TextUtils.equals(message.getMessage().getMsgId(), timMessage.getMsgId())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.btn_chat_send) {
            return;
        }
        String text = etInput.getText().toString();
        // Whitespace-only input is ignored, but other text is sent untrimmed.
        if (TextUtils.isEmpty(text.trim())) {
            return;
        }
        TIMMessage message = new TIMMessage();
        TIMTextElem elem = new TIMTextElem();
        elem.setText(text);
        message.addElement(elem);
        // The message is shown only in onSuccess, using the copy the service returns. Its msgId
        // then lets isShown skip it if it comes again.
        conversation.sendMessage(message, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                showMessage(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.connect.error"));
            }

            @Override
            public void onSuccess(TIMMessage timMessage) {
                etInput.setText("");
                addMessage(timMessage);
            }
        });
    }

    /**
     * Called for every IM message the app receives; only this conversation's are shown.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (!(data instanceof TIMMessage)) {
            return;
        }
        final TIMMessage timMessage = (TIMMessage) data;
        // Messages from other conversations, of another type or with another peer, are ignored.
        if (timMessage.getConversation().getType() != type
                || !TextUtils.equals(timMessage.getConversation().getPeer(), identify)) {
            return;
        }
        // The list and adapter are changed on the UI thread, whatever thread MessageEvent notifies
        // from.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                addMessage(timMessage);
                conversation.setReadMessage();
            }
        });
    }

    private void addMessage(TIMMessage timMessage) {
        // Kinds of message the app has no Message for are left out.
        Message message = MessageFactory.getMessage(timMessage);
        // Results that come in once the activity is finishing are dropped.
        if (message == null || isFinishing() || isShown(timMessage)) {
            return;
        }
        messages.add(message);
        adapter.notifyDataSetChanged();
        // This scrolls to the newest message. The list holds at least the one just added.
        listView.setSelection(messages.size() - 1);
    }

    @Override
    public void onActivityDestroyed() {
        // Removing the observer stops MessageEvent from calling this activity after it is
        // destroyed.
        MessageEvent.getInstance().deleteObserver(this);
        super.onActivityDestroyed();
    }
}
