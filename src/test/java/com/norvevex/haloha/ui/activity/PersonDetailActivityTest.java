package com.norvevex.haloha.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.norvevex.haloha.R;
import com.norvevex.haloha.bean.UserInfo;
import com.norvevex.haloha.ui.fragment.OtherWorksFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 42: another user's profile. */
@RunWith(RobolectricTestRunner.class)
public class PersonDetailActivityTest {

    @Test
    public void aFriendGetsARemarkFromTheMenu() {
        UserInfo user = new UserInfo();
        user.setHaloha_id("30002");
        user.setNickname("Cat");
        user.setFollowing(3);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PersonDetailActivity.Companion.actionStart(host, user);
        PersonDetailActivity activity = Robolectric.buildActivity(PersonDetailActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        MenuItem remark = shadowOf(activity).getOptionsMenu().getItem(0);
        activity.onOptionsItemSelected(remark);
        android.content.Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SecondActivity.Page.REMARK_PAGE, started.getSerializableExtra("hl.key.page"));
        assertEquals("30002", ((UserInfo) started.getParcelableExtra("nl.key.parcelable")).getHaloha_id());
    }

    @Test
    public void showsTheUserAndSendsAGuestToLoginToChat() {
        UserInfo user = new UserInfo();
        user.setHaloha_id("30001");
        user.setNickname("Bob");
        user.setPsignature("drawing every day");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PersonDetailActivity.Companion.actionStart(host, user);
        PersonDetailActivity activity = Robolectric.buildActivity(PersonDetailActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Bob", ((TextView) activity.findViewById(R.id.tv_person_nickname)).getText().toString());
        assertEquals("drawing every day", ((TextView) activity.findViewById(R.id.tv_person_signature)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.tv_person_number)).getText().toString().endsWith("30001"));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fl_person_works) instanceof OtherWorksFragment);

        View chat = activity.findViewById(R.id.tv_person_chat);
        assertEquals(View.VISIBLE, chat.getVisibility());
        chat.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
