/*
 * Robolectric tests follow a feed item or menu entry into its detail screens and check both the
 * rendered text and the server store's counters, likes and records. Static helpers find the home
 * feed list, the first view of a given type in a tree, and the Work descriptions held by
 * BaseQuickAdapter lists. userId looks up a haloha_id by iden in the stored users. Each test
 * follows the started activity with follow before it waits on that screen's content.
 */
package com.norvevex.haloha.browse;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.norvevex.haloha.R;
import com.norvevex.haloha.ui.activity.ImagePagerActivity;
import com.norvevex.haloha.ui.activity.MainActivity;
import com.norvevex.haloha.ui.activity.ProfileActivity;
import com.norvevex.haloha.ui.activity.SecondActivity;
import com.norvevex.haloha.ui.fragment.HomeFragment;
import com.norvevex.haloha.ui.widget.video.JiaoVideoView;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Spotlights, profile articles, a work's detail, search, my works, leaderboards. */
public class DetailTest extends BrowseBase {

    /**
     * Finds the HomeFragment attached to the main activity and returns its rv_menu list. The
     * fragment's view must already exist, so this is called after startApp.
     */
    static RecyclerView feed(MainActivity main) {
        HomeFragment home = find(main.getSupportFragmentManager(), HomeFragment.class);
        return home.getView().findViewById(R.id.rv_menu);
    }

