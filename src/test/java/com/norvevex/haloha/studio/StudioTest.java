/*
 * Tests the studio area end to end against the stub backend: the studio application, the studio
 * screen and its four tabs, info editing, slides, master works, portfolio collections, ordering,
 * and the refusals. Each test seeds the backend first through the StudioScreens helpers: user()
 * and studioOwner() register by API and keep the token, and as() calls services with it. The same
 * identity then signs in through the app's own screens, and the test walks them with follow(),
 * confirm(), popup() and row(). Results are checked both in the backend store's tables and in the
 * texts the screens show. Screen actions finish asynchronously, so most checks wait with idleUntil
 * instead of asserting at once.
 */
package com.norvevex.haloha.studio;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.norvevex.haloha.R;
import com.norvevex.haloha.assist.QuickRecyclerDragCallBack;
import com.norvevex.haloha.bean.Work;
import com.norvevex.haloha.ui.activity.StudioCollectionListActivity;
import com.norvevex.haloha.ui.fragment.DemeanourFragment;
import com.norvevex.haloha.ui.fragment.MasterWorkListFragment;
import com.norvevex.haloha.ui.fragment.StudioMenuFragment;
import com.norvevex.haloha.ui.fragment.PortfolioFragment;
import com.norvevex.haloha.ui.activity.MainActivity;
import com.norvevex.haloha.ui.activity.SecondActivity;
import com.norvevex.haloha.ui.activity.StudioActivity;
import com.norvevex.haloha.ui.fragment.StudioInfoFragment;

import com.norvevex.haloha.utils.StringUtils;
import com.velrinix.engine.application.manager.ConfigurationManager.NLConfigurations.NLLocalization;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test registers its own distinct identity, so its records can be found by owner, title or
 * name.
 */
public class StudioTest extends StudioScreens {

    /** Apply with coins from the Me tab; the server makes the studio and takes the coins. */
    @Test
    public void applyForAStudioWithCoins() throws Exception {
        // user() registers by API and keeps the token, and the coin balance is then set directly
        // on the stored user record.
        String id = user("13800000001");
        record("users", id).addProperty("hcoin", 120);
        // The same identity signs in through the app with the password user() registered.
        MainActivity main = signedInOnMe("13800000001");
        // With no studio yet, the studio row opens the application screen.
        main.findViewById(R.id.rl_studio).performClick();
        SecondActivity apply = follow(main, SecondActivity.class);
        ((CheckBox) apply.findViewById(R.id.cb_studio_license)).setChecked(true);
        // The licence box is ticked first; applyNeedsCoinsOrInvitedFriends shows the toast given
        // when it is not.
        apply.findViewById(R.id.btn_apply).performClick();
        SecondActivity option = follow(apply, SecondActivity.class);
        idle(300);
        // Paying with coins needs the confirmation dialog that confirm() presses.
        option.findViewById(R.id.tv_pay).performClick();
        idle(100);
        confirm();
        // The option screen finishes once the server has created the studio.
        idleUntil(option::isFinishing);
        // 120 coins before, 20 after: the application took 100 coins.
        assertEquals(20, record("users", id).get("hcoin").getAsInt());
        String sid = record("users", id).get("studioId").getAsString();
        // The new studio's record names the applicant as its owner, and the user record points
        // back to it through studioId.
        assertEquals(id, record("studios", sid).get("haloha_id").getAsString());
        SecondActivity success = follow(option, SecondActivity.class);
        // The success screen leads on to the info form; fragment() throws an AssertionError if
        // StudioInfoFragment is absent.
        success.findViewById(R.id.btn_fill_info).performClick();
        SecondActivity info = follow(success, SecondActivity.class);
        fragment(info, StudioInfoFragment.class);
    }

