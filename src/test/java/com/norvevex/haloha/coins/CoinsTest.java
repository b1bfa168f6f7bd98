/*
 * Robolectric tests walk a signed-in user through the recharge, exchange, ranking and gift
 * screens. They check the records the test server stores for recharges, exchanges, orders and
 * ledger entries, and the hcoin balance. The user helper registers an account and then sets its
 * server balance directly; meTab signs in and opens the Me tab, the starting point for most flows.
 * Payment outcomes are awaited as toasts. One test swaps the Alipay result through an RxJava
 * assembly hook and resets it in finally, and queued Volley requests are cancelled after each
 * test.
 */
package com.norvevex.haloha.coins;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norvevex.haloha.AppTestBase;
import com.norvevex.haloha.R;
import com.norvevex.haloha.application.manager.ShareDataManager;
import com.norvevex.haloha.ui.activity.GoodDetailActivity;
import com.norvevex.haloha.ui.activity.MainActivity;
import com.norvevex.haloha.ui.activity.SecondActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.norvevex.haloha.ui.fragment.RechargeFragment;
import com.velrinix.common.volley.NLVolley;

import io.reactivex.Observable;
import io.reactivex.plugins.RxJavaPlugins;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Coins and the shop: recharge, ways to get coins, the bonus pop-up, exchange, gifts and orders. */
public class CoinsTest extends AppTestBase {

    /** A new user on the server holding this balance, as the backend would. */
    private String user(String iden, long hcoin) throws Exception {
        // register returns the server's JSON response, and the new haloha_id sits under data.
        // Setting hcoin afterwards gives the account its starting balance.
        JsonObject o = JsonParser.parseString(register(iden, "secret12")).getAsJsonObject();
        String id = o.getAsJsonObject("data").get("haloha_id").getAsString();
        server.store().get("users", id).addProperty("hcoin", hcoin);
        return id;
    }

    private long hcoin(String id) {
        // Reads the balance from the server store, not the app, so it shows what the backend
        // holds.
        return server.store().get("users", id).get("hcoin").getAsLong();
    }

    /** Signed in, on the Me tab. */
    private static MainActivity meTab(String iden) {
        // Assumes the secret12 password that user gives every account; the 300 ms idle lets the Me
        // tab lay out before its entries are tapped.
        MainActivity main = startApp();
        signIn(iden, "secret12");
        main.findViewById(R.id.tab_person).performClick();
        idle(300);
        return main;
    }

    /** Me, "get coins", "buy": the recharge screen. */
    private static SecondActivity rechargeScreen(MainActivity main) {
        // Two screens deep: "get coins" opens a chooser, and its buy entry opens the recharge
        // screen, which is what gets returned.
        main.findViewById(R.id.tv_get_hcoin).performClick();
        SecondActivity ways = follow(main, SecondActivity.class);
        ways.findViewById(R.id.ll_buy).performClick();
        return follow(ways, SecondActivity.class);
    }

