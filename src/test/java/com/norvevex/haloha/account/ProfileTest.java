/*
 * Checks the Me dashboard and profile editing against the stub backend. Accounts are seeded with
 * register and by editing the server's stored records directly. The test then drives MainActivity,
 * PersonalInfoSettingActivity, AvatarActivity and SecondActivity pages, and reads the results back
 * from the store and from ShareDataManager. Picture changes go through the real picker dialog, a
 * gallery result built from a PNG written to device storage, and the uCrop screen, whose result is
 * handed back to the starting activity by hand. The QR card is checked by decoding the shown
 * bitmap with zxing.
 */
package com.norvevex.haloha.account;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.norvevex.haloha.R;
import com.norvevex.haloha.application.manager.ShareDataManager;
import com.norvevex.haloha.ui.activity.AvatarActivity;
import com.norvevex.haloha.ui.activity.MainActivity;
import com.norvevex.haloha.ui.activity.PersonalInfoSettingActivity;
import com.norvevex.haloha.ui.activity.SecondActivity;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Me dashboard, the profile, avatar and cover, inviter code and QR card (the scanner: zxing CaptureActivityTest). */
public class ProfileTest extends AccountScreens {

    @Test
    public void meDashboardShowsTheServersCounts() throws Exception {
        register("13700000001", "pw");
        String me = field("13700000001", "haloha_id");
        register("13700000002", "pw");
        String fan = field("13700000002", "haloha_id");
        // A follow record keyed as follower>followee is written straight into the store, so the
        // signed-in user gets one fan and no follows without any client call.
        server.store().put("follows", fan + ">" + me, obj("follower", fan, "followee", me));
        // Changing the record returned by user must reach the app, as the tv_money check below
        // requires.
        user("13700000001").addProperty("hcoin", 42);
        MainActivity main = startApp();
        signIn("13700000001", "pw");
        main.findViewById(R.id.tab_person).performClick();
        // The test waits for both counts, fans reaching 1 and follows getting any text, since they
        // may fill in at different times.
        idleUntil(() -> "1".equals(text(main, R.id.tv_number_fans)) && !text(main, R.id.tv_number_follows).isEmpty());
        assertEquals("0", text(main, R.id.tv_number_follows));
        assertTrue(text(main, R.id.tv_money).contains("42"));
        assertTrue(texts(main.findViewById(R.id.content_main)).contains("user" + me));
        assertTrue(text(main, R.id.tv_number).contains(me));

        // The fans row opens a SecondActivity page, and the edit link opens
        // PersonalInfoSettingActivity.
        main.findViewById(R.id.rl_fans).performClick();
        follow(main, SecondActivity.class);
        main.findViewById(R.id.tv_edit_info).performClick();
        follow(main, PersonalInfoSettingActivity.class);
    }

