/*
 * Robolectric tests drive the app's work detail screen, mostly as a signed-in user, against the
 * test's server, and check both the views and the server's store. Each test first publishes a work
 * through direct API calls with the inherited helpers. It then opens the work's detail screen,
 * taps views, and follows each new screen the taps start. Most steps are asynchronous, so tests
 * wait on a condition with idleUntil; they use fixed idles only before asserting that nothing
 * changed. A user must be registered with user() before signedIn() can sign in as them, because
 * both use the shared PASSWORD.
 */
package com.norvevex.haloha.work;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norvevex.haloha.R;
import com.norvevex.haloha.ui.activity.MainActivity;
import com.norvevex.haloha.ui.activity.SecondActivity;
import com.norvevex.haloha.ui.fragment.FestivalFragment;
import com.roughike.bottombar.BottomBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What a signed-in user does with a work from its detail screen. */
public class WorkInteractionTest extends WorkTestBase {

    /**
     * Reads the user id out of a session object returned by user(); the store keys and the reply
     * fields checked below are built from this id.
     */
    private String id(JsonObject user) {
        return user.get("haloha_id").getAsString();
    }

    /**
     * Starts the app and signs in with the shared PASSWORD, so the account must already exist
     * through user() with the same identifier. The returned MainActivity is the screen that later
     * screens are followed from.
     */
    private MainActivity signedIn(String iden) {
        MainActivity main = startApp();
        signIn(iden, PASSWORD);
        return main;
    }

    /** Like a work on its detail screen; the liked heart then opens who liked it. */
    @Test
    public void likeAWorkAndSeeWhoLikedIt() throws Exception {
        // The work belongs to another account, so the signed-in user sees it as a visitor; publish
        // also stores its picture and marks the upload done.
        String wid = publish(user("bob@example.com"), "Harbour at dawn", "1");
        JsonObject me = user("ann@example.com");
        // user() registers the account before signedIn() runs, because signing in needs it to
        // exist. detail() only returns once the screen's header shows a nickname.
        SecondActivity detail = detail(signedIn("ann@example.com"), wid);
        detail.findViewById(R.id.ll_like).performClick();
        // Waits on the heart's selected state, which the test expects once the like is accepted,
        // before checking the store.
        idleUntil(() -> detail.findViewById(R.id.ll_like).isSelected());
        // Likes are stored under work:<wid>:<user id>; for work 17 and user 40001 the key would be
        // work:17:40001.
        assertTrue(server.store().get("likes", "work:" + wid + ":" + id(me)) != null);
        // One like on a fresh work shows a count of 1.
        assertEquals("1", ((TextView) detail.findViewById(R.id.tv_like)).getText().toString());
        // A second tap on the already selected heart is expected to open the likers list rather
        // than undo the like; follow picks up the SecondActivity it starts.
        detail.findViewById(R.id.ll_like).performClick();
        SecondActivity likers = follow(detail, SecondActivity.class);
        // The likers screen loads asynchronously, so the test waits for the liking user's nickname
        // to appear among its texts.
        idleUntil(() -> texts(likers.getWindow().getDecorView()).contains(me.get("nickname").getAsString()));
    }

