/*
 * Tests chat and notification flows where other users act through their own backend sessions
 * (user, as and chat from SocialTestBase) while the app is signed in as one user. Helpers read the
 * chat badge, find stored messages in the backend's "messages" collection, and open the message
 * centre and its conversation list. Delivery, reads and tag changes happen asynchronously, so
 * tests wait with idleUntil on these conditions rather than asserting at once. failedSendKeepsText
 * stops the shared server and assigns a new one on PORT at its end.
 */
package com.norvevex.haloha.social;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norvevex.haloha.R;
import com.norvevex.haloha.application.manager.ShareDataManager;
import com.norvevex.haloha.ui.activity.MainActivity;
import com.norvevex.haloha.ui.activity.PersonDetailActivity;
import com.norvevex.haloha.ui.activity.SecondActivity;
import com.norvevex.haloha.ui.activity.chat.ChatActivity;
import com.norvevex.haloha.ui.fragment.ConversationFragment;
import com.norvevex.haloha.ui.fragment.MessageListFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** IM conversations and chat between signed-in users, notifications about my works, preferences. */
public class MessagesTest extends SocialTestBase {

    /**
     * A null count means the badge must be GONE; otherwise it must be VISIBLE and show exactly
     * that text, for example "1".
     */
    private static boolean badge(MainActivity main, String count) {
        TextView badge = main.findViewById(R.id.txtCount);
        return count == null ? badge.getVisibility() == View.GONE
                : badge.getVisibility() == View.VISIBLE && count.equals(badge.getText().toString());
    }

    /**
     * Linear scan for the first stored message with this sender id and text; null means not stored
     * yet, which the idleUntil callers treat as "keep waiting".
     */
    private JsonObject message(String from, String text) {
        for (JsonObject m : server.store().all("messages")) {
            if (m.get("from").getAsString().equals(from) && m.get("text").getAsString().equals(text)) {
                return m;
            }
        }
        return null;
    }

    /** The message centre, opened from the chat button of the Me tab. */
    private static SecondActivity messageCentre(MainActivity main) {
        // Tab position 3 is the Me tab, whose chat button opens the message centre.
        tab(main, 3);
        main.findViewById(R.id.fl_chat).performClick();
        return follow(main, SecondActivity.class);
    }

    private static ListView conversations(SecondActivity page) {
        // The conversation rows live in the ListView of the ConversationFragment hosted by the
        // message centre.
        return fragment(page, ConversationFragment.class).getView().findViewById(R.id.lv_conversation);
    }

    /** A message another user sends reaches my chat badge and my conversation list, with its unread count. */
    @Test
    public void conversationListShowsNewMessage() throws Exception {
        User alice = user("alice@example.com"), bob = user("bob@example.com");
        MainActivity main = signedIn(alice);
        // The peer sends before the list is opened; the test waits for badge "1" first, then finds
        // the row by the message text and reads its unread count.
        chat(bob, alice, "hello alice");
        idleUntil(() -> badge(main, "1"));
        View row = listRow(conversations(messageCentre(main)), "hello alice");
        assertEquals("1", ((TextView) row.findViewById(R.id.unread_num)).getText().toString());
    }

    /** The chat shows the peer's message, sends my reply to the peer, and reading clears the badge. */
    @Test
    public void chatWithAnotherUser() throws Exception {
        User alice = user("alice@example.com"), bob = user("bob@example.com");
        // The message is sent before sign-in, then a second MainActivity is built through an
        // ActivityController so the test can pause and resume it at the end.
        chat(bob, alice, "hello alice");
        startApp();
        signIn(alice.iden, "secret1");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch()).setup();
        MainActivity main = controller.get();
        idleUntil(() -> badge(main, "1"));
        SecondActivity page = messageCentre(main);
        tapRow(conversations(page), "hello alice");
        ChatActivity chat = follow(page, ChatActivity.class);
        ListView messages = chat.findViewById(R.id.lv_chat);
        listRow(messages, "hello alice");

        ((EditText) chat.findViewById(R.id.et_chat_input)).setText("hi bob");
        chat.findViewById(R.id.btn_chat_send).performClick();
        // Waits until the reply is stored, then checks it is addressed to the peer's id.
        idleUntil(() -> message(alice.id, "hi bob") != null);
        listRow(messages, "hi bob");
        assertEquals(bob.id, message(alice.id, "hi bob").get("to").getAsString());
        // The peer's message was stored by the chat call above, so message() cannot return null
        // here; the wait is for its "read" flag to turn true after the chat was opened.
        idleUntil(() -> message(bob.id, "hello alice").get("read").getAsBoolean());