    private static Fragment fragment(Activity activity) {
        // SecondActivity hosts each page as the fragment in fl_container, so a test can reach that
        // fragment and call it directly.
        return ((SecondActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fl_container);
    }

    private static void clickRow(View list, int position) {
        // A RecyclerView creates view holders only when laid out. Without the measure and the
        // 1080x1920 layout, findViewHolderForAdapterPosition would return null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        ((RecyclerView) list).findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Waits (up to 30 s, as the payment SDK may take a while) until this message is shown. */
    private static void idleUntilToast(String message) {
        // Polls every 100 ms and fails with "no message ..." once 30 s of wall time have passed. A
        // toast with any other text keeps it waiting.
        long end = System.currentTimeMillis() + 30_000;
        while (!message.equals(ShadowToast.getTextOfLatestToast())) {
            assertTrue("no message " + message, System.currentTimeMillis() < end);
            idle(100);
        }
    }

    /** Requests still under way when a test ends are not delivered into the next one. */
    @After
    public void cancelRequests() {
        // The predicate accepts every request, so the whole queue is cancelled.
        NLVolley.getRequestQueue().cancelAll(request -> true);
    }

    @Test
    public void rechargeWithAlipayIsOrderedButUnpaid() throws Exception {
        // The 99 button orders 1000 coins for 9.9 on channel 2, Alipay. With no paid answer the
        // order stays unpaid, the balance stays under 1000 and the screen stays open.
        String id = user("13800000001", 0);
        SecondActivity recharge = rechargeScreen(meTab("13800000001"));
        recharge.findViewById(R.id.tv_buy_hb_99).performClick();
        idle(100);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ali_pay).performClick();
        idleUntilToast("Payment failed");
        JsonObject order = server.store().all("recharges").get(0);
        assertEquals("1000", order.get("hcoin").getAsString());
        assertEquals("9.9", order.get("amount").getAsString());
        assertEquals("2", order.get("channel").getAsString());
        assertEquals("unpaid", order.get("status").getAsString());
        assertTrue(hcoin(id) < 1000);
        assertTrue(!recharge.isFinishing());
    }

    @Test
    public void quickBuyWithWechatOnCommunity() throws Exception {
        // Quick buy on the community tab orders 10000 coins for 98.0 on channel 1, WeChat.
        String id = user("13800000005", 0);
        MainActivity main = startApp();
        signIn("13800000005", "secret12");
        main.findViewById(R.id.tab_discovery).performClick();
        idle(500);
        main.findViewById(R.id.tv_btn_buy_hb_999).performClick();
        idle(100);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_wechat_pay).performClick();
        idleUntil(() -> !server.store().all("recharges").isEmpty());
        // The extra idle after the order is stored gives any late toast time to appear before the
        // test asserts there is none.
        idle(300);
        JsonObject order = server.store().all("recharges").get(0);
        assertEquals("10000", order.get("hcoin").getAsString());
        assertEquals("98.0", order.get("amount").getAsString());
        assertEquals("1", order.get("channel").getAsString());
        // no WeChat app answers: nothing is paid and nothing is said
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(hcoin(id) < 10000);
    }

    /**
     * Test-only: the recharge screen's Alipay task answers "paid" (resultStatus 9000) instead of asking the
     * served SDK, which answers unpaid here.
     */
    private static void alipayAnswersPaid() {
        Map<String, String> paid = new HashMap<>();
        paid.put("resultStatus", "9000");
        // Each Observable assembled while the hook is set is inspected. If its source field holds
        // an object whose class name starts with RechargeFragment's, such as an inner class, the
        // chain is replaced by one that emits the paid map. Anything else, including classes
        // without that field, passes through unchanged.
        RxJavaPlugins.setOnObservableAssembly(o -> {
            try {
                Field source = o.getClass().getDeclaredField("source");
                source.setAccessible(true);
                if (source.get(o).getClass().getName().startsWith(RechargeFragment.class.getName())) {
                    return (Observable) Observable.just(paid);
                }
            } catch (ReflectiveOperationException ignored) {
            }
            return o;
        });
    }

