/*
 * Tests following, the fans and follows lists, people discovery, other users' profiles, friends
 * and remarks. Each test first sets up relations through backend calls made by other users (`as`)
 * and then signs the app in as one user. Assertions read the backend store directly through
 * `follows`, whose key joins two ids with ">", and wait with idleUntil for rows and texts that
 * load asynchronously. Rows are found by text with `row` for RecyclerViews and `listRow` or
 * `tapRow` for ListViews.
 */
package com.norvevex.haloha.social;

import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norvevex.haloha.R;
import com.norvevex.haloha.bean.UserInfo;
import com.norvevex.haloha.ui.activity.LoginActivity;
import com.norvevex.haloha.ui.activity.MainActivity;
import com.norvevex.haloha.ui.activity.PersonDetailActivity;
import com.norvevex.haloha.ui.activity.SecondActivity;
import com.norvevex.haloha.ui.activity.chat.ChatActivity;
import com.norvevex.haloha.ui.fragment.CommunityFragment;
import com.norvevex.haloha.ui.fragment.ContactFragment;
import com.norvevex.haloha.ui.fragment.FansListFragment;
import com.norvevex.haloha.ui.fragment.MoreInterestListFragment;
import com.velrinix.engine.application.manager.ConfigurationManager.NLConfigurations.NLLocalization;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Follows, fans and follows lists, discovering people, other users' profiles, friends, remarks. */
public class SocialTest extends SocialTestBase {

    /**
     * A follow is a stored record under the follower's id, ">", then the followed id; for example,
     * ids 7 and 9 give key "7>9" for 7 following 9.
     */
    private boolean follows(User a, User b) {
        return server.store().get("follows", a.id + ">" + b.id) != null;
    }

    /** Follow from another user's profile, then unfollow after the confirmation. */
    @Test
    public void followAndUnfollowFromProfile() throws Exception {
        User alice = user("alice@example.com"), bob = user("bob@example.com");
        // The other user follows first, so they show up in the signed-in user's fans list.
        as(bob, "hl.service.user.follow", "follow_id", alice.id, "action", "add");
        MainActivity main = signedIn(alice);
        tab(main, 3);
        main.findViewById(R.id.rl_fans).performClick();
        SecondActivity fansPage = follow(main, SecondActivity.class);
        View row = row(fragment(fansPage, FansListFragment.class).getView().findViewById(R.id.rv_list), bob.nickname);
        in(row, R.id.item_user).performClick();
        PersonDetailActivity profile = follow(fansPage, PersonDetailActivity.class);

        TextView counts = profile.findViewById(R.id.tv_person_relation);
        // The relation text starts with the localized fans label, a space, the count and a space;
        // the trailing space keeps " 1 " from matching a longer number such as 10.
        profile.findViewById(R.id.iv_person_follow).performClick();
        idleUntil(() -> follows(alice, bob));
        idleUntil(() -> counts.getText().toString().startsWith(NLLocalization.getString("hl.ui.fans") + " 1 "));
        // A second click on the follow button only asks: the follow is still stored until
        // confirm() presses the dialog's positive button, then the record goes and the count
        // returns to 0.
        profile.findViewById(R.id.iv_person_follow).performClick();
        assertTrue("asks first", follows(alice, bob));
        confirm();
        idleUntil(() -> !follows(alice, bob));
        idleUntil(() -> counts.getText().toString().startsWith(NLLocalization.getString("hl.ui.fans") + " 0 "));
    }

    /** My fans and the people I follow, from the Me tab; following a fan back from the list. */
    @Test
    public void fansAndFollowsLists() throws Exception {
        User alice = user("alice@example.com"), bob = user("bob@example.com"), carol = user("carol@example.com");
        // One user follows the signed-in user (a fan) and the signed-in user follows another, so
        // each list has a known member.
        as(bob, "hl.service.user.follow", "follow_id", alice.id, "action", "add");
        as(alice, "hl.service.user.follow", "follow_id", carol.id, "action", "add");
        MainActivity main = signedIn(alice);
        tab(main, 3);

        main.findViewById(R.id.rl_fans).performClick();
        SecondActivity fansPage = follow(main, SecondActivity.class);
        View bobRow = row(fragment(fansPage, FansListFragment.class).getView().findViewById(R.id.rv_list), bob.nickname);
        // The follow button in the fan's row follows back.
        in(bobRow, R.id.tv_follow).performClick();
        idleUntil(() -> follows(alice, bob));

        // The follows list must then show both the user followed beforehand and the fan just
        // followed back.
        main.findViewById(R.id.rl_fans2).performClick();
        SecondActivity followsPage = follow(main, SecondActivity.class);
        RecyclerView list = fragment(followsPage, FansListFragment.class).getView().findViewById(R.id.rv_list);
        row(list, carol.nickname);
        row(list, bob.nickname);
    }