    /** The owner opens the studio from the Me tab; header and the four tabs show what the server holds. */
    @Test
    public void visitTheStudioAndItsTabs() throws Exception {
        // studioOwner() credits 100 coins and applies by API with type "1", returning the new
        // studio's id.
        String sid = studioOwner("13800000002");
        // Seeds one item for each tab (master work, demeanour, service, collection), matching the
        // order of expect and tabs below.
        as("hl.service.studio.masterworksmgr", "action", "add", "sid", sid, "ttype", "1",
                "content", "{\"wtitle\":\"Logo design\",\"wdesc\":\"for a bakery\",\"count\":\"1\"}");
        as("hl.service.studio.miensmgr", "action", "add", "sid", sid, "ttype", "1",
                "content", "{\"wtitle\":\"Our team\",\"count\":\"1\"}");
        as("hl.service.studio.servicemgr", "action", "add", "sid", sid, "ttype", "1",
                "content", "{\"wtitle\":\"Poster 200\",\"count\":\"1\"}");
        as("hl.service.workcollection.manager", "action", "add", "content", "{\"pname\":\"Posters\"}");
        MainActivity main = signedInOnMe("13800000002");
        main.findViewById(R.id.rl_studio).performClick();
        StudioActivity studio = follow(main, StudioActivity.class);
        idleUntil(() -> studio.data != null);
        assertEquals(record("studios", sid).get("sname").getAsString(),
                ((TextView) studio.findViewById(R.id.tv_name)).getText().toString());
        ViewPager pager = studio.findViewById(R.id.vp_studio);
        // expect[i] is the text tab i must show, and tabs.get(i) is that tab's fragment class.
        String[] expect = {"Logo design", "Posters", "Our team", "Poster 200"};
        List<Class<? extends Fragment>> tabs = Arrays.asList(MasterWorkListFragment.class, PortfolioFragment.class,
                DemeanourFragment.class, StudioMenuFragment.class);
        // For each tab, selects the page and waits until its list, scrolled to the last item so
        // later rows are laid out, shows the expected text.
        for (int i = 0; i < 4; i++) {
            pager.setCurrentItem(i);
            // A final copy of i for the lambda, which can only capture effectively final locals.
            final int tab = i;
            idleUntil(() -> {
                View page = fragment(studio, tabs.get(tab)).getView();
                // The master work tab keeps its list under rv_work_list, and the other three use
                // rv_list.
                RecyclerView list = page.findViewById(tab == 0 ? R.id.rv_work_list : R.id.rv_list);
                list.scrollToPosition(list.getAdapter().getItemCount() - 1);
                return texts(page).stream().anyMatch(t -> t.contains(expect[tab]));
            });
        }
        // The stored counter (field named broswers) reads "1" after the single visit above.
        assertEquals("1", record("studios", sid).get("broswers").getAsString());

        // With the server out of reach, opening the studio says so.
        server.stop();
        // With the server stopped, opening the studio again shows the unreachable toast and leaves
        // data null.
        main.findViewById(R.id.rl_studio).performClick();
        StudioActivity offline = follow(main, StudioActivity.class);
        idleUntil(() -> ShadowToast.showedToast("Cannot reach the server"));
        assertNull(offline.data);
        // A fresh backend on the same PORT is started and stored in server.
        server = stubserver.BackendServer.start(PORT);
    }

    /** The studio info page edits the name (EditFragment) and binds a phone with an SMS code. */
    @Test
    public void editStudioInfo() throws Exception {
        // Binds a new phone through the info screen with the SMS code the backend issued, then
        // renames the studio through the header name's edit screen.
        String sid = studioOwner("13800000003");
        MainActivity main = signedInOnMe("13800000003");
        main.findViewById(R.id.rl_studio).performClick();
        StudioActivity studio = follow(main, StudioActivity.class);
        idleUntil(() -> studio.data != null);
        studio.findViewById(R.id.tv_edit_bg).performClick();
        SecondActivity info = follow(studio, SecondActivity.class);
        info.findViewById(R.id.rl_studio_phone).performClick();
        SecondActivity phone = follow(info, SecondActivity.class);
        ((EditText) phone.findViewById(R.id.et_cellphone)).setText("13900000009");
        phone.findViewById(R.id.tv_get_code).performClick();
        // lastCode stays null until the backend has issued a code for that number, which the test
        // then types in.
        idleUntil(() -> server.lastCode("13900000009") != null);
        ((EditText) phone.findViewById(R.id.et_code)).setText(server.lastCode("13900000009"));
        phone.findViewById(R.id.btn_register).performClick();
        idleUntil(phone::isFinishing);
        // Once the phone screen finishes, the studio record holds the new number and the info
        // page's container shows it.
        assertEquals("13900000009", record("studios", sid).get("cellphone").getAsString());
        idleUntil(() -> texts(info.findViewById(R.id.fl_container)).contains("13900000009"));

        studio.findViewById(R.id.tv_name).performClick();
        SecondActivity name = follow(studio, SecondActivity.class);
        ((EditText) name.findViewById(R.id.et_edit_info)).setText("Blue Ink");
        shadowOf(name).clickMenuItem(R.id.action_save);
        // The wait covers the backend first, then the header text, because the header refresh
        // follows the save.
        idleUntil(() -> "Blue Ink".equals(record("studios", sid).get("sname").getAsString()));
        idleUntil(() -> "Blue Ink".equals(((TextView) studio.findViewById(R.id.tv_name)).getText().toString()));
    }