    @Test
    public void paidRechargeRereadsTheBalance() throws Exception {
        String id = user("13800000006", 0);
        SecondActivity recharge = rechargeScreen(meTab("13800000006"));
        recharge.findViewById(R.id.tv_buy_hb_99).performClick();
        idle(100);
        // the payment provider's notice to the backend: the order is paid and the coins credited
        server.store().get("users", id).addProperty("hcoin", 1000);
        // The hook is installed only after the order exists and is reset in finally, so a failed
        // wait cannot leave it in place for later tests.
        alipayAnswersPaid();
        try {
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_ali_pay).performClick();
            idleUntilToast("Payment done");
        } finally {
            RxJavaPlugins.reset();
        }
        // After the paid answer the app must reread the user, so its cached hcoin reaches the 1000
        // set above. Exactly one recharge order must exist.
        idleUntil(() -> ShareDataManager.getDefault().getUserInfo().getHcoin() == 1000);
        assertEquals(1, server.store().all("recharges").size());
    }

    @Test
    public void dailyBonusPopsUpOncePerDay() throws Exception {
        String id = user("13800000002", 0);
        MainActivity main = startApp();
        signIn("13800000002", "secret12");
        // The pop-up appears after a delay, so three seconds of looper time pass before the test
        // waits for the fragment tagged bonus.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("bonus") != null);
        DialogFragment bonus = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("bonus");
        List<String> shown = texts(bonus.getView());
        // The account started at 0, so the pop-up's first text must be "+" and the whole balance.
        // That user must have two ledger entries.
        assertEquals("+" + hcoin(id), shown.get(0));
        assertTrue(hcoin(id) > 0);
        assertEquals(2, server.store().all("ledger", l -> id.equals(l.get("uid").getAsString())).size());
        // A touch on the pop-up's view must dismiss it.
        bonus.getView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        idle(100);
        assertNull(main.getSupportFragmentManager().findFragmentByTag("bonus"));

        // a new day on the server, but the app has already asked today
        server.store().get("users", id).addProperty("_randomDay", "");
        server.store().get("users", id).addProperty("_useDay", "");
        // Pausing and resuming runs the daily check again. The app has already asked today, so no
        // pop-up may show and the ledger must stay at two entries.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        idle(500);
        assertNull(main.getSupportFragmentManager().findFragmentByTag("bonus"));
        assertEquals(2, server.store().all("ledger", l -> id.equals(l.get("uid").getAsString())).size());
    }

    @Test
    public void exchangeCoinsForJewels() throws Exception {
        String id = user("13800000003", 1000);
        SecondActivity recharge = rechargeScreen(meTab("13800000003"));
        // the recharge screen's jewel menu item (the screen keeps its menu hidden)
        fragment(recharge).onOptionsItemSelected(new RoboMenuItem(R.id.action_jewel));
        SecondActivity exchange = follow(recharge, SecondActivity.class);
        View screen = exchange.findViewById(R.id.fl_container);
        assertTrue(texts(screen).contains("Current HB: 1000"));

        ((EditText) exchange.findViewById(R.id.et_hb)).setText("300");
        exchange.findViewById(R.id.btn_ok).performClick();
        assertEquals("Please enter an address", ShadowToast.getTextOfLatestToast());

        ((EditText) exchange.findViewById(R.id.et_jewel_address)).setText("0xabc");
        exchange.findViewById(R.id.btn_ok).performClick();
        // 300 HB give "300.00" jewels, one to one with two decimals. The balance must fall from
        // 1000 to 700 both on screen and on the server.
        idleUntil(() -> texts(screen).contains("Current HB: 700"));
        assertEquals("Exchange done", ShadowToast.getTextOfLatestToast());
        JsonObject record = server.store().all("exchanges").get(0);
        assertEquals(300, record.get("hb").getAsLong());
        assertEquals("300.00", record.get("jewels").getAsString());
        assertEquals("0xabc", record.get("wallet").getAsString());
        assertEquals(700, hcoin(id));

        // more than the balance: the backend refuses and nothing moves
        ((EditText) exchange.findViewById(R.id.et_hb)).setText("5000");
        exchange.findViewById(R.id.btn_ok).performClick();
        // Waits for the refusal toast; the balance and the single exchange record must be
        // unchanged.
        idleUntil(() -> "Not enough HB".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(700, hcoin(id));
        assertEquals(1, server.store().all("exchanges").size());
    }

    /**
     * Another user's HB ranking, opened by a guest from the home page's weekly podium: the guest has no entry of
     * its own in it, so its own row is blank, not "nullHB" / "null".
     */
    @Test
    public void guestOnAnotherUsersRankingHasABlankOwnRow() throws Exception {
        // three users with HB this week (the home podium), one without: only the overall ranking lists that one
        String[] ids = new String[4];
        // The first three accounts sync a bonus with their own token, so they hold HB this week;
        // the fourth does not and only shows in the overall ranking.
        for (int i = 0; i < 4; i++) {
            JsonObject u = JsonParser.parseString(register("1390000000" + i, "secret12")).getAsJsonObject().getAsJsonObject("data");
            if (i < 3) request(server, "/api/hl.service.hbbonus", u.get("token").getAsString(), "sync", "3");
            ids[i] = u.get("haloha_id").getAsString();
        }
        MainActivity main = startApp();
        // The podium's first place ending in HB shows that the home page has loaded the weekly
        // ranking.
        idleUntil(() -> main.findViewById(R.id.tv_hb_first) != null
                && ((TextView) main.findViewById(R.id.tv_hb_first)).getText().toString().endsWith("HB"));
        main.findViewById(R.id.tv_hb_first).performClick();
        SecondActivity ranks = follow(main, SecondActivity.class);
        idleUntil(() -> texts(ranks.findViewById(R.id.fl_container)).contains("user" + ids[3]));
        // findViewById returns the first tv_coin in the tree, and its parent is taken to be the
        // guest's own row. Both its coin and rank texts must be empty.
        View own = (View) ranks.findViewById(R.id.tv_coin).getParent();
        assertEquals("", ((TextView) own.findViewById(R.id.tv_coin)).getText().toString());
        assertEquals("", ((TextView) own.findViewById(R.id.tv_rank)).getText().toString());
    }

    /** Me, "exchange", the first gift, "exchange": the order form. */
    private static SecondActivity orderForm(MainActivity main, SecondActivity[] goods) {
        // goods is a one-element array that hands the goods list screen back to the caller, which
        // later opens My orders from that screen's menu.
        main.findViewById(R.id.tv_exchange_hz).performClick();
        goods[0] = follow(main, SecondActivity.class);
        idleUntil(() -> texts(goods[0].findViewById(R.id.fl_container)).contains("Photo mug"));
        // Position 0 must be the Photo mug, the item whose description the detail screen then
        // shows.
        clickRow(goods[0].findViewById(R.id.rv_list), 0);
        GoodDetailActivity detail = follow(goods[0], GoodDetailActivity.class);
        assertTrue(texts(detail.getWindow().getDecorView()).contains("A mug with your best photo printed on it."));
        detail.findViewById(R.id.tv_exchange).performClick();
        return follow(detail, SecondActivity.class);
    }

    private static void fill(SecondActivity form, String name, String phone, String address) {
        ((EditText) form.findViewById(R.id.et_name)).setText(name);
        ((EditText) form.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) form.findViewById(R.id.et_address)).setText(address);
        // Fills all three fields, empty ones included, then taps exchange. The caller checks the
        // result through the toast or the server.
        form.findViewById(R.id.tv_exchange).performClick();
    }

    @Test
    public void redeemGiftAndFollowOrder() throws Exception {
        // Starting at 1000, the balance must be 800 once the form finishes, so the mug costs 200.
        String id = user("13800000004", 1000);
        SecondActivity[] goods = new SecondActivity[1];
        SecondActivity form = orderForm(meTab("13800000004"), goods);
        fill(form, "Ann Lee", "13800000004", "1 Main St");
        idleUntil(form::isFinishing);
        assertEquals(800, hcoin(id));
        JsonObject order = server.store().all("orders").get(0);
        assertEquals("g-mug", order.get("goodsId").getAsString());
        assertEquals("1 Main St", order.get("address").getAsString());

        // My orders is a menu item on the goods list screen kept by orderForm.
        shadowOf(goods[0]).clickMenuItem(R.id.action_my_order);
        SecondActivity orders = follow(goods[0], SecondActivity.class);
        idleUntil(() -> texts(orders.findViewById(R.id.fl_container)).contains("Photo mug"));
        clickRow(orders.findViewById(R.id.rv_list), 0);
        SecondActivity detail = follow(orders, SecondActivity.class);
        List<String> shown = texts(detail.findViewById(R.id.fl_container));
        // The order detail must show the server-generated orderId and the address.
        assertTrue(shown.contains(order.get("orderId").getAsString()));
        assertTrue(shown.contains("1 Main St"));
    }

    @Test
    public void giftOrderNeedsTheFormAndTheCoins() throws Exception {
        // 150 coins is less than the 200 the mug costs in redeemGiftAndFollowOrder.
        String id = user("13800000007", 150);
        SecondActivity form = orderForm(meTab("13800000007"), new SecondActivity[1]);
        // An empty name, then an empty address, each gets its own message at once. The full form
        // gets a third message after a short idle, with no order stored, the balance unchanged and
        // the form still open.
        fill(form, "", "13800000007", "1 Main St");
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        fill(form, "Ann Lee", "13800000007", "");
        assertEquals("请输入地址", ShadowToast.getTextOfLatestToast());
        fill(form, "Ann Lee", "13800000007", "1 Main St");
        idle(300);
        assertEquals("哈币不足", ShadowToast.getTextOfLatestToast());
        assertTrue(server.store().all("orders").isEmpty());
        assertEquals(150, hcoin(id));
        assertTrue(!form.isFinishing());
    }
}
