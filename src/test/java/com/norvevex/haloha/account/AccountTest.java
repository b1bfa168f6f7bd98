/*
 * Drives the app's account screens end to end under Robolectric against the stub backend held in
 * the inherited server field. Tests set up accounts, click through LoginActivity, SecondActivity
 * pages and the Me and settings screens, then check both the client session in ShareDataManager
 * and the records in the server's store. Replies arrive asynchronously, so the tests wait with
 * idle, idleUntil or awaitToast before asserting. Counts of users and tokens are compared before
 * and after an action, which shows that a refused action left the server unchanged.
 */
package com.norvevex.haloha.account;

import android.support.design.widget.TextInputLayout;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.gson.JsonParser;
import com.norvevex.haloha.R;
import com.norvevex.haloha.application.manager.ShareDataManager;
import com.norvevex.haloha.ui.activity.LoginActivity;
import com.norvevex.haloha.ui.activity.MainActivity;
import com.norvevex.haloha.ui.activity.SecondActivity;
import com.norvevex.haloha.ui.fragment.PersonFragment;
import com.norvevex.haloha.ui.fragment.SettingFragment;
import com.norvevex.haloha.utils.StringUtils;

import java.time.Duration;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** Signing in, registering, passwords, bindings and logging out. */
public class AccountTest extends AccountScreens {

    /**
     * Writes the account and password into the inner EditTexts of the two TextInputLayouts. The
     * account field's id is cell_phone, but signInRefusesEmptyFieldsAndWrongPassword also fills it
     * with an email.
     */
    private static void fill(LoginActivity login, String iden, String password) {
        ((TextInputLayout) login.findViewById(R.id.cell_phone)).getEditText().setText(iden);
        ((TextInputLayout) login.findViewById(R.id.password)).getEditText().setText(password);
    }

    @Test
    public void signInWithPhoneAndPassword() throws Exception {
        register("13800000001", "secret1");
        // The count is taken after registering, because registering also creates a token. The
        // later assertion can then single out the one token that signing in adds.
        int tokens = server.store().all("tokens").size();
        MainActivity main = startApp();
        main.findViewById(R.id.tab_person).performClick();
        // Tapping the Me tab while signed out starts LoginActivity, and follow takes up the
        // activity that the click started.
        LoginActivity login = follow(main, LoginActivity.class);
        fill(login, "13800000001", "secret1");
        login.findViewById(R.id.btn_signin).performClick();
        // A successful sign-in finishes LoginActivity, so waiting on isFinishing waits for the
        // server's reply.
        idleUntil(login::isFinishing);

        String id = field("13800000001", "haloha_id");
        assertEquals(id, ShareDataManager.getDefault().getUserInfo().getHaloha_id());
        // Filtering by this user's uid and expecting exactly one more token shows that a single
        // sign-in request reached the server.
        assertEquals(tokens + 1, server.store().all("tokens", t -> id.equals(t.get("uid").getAsString())).size());
        main.findViewById(R.id.tab_person).performClick();
        idle(300);
        // Once the session is held, the Me screen must show the text "user" followed by the id.
        assertTrue(texts(main.findViewById(R.id.content_main)).contains("user" + id));
    }

    @Test
    public void signInRefusesEmptyFieldsAndWrongPassword() throws Exception {
        register("a@example.com", "right");
        LoginActivity login = openLogin();
        EditText account = ((TextInputLayout) login.findViewById(R.id.cell_phone)).getEditText();
        EditText password = ((TextInputLayout) login.findViewById(R.id.password)).getEditText();
        // With both fields empty the form stops on the client: the error sits on the account
        // EditText and no request is sent.
        login.findViewById(R.id.btn_signin).performClick();
        assertEquals(l10n("nl.message.account.required"), String.valueOf(account.getError()));

        fill(login, "a@example.com", "");
        login.findViewById(R.id.btn_signin).performClick();
        assertEquals(l10n("nl.message.password.required"), String.valueOf(password.getError()));

        fill(login, "a@example.com", "wrong");
        login.findViewById(R.id.btn_signin).performClick();
        // A wrong password does reach the server, and its refusal comes back as the toast for key
        // 3003.
        awaitToast(l10n("3003"));
        assertFalse(login.isFinishing());
        // A refusal must leave no session behind.
        assertNull(ShareDataManager.getDefault().getUserInfo());
        assertEquals(1, server.store().all("tokens").size());   // the one from registering
    }

    @Test
    public void thirdPartySignInIsNotAuthorised() {
        LoginActivity login = openLogin();
        login.findViewById(R.id.btn_wechat).performClick();
        // The first third-party button's toast is read without idling, so that refusal happens on
        // the client.
        assertEquals(l10n("hl.ui.nowechat"), toast());
        login.findViewById(R.id.btn_qq).performClick();
        login.findViewById(R.id.btn_weibo).performClick();
        idle(300);
        // The platform answers "not authorised": no invite-code dialog, no account on the server.
        assertNull(org.robolectric.shadows.ShadowDialog.getLatestDialog());
        assertEquals(1, server.store().all("users").size()); // the data file's staff account only
        assertFalse(login.isFinishing());
    }

