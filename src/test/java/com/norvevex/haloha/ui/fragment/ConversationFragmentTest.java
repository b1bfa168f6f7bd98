package com.norvevex.haloha.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norvevex.haloha.R;
import com.norvevex.haloha.bean.Conversation;
import com.norvevex.haloha.ui.activity.SecondActivity;
import com.norvevex.haloha.ui.activity.chat.ChatActivity;
import com.norvevex.haloha.ui.activity.chat.ChatActivityTest;
import com.tencent.qcloud.presentation.event.MessageEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Jobs 45 and 47: the message centre (SecondActivity page MESSAGE_LIST, as MainActivity's chat button opens it). */
@RunWith(RobolectricTestRunner.class)
public class ConversationFragmentTest {

    @Test
    public void listsArrivingConversationsAndOpensTheChat() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle bundle = new Bundle();
        bundle.putString("count", "3");
        SecondActivity.actionStart(host, SecondActivity.Page.MESSAGE_LIST, bundle);
        SecondActivity activity = Robolectric.buildActivity(SecondActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3", ((TextView) activity.findViewById(R.id.tv_conversation_count)).getText().toString());
        activity.findViewById(R.id.ll_conversation_works).performClick();
        assertEquals(SecondActivity.Page.WORK_MESSAGE_LIST, shadowOf(activity).getNextStartedActivity().getSerializableExtra("hl.key.page"));

        MessageEvent.getInstance().onNewMessage(ChatActivityTest.incoming("20001", "first"));
        MessageEvent.getInstance().onNewMessage(ChatActivityTest.incoming("20001", "second"));
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = activity.findViewById(R.id.lv_conversation);
        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("20001".equals(((Conversation) list.getAdapter().getItem(i)).getIdentify())) {
                position = i;
            }
        }
        View row = list.getAdapter().getView(position, null, list);
        assertEquals("second", ((TextView) row.findViewById(R.id.last_message)).getText().toString());
        assertEquals("2", ((TextView) row.findViewById(R.id.unread_num)).getText().toString());

        list.performItemClick(row, position, position);
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertNotNull(chat);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("20001", chat.getStringExtra("identify"));
    }
}