    /** The header slideshow editor lists the server's slides and deletes one. */
    @Test
    public void editTheSlideshow() throws Exception {
        String sid = studioOwner("13800000005");
        // Two image slides added by API; the editor below shows three rows for them.
        as("hl.service.studio.slideshowmgr", "action", "add", "sid", sid, "content", "[{\"wtype\":\"image\"},{\"wtype\":\"image\"}]");
        StudioActivity studio = openOwnStudio("13800000005");
        shadowOf(studio).clickMenuItem(R.id.action_edit);
        SecondActivity edit = follow(studio, SecondActivity.class);
        RecyclerView slides = edit.findViewById(R.id.rv_studio_slide);
        idleUntil(() -> slides.getChildCount() == 3);
        // Deletes the first row after confirming, then waits until only one works record with this
        // sid remains.
        slides.getChildAt(0).findViewById(R.id.iv_delete).performClick();
        confirm();
        idleUntil(() -> server.store().all("works", w -> sid.equals(w.get("sid").getAsString())).size() == 1);
    }

    /** Master works: edit a description, delete one, add one with a picture from the gallery. */
    @Test
    public void manageMasterWorks() throws Exception {
        // placePicture writes a PNG into DCIM/Camera and grants the storage and camera
        // permissions, so the gallery has a picture to pick.
        placePicture("logo.png");
        String sid = studioOwner("13800000006");
        as("hl.service.studio.masterworksmgr", "action", "add", "sid", sid, "ttype", "1",
                "content", "{\"wtitle\":\"Old logo\",\"count\":\"1\"}");
        StudioActivity studio = openOwnStudio("13800000006");
        View master = fragment(studio, MasterWorkListFragment.class).getView();
        RecyclerView list = master.findViewById(R.id.rv_work_list);
        idleUntil(() -> texts(list).contains("Old logo"));
        // Opens the edit screen from the row's edit button and saves a new title through the menu.
        row(list, "Old logo").findViewById(R.id.tv_edit).performClick();
        SecondActivity edit = follow(studio, SecondActivity.class);
        ((EditText) edit.findViewById(R.id.et_submit_title)).setText("New logo");
        shadowOf(edit).clickMenuItem(R.id.action_save);
        idleUntil(edit::isFinishing);
        // only() asserts that exactly one works record has the new title and that it kept the
        // studio's sid.
        assertEquals(sid, only("works", "wtitle", "New logo").get("sid").getAsString());
        idleUntil(() -> texts(list).contains("New logo"));
        // Deletes the renamed work and waits until no works record carries its title.
        row(list, "New logo").findViewById(R.id.tv_delete).performClick();
        confirm();
        idleUntil(() -> server.store().all("works", w -> w.has("wtitle") && "New logo".equals(w.get("wtitle").getAsString())).isEmpty());

        // The add screen opens from the card_item of the list's first child.
        list.getChildAt(0).findViewById(R.id.card_item).performClick();
        SecondActivity add = follow(studio, SecondActivity.class);
        // pickFirstPicture clicks the photo grid's last cell, selects the first gallery item,
        // submits, and hands the picker's result back to the add screen.
        pickFirstPicture(add, add.findViewById(R.id.rv_photos));
        ((EditText) add.findViewById(R.id.et_title)).setText("Cake box");
        ((EditText) add.findViewById(R.id.et_des)).setText("for a bakery");
        shadowOf(add).clickMenuItem(R.id.action_submit);
        idleUntil(add::isFinishing);
        // The status turns "completed" once the upload is done, and the key of the first image
        // then names a non-empty file in the store.
        idleUntil(() -> "completed".equals(only("works", "wtitle", "Cake box").get("status").getAsString()));
        String key = only("works", "wtitle", "Cake box").getAsJsonArray("imgs").get(0).getAsJsonObject().get("key").getAsString();
        assertTrue(server.store().file(key).length > 0);
    }

