package com.norvevex.haloha.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.norvevex.haloha.R;
import com.norvevex.haloha.ui.activity.SecondActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Jobs 45 and 47: the message centre (SecondActivity page MESSAGE_LIST, as MainActivity's chat button opens it). */
@RunWith(RobolectricTestRunner.class)
public class ConversationFragmentTest {

    @Test
    public void showsTheWorkMessagesRow() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle bundle = new Bundle();
        bundle.putString("count", "3");
        SecondActivity.actionStart(host, SecondActivity.Page.MESSAGE_LIST, bundle);
        SecondActivity activity = Robolectric.buildActivity(SecondActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3", ((TextView) activity.findViewById(R.id.tv_conversation_count)).getText().toString());
        activity.findViewById(R.id.ll_conversation_works).performClick();
        assertEquals(SecondActivity.Page.WORK_MESSAGE_LIST, shadowOf(activity).getNextStartedActivity().getSerializableExtra("hl.key.page"));

        // Conversations come from the IM service: social.MessagesTest sends them through the backend replacement.
    }
}