    /**
     * Builds a JsonObject from alternating key and value strings. An odd count fails on the last
     * key: for ("a", "1", "b"), i reaches 2 and kv[3] throws ArrayIndexOutOfBoundsException.
     */
    private static JsonObject obj(String... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.addProperty(kv[i], kv[i + 1]);
        }
        return o;
    }

    /**
     * Reads the text of the TextView with this id anywhere in the activity. The cast fails if the
     * view is not a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the first laid-out row of rv_region whose texts include the label. Only rows that are
     * current children are searched, so a label further down the list is reported as missing,
     * along with the texts that were seen.
     */
    private static void clickItem(Activity page, String label) {
        RecyclerView list = page.findViewById(R.id.rv_region);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(label)) {
                list.getChildAt(i).performClick();
                idle(100);
                return;
            }
        }
        throw new AssertionError("no " + label + " in " + texts(list));
    }

    @Test
    public void editNicknameRegionAndGender() throws Exception {
        MainActivity main = signedInOnMe("13700000003", "pw");
        main.findViewById(R.id.tv_edit_info).performClick();
        Intent start = shadowOf(main).getNextStartedActivity();
        // The activity is built from the started intent by hand so that its controller is kept.
        // That controller later delivers the region picker's final intent with newIntent.
        ActivityController<PersonalInfoSettingActivity> controller =
                Robolectric.buildActivity(PersonalInfoSettingActivity.class, start).setup();
        PersonalInfoSettingActivity info = controller.get();
        idle(300);

        info.findViewById(R.id.rl_user_nickname).performClick();
        SecondActivity page = follow(info, SecondActivity.class);
        type(page, R.id.et_edit_info, "Nova");
        // Save is a menu item, and the page finishes once the nickname is accepted.
        shadowOf(page).clickMenuItem(R.id.action_save);
        idleUntil(page::isFinishing);
        assertEquals("Nova", field("13700000003", "nickname"));
        assertEquals("Nova", ShareDataManager.getDefault().getUserInfo().getNickname());

        // The region is picked through three chained SecondActivity lists: country, then province,
        // then district.
        info.findViewById(R.id.rl_user_city).performClick();
        SecondActivity countries = follow(info, SecondActivity.class);
        clickItem(countries, "China");
        SecondActivity provinces = follow(countries, SecondActivity.class);
        clickItem(provinces, "Beijing");
        SecondActivity districts = follow(provinces, SecondActivity.class);
        clickItem(districts, "Haidian");
        // The district page ends by starting PersonalInfoSettingActivity again, and that intent is
        // fed to the existing instance as a new intent.
        controller.newIntent(shadowOf(districts).getNextStartedActivity());
        // The area is stored as province and district joined by a tab; the country is not part of
        // it.
        idleUntil(() -> "Beijing\tHaidian".equals(field("13700000003", "area")));
        assertEquals("Beijing\tHaidian", text(info, R.id.tv_city));

        info.findViewById(R.id.rl_user_gender).performClick();
        // Item 1 of the gender dialog must end up stored as "f".
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        confirm();
        idleUntil(() -> "f".equals(field("13700000003", "gender")));

        // Interests: the first two top-level categories, then the first one's sub-categories.
        info.findViewById(R.id.rl_user_watch_category).performClick();
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
        confirm();
        idleUntil(() -> "portrait".equals(field("13700000003", "fav_cates")));
    }

    /** A picture in the device's storage, as the gallery app would hand it over. */
    private static Uri pictureInStorage() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Pictures");
        dir.mkdirs();
        File file = new File(dir, "photo.png");
        // A 120 by 90 bitmap in one solid colour, saved as PNG, gives the crop screen a real file
        // to decode.
        Bitmap bitmap = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(30, 120, 200));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** True once the crop screen shows the picture it loads in the background. */
    private static boolean hasPicture(View view) {
        // Recurses depth first and returns true as soon as any ImageView holds a drawable. Until
        // the crop screen's background load finishes, every ImageView is still empty.
        if (view instanceof ImageView) {
            return ((ImageView) view).getDrawable() != null;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (hasPicture(((android.view.ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The album choice of the picker dialog, the gallery's answer and the crop screen's Done, as a person does them. */
    private static void pickAndCrop(Activity host) throws Exception {
        // Storage and camera permissions are granted first, so opening the album meets no
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_lead_gd).performClick();
        ShadowActivity shadow = shadowOf(host);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        // The album choice must have started an ACTION_PICK for a result.
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Hands the picked file Uri back as the gallery would, which makes the host start the crop
        // activity for a result.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(pictureInStorage()));
        idle(100);
        Intent cropIntent = shadow.getNextStartedActivityForResult().intent;
        // The crop screen is built from that intent and made visible so its views lay out.
        UCropActivity crop = Robolectric.buildActivity(UCropActivity.class, cropIntent).setup().visible().get();
        View picture = crop.getWindow().getDecorView().findViewById(android.R.id.content);
        idleUntil(() -> hasPicture(picture));
        // Done is found by its text among the touchable views rather than by an id.
        for (View v : crop.getWindow().getDecorView().getTouchables()) {
            if (v instanceof TextView && "Done".contentEquals(((TextView) v).getText())) {
                v.performClick();
            }
        }
        idleUntil(crop::isFinishing);
        // The crop result is passed back to the host against the crop intent, with the result code
        // and data that uCrop set.
        shadow.receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    @Test
    public void changeAvatar() throws Exception {
        MainActivity main = signedInOnMe("13700000004", "pw");
        main.findViewById(R.id.tv_edit_info).performClick();
        PersonalInfoSettingActivity info = follow(main, PersonalInfoSettingActivity.class);
        info.findViewById(R.id.iv_avatar).performClick();
        AvatarActivity avatar = follow(info, AvatarActivity.class);
        shadowOf(avatar).clickMenuItem(R.id.action_change_avatar);
        pickAndCrop(avatar);
        // The avatar field becomes a store key, and the file must exist under that key. The
        // session picks up the same key later, so that check polls too.
        idleUntil(() -> !field("13700000004", "avatar").isEmpty());
        String key = field("13700000004", "avatar");
        assertNotNull(server.store().file(key));
        idleUntil(() -> key.equals(ShareDataManager.getDefault().getUserInfo().getAvatar()));
    }

    @Test
    public void changeProfileCover() throws Exception {
        MainActivity main = signedInOnMe("13700000005", "pw");
        main.findViewById(R.id.iv_bg_person).performClick();
        // Tapping the cover opens the same picker dialog, so pickAndCrop drives it on MainActivity
        // itself.
        pickAndCrop(main);
        idleUntil(() -> !field("13700000005", "cover").isEmpty());
        assertNotNull(server.store().file(field("13700000005", "cover")));
    }

    @Test
    public void inviterCode() throws Exception {
        register("13700000006", "pw");
        String inviter = field("13700000006", "haloha_id");
        // The first account's invite code is entered by the second, signed-in account.
        String code = field("13700000006", "invite_code");
        MainActivity main = signedInOnMe("13700000007", "pw");
        SecondActivity.actionStart(main, SecondActivity.Page.INVATE_CODE);
        SecondActivity page = follow(main, SecondActivity.class);
        type(page, R.id.et_submit_title, code);
        shadowOf(page).clickMenuItem(R.id.action_submit);
        idleUntil(page::isFinishing);
        // _invitedBy must hold the inviter's haloha_id, not the code that was typed.
        assertEquals(inviter, field("13700000007", "_invitedBy"));

        // A second inviter is refused.
        SecondActivity.actionStart(main, SecondActivity.Page.INVATE_CODE);
        page = follow(main, SecondActivity.class);
        type(page, R.id.et_submit_title, code);
        shadowOf(page).clickMenuItem(R.id.action_submit);
        awaitToast(l10n("3012"));
    }

    /**
     * Copies the bitmap's ARGB pixels into an RGBLuminanceSource and decodes them through a
     * HybridBinarizer with QRCodeReader. If no code is found, the decoder throws and the test
     * fails.
     */
    private static String decode(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    @Test
    public void qrCard() throws Exception {
        MainActivity main = signedInOnMe("13700000008", "pw");
        String id = field("13700000008", "haloha_id");
        SecondActivity.actionStart(main, SecondActivity.Page.PAGE_QR, ShareDataManager.getDefault().getUserInfo());
        SecondActivity card = follow(main, SecondActivity.class);
        ImageView qr = card.findViewById(R.id.iv_qr);
        // The QR image is drawn asynchronously, so the test waits until the drawable is a
        // BitmapDrawable.
        idleUntil(() -> qr.getDrawable() instanceof BitmapDrawable);
        // The code must encode exactly the haloha_id.
        assertEquals(id, decode(((BitmapDrawable) qr.getDrawable()).getBitmap()));
        assertTrue(texts(card.findViewById(android.R.id.content)).contains("user" + id));
    }
}