        // Clearing of the badge is checked only after a pause and resume of the controlled
        // activity.
        controller.pause().resume();
        idleUntil(() -> badge(main, null));
    }

    /** Comments on my works are listed under the works row of the message centre. */
    @Test
    public void notificationsAboutMyWorks() throws Exception {
        User alice = user("alice@example.com"), bob = user("bob@example.com");
        // Publishes a work with count "0" and reads its "wid" from the answer's data, so the other
        // user can comment on it.
        String wid = as(alice, "hl.service.publishworks", "count", "0", "desc", "sunset")
                .getAsJsonObject("data").get("wid").getAsString();
        as(bob, "hl.service.comments.manager", "work_id", wid, "comments", "Lovely light");
        MainActivity main = signedIn(alice);
        idleUntil(() -> badge(main, "1"));
        SecondActivity page = messageCentre(main);
        // The works row of the message centre must show the count of the one comment.
        assertEquals("1", ((TextView) page.findViewById(R.id.tv_conversation_count)).getText().toString());
        page.findViewById(R.id.ll_conversation_works).performClick();
        SecondActivity works = follow(page, SecondActivity.class);
        // Once the comment is listed, the first stored notification must carry "_read" true.
        View row = row(fragment(works, MessageListFragment.class).getView().findViewById(R.id.rv_list), "Lovely light");
        assertTrue(server.store().all("notifications").get(0).get("_read").getAsBoolean());
        // The commenter's header image must open the commenter's profile, titled with that user's
        // nickname.
        in(row, R.id.icon_header_image).performClick();
        assertEquals(bob.nickname, follow(works, PersonDetailActivity.class).getTitle().toString());
    }

    /** The chat switch is kept on the device; the recommendation push switch changes the server's tags. */
    @Test
    public void notificationPreferences() throws Exception {
        User alice = user("alice@example.com");
        MainActivity main = signedIn(alice);
        tab(main, 3);
        shadowOf(main).clickMenuItem(R.id.action_setting);
        idle(300);
        // The chat switch starts checked, and one click turns the device setting off at once, with
        // no server wait.
        Switch chat = main.findViewById(R.id.sw_message_chat);
        assertTrue(chat.isChecked());
        chat.performClick();
        assertFalse(ShareDataManager.getDefault().isChatMessageEnable());
        Switch push = main.findViewById(R.id.sw_message_push);
        // Turning push off is confirmed only once ShareDataManager holds the tag string
        // "-recommended".
        push.performClick();
        idleUntil(() -> "-recommended".equals(ShareDataManager.getDefault().getUserTags()));
        // Settings opened again keeps the push switch off and sends nothing.
        main.onBackPressed();
        idle(300);
        shadowOf(main).clickMenuItem(R.id.action_setting);
        idle(300);
        assertFalse(((Switch) main.findViewById(R.id.sw_message_push)).isChecked());
        // The server's device record is keyed "user:" plus the user id, and its "utags" must still
        // equal the tag string sent before.
        assertEquals("-recommended", server.store().get("devices", "user:" + alice.id).get("utags").getAsString());
    }

    /** A message that cannot be sent (the IM session ended) keeps its text and tells why. */
    @Test
    public void failedSendKeepsText() throws Exception {
        User alice = user("alice@example.com"), bob = user("bob@example.com");
        MainActivity main = signedIn(alice);
        // Opens a one-to-one chat directly through ChatActivity.actionStart, without the message
        // centre.
        ChatActivity.actionStart(main, bob.id, com.tencent.TIMConversationType.C2C, bob.nickname);
        ChatActivity chat = follow(main, ChatActivity.class);
        // The server is stopped before typing, so the send cannot succeed.
        server.stop();
        ((EditText) chat.findViewById(R.id.et_chat_input)).setText("are you there");
        chat.findViewById(R.id.btn_chat_send).performClick();
        // Waits for any toast, then expects the typed text still in the input.
        idleUntil(() -> org.robolectric.shadows.ShadowToast.getLatestToast() != null);
        assertEquals("are you there", ((EditText) chat.findViewById(R.id.et_chat_input)).getText().toString());
        // A new server is started on the same PORT and assigned to `server`.
        server = stubserver.BackendServer.start(PORT);
    }
}