    /** Portfolio collections: add one, open it, rename it, set its cover from one of its works, delete it. */
    @Test
    public void managePortfolioCollections() throws Exception {
        studioOwner("13800000007");
        StudioActivity studio = openOwnStudio("13800000007");
        ((ViewPager) studio.findViewById(R.id.vp_studio)).setCurrentItem(1);
        idle(300);
        View portfolio = fragment(studio, PortfolioFragment.class).getView();
        // The card_item on the portfolio page opens the add-collection screen, and action_complete
        // saves it.
        portfolio.findViewById(R.id.card_item).performClick();
        SecondActivity add = follow(studio, SecondActivity.class);
        ((EditText) add.findViewById(R.id.et_title)).setText("Posters");
        ((EditText) add.findViewById(R.id.et_des)).setText("Spring");
        shadowOf(add).clickMenuItem(R.id.action_complete);
        idleUntil(add::isFinishing);
        assertEquals("Spring", only("portfolios", "pname", "Posters").get("pdesc").getAsString());
        assertEquals("1", only("portfolios", "pname", "Posters").get("ispublic").getAsString()); // nothing chosen: public
        RecyclerView list = portfolio.findViewById(R.id.rv_list);
        idleUntil(() -> texts(list).contains("Posters"));

        // Tapping the row opens StudioCollectionListActivity, and follow() asserts it; the
        // long-press popup on the same row then offers edit.
        row(list, "Posters").performClick();
        follow(studio, StudioCollectionListActivity.class);
        popup(row(list, "Posters"), R.id.action_edit);
        SecondActivity update = follow(studio, SecondActivity.class);
        ((EditText) update.findViewById(R.id.et_title)).setText("Summer posters");
        shadowOf(update).clickMenuItem(R.id.action_complete);
        idleUntil(update::isFinishing);
        String pid = only("portfolios", "pname", "Summer posters").get("pid").getAsString();
        // The rename keeps the collection public.
        assertEquals("1", only("portfolios", "pname", "Summer posters").get("ispublic").getAsString());
        idleUntil(() -> texts(list).contains("Summer posters"));

        // A work published by API into the collection gives the cover picker something to choose.
        String wid = JsonParser.parseString(as("hl.service.publishworks", "count", "1", "desc", "Kite", "pid", pid))
                .getAsJsonObject().getAsJsonObject("data").get("wid").getAsString();
        popup(row(list, "Summer posters"), R.id.action_set_cover);
        SecondActivity cover = follow(studio, SecondActivity.class);
        RecyclerView works = cover.findViewById(R.id.rv_collection);
        // Submitting before choosing a work shows the selectCollectionCover toast right away, with
        // no idling.
        shadowOf(cover).clickMenuItem(R.id.action_submit);
        assertEquals(NLLocalization.getString("selectCollectionCover"), ShadowToast.getTextOfLatestToast());
        // Waits until the last row carries a Work in its tag_item, so the click lands on a work
        // row.
        idleUntil(() -> works.getChildCount() > 0 && works.getChildAt(works.getChildCount() - 1).getTag(R.id.tag_item) instanceof Work);
        works.getChildAt(works.getChildCount() - 1).performClick();
        shadowOf(cover).clickMenuItem(R.id.action_submit);
        idleUntil(cover::isFinishing);
        // The collection's cover equals the key of the chosen work's first image.
        assertEquals(record("works", wid).getAsJsonArray("imgs").get(0).getAsJsonObject().get("key").getAsString(),
                record("portfolios", pid).get("cover").getAsString());
        // Deletes the collection through the popup and waits until the portfolios table is empty.
        popup(row(list, "Summer posters"), R.id.action_delete);
        confirm();
        idleUntil(() -> server.store().all("portfolios").isEmpty());
    }