    @Test
    public void registerWithPhoneAndCode() throws Exception {
        LoginActivity login = openLogin();
        login.findViewById(R.id.btn_register).performClick();
        SecondActivity page = follow(login, SecondActivity.class);
        enterCode(page, "13900000002");
        // The code button counts down 60 s, then offers a new code again.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61));
        // Idling 61 s rather than 60 makes sure the last countdown tick has fired before the label
        // is read.
        assertEquals("Get code", text(page.findViewById(android.R.id.content), R.id.tv_get_code));
        type(page, R.id.et_password, "pass2");
        page.findViewById(R.id.btn_register).performClick();
        // Registering signs the user in, so a session appearing marks the end of the request.
        idleUntil(() -> ShareDataManager.getDefault().getUserInfo() != null);

        // The stored password must equal StringUtils.getPwd of the typed one, not the plain text.
        assertEquals(StringUtils.getPwd("pass2"), field("13900000002", "_password"));
        assertEquals("13900000002", ShareDataManager.getDefault().getUserInfo().getCellphone());
        // Signed in at once: the Me screen's counts come from signed-in calls.
        String fanToken = JsonParser.parseString(register("13900000009", "pw")).getAsJsonObject()
                .getAsJsonObject("data").get("token").getAsString();
        // The second account follows the new user straight through the API with its own token,
        // which gives the new user exactly one fan on the server.
        request(server, "/api/hl.service.user.follow", fanToken, "follow_id",
                ShareDataManager.getDefault().getUserInfo().getHaloha_id(), "action", "add");
        MainActivity main = follow(page, MainActivity.class);
        main.findViewById(R.id.tab_person).performClick();
        // idleUntil polls instead of a fixed idle because the counts load asynchronously after the
        // tab opens.
        idleUntil(() -> "1".equals(text(main.findViewById(R.id.content_main), R.id.tv_number_fans)));
    }

    @Test
    public void registerChecksAccountCodeAndLicence() throws Exception {
        // This number is registered first so that the later sign-up with the same number meets an
        // existing account.
        register("13900000003", "taken");
        LoginActivity login = openLogin();
        login.findViewById(R.id.btn_register).performClick();
        SecondActivity page = follow(login, SecondActivity.class);
        EditText phone = page.findViewById(R.id.et_cellphone);
        type(page, R.id.et_cellphone, "12345");
        page.findViewById(R.id.tv_get_code).performClick();
        // A five-digit number fails the client-side check. The error goes on the field, and the
        // server records no code for it.
        assertEquals(l10n("hl.message.number.invalid"), String.valueOf(phone.getError()));
        assertNull(server.lastCode("12345"));

        // A wrong code is refused by the server.
        type(page, R.id.et_cellphone, "13900000004");
        // A made-up code rather than one obtained through enterCode, so the server refuses it with
        // key 3005.
        type(page, R.id.et_code, "000000");
        type(page, R.id.et_password, "pw");
        page.findViewById(R.id.btn_register).performClick();
        awaitToast(l10n("3005"));

        // Without the licence nothing is sent; an existing account is refused.
        ((CheckBox) page.findViewById(R.id.cb_license)).setChecked(false);
        type(page, R.id.et_cellphone, "13900000003");
        page.findViewById(R.id.btn_register).performClick();
        // toast() is read at once, because the licence check runs before any request is made.
        assertEquals(l10n("hl.message.license"), toast());
        ((CheckBox) page.findViewById(R.id.cb_license)).setChecked(true);
        enterCode(page, "13900000003");
        page.findViewById(R.id.btn_register).performClick();
        // With the licence ticked again and a valid code, the already registered number is refused
        // by the server with key 3004.
        awaitToast(l10n("3004"));
        assertNull(ShareDataManager.getDefault().getUserInfo());
        assertEquals(2, server.store().all("users").size()); // the staff account and the first sign-up
    }

    @Test
    public void resetForgottenPassword() throws Exception {
        register("b@example.com", "old");
        LoginActivity login = openLogin();
        // Forgot-password reuses SecondActivity, and its btn_register button submits the new
        // password.
        login.findViewById(R.id.btn_forgot_password).performClick();
        SecondActivity page = follow(login, SecondActivity.class);
        enterCode(page, "b@example.com");
        type(page, R.id.et_password, "new");
        page.findViewById(R.id.btn_register).performClick();
        awaitToast(l10n("hl.ui.change.pwd.success"));
        // The stored hash is replaced first, so the sign-in below proves end to end that the new
        // password works.
        assertEquals(StringUtils.getPwd("new"), field("b@example.com", "_password"));

        signIn("b@example.com", "new");
        assertEquals("b@example.com", ShareDataManager.getDefault().getUserInfo().getEmail());
    }