    /** Favourite a work from the detail menu, then find it under Me -> favourites. */
    @Test
    public void favouriteAWorkAndBrowseFavourites() throws Exception {
        String wid = publish(user("bob@example.com"), "Harbour at dawn", "1");
        JsonObject me = user("ann@example.com");
        MainActivity main = signedIn("ann@example.com");
        SecondActivity detail = detail(main, wid);
        // clickMenuItem takes a menu item id, and 4 is the id this test expects to favourite the
        // work.
        shadowOf(detail).clickMenuItem(4);
        // Favourites use the key <user id>:<wid>, the reverse order of the like key; the row
        // exists once the request has landed.
        idleUntil(() -> server.store().get("favorites", id(me) + ":" + wid) != null);
        ((BottomBar) main.findViewById(R.id.bottomBar)).selectTabAtPosition(3);
        // A short idle lets the Me tab lay out before its favourites entry is clicked.
        idle(300);
        main.findViewById(R.id.rl_favorite).performClick();
        SecondActivity favourites = follow(main, SecondActivity.class);
        // shownWorks reads the work ids tagged on visible rows, so the favourite counts as shown
        // once the list has loaded.
        idleUntil(() -> shownWorks(favourites.getWindow().getDecorView()).contains(wid));
        // the row's pop-up: remove it from the favourites
        favourites.findViewById(R.id.card_item).performLongClick();
        // The long click's pop-up is reached through Robolectric's latest pop-up menu. Its delete
        // action asks for confirmation in an AlertDialog before anything is sent.
        org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.action_delete, 0);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The removal is confirmed by the store row going away, not by the list.
        idleUntil(() -> server.store().get("favorites", id(me) + ":" + wid) == null);
    }

    /** Comment on a work, then reply to another user's comment. */
    @Test
    public void commentAndReply() throws Exception {
        JsonObject bob = user("bob@example.com");
        String wid = publish(bob, "Harbour at dawn", "1");
        // The author's comment goes straight to the API before the viewer opens the detail screen.
        // It is therefore already loaded with the screen, and the next check relies on that
        // without waiting.
        call(bob, "hl.service.comments.manager", "work_id", wid, "comments", "Thanks for looking");
        JsonObject me = user("ann@example.com");
        SecondActivity detail = detail(signedIn("ann@example.com"), wid);
        assertTrue(texts(detail.getWindow().getDecorView()).contains("Thanks for looking"));
        // The comment icon opens the input; setting the EditText's text directly stands for
        // typing.
        detail.findViewById(R.id.iv_comment).performClick();
        ((EditText) detail.findViewById(R.id.et_comment)).setText("Lovely light");
        detail.findViewById(R.id.tv_submit_comments).performClick();
        // The new comment shows once the server has accepted it and the list has reloaded.
        idleUntil(() -> texts(detail.getWindow().getDecorView()).contains("Lovely light"));
        detail.findViewById(R.id.rl_item_comment).performClick(); // the newest comment is mine: no reply box
        TextView bobs = null;
        // textViews returns matches in layout order, so the loop keeps the last TextView with the
        // author's text. If none matched, bobs stays null and the next click fails.
        for (TextView t : textViews(detail.findViewById(R.id.rv_comment), "Thanks for looking")) bobs = t;
        ((android.view.View) parentWithId(bobs, R.id.rl_item_comment)).performClick();
        ((EditText) detail.findViewById(R.id.et_comment)).setText("Which lens?");
        detail.findViewById(R.id.tv_submit_comments).performClick();
        // Waiting on the count of matching rows keeps the get(0) below from running before the
        // reply is stored.
        idleUntil(() -> server.store().all("comments", c -> "Which lens?".equals(c.get("content").getAsString())).size() == 1);
        JsonObject reply = server.store().all("comments", c -> "Which lens?".equals(c.get("content").getAsString())).get(0);
        // A reply carries the sender's id as haloha_id and the replied-to author in to_hid.
        assertEquals(id(me), reply.get("haloha_id").getAsString());
        assertEquals(id(bob), reply.get("to_hid").getAsString());
        // Three rows: the author's comment, the plain one from this user, and the reply.
        assertEquals(3, server.store().all("comments").size());
        // The comment icon starts a plain comment again, not another reply to Bob.
        detail.findViewById(R.id.iv_comment).performClick();
        ((EditText) detail.findViewById(R.id.et_comment)).setText("Nice");
        detail.findViewById(R.id.tv_submit_comments).performClick();
        idleUntil(() -> server.store().all("comments", c -> "Nice".equals(c.get("content").getAsString())).size() == 1);
        JsonObject plain = server.store().all("comments", c -> "Nice".equals(c.get("content").getAsString())).get(0);
        assertEquals(id(me), plain.get("haloha_id").getAsString());
        // Empty to_hid and parent_key show that the reply target was cleared when the comment icon
        // was tapped again.
        assertEquals("", plain.get("to_hid").getAsString());
        assertEquals("", plain.get("parent_key").getAsString());
    }

    /** Share a work: the share sheet copies the work's link, which the server serves. */
    @Test
    public void shareAWork() throws Exception {
        String wid = publish(user("bob@example.com"), "Harbour at dawn", "1");
        user("ann@example.com");
        SecondActivity detail = detail(signedIn("ann@example.com"), wid);
        // The share button opens a sheet as the latest dialog; its link entry puts text on the
        // clipboard.
        detail.findViewById(R.id.iv_share).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.ll_link).performClick();
        String copied = ((ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString();
        // The copied text is the description followed directly by the server's share URL, with no
        // separator.
        assertEquals("Harbour at dawn" + server.baseUrl() + "/share/work?wid=" + wid, copied);
        // Dropping the description's 15 characters leaves the URL. It is fetched from the test
        // server to check that the share page names the work.
        try (java.io.InputStream in = new URL(copied.substring("Harbour at dawn".length())).openStream()) {
            assertTrue(new String(in.readAllBytes()).contains("Harbour at dawn"));
        }
    }

    /** With image sharing on, the app draws the share picture (header, images, QR) into the external cache. */
    @Test
    public void shareAWorkAsAPicture() throws Exception {
        // The setting is changed on the server before signedIn() starts the app.
        setting("isUseImageShareWork", "true");
        String wid = publish(user("bob@example.com"), "Harbour at dawn", "1");
        user("ann@example.com");
        SecondActivity detail = detail(signedIn("ann@example.com"), wid);
        detail.findViewById(R.id.iv_share).performClick();
        // The picture is expected under a fixed name in the external cache. File.length returns 0
        // for a missing file, so the next check covers both existence and content.
        java.io.File picture = new java.io.File(detail.getExternalCacheDir(), "work_detail_jietu.jpg");
        assertTrue(picture.length() > 0);
        android.graphics.Bitmap drawn = android.graphics.BitmapFactory.decodeFile(picture.getPath());
        // The decoded picture must be taller than the header view alone, as it stacks the header
        // with the images and QR code.
        assertTrue(drawn.getHeight() > detail.findViewById(R.id.rl_person_info).getHeight());
        // A dialog is expected to be showing once the picture has been drawn.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The comments page: all comments, add one, delete my own. */
    @Test
    public void commentsPageAddAndDelete() throws Exception {
        JsonObject bob = user("bob@example.com");
        String wid = publish(bob, "Harbour at dawn", "1");
        // Four comments, Note 1 to Note 4, are made directly through the API as the author.
        for (int i = 1; i <= 4; i++) call(bob, "hl.service.comments.manager", "work_id", wid, "comments", "Note " + i);
        user("ann@example.com");
        SecondActivity detail = detail(signedIn("ann@example.com"), wid);
        // With four comments the detail screen is expected to show the more link that opens the
        // full comments page.
        assertEquals(android.view.View.VISIBLE, detail.findViewById(R.id.tv_comment_more).getVisibility());
        detail.findViewById(R.id.tv_comment_more).performClick();
        com.norvevex.haloha.ui.activity.CommentsActivity page = follow(detail, com.norvevex.haloha.ui.activity.CommentsActivity.class);
        android.support.v7.widget.RecyclerView list = page.findViewById(R.id.rv_comment);
        // The page's own RecyclerView is waited on until its adapter holds all four comments and
        // Note 4 is among the shown texts.
        idleUntil(() -> list.getAdapter().getItemCount() == 4 && texts(list).contains("Note 4"));
        ((EditText) page.findViewById(R.id.et_comment)).setText("Great series");
        page.findViewById(R.id.tv_submit_comments).performClick();
        idleUntil(() -> texts(list).contains("Great series"));
        // Four notes plus the new one make 5 rows in the store.
        assertEquals(5, server.store().all("comments").size());
        // The own comment's row is found by climbing from its text to the rl_item_comment
        // ancestor, which holds its delete button.
        android.view.View mine = parentWithId(textViews(page.findViewById(R.id.rv_comment), "Great series").get(0), R.id.rl_item_comment);
        mine.findViewById(R.id.tv_delete).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // After the dialog's confirmation the store goes back to 4 rows, and the list then drops
        // the text.
        idleUntil(() -> server.store().all("comments").size() == 4);
        idleUntil(() -> !texts(list).contains("Great series"));
    }

    /** Report a work from the detail menu. */
    @Test
    public void reportAWork() throws Exception {
        JsonObject bob = user("bob@example.com");
        String wid = publish(bob, "Harbour at dawn", "1");
        user("ann@example.com");
        SecondActivity detail = detail(signedIn("ann@example.com"), wid);
        assertNull(shadowOf(detail).getOptionsMenu().findItem(2)); // recommending is for the admin ids only
        shadowOf(detail).clickMenuItem(1);
        SecondActivity report = follow(detail, SecondActivity.class);
        report.findViewById(R.id.btn_submit).performClick(); // no reason given: nothing is sent
        // The idle gives any request time to reach the server, so a zero count means none was
        // sent.
        idle(300);
        assertEquals(0, server.store().all("complaints").size());
        ((EditText) report.findViewById(R.id.et_report)).setText("Not the author's photo");
        report.findViewById(R.id.btn_submit).performClick();
        idleUntil(() -> server.store().all("complaints").size() == 1);
        // The stored complaint names the reported work.
        assertEquals(wid, server.store().all("complaints").get(0).get("work_id").getAsString());
        // The report screen finishes after a successful report.
        idleUntil(report::isFinishing);
        // Keeps the success toast's text so that the refusal below can be detected as a toast with
        // different text.
        String reported = ShadowToast.getTextOfLatestToast();

        // The author deletes the work meanwhile: the server refuses the report, and the page stays.
        shadowOf(detail).clickMenuItem(1);
        SecondActivity again = follow(detail, SecondActivity.class);
        // The work is deleted after the report screen is open but before submitting, so the app
        // only learns of it from the server's answer.
        call(bob, "hl.service.works.delete", "work_id", wid);
        ((EditText) again.findViewById(R.id.et_report)).setText("Still not the author's photo");
        again.findViewById(R.id.btn_submit).performClick();
        // Waits for a toast whose text differs from the success toast's text.
        idleUntil(() -> !reported.equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the screen stays open and the complaint count stays at 1.
        assertFalse(again.isFinishing());
        assertEquals(1, server.store().all("complaints").size());
    }

    /** Edit my work's description, then delete the work. */
    @Test
    public void editAndDeleteMyWork() throws Exception {
        JsonObject me = user("ann@example.com");
        String wid = publish(me, "First try", "1");
        SecondActivity detail = detail(signedIn("ann@example.com"), wid);
        // The work belongs to the signed-in user, so the edit and delete entries are used here as
        // its author.
        detail.findViewById(R.id.tv_edit).performClick();
        SecondActivity edit = follow(detail, SecondActivity.class);
        ((EditText) edit.findViewById(R.id.et_info)).setText("Harbour at dawn");
        ((TextInputLayout) edit.findViewById(R.id.et_label)).getEditText().setText("sea");
        // tv_add takes the label text as a tag; the server then holds tags as the plain string
        // sea.
        edit.findViewById(R.id.tv_add).performClick();
        // Here clickMenuItem gets the submit item's resource id.
        shadowOf(edit).clickMenuItem(R.id.action_submit);
        // Waits for the stored description, then checks the tag stored with it.
        idleUntil(() -> "Harbour at dawn".equals(server.store().get("works", wid).get("wdesc").getAsString()));
        assertEquals("sea", server.store().get("works", wid).get("tags").getAsString());
        // The detail screen left behind is expected to refresh its description after the edit.
        idleUntil(() -> ((TextView) detail.findViewById(R.id.tv_work_des)).getText().toString().equals("Harbour at dawn"));
        detail.findViewById(R.id.tv_work_delete).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the delete dialog closes the detail screen, and the work row is then gone
        // from the store.
        idleUntil(detail::isFinishing);
        assertNull(server.store().get("works", wid));
    }

    /** Guard a work with coins; the work is then on my guard list. Without enough coins nothing is taken. */
    @Test
    public void guardAWorkWithCoins() throws Exception {
        JsonObject bob = user("bob@example.com");
        String wid = publish(bob, "Harbour at dawn", "1");
        JsonObject me = user("ann@example.com");
        // The guarding user gets 300 coins directly in its store row: enough for the 233 option
        // but not for the 520 option.
        server.store().get("users", id(me)).addProperty("hcoin", 300);
        MainActivity main = signedIn("ann@example.com");
        SecondActivity detail = detail(main, wid);
        detail.findViewById(R.id.btn_guard).performClick();
        SecondActivity guard = follow(detail, SecondActivity.class);
        // Picks the 520 option, more than the 300 coins held.
        guard.findViewById(R.id.rb_hb_520).performClick();
        guard.findViewById(R.id.btn_guard).performClick();
        // With too few coins nothing should change, so the test idles a fixed time. It then checks
        // that no guard was stored and the balance is still 300.
        idle(500);
        assertEquals(0, server.store().all("guards").size());
        assertEquals(300, server.store().get("users", id(me)).get("hcoin").getAsLong());
        // The 233 option fits: 300 - 233 leaves 67 for the guarding user, and the author's balance
        // then reads 233.
        guard.findViewById(R.id.rb_hb_233).performClick();
        guard.findViewById(R.id.btn_guard).performClick();
        // The guard screen finishes once the guard succeeds.
        idleUntil(guard::isFinishing);
        assertEquals(67, server.store().get("users", id(me)).get("hcoin").getAsLong());
        assertEquals(233, server.store().get("users", id(bob)).get("hcoin").getAsLong());
        ((BottomBar) main.findViewById(R.id.bottomBar)).selectTabAtPosition(3);
        // Lets the Me tab settle before the guard-list entry is clicked.
        idle(300);
        main.findViewById(R.id.tv_my_guard).performClick();
        SecondActivity list = follow(main, SecondActivity.class);
        // The guarded work shows on the user's guard list.
        idleUntil(() -> shownWorks(list.getWindow().getDecorView()).contains(wid));
        // A new detail screen is opened so that it loads the work after the guard exists.
        SecondActivity again = detail(main, wid);
        // The guardians entry is waited on until visible. Clicking it opens the list where the
        // guarding user's nickname should appear.
        idleUntil(() -> again.findViewById(R.id.ll_guard_list).getVisibility() == android.view.View.VISIBLE);
        again.findViewById(R.id.ll_guard_list).performClick();
        SecondActivity guardians = follow(again, SecondActivity.class);
        idleUntil(() -> texts(guardians.getWindow().getDecorView()).contains(me.get("nickname").getAsString()));
    }

    /** A certified work's chain record. */
    @Test
    public void chainRecordOfAWork() throws Exception {
        JsonObject bob = user("bob@example.com");
        // The author gets 1000 coins in the store before publishing a certified work, chainType 2.
        server.store().get("users", id(bob)).addProperty("hcoin", 1000);
        String wid = publish(bob, "Harbour at dawn", "2");
        user("ann@example.com");
        SecondActivity detail = detail(signedIn("ann@example.com"), wid);
        // ll_chain opens the chain record screen for the work.
        detail.findViewById(R.id.ll_chain).performClick();
        SecondActivity chain = follow(detail, SecondActivity.class);
        // The expected DNA is read from the server's chain row for this work, so the test compares
        // with whatever the server stored.
        String dna = server.store().get("chain", wid).get("halohaDna").getAsString();
        idleUntil(() -> ((TextView) chain.findViewById(R.id.tv_chain_dna)).getText().toString().equals(dna));
        // The first chain record shows a height of 1.
        assertEquals("1", ((TextView) chain.findViewById(R.id.tv_chain_height)).getText().toString());
    }

    /** The staff account (an id the app names) puts another user's work on the recommend list, then withdraws it. */
    @Test
    public void staffRecommendsAWork() throws Exception {
        String wid = publish(user("bob@example.com"), "Harbour at dawn", "1");
        MainActivity main = startApp();
        signIn("staff@example.com", "staff123"); // the data file's staff account, id 10009
        SecondActivity detail = detail(main, wid);
        // For the staff account, menu item 2 exists and is titled with the recommend string; for
        // an ordinary user, reportAWork finds no item 2.
        assertEquals(detail.getString(R.string.recommend), shadowOf(detail).getOptionsMenu().findItem(2).getTitle().toString());
        shadowOf(detail).clickMenuItem(2);
        SecondActivity manager = follow(detail, SecondActivity.class);
        // Waits for the manager screen to show its expected label before saving.
        idleUntil(() -> texts(manager.getWindow().getDecorView()).contains("保存列表"));
        manager.findViewById(R.id.btn_save).performClick();
        // Saving the list sets the work's recommend flag in the store.
        idleUntil(() -> server.store().get("works", wid).get("recommend").getAsBoolean());
        // Menu item 5 withdraws the recommendation, clearing the flag again.
        shadowOf(detail).clickMenuItem(5);
        idleUntil(() -> !server.store().get("works", wid).get("recommend").getAsBoolean());
    }

    /** On a festival day the server names, a card from a work's picture with a phrase picked from the love words; made, then saved. */
    @Test
    public void festivalCardFromAWorkImage() throws Exception {
        // Today's date in the default time zone, in the yyyy-MM-dd form used by the festival
        // entry's date list.
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        JsonObject params = new JsonObject();
        // The params message is a JSON array held as a string: one festival entry whose date list
        // holds only today.
        params.addProperty("message", "[{\"title\": \"\u60c5\u4eba\u8282\", \"id\": \"0214\", \"date\": [\"" + today + "\"]}]");
        option("hl.app.holidaysign", "enabled", new com.google.gson.JsonPrimitive(true));
        option("hl.app.holidaysign", "params", params);
        // Write storage is granted up front so that saving the card does not stop at a permission
        // request.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String wid = publish(user("bob@example.com"), "Harbour at dawn", "1");
        user("ann@example.com");
        SecondActivity detail = detail(signedIn("ann@example.com"), wid);
        // A long click on the work's image is expected to open the card screen.
        detail.findViewById(R.id.iv_work).performLongClick();
        SecondActivity card = follow(detail, SecondActivity.class);
        // Opens the word picker; the short idle lets its dialog fragment attach.
        card.findViewById(R.id.btn_words).performClick();
        idle(300);
        // The first love word in the store is the one the picker is expected to show first.
        String word = server.store().all("loveWords").get(0).get("text").getAsString();
        // The picker is a DialogFragment tagged WORD in the FestivalFragment's child fragment
        // manager, not in the activity's.
        android.support.v4.app.DialogFragment words = (android.support.v4.app.DialogFragment) hosted(card, FestivalFragment.class)
                .getChildFragmentManager().findFragmentByTag("WORD");
        idleUntil(() -> ((TextView) words.getView().findViewById(R.id.tv_word_first)).getText().toString().equals(word));
        // Tapping the first word copies it into the card's text field.
        words.getView().findViewById(R.id.tv_word_first).performClick();
        idle(100);
        assertEquals(word, ((EditText) card.findViewById(R.id.et_festival)).getText().toString());
        // Generating the card opens a share screen whose texts include the chosen word.
        card.findViewById(R.id.tv_generate_festival).performClick();
        SecondActivity share = follow(card, SecondActivity.class);
        assertTrue(texts(share.getWindow().getDecorView()).contains(word));
        // Saving is expected to leave a dialog showing after a short idle.
        share.findViewById(R.id.ll_save).performClick();
        idle(300);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** A session the server has ended: the like is refused and the heart and its count stay as they were. */
    @Test
    public void likeRefusedForAnEndedSession() throws Exception {
        String wid = publish(user("bob@example.com"), "Harbour at dawn", "1");
        user("ann@example.com");
        SecondActivity detail = detail(signedIn("ann@example.com"), wid);
        // Clearing the tokens table ends every session on the server while the app keeps its now
        // unknown token.
        server.store().table("tokens").clear();
        detail.findViewById(R.id.ll_like).performClick();
        // A fixed idle, since nothing observable changes when the like is refused.
        idle(800);
        assertEquals(0, server.store().all("likes").size());
        // The heart stays unselected and the count stays at 0.
        assertTrue(!detail.findViewById(R.id.ll_like).isSelected());
        assertEquals("0", ((TextView) detail.findViewById(R.id.tv_like)).getText().toString());
    }

    /** Guests are sent to sign in before liking, commenting or guarding. */
    @Test
    public void guestsSignInFirst() throws Exception {
        String wid = publish(user("bob@example.com"), "Harbour at dawn", "1");
        // The app is started without signing in, so the detail screen is seen as a guest.
        MainActivity main = startApp();
        SecondActivity detail = detail(main, wid);
        // Each of the three buttons is checked in turn. getNextStartedActivity consumes the intent
        // it returns, so each pass sees only the start caused by its own click.
        for (int id : new int[]{R.id.ll_like, R.id.iv_comment, R.id.btn_guard}) {
            detail.findViewById(id).performClick();
            assertEquals(com.norvevex.haloha.ui.activity.LoginActivity.class.getName(),
                    shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        }
        // No like reached the server from the guest's tap.
        assertEquals(0, server.store().all("likes").size());
    }

    /**
     * Collects every TextView in the tree whose text equals text exactly. It walks depth first
     * with a parent before its children, so matches come in layout order; a tree with no match
     * gives an empty list.
     */
    static java.util.List<TextView> textViews(android.view.View v, String text) {
        java.util.List<TextView> out = new java.util.ArrayList<>();
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) out.add((TextView) v);
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) out.addAll(textViews(((android.view.ViewGroup) v).getChildAt(i), text));
        }
        return out;
    }

    /** The ids of the works whose rows this view tree shows. */
    static java.util.Set<String> shownWorks(android.view.View v) {
        java.util.Set<String> out = new java.util.HashSet<>();
        // An invisible view hides its whole subtree, so rows inside it are skipped.
        if (v.getVisibility() != android.view.View.VISIBLE) return out;
        // Rows are recognised by a Work object stored under the tag_item key; the Set holds each
        // work id once even if the work shows twice.
        if (v.getTag(R.id.tag_item) instanceof com.norvevex.haloha.bean.Work) out.add(((com.norvevex.haloha.bean.Work) v.getTag(R.id.tag_item)).getWid());
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) out.addAll(shownWorks(((android.view.ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    /**
     * Climbs from v through its parents to the first view with this id, returning v itself when it
     * already has the id. v or an ancestor must carry the id, as the loop has no other stop.
     */
    static android.view.View parentWithId(android.view.View v, int id) {
        while (v.getId() != id) v = (android.view.View) v.getParent();
        return v;
    }
}