    /** From the work's detail menu, a published work goes into a studio collection. */
    @Test
    public void moveAWorkIntoACollection() throws Exception {
        studioOwner("13800000008");
        as("hl.service.workcollection.manager", "action", "add", "content", "{\"pname\":\"Posters\"}");
        // Published with count "0" and no collection id.
        String wid = JsonParser.parseString(as("hl.service.publishworks", "count", "0", "desc", "Red kite"))
                .getAsJsonObject().getAsJsonObject("data").get("wid").getAsString();
        MainActivity main = signedInOnMe("13800000008");
        // The work is fetched by API and parsed into Work with Gson, then passed to
        // onMediaItemSelected as if it had been picked from a feed.
        Work work = new Gson().fromJson(JsonParser.parseString(as("hl.feed.works.detail", "work_id", wid))
                .getAsJsonObject().get("data"), Work.class);
        main.onMediaItemSelected(work, null, null);
        SecondActivity detail = follow(main, SecondActivity.class);
        shadowOf(detail).clickMenuItem(3);
        SecondActivity collections = follow(detail, SecondActivity.class);
        RecyclerView list = collections.findViewById(R.id.rv_collection);
        idleUntil(() -> texts(list).contains("Posters"));
        // Submitting with nothing selected leaves the work's pid at "none".
        shadowOf(collections).clickMenuItem(R.id.action_submit);
        assertEquals("none", record("works", wid).get("pid").getAsString());
        // After the card is selected and submitted, the work's pid becomes that collection's pid.
        row(list, "Posters").findViewById(R.id.card_item).performClick();
        shadowOf(collections).clickMenuItem(R.id.action_submit);
        String pid = only("portfolios", "pname", "Posters").get("pid").getAsString();
        idleUntil(() -> pid.equals(record("works", wid).get("pid").getAsString()));
    }

    /** The portfolio's sequence page drags the first collection below the second; the studio's does the same for its services. */
    @Test
    public void reorderCollections() throws Exception {
        String sid = studioOwner("13800000009");
        // Two services are added in order, so dragging the first onto the second swaps them.
        for (String title : new String[]{"Poster 200", "Flyer 80"}) {
            as("hl.service.studio.servicemgr", "action", "add", "sid", sid, "ttype", "1",
                    "content", "{\"wtitle\":\"" + title + "\",\"count\":\"1\"}");
        }
        as("hl.service.workcollection.manager", "action", "add", "content", "{\"pname\":\"First\"}");
        as("hl.service.workcollection.manager", "action", "add", "content", "{\"pname\":\"Second\"}");
        StudioActivity studio = openOwnStudio("13800000009");
        ((ViewPager) studio.findViewById(R.id.vp_studio)).setCurrentItem(1);
        RecyclerView portfolios = fragment(studio, PortfolioFragment.class).getView().findViewById(R.id.rv_list);
        idleUntil(() -> texts(portfolios).contains("First"));
        // The sequence page for collections opens from the First row's popup, and the services'
        // page opens from the studio's menu on tab 3.
        popup(row(portfolios, "First"), R.id.action_sequence);
        dragAndSubmit(studio, "First", "Second");
        // After the drag, Second has _seq 0 and First has 1, so the saved order is swapped.
        idleUntil(() -> only("portfolios", "pname", "Second").get("_seq").getAsInt() == 0);
        assertEquals(1, only("portfolios", "pname", "First").get("_seq").getAsInt());

        // The studio's own sequence menu on the service tab saves the services' new order.
        ((ViewPager) studio.findViewById(R.id.vp_studio)).setCurrentItem(3);
        shadowOf(studio).clickMenuItem(R.id.action_sequence);
        dragAndSubmit(studio, "Poster 200", "Flyer 80");
        // The services' order is swapped the same way: Flyer 80 gets 0 and Poster 200 gets 1.
        idleUntil(() -> only("works", "wtitle", "Flyer 80").get("_seq").getAsInt() == 0);
        assertEquals(1, only("works", "wtitle", "Poster 200").get("_seq").getAsInt());
    }

    /** On the sequence page the studio opened, drags one row onto another and submits the order. */
    private void dragAndSubmit(StudioActivity studio, String from, String to) {
        // Calls onMove of a new QuickRecyclerDragCallBack with both rows' view holders instead of
        // a touch drag, then submits; it does not idle, so callers wait for the result.
        SecondActivity sequence = follow(studio, SecondActivity.class);
        RecyclerView list = sequence.findViewById(R.id.rv_collection);
        idleUntil(() -> texts(list).contains(to));
        new QuickRecyclerDragCallBack().onMove(list, list.findContainingViewHolder(row(list, from)),
                list.findContainingViewHolder(row(list, to)));
        shadowOf(sequence).clickMenuItem(R.id.action_submit);
    }

