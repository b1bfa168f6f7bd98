package com.norvevex.haloha.ui.activity.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norvevex.haloha.R;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMGroupReceiveMessageOpt;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;
import com.tencent.TIMUserProfile;
import com.tencent.qcloud.presentation.event.MessageEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 46: one-to-one chat. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    /** A text message from peer, as the IM service hands it to MainActivity's listener. */
    public static TIMMessage incoming(String peer, String text) {
        TIMMessage message = new TIMMessage(new TIMConversation(TIMConversationType.C2C, peer), peer,
                new TIMUserProfile(peer, "", "", ""), false, TIMGroupReceiveMessageOpt.ReceiveAndNotify, 1L);
        TIMTextElem elem = new TIMTextElem();
        elem.setText(text);
        message.addElement(elem);
        return message;
    }

    @Test
    public void showsThisPeersMessagesAndKeepsAnUnsentText() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ChatActivity.actionStart(host, "10001", TIMConversationType.C2C, "Ann");
        Intent started = shadowOf(host).getNextStartedActivity();
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, started).setup().get();
        assertEquals("Ann", activity.getTitle().toString());

        MessageEvent.getInstance().onNewMessage(incoming("10001", "hello"));
        MessageEvent.getInstance().onNewMessage(incoming("10002", "for someone else"));
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.lv_chat);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("hello", ((TextView) row.findViewById(R.id.left_message)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.right_panel).getVisibility());

        // Without an IM session the send fails: nothing is added and the text stays for a retry.
        EditText input = activity.findViewById(R.id.et_chat_input);
        input.setText("hi");
        activity.findViewById(R.id.btn_chat_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("hi", input.getText().toString());
    }
}