    /** The discovery tab lists the community's masters; following one from the list. */
    @Test
    public void discoverPeopleInCommunity() throws Exception {
        User alice = user("alice@example.com"), dora = user("dora@example.com");
        // The test sets "icon" to 1 on this user's stored record before the community list is
        // read, then expects that user's row in it.
        server.store().get("users", dora.id).addProperty("icon", 1);
        MainActivity main = signedIn(alice);
        tab(main, 1);
        CommunityFragment community = fragment(main, CommunityFragment.class);
        View row = row(community.getView().findViewById(R.id.rv_list), dora.nickname);
        in(row, R.id.tv_follow).performClick();
        idleUntil(() -> follows(alice, dora));
    }

    /**
     * The fans page suggests people my follows follow, with a link to more of them when there are over
     * three; the recommended users page lists masters (no screen opens it: through its host).
     */
    @Test
    public void discoverMorePeople() throws Exception {
        // The signed-in user follows one user, who follows four others; the loop leaves the fourth
        // in the variable, and four is over the three needed for the "more" link.
        User alice = user("alice@example.com"), bob = user("bob@example.com"), erin = null;
        as(alice, "hl.service.user.follow", "follow_id", bob.id, "action", "add");
        for (String name : new String[]{"c1", "c2", "c3", "c4"}) {
            erin = user(name + "@example.com");
            as(bob, "hl.service.user.follow", "follow_id", erin.id, "action", "add");
        }
        server.store().get("users", erin.id).addProperty("icon", 1);
        MainActivity main = signedIn(alice);
        tab(main, 3);
        main.findViewById(R.id.rl_fans).performClick();
        SecondActivity fansPage = follow(main, SecondActivity.class);
        // The suggestions header is found by its localized "hl.ui.more.interest" text, and its
        // more link opens the MoreInterestListFragment.
        View header = row(fragment(fansPage, FansListFragment.class).getView().findViewById(R.id.rv_list),
                com.velrinix.engine.application.manager.ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.more.interest"));
        in(header, R.id.tv_more).performClick();
        SecondActivity more = follow(fansPage, SecondActivity.class);
        View row = row(fragment(more, MoreInterestListFragment.class).getView().findViewById(R.id.rv_list), erin.nickname);
        in(row, R.id.tv_follow).performClick();
        // The lambda needs an effectively final variable, and the loop reassigned the original
        // one.
        final User followed = erin;
        idleUntil(() -> follows(alice, followed));

        // The recommended users page is started directly with Page.RECOMMEND_USER, and its list is
        // looked up on the activity itself.
        SecondActivity.actionStart(main, SecondActivity.Page.RECOMMEND_USER);
        SecondActivity recommend = follow(main, SecondActivity.class);
        row((RecyclerView) recommend.findViewById(R.id.rv_list), erin.nickname);
    }

    /** Another user's profile from the discovery list shows what the server holds of that user. */
    @Test
    public void anotherUsersProfile() throws Exception {
        User alice = user("alice@example.com"), dora = user("dora@example.com"), bob = user("bob@example.com");
        server.store().get("users", dora.id).addProperty("icon", 1);
        // Gives the profiled user a signature and one follower, so the profile must show the
        // signature and a " 1 " count.
        as(dora, "hl.service.userinfoupdate", "psignature", "I paint skies");
        as(bob, "hl.service.user.follow", "follow_id", dora.id, "action", "add");
        MainActivity main = signedIn(alice);
        tab(main, 1);
        View row = row(fragment(main, CommunityFragment.class).getView().findViewById(R.id.rv_list), dora.nickname);
        in(row, R.id.rl_item_user).performClick();
        PersonDetailActivity profile = follow(main, PersonDetailActivity.class);
        View root = profile.findViewById(android.R.id.content);
        idleUntil(() -> shows(root, "I paint skies") && containsText((android.view.ViewGroup) root, " 1 "));
        // The user's id must appear inside some text of the profile; on failure the message lists
        // all texts shown.
        assertTrue(texts(root).toString(), containsText((android.view.ViewGroup) root, dora.id));
    }

    /** My friends (people who follow me back), from the Me tab; a friend's chat button opens the chat. */
    @Test
    public void friendsList() throws Exception {
        User alice = user("alice@example.com"), bob = user("bob@example.com"), carol = user("carol@example.com");
        // Two users follow each other, and the signed-in user also follows a third who does not
        // follow back, so the list count of 1 proves only mutual follows are friends.
        as(bob, "hl.service.user.follow", "follow_id", alice.id, "action", "add");
        as(alice, "hl.service.user.follow", "follow_id", bob.id, "action", "add");
        as(alice, "hl.service.user.follow", "follow_id", carol.id, "action", "add");
        MainActivity main = signedIn(alice);
        tab(main, 3);
        main.findViewById(R.id.tv_my_friends).performClick();
        SecondActivity friendsPage = follow(main, SecondActivity.class);
        ListView list = fragment(friendsPage, ContactFragment.class).getView().findViewById(R.id.lv_contact);
        View row = listRow(list, bob.nickname);
        assertEquals("only friends", 1, list.getAdapter().getCount());
        // The friend's chat button must open a chat titled with the friend's nickname.
        row.findViewById(R.id.iv_chat).performClick();
        ChatActivity chat = follow(friendsPage, ChatActivity.class);
        assertEquals(bob.nickname, chat.getTitle().toString());
    }

    /** A remark for a friend, from the friend's profile menu, is saved on the server and shows in the fans list. */
    @Test
    public void setRemark() throws Exception {
        User alice = user("alice@example.com"), bob = user("bob@example.com");
        as(bob, "hl.service.user.follow", "follow_id", alice.id, "action", "add");
        as(alice, "hl.service.user.follow", "follow_id", bob.id, "action", "add");
        MainActivity main = signedIn(alice);
        tab(main, 3);
        main.findViewById(R.id.tv_my_friends).performClick();
        SecondActivity friendsPage = follow(main, SecondActivity.class);
        tapRow(fragment(friendsPage, ContactFragment.class).getView().findViewById(R.id.lv_contact), bob.nickname);
        PersonDetailActivity profile = follow(friendsPage, PersonDetailActivity.class);
        // Menu.FIRST on the friend's profile opens the remark editor in a SecondActivity.
        shadowOf(profile).clickMenuItem(android.view.Menu.FIRST);
        SecondActivity page = follow(profile, SecondActivity.class);
        ((TextInputLayout) page.findViewById(R.id.input_remark)).getEditText().setText("Bobby");
        ((TextInputLayout) page.findViewById(R.id.input_des)).getEditText().setText("met at the lake");
        shadowOf(page).clickMenuItem(R.id.action_save);
        idleUntil(page::isFinishing);
        // The saved remark is stored under "remarks" with the same "follower>followed" key form,
        // its name in "rname".
        assertEquals("Bobby", server.store().get("remarks", alice.id + ">" + bob.id).get("rname").getAsString());
        // The editor's result code and data are delivered back to the profile by hand, so the
        // profile holds the saved remark before the second edit.
        shadowOf(profile).receiveResult(page.getIntent(), shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        // A second edit starts from the saved remark: renaming keeps the description.
        shadowOf(profile).clickMenuItem(android.view.Menu.FIRST);
        SecondActivity again = follow(profile, SecondActivity.class);
        ((TextInputLayout) again.findViewById(R.id.input_remark)).getEditText().setText("Bob B.");
        shadowOf(again).clickMenuItem(R.id.action_save);
        idleUntil(again::isFinishing);
        assertEquals("met at the lake", server.store().get("remarks", alice.id + ">" + bob.id).get("rdesc").getAsString());
        main.findViewById(R.id.rl_fans).performClick();
        SecondActivity fansPage = follow(main, SecondActivity.class);
        // In the fans list a remarked user reads as the nickname followed by the remark in
        // brackets.
        row(fragment(fansPage, FansListFragment.class).getView().findViewById(R.id.rv_list), bob.nickname + "(Bob B.)");
    }

    /** A guest's follow and chat taps lead to the sign-in screen and change nothing. */
    @Test
    public void guestIsSentToSignIn() throws Exception {
        User bob = user("bob@example.com");
        startApp();
        // No sign-in happens here: the profile is built from a UserInfo passed as a parcelable
        // under "nl.key.parcelable".
        UserInfo info = new UserInfo();
        info.setHaloha_id(bob.id);
        info.setNickname(bob.nickname);
        PersonDetailActivity profile = Robolectric.buildActivity(PersonDetailActivity.class,
                new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), PersonDetailActivity.class)
                        .putExtra("nl.key.parcelable", (android.os.Parcelable) info)).setup().get();
        idle(300);
        // Both the follow and the chat tap must each open LoginActivity, and no follow may be
        // stored.
        profile.findViewById(R.id.iv_person_follow).performClick();
        follow(profile, LoginActivity.class);
        profile.findViewById(R.id.tv_person_chat).performClick();
        follow(profile, LoginActivity.class);
        assertTrue(server.store().all("follows").isEmpty());
    }
}
