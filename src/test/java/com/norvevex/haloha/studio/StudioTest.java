package com.norvevex.haloha.studio;

import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.norvevex.haloha.R;
import com.norvevex.haloha.ui.activity.MainActivity;
import com.norvevex.haloha.ui.activity.SecondActivity;
import com.norvevex.haloha.ui.activity.StudioActivity;
import com.norvevex.haloha.ui.fragment.StudioInfoFragment;

import org.junit.Test;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class StudioTest extends StudioScreens {

    /** Job 54: apply with coins from the Me tab; the server makes the studio and takes the coins. */
    @Test
    public void applyForAStudioWithCoins() throws Exception {
        String id = user("13800000001");
        record("users", id).addProperty("hcoin", 120);
        MainActivity main = signedInOnMe("13800000001");
        main.findViewById(R.id.rl_studio).performClick();
        SecondActivity apply = follow(main, SecondActivity.class);
        ((CheckBox) apply.findViewById(R.id.cb_studio_license)).setChecked(true);
        apply.findViewById(R.id.btn_apply).performClick();
        SecondActivity option = follow(apply, SecondActivity.class);
        idle(300);
        option.findViewById(R.id.tv_pay).performClick();
        idle(100);
        confirm();
        idleUntil(option::isFinishing);
        assertEquals(20, record("users", id).get("hcoin").getAsInt());
        String sid = record("users", id).get("studioId").getAsString();
        assertEquals(id, record("studios", sid).get("haloha_id").getAsString());
        SecondActivity success = follow(option, SecondActivity.class);
        success.findViewById(R.id.btn_fill_info).performClick();
        SecondActivity info = follow(success, SecondActivity.class);
        fragment(info, StudioInfoFragment.class);
    }

    /** Job 55: the owner opens the studio from the Me tab; header and the four tabs show what the server holds. */
    @Test
    public void visitTheStudioAndItsTabs() throws Exception {
        String sid = studioOwner("13800000002");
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
        String[] expect = {"Logo design", "Posters", "Our team", "Poster 200"};
        for (int i = 0; i < 4; i++) {
            pager.setCurrentItem(i);
            final int tab = i;
            idleUntil(() -> texts(pager).contains(expect[tab]));
        }
        assertEquals("1", record("studios", sid).get("broswers").getAsString());
    }

    /** Job 56: the studio info page edits the name (EditFragment) and binds a phone with an SMS code. */
    @Test
    public void editStudioInfo() throws Exception {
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
        idleUntil(() -> server.lastCode("13900000009") != null);
        ((EditText) phone.findViewById(R.id.et_code)).setText(server.lastCode("13900000009"));
        phone.findViewById(R.id.btn_register).performClick();
        idleUntil(phone::isFinishing);
        assertEquals("13900000009", record("studios", sid).get("cellphone").getAsString());
        idleUntil(() -> texts(info.findViewById(R.id.fl_container)).contains("13900000009"));

        studio.findViewById(R.id.tv_name).performClick();
        SecondActivity name = follow(studio, SecondActivity.class);
        ((EditText) name.findViewById(R.id.et_edit_info)).setText("Blue Ink");
        shadowOf(name).clickMenuItem(R.id.action_save);
        idleUntil(() -> "Blue Ink".equals(record("studios", sid).get("sname").getAsString()));
        idleUntil(() -> "Blue Ink".equals(((TextView) studio.findViewById(R.id.tv_name)).getText().toString()));
    }
}
