/*
 * Robolectric UI tests drive the home screen against an in-process test server. A second account
 * publishes works, the app is started, a tab is chosen, and assertions read adapter texts, tab
 * titles or the server's stored records. Results that arrive asynchronously are awaited with
 * idleUntil on a condition, while short fixed idles follow local clicks. Home category tags are
 * managed on a SecondActivity screen reached from the category icon, and the kept list is checked
 * both in the tab strip and in ConfigsVersionManager.HLDatas.
 */
package com.norvevex.haloha.browse;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.norvevex.haloha.AppTestBase;
import com.norvevex.haloha.R;
import com.norvevex.haloha.application.manager.ConfigsVersionManager;
import com.norvevex.haloha.bean.Category;
import com.norvevex.haloha.ui.activity.LoginActivity;
import com.norvevex.haloha.ui.activity.MainActivity;
import com.norvevex.haloha.ui.activity.ProfileActivity;
import com.norvevex.haloha.ui.activity.SecondActivity;
import com.norvevex.haloha.ui.activity.WebViewActivity;
import com.norvevex.haloha.ui.fragment.ActivityListFragment;
import com.norvevex.haloha.ui.fragment.HomeFragment;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home feed, its tabs, events, spotlights and profile articles. */
public class BrowseTest extends BrowseBase {

    @Test
    public void homeFeedByCategoryPagesAndRefreshes() throws IOException {
        // Sixteen portrait works plus one landscape work let the Portrait tab prove it filters by
        // category. Portrait 16 is expected on the first load and Portrait 1 only after scrolling,
        // so the feed is expected to page.
        Backend bob = other("bob@example.com");
        for (int i = 1; i <= 16; i++) bob.publish("portrait", "Portrait " + i, "people");
        bob.publish("landscape", "A quiet lake", "water");
        MainActivity main = startApp();
        selectTab(main, "Portrait");
        HomeFragment home = find(main.getSupportFragmentManager(), HomeFragment.class);
        RecyclerView list = home.getView().findViewById(R.id.rv_menu);
        // Waits for at least 15 rows before reading texts, so a partly bound list cannot make the
        // contains checks fail early.
        idleUntil(() -> list.getAdapter().getItemCount() >= 15);
        List<String> texts = texts(list);
        assertTrue(texts.toString(), texts.contains("Portrait 16"));
        assertFalse(texts.contains("A quiet lake"));

        // Scrolling to the last adapter position is what asks for the next page; the wait then
        // requires the earliest work, Portrait 1.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        idleUntil(() -> texts(list).contains("Portrait 1"));

        // The work is published after the feed has loaded and onRefresh is called directly, so the
        // new title can only appear if a refresh fetches again.
        bob.publish("portrait", "Fresh portrait", "people");
        home.onRefresh();
        idleUntil(() -> texts(list).contains("Fresh portrait"));
    }

    @Test
    public void homeTagsAreHiddenRestoredAndKept() {
        MainActivity main = startApp();
        idleUntil(() -> tabTitles(main).contains("Landscape"));
        main.findViewById(R.id.iv_category).performClick();
        SecondActivity manage = followParcelled(main, SecondActivity.class);
        RecyclerView liked = manage.findViewById(R.id.rv_liked), disliked = manage.findViewById(R.id.rv_dislike);
        // Street is hidden and then restored from the disliked list, which leaves only Landscape
        // hidden; the idles let each move between the two lists settle.
        row(liked, "Landscape").findViewById(R.id.iv_delete).performClick();
        row(liked, "Street").findViewById(R.id.iv_delete).performClick();
        idle(100);
        assertNotNull(withText(disliked, "Street"));
        row(disliked, "Street").performClick();
        idle(100);
        assertNull(withText(disliked, "Street"));
        // Submitting must finish the tag screen. In the expected order the restored Street sits
        // last, after Events, and Landscape is gone.
        shadowOf(manage).clickMenuItem(R.id.action_submit);
        idle(300);
        assertTrue(manage.isFinishing());
        List<String> titles = tabTitles(main);
        assertEquals(java.util.Arrays.asList("Recommended", "Following", "Portrait", "Life", "Events", "Street"), titles);
        List<String> kept = new ArrayList<>();
        // The stored like-tag list must equal the tab titles, order included, so the strip and the
        // saved config agree.
        for (Category c : ConfigsVersionManager.HLDatas.getLikeTagList()) kept.add(c.getCategoryName());
        assertEquals(titles, kept);
    }

    @Test
    public void lastHomeTagCannotBeHidden() {
        MainActivity main = startApp();
        idleUntil(() -> tabTitles(main).contains("Landscape"));
        main.findViewById(R.id.iv_category).performClick();
        SecondActivity manage = followParcelled(main, SecondActivity.class);
        RecyclerView liked = manage.findViewById(R.id.rv_liked);
        // Iterates over a copy of the titles and tries to delete every tab, Recommended and
        // Following included. One row must remain, and the latest toast must refuse the last
        // deletion.
        for (String title : new ArrayList<>(tabTitles(main))) {
            row(liked, title).findViewById(R.id.iv_delete).performClick();
            idle(50);
        }
        assertEquals(1, liked.getAdapter().getItemCount());
        assertEquals("Choose at least one", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eventsOpenTheirPageForMembersOnly() throws IOException {
        // The account is registered but not signed in, so the first tap on the event must lead to
        // LoginActivity.
        register("amy@example.com", "secret1");
        MainActivity main = startApp();
        selectTab(main, "Events");
        ActivityListFragment events = find(main.getSupportFragmentManager(), ActivityListFragment.class);
        idleUntil(() -> withText(events.getView(), "Spring photo walk") != null);
        row(events.getView(), "Spring photo walk").performClick();
        follow(main, LoginActivity.class);

        // After signing in, the same row opens the event's web page, whose URL carries the user's
        // haloha_id from the server store as halohaId.
        signIn("amy@example.com", "secret1");
        row(events.getView(), "Spring photo walk").performClick();
        WebViewActivity page = follow(main, WebViewActivity.class);
        String id = server.store().all("users", u -> "amy@example.com".equals(u.get("iden").getAsString())).get(0).get("haloha_id").getAsString();
        android.webkit.WebView web = page.findViewById(R.id.webview);
        assertEquals(server.baseUrl() + "/web/event-spring?halohaId=" + id, shadowOf(web).getLastLoadedUrl());
        // the page's submit button calls the app's bridge, which opens the event's submit form
        try (java.io.InputStream in = new java.net.URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
            // The loaded URL is fetched from the test server to confirm that the served page
            // really calls window.webview.uploadWorks().
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("window.webview.uploadWorks()"));
        }
        ((com.norvevex.haloha.ui.fragment.ActivityFragment) shadowOf(web).getJavascriptInterface("webview")).uploadWorks();
        // The test calls the registered webview JavaScript interface itself, as the page's button
        // would. That call must start SecondActivity with SUBMIT_EVENT_WORK under the hl.key.page
        // extra.
        assertEquals(SecondActivity.Page.SUBMIT_EVENT_WORK, shadowOf(page).getNextStartedActivity().getSerializableExtra("hl.key.page"));
    }
}
