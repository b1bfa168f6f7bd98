package com.norvevex.haloha.studio;

import android.widget.CheckBox;

import com.norvevex.haloha.R;
import com.norvevex.haloha.ui.activity.MainActivity;
import com.norvevex.haloha.ui.activity.SecondActivity;
import com.norvevex.haloha.ui.fragment.StudioInfoFragment;

import org.junit.Test;

import static org.junit.Assert.*;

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
}
