package com.norvevex.haloha.studio;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norvevex.haloha.AppTestBase;
import com.norvevex.haloha.R;
import com.norvevex.haloha.ui.activity.MainActivity;
import com.norvevex.haloha.ui.activity.SecondActivity;
import com.velrinix.engine.application.manager.ConfigurationManager.NLConfigurations.NLLocalization;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StudioApplyTest extends AppTestBase {

    /** Registers a user and returns its record on the server. */
    private JsonObject user(String iden, String icode) throws IOException {
        post("hl.service.security.code", "iden", iden, "type", "register");
        String answer = post("hl.service.register", "iden", iden, "vcode", server.lastCode(iden),
                "password", com.norvevex.haloha.utils.StringUtils.getPwd("secret12"), "icode", icode);
        String id = JsonParser.parseString(answer).getAsJsonObject().getAsJsonObject("data").get("haloha_id").getAsString();
        return server.store().get("users", id);
    }

    /** Signs in and opens the studio application options from the person tab. */
    private SecondActivity openOptions(String iden) {
        MainActivity main = startApp();
        signIn(iden, "secret12");
        main.findViewById(R.id.tab_person).performClick();
        idle(500);
        main.findViewById(R.id.rl_studio).performClick();
        SecondActivity apply = follow(main, SecondActivity.class);
        apply.findViewById(R.id.btn_apply).performClick();
        idle(100);
        assertEquals(NLLocalization.getString("hl.message.license"), ShadowToast.getTextOfLatestToast());
        ((CheckBox) apply.findViewById(R.id.cb_studio_license)).setChecked(true);
        apply.findViewById(R.id.btn_apply).performClick();
        SecondActivity options = follow(apply, SecondActivity.class);
        idle(300);
        return options;
    }

    private static void confirm() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
    }

    @Test
    public void applyThroughInvitedFriends() throws Exception {
        JsonObject ann = user("ann@example.com", "");
        for (int i = 1; i <= 3; i++) {
            user("friend" + i + "@example.com", ann.get("invite_code").getAsString());
        }
        SecondActivity options = openOptions("ann@example.com");
        assertTrue(texts(options.findViewById(R.id.tv_invite_friend)).contains(NLLocalization.getString("applyNow")));
        options.findViewById(R.id.tv_invite_friend).performClick();
        confirm();
        idleUntil(options::isFinishing);
        SecondActivity success = follow(options, SecondActivity.class);
        assertEquals(SecondActivity.Page.APPLY_STUDIO_SUCCESS, success.getIntent().getSerializableExtra("hl.key.page"));
        String sid = server.store().get("users", ann.get("haloha_id").getAsString()).get("studioId").getAsString();
        assertEquals(ann.get("haloha_id").getAsString(), server.store().get("studios", sid).get("haloha_id").getAsString());
    }

    @Test
    public void theConditionStaysInForce() throws Exception {
        user("bo@example.com", "");
        SecondActivity options = openOptions("bo@example.com");
        // no coins and no friends: paying leads to getting coins, inviting to the share panel
        options.findViewById(R.id.tv_pay).performClick();
        idle(100);
        assertEquals(SecondActivity.Page.GET_HCION,
                shadowOf(options).getNextStartedActivity().getSerializableExtra("hl.key.page"));
        assertTrue(server.store().all("studios").isEmpty());
    }
}