    /** The application's conditions: coins short are refused by the server; enough invited friends apply. */
    @Test
    public void applyNeedsCoinsOrInvitedFriends() throws Exception {
        // No coins are credited here; three friends then register with this user's invite code.
        String id = user("13800000010");
        String code = record("users", id).get("invite_code").getAsString();
        for (String friend : new String[]{"13800000011", "13800000012", "13800000013"}) {
            // Each friend asks for a register code, then registers with the code the backend
            // issued, the invite code and a password from StringUtils.getPwd.
            post("hl.service.security.code", "iden", friend, "type", "register");
            post("hl.service.register", "iden", friend, "vcode", server.lastCode(friend), "icode", code,
                    "password", StringUtils.getPwd("secret12"));
        }
        MainActivity main = signedInOnMe("13800000010");
        main.findViewById(R.id.rl_studio).performClick();
        SecondActivity apply = follow(main, SecondActivity.class);
        // Applying without ticking the licence box is refused with the hl.message.license toast.
        apply.findViewById(R.id.btn_apply).performClick();
        assertEquals(NLLocalization.getString("hl.message.license"), ShadowToast.getTextOfLatestToast());
        ((CheckBox) apply.findViewById(R.id.cb_studio_license)).setChecked(true);
        apply.findViewById(R.id.btn_apply).performClick();
        SecondActivity option = follow(apply, SecondActivity.class);
        TextView pay = option.findViewById(R.id.tv_pay), invite = option.findViewById(R.id.tv_invite_friend);
        // The option screen labels the invite button applyNow and the pay button Recharge,
        // consistent with three invited friends and no coins.
        idleUntil(() -> NLLocalization.getString("applyNow").equals(invite.getText().toString()));
        assertEquals(NLLocalization.getString("Recharge"), pay.getText().toString());

        // Paying with no coins is refused with message 3009, and no studio is created.
        pay.performClick();
        confirm();
        idleUntil(() -> NLLocalization.getString("3009").equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.store().all("studios").isEmpty());
        // Applying through invited friends creates the studio and leaves the coin balance as it
        // was.
        long coins = record("users", id).get("hcoin").getAsLong();
        invite.performClick();
        confirm();
        idleUntil(option::isFinishing);
        assertEquals(id, server.store().all("studios").get(0).get("haloha_id").getAsString());
        assertEquals(coins, record("users", id).get("hcoin").getAsLong());
    }

    /** Refusals on the owner's screens: a wrong SMS code, a collection without a name, an expired studio. */
    @Test
    public void studioScreensKeepTheRules() throws Exception {
        String sid = studioOwner("13800000014");
        StudioActivity studio = openOwnStudio("13800000014");
        studio.findViewById(R.id.tv_edit_bg).performClick();
        SecondActivity info = follow(studio, SecondActivity.class);
        info.findViewById(R.id.rl_studio_phone).performClick();
        SecondActivity phone = follow(info, SecondActivity.class);
        ((EditText) phone.findViewById(R.id.et_cellphone)).setText("13900000009");
        ((EditText) phone.findViewById(R.id.et_code)).setText("000000");
        // A wrong code is refused with message 3005, and the studio's phone stays at the owner's
        // registration identity.
        phone.findViewById(R.id.btn_register).performClick();
        idleUntil(() -> NLLocalization.getString("3005").equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("13800000014", record("studios", sid).get("cellphone").getAsString());

        ((ViewPager) studio.findViewById(R.id.vp_studio)).setCurrentItem(1);
        idle(300);
        // Completing an unnamed collection gives the name toast, and after idling no portfolio
        // exists.
        fragment(studio, PortfolioFragment.class).getView().findViewById(R.id.card_item).performClick();
        SecondActivity add = follow(studio, SecondActivity.class);
        shadowOf(add).clickMenuItem(R.id.action_complete);
        assertEquals(NLLocalization.getString("hl.ui.message.input.name"), ShadowToast.getTextOfLatestToast());
        idle(300);
        assertTrue(server.store().all("portfolios").isEmpty());

        // A past endDate makes a rebuilt StudioActivity, from the same intent, show the 2310
        // dialog, and confirming it finishes the activity.
        record("studios", sid).addProperty("endDate", "2020-01-01");
        StudioActivity again = Robolectric.buildActivity(StudioActivity.class, studio.getIntent()).setup().get();
        // The null check comes first, so isShowing() and the texts are read only once a dialog
        // exists.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(NLLocalization.getString("2310")));
        confirm();
        assertTrue(again.isFinishing());
    }
}