    /**
     * Opens settings through the options menu and returns the shown SettingFragment. The idle lets
     * the fragment transaction commit before the lookup.
     */
    private SettingFragment openSettings(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.action_setting);
        idle(300);
        return fragment(main, SettingFragment.class);
    }

    @Test
    public void changePasswordFromSettings() throws Exception {
        MainActivity main = signedInOnMe("13800000005", "first");
        openSettings(main);
        main.findViewById(R.id.rl_change_pwd).performClick();
        SecondActivity page = follow(main, SecondActivity.class);
        type(page, R.id.et_old_pwd, "first");
        type(page, R.id.et_new_pwd, "second");
        // The confirmation differs from the new password, so the form stops on the client with an
        // error on the confirm field.
        type(page, R.id.et_confirm_pwd, "other");
        page.findViewById(R.id.btn_confirm).performClick();
        assertEquals(l10n("hl.message.diffrent.passowrd"),
                String.valueOf(((EditText) page.findViewById(R.id.et_confirm_pwd)).getError()));

        type(page, R.id.et_old_pwd, "wrong");
        type(page, R.id.et_confirm_pwd, "second");
        page.findViewById(R.id.btn_confirm).performClick();
        awaitToast(l10n("3003"));
        // After the server refuses the wrong old password, the stored hash must still be that of
        // the first password.
        assertEquals(StringUtils.getPwd("first"), field("13800000005", "_password"));

        type(page, R.id.et_old_pwd, "first");
        page.findViewById(R.id.btn_confirm).performClick();
        // The change is saved asynchronously, so the test polls the store rather than asserting at
        // once.
        idleUntil(() -> StringUtils.getPwd("second").equals(field("13800000005", "_password")));
        idle(100);
        // After saving, the page starts MainActivity instead of only finishing.
        assertEquals(MainActivity.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void addContactEmail() throws Exception {
        MainActivity main = signedInOnMe("13800000006", "pw");
        openSettings(main);
        // Earlier started activities are cleared so the peek below sees only what the phone row
        // starts.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.rl_phone).performClick();   // the phone is bound: nothing opens
        assertNull(shadowOf(main).peekNextStartedActivity());
        main.findViewById(R.id.rl_email).performClick();
        SecondActivity page = follow(main, SecondActivity.class);
        enterCode(page, "c@example.com");
        // Binding the email is submitted with the same btn_register button.
        page.findViewById(R.id.btn_register).performClick();
        idleUntil(() -> "c@example.com".equals(ShareDataManager.getDefault().getUserInfo().getEmail()));
        // The email is added beside the phone, and the bound cellphone stays as it was.
        assertEquals("c@example.com", field("13800000006", "email"));
        assertEquals("13800000006", field("13800000006", "cellphone"));
    }

    @Test
    public void unbindAndBindThirdPartyAccount() throws Exception {
        register("13800000007", "pw");
        // The server's user record is marked as bound to a third party before signing in, so the
        // settings screen reads the account as bound.
        com.google.gson.JsonObject u = user("13800000007");
        u.getAsJsonObject("_tp").addProperty("wx", "openid-7");
        u.addProperty("thirdparty", "wx");
        MainActivity main = startApp();
        signIn("13800000007", "pw");
        main.findViewById(R.id.tab_person).performClick();
        idle(300);
        SettingFragment settings = openSettings(main);
        assertEquals(l10n("hl.ui.binded"), text(settings.getView(), R.id.tv_wx_bind));

        main.findViewById(R.id.rl_wx).performClick();
        // confirm accepts the unbind dialog; nothing is sent before that.
        confirm();
        awaitToast(l10n("hl.ui.unbind.success"));
        // Unbinding empties the thirdparty field on the server, and the label and the session both
        // follow it.
        assertEquals("", field("13800000007", "thirdparty"));
        assertEquals(l10n("hl.ui.unbind"), text(settings.getView(), R.id.tv_wx_bind));
        assertFalse(ShareDataManager.getDefault().getUserInfo().hasBindWX());

        // Binding asks the platform, which is not authorised: nothing is sent.
        main.findViewById(R.id.rl_qq).performClick();
        idle(300);
        assertEquals("", field("13800000007", "thirdparty"));
    }

    @Test
    public void logOut() throws Exception {
        MainActivity main = signedInOnMe("13800000008", "pw");
        openSettings(main);
        main.findViewById(R.id.tv_setting_logout).performClick();
        // Logging out also goes through a confirmation dialog before the session is cleared.
        confirm();
        idle(300);
        assertNull(ShareDataManager.getDefault().getUserInfo());
        main.findViewById(R.id.tab_person).performClick();
        // With no session, the Me tab leads to LoginActivity once more.
        follow(main, LoginActivity.class);
    }
}