    /**
     * Depth-first and pre-order: the root wins if it matches, then children are tried left to
     * right, and the first match in any subtree is returned. Returns null when nothing in the tree
     * is of the type.
     */
    static <T extends View> T first(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T t = first(((ViewGroup) root).getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }

    String userId(String iden) {
        // Scans the users collection for an exact iden match and returns null when no user has it.
        // A stored user with no iden field would throw a NullPointerException here.
        for (JsonObject u : server.store().all("users")) if (iden.equals(u.get("iden").getAsString())) return u.get("haloha_id").getAsString();
        return null;
    }

    @Test
    public void workDetailShowsImagesAndRelatedWorks() throws IOException {
        Backend bob = other("bob@example.com");
        // Both works are landscape works with the same third argument, which gives the detail page
        // another work it can list under Related works.
        String dawn = bob.publish("landscape", "Harbour at dawn", "sea");
        bob.publish("landscape", "Harbour at dusk", "sea");
        MainActivity main = startApp();
        selectTab(main, "Landscape");
        RecyclerView list = feed(main);
        idleUntil(() -> row(list, "Harbour at dawn") != null);
        row(list, "Harbour at dawn").findViewById(R.id.card_item).performClick();
        SecondActivity detail = follow(main, SecondActivity.class);
        idleUntil(() -> shown(detail).contains("Related works"));
        assertTrue(shown(detail).toString(), shown(detail).contains("Harbour at dawn"));
        // Opening the detail must raise the work's stored broswers count to exactly 1, so a single
        // visit is counted once.
        idleUntil(() -> server.store().get("works", dawn).get("broswers").getAsInt() == 1);
        // Tapping the main image must open ImagePagerActivity.
        detail.findViewById(R.id.iv_work).performClick();
        ImagePagerActivity pager = follow(detail, ImagePagerActivity.class);
        assertNotNull(pager);
    }

    @Test
    public void videoWorkDetailSetsUpThePlayer() throws IOException {
        Backend bob = other("bob@example.com");
        String wid = bob.publishVideo("street", "Rain on the street");
        MainActivity main = startApp();
        selectTab(main, "Street");
        RecyclerView list = feed(main);
        idleUntil(() -> row(list, "Rain on the street") != null);
        row(list, "Rain on the street").findViewById(R.id.card_item).performClick();
        SecondActivity detail = follow(main, SecondActivity.class);
        // The player appears asynchronously, so the whole decor view is searched until a
        // JiaoVideoView exists.
        idleUntil(() -> first(detail.getWindow().getDecorView(), JiaoVideoView.class) != null);
        JiaoVideoView player = first(detail.getWindow().getDecorView(), JiaoVideoView.class);
        assertEquals("Rain on the street", player.titleTextView.getText().toString());
        String video = server.store().get("works", wid).get("videoId").getAsString();
        // Only requires the stored videoId to occur somewhere in the player's URL. String.valueOf
        // turns a null URL into the text null, so the assertion fails with that message instead of
        // throwing.
        assertTrue(String.valueOf(player.getCurrentUrl()), String.valueOf(player.getCurrentUrl()).contains(video));
    }

    @Test
    public void spotlightListsItsWorks() throws IOException {
        Backend bob = other("bob@example.com");
        // Both works are street works but only one has the street argument, and only that one is
        // expected in the spotlight, so the spotlight does not select by category alone.
        bob.publish("street", "Crossing at noon", "street");
        bob.publish("street", "Untagged corner", "city");
        MainActivity main = startApp();
        RecyclerView list = feed(main);
        idleUntil(() -> row(list, "People and places in the city") != null);
        tap(row(list, "People and places in the city").findViewById(R.id.rl_image_container));
        SecondActivity spot = follow(main, SecondActivity.class);
        idleUntil(() -> !descs(spot.getWindow().getDecorView()).isEmpty());
        assertEquals(java.util.Collections.singletonList("Crossing at noon"), descs(spot.getWindow().getDecorView()));
        assertTrue(shown(spot).contains("Street life"));
        // Opening the spotlight must raise its stored broswers count to 1.
        idleUntil(() -> server.store().get("spotlights", "spot-street").get("broswers").getAsInt() == 1);
        // The first ImageButton in the toolbar opens the full spotlight list. Exactly two
        // spotlights are expected, in the given order.
        first(spot.getToolbar(), android.widget.ImageButton.class).performClick();
        SecondActivity all = follow(spot, SecondActivity.class);
        idleUntil(() -> descs(all.getWindow().getDecorView()).size() == 2);
        assertEquals(java.util.Arrays.asList("People and places in the city", "The season of flowers"),
                descs(all.getWindow().getDecorView()));
    }

    @Test
    public void profileArticleOpensAndTakesALike() throws IOException {
        // The user is signed in, so the profile URL carries that user's id as hid next to the
        // article's sid.
        register("amy@example.com", "secret1");
        MainActivity main = startApp();
        signIn("amy@example.com", "secret1");
        RecyclerView list = feed(main);
        idleUntil(() -> row(list, "How our photographers see the city") != null);
        row(list, "How our photographers see the city").findViewById(R.id.card_item).performClick();
        ProfileActivity profile = follow(main, ProfileActivity.class);
        assertEquals("Behind the lens", String.valueOf(profile.getTitle()));
        android.webkit.WebView web = first(profile.getWindow().getDecorView(), android.webkit.WebView.class);
        String amy = userId("amy@example.com");
        assertEquals(server.baseUrl() + "/share/profile?sid=profile-lens&hid=" + amy,
                org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl());
        // A tap on like must create a likes record keyed work:<sid>:<user id>.
        profile.findViewById(R.id.ll_like).performClick();
        idleUntil(() -> server.store().get("likes", "work:profile-lens:" + amy) != null);
    }

    @Test
    public void searchFindsWorksAndUsers() throws IOException {
        Backend bob = other("bob@example.com");
        bob.publish("portrait", "Morning portrait", "people");
        bob.publish("landscape", "Evening hills", "hills");
        MainActivity main = startApp();
        main.findViewById(R.id.iv_search_home).performClick();
        SecondActivity search = follow(main, SecondActivity.class);
        // setQuery with submit set to true runs the search. The query must match Morning portrait
        // and not Evening hills.
        first(search.getWindow().getDecorView(), SearchView.class).setQuery("portrait", true);
        idleUntil(() -> shown(search).contains("Morning portrait"));
        assertTrue(!shown(search).contains("Evening hills"));
        // Searching by the other account's id must list it under the text "user" followed by that
        // id.
        first(search.getWindow().getDecorView(), SearchView.class).setQuery(bob.id, true);
        idleUntil(() -> shown(search).contains("user" + bob.id));
    }

    @Test
    public void myWorksAndLifePosts() throws IOException {
        // other() here creates the same account the app then signs into, so the published works
        // belong to the signed-in user.
        Backend amy = other("amy@example.com");
        amy.publish("portrait", "My first work", "me");
        amy.publish("life", "Breakfast", "food");
        MainActivity main = startApp();
        signIn("amy@example.com", "secret1");
        // A fixed idle lets the Me tab settle before its my-works entry is tapped.
        main.findViewById(R.id.tab_person).performClick();
        idle(500);
        main.findViewById(R.id.tv_my_works).performClick();
        SecondActivity works = follow(main, SecondActivity.class);
        idleUntil(() -> descs(works.getWindow().getDecorView()).size() == 2);
        // "1 works" must show twice, once per list, so the portrait work and the life post are
        // counted in separate lists. descs returns them in list order.
        assertEquals(2, java.util.Collections.frequency(shown(works), "1 works"));
        assertEquals(java.util.Arrays.asList("My first work", "Breakfast"), descs(works.getWindow().getDecorView()));
    }

    /** The descriptions of the works in the lists of this view tree, list by list. */
    static java.util.List<String> descs(View root) {
        // Recursion stops at a RecyclerView whose adapter is a BaseQuickAdapter and keeps only the
        // getWdesc of Work items. Any other RecyclerView is searched as a plain ViewGroup. Results
        // follow view-tree order: two lists give all of the first list's works, then the second's.
        java.util.List<String> out = new java.util.ArrayList<>();
        if (root instanceof RecyclerView && ((RecyclerView) root).getAdapter() instanceof com.chad.library.adapter.base.BaseQuickAdapter) {
            for (Object o : ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) ((RecyclerView) root).getAdapter()).getData())
                if (o instanceof com.norvevex.haloha.bean.Work) out.add(((com.norvevex.haloha.bean.Work) o).getWdesc());
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(descs(((ViewGroup) root).getChildAt(i)));
        }
        return out;
    }

    @Test
    public void coinLeaderboards() throws IOException {
        Backend bob = other("bob@example.com");
        // Calling the hbbonus sync action gives the account coins on the server. The balance is
        // read back afterwards rather than assumed.
        bob.call("hl.service.hbbonus", "sync", "3");
        long bobCoins = server.store().get("users", bob.id).get("hcoin").getAsLong();
        register("amy@example.com", "secret1");
        MainActivity main = startApp();
        signIn("amy@example.com", "secret1");
        main.findViewById(R.id.tab_person).performClick();
        idle(500);
        main.findViewById(R.id.rl_hcoin).performClick();
        SecondActivity ranks = follow(main, SecondActivity.class);
        // A ranking row shows the name and then the coins, so the text just before "<coins>HB"
        // must be that account's "user" + id.
        idleUntil(() -> shown(ranks).contains(bobCoins + "HB"));
        java.util.List<String> texts = shown(ranks);
        int at = texts.indexOf(bobCoins + "HB");
        assertEquals(texts.toString(), "user" + bob.id, texts.get(at - 1));
    }

    @Test
    public void guestsAreSentToSignIn() {
        // A guest tapping Sign in on Following, or Weekly ranking on Recommended, must land on
        // LoginActivity both times, and no token may be stored.
        MainActivity main = startApp();
        selectTab(main, "Following");
        HomeFragment following = find(main.getSupportFragmentManager(), HomeFragment.class);
        withText(following.getView(), "Sign in").performClick();
        follow(main, com.norvevex.haloha.ui.activity.LoginActivity.class);
        selectTab(main, "Recommended");
        idleUntil(() -> withText(feed(main), "Weekly ranking") != null);
        withText(feed(main), "Weekly ranking").performClick();
        follow(main, com.norvevex.haloha.ui.activity.LoginActivity.class);
        assertTrue(server.store().all("tokens").isEmpty());
    }
}
