/*
 * Robolectric tests that drive the publishing flow through the app's screens and then check the
 * records that `server` holds. Each test first places media under the device's camera folder,
 * because the picker lists what is there when it opens. Next, `openSubmit` registers and signs in
 * a user, sets their hcoin, and opens a submit screen. The picker and category helpers then fill
 * in that screen. `back` carries each finished screen's result to the screen that started it, and
 * `published` reads the first user work from the store to check its status and fields.
 */
package com.norvevex.haloha.upload;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.norvevex.haloha.AppTestBase;
import com.norvevex.haloha.R;
import com.norvevex.haloha.ui.activity.EditImageActivity;
import com.norvevex.haloha.ui.activity.EditImagePagerActivity;
import com.norvevex.haloha.ui.activity.MainActivity;
import com.norvevex.haloha.ui.activity.MediaPickActivity;
import com.norvevex.haloha.ui.activity.SecondActivity;

import android.media.MediaMetadataRetriever;

import com.velrinix.engine.application.manager.ConfigurationManager.NLConfigurations.NLLocalization;

import org.junit.Test;

import java.util.List;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PublishWorkTest extends AppTestBase {

    /** A small PNG in the device's picture folder, where the gallery finds it. */
    static File placePicture(String name, int colour) throws Exception {
        // Files go under external storage in DCIM/Camera, and `mkdirs` creates that folder on
        // first use.
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        File file = new File(dir, name);
        // The bitmap is a 40x30 image filled with one colour. PNG is lossless, so the quality of
        // 100 passed to `compress` has no effect on the output.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    static void grantStorage() {
        Application app = RuntimeEnvironment.getApplication();
        // Both storage permissions and the camera permission are granted on the shadow application
        // before the app starts, so its permission checks pass.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /** Signs in and opens the normal submit screen through the create tab. */
    SecondActivity openSubmit(String iden) throws Exception {
        return openSubmit(iden, 0, R.id.tv_submit_work);
    }

    /** Signs in with this many HB and opens the submit screen of this option (normal or chain) through the create tab. */
    SecondActivity openSubmit(String iden, long hcoin, int option) throws Exception {
        // The register response is parsed as JSON, and the new user's id is taken from
        // data.haloha_id. That id is used to write the hcoin balance straight into the stored user
        // record before sign-in.
        String id = com.google.gson.JsonParser.parseString(register(iden, "secret12")).getAsJsonObject()
                .getAsJsonObject("data").get("haloha_id").getAsString();
        server.store().get("users", id).addProperty("hcoin", hcoin);
        grantStorage();
        MainActivity main = startApp();
        signIn(iden, "secret12");
        // The create tab opens an options screen, and `option` picks which submit screen comes
        // next. The normal overload passes 0 HB and tv_submit_work.
        main.findViewById(R.id.tab_create).performClick();
        SecondActivity options = follow(main, SecondActivity.class);
        options.findViewById(option).performClick();
        return follow(options, SecondActivity.class);
    }

    /** Taps the grid's add cell and opens the picker on the device's pictures. */
    static MediaPickActivity openPicker(SecondActivity submit) {
        RecyclerView photos = submit.findViewById(R.id.rv_photos);
        // The grid's last child is taken as the add cell, so the grid must already be laid out
        // with at least one child.
        photos.getChildAt(photos.getChildCount() - 1).performClick();
        MediaPickActivity pick = follow(submit, MediaPickActivity.class);
        // The media list fills asynchronously, so the loop waits until at least one cell exists
        // before any test taps a cell.
        idleUntil(() -> ((RecyclerView) pick.findViewById(R.id.rv_media_list)).getChildCount() > 0);
        return pick;
    }

    /** Picks the device's first picture and a category on the submit screen. */
    void pickPictureAndCategory(SecondActivity submit) {
        MediaPickActivity pick = openPicker(submit);
        ((RecyclerView) pick.findViewById(R.id.rv_media_list)).getChildAt(0).findViewById(R.id.fl_check).performClick();
        shadowOf(pick).clickMenuItem(R.id.action_submit);
        back(submit, pick);
        // The category sheet is opened and given 300 ms to show before `pickCategory` looks for it
        // by tag.
        submit.findViewById(R.id.ll_category).performClick();
        idle(300);
        pickCategory(submit);
    }

    @Test
    public void publishANormalWork() throws Exception {
        placePicture("sea.png", Color.BLUE);
        SecondActivity submit = openSubmit("ann@example.com");
        pickPictureAndCategory(submit);
        ((EditText) submit.findViewById(R.id.et_des)).setText("Blue sea");
        shadowOf(submit).clickMenuItem(R.id.action_submit);
        idleUntil(submit::isFinishing);
        // The activity finishing only means the work was submitted, so the test polls the stored
        // work until its status becomes completed.
        idleUntil(() -> "completed".equals(published().get("status").getAsString()));
        com.google.gson.JsonObject work = published();
        assertEquals("Blue sea", work.get("wdesc").getAsString());
        // A normal work is stored with chainType 1, and the first image key must name a non-empty
        // file in the store.
        assertEquals("1", work.get("chainType").getAsString());
        String key = work.getAsJsonArray("imgs").get(0).getAsJsonObject().get("key").getAsString();
        assertTrue(server.store().file(key).length > 0);
        idle(300);
        assertTrue(ShadowToast.showedToast(NLLocalization.getString("hl.ui.submit.success")));
        // The latest toast must equal this fixed literal as well as the localized success text.
        assertEquals("\u4e0a\u4f20\u6210\u529f", ShadowToast.getTextOfLatestToast());
    }

    /** A certified work costs 1000 HB and, once its picture is in, is finished with its chain record. */
    @Test
    public void publishAChainWork() throws Exception {
        placePicture("sea.png", Color.BLUE);
        SecondActivity submit = openSubmit("gu@example.com", 1500, R.id.tv_submit_chains);
        pickPictureAndCategory(submit);
        shadowOf(submit).clickMenuItem(R.id.action_submit);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(submit::isFinishing);
        idleUntil(() -> "completed".equals(published().get("status").getAsString()));
        assertEquals("2", published().get("chainType").getAsString());
        assertTrue(server.store().get("chain", published().get("wid").getAsString()) != null);
        com.google.gson.JsonObject user = server.store().all("users", u -> u.get("iden").getAsString().equals("gu@example.com")).get(0);
        // The user started with 1500 HB, and the certified work cost 1000, which leaves 1500 -
        // 1000 = 500.
        assertEquals(500, user.get("hcoin").getAsLong());
        // a second one is refused: 500 HB are too few
        String token = server.store().all("tokens").get(0).get("token").getAsString();
        // The second request goes straight to the publish endpoint with the stored token and
        // chainType 2. With 500 HB left it must return code 3009, and the count of user works
        // stays at 1.
        assertTrue(request(server, "/api/hl.service.publishworks", token, "count", "1", "chainType", "2").contains("\"3009\""));
        assertEquals(1, userWorks().size());
    }

    @Test
    public void pickPreviewAndCrop() throws Exception {
        placePicture("sea.png", Color.BLUE);
        SecondActivity submit = openSubmit("bo@example.com");
        MediaPickActivity pick = openPicker(submit);
        View cell = ((RecyclerView) pick.findViewById(R.id.rv_media_list)).getChildAt(0);
        cell.findViewById(R.id.fl_check).performClick();
        // The cell is checked first and then tapped, so the preview opens on the one selected
        // item, with the title 1/1.
        cell.performClick();
        idle(200);
        assertEquals("1/1", pick.getTitle().toString());
        shadowOf(pick).clickMenuItem(R.id.action_submit);
        back(submit, pick);
        RecyclerView photos = submit.findViewById(R.id.rv_photos);
        // After picking one picture, the grid adapter reports two items.
        assertEquals(2, photos.getAdapter().getItemCount());

        photos.getChildAt(0).performClick();
        EditImagePagerActivity pager = follow(submit, EditImagePagerActivity.class);
        pager.findViewById(R.id.state_aspect_ratio).performClick();
        EditImageActivity crop = follow(pager, EditImageActivity.class);
        // Finishing the crop must replace the picture's key with a non-empty .jpg file path.
        crop.findViewById(R.id.state_done).performClick();
        idleUntil(crop::isFinishing);
        back(pager, crop);
        idle(200);
        String key = ((com.norvevex.haloha.bean.Image) ((com.norvevex.haloha.adapter.PhotoAdapter) photos.getAdapter()).getDatas().get(0)).getKey();
        assertTrue(key, key.endsWith(".jpg"));
        assertTrue(new File(key).length() > 0);
    }

    @Test
    public void chooseAVideoCover() throws Exception {
        placePicture("sea.png", Color.BLUE);
        File clip = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/clip.mp4");
        // The clip holds 2048 zero bytes, so everything the app learns about it comes from the
        // shadow retriever. That data is a duration of 2500 ms, a size of 64x48 and a rotation of
        // 0.
        java.nio.file.Files.write(clip.toPath(), new byte[2048]);
        ShadowMediaMetadataRetriever.addMetadata(clip.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2500");
        ShadowMediaMetadataRetriever.addMetadata(clip.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(clip.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        ShadowMediaMetadataRetriever.addMetadata(clip.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        for (int second = 1; second <= 2; second++) {
            Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            frame.eraseColor(second == 1 ? Color.RED : Color.GREEN);
            // Frame times are in microseconds, so seconds 1 and 2 become 1_000_000 and 2_000_000.
            // The frame at second 1 is red and the frame at second 2 is green.
            ShadowMediaMetadataRetriever.addFrame(clip.getAbsolutePath(), second * 1_000_000L, frame);
        }
        SecondActivity submit = openSubmit("cy@example.com");
        MediaPickActivity pick = openPicker(submit);
        pick.findViewById(R.id.tv_folder).performClick();
        idle(400);
        RecyclerView folders = pick.findViewById(R.id.rv_folder_list);
        // The test picks the second entry in the folder list, then taps the first media cell in
        // it, which gives back a single grid item.
        folders.getChildAt(1).performClick();
        idle(400);
        ((RecyclerView) pick.findViewById(R.id.rv_media_list)).getChildAt(0).performClick();
        back(submit, pick);
        RecyclerView photos = submit.findViewById(R.id.rv_photos);
        assertEquals(1, photos.getAdapter().getItemCount());
        photos.getChildAt(0).performClick();
        SecondActivity cover = follow(submit, SecondActivity.class);
        RecyclerView frames = cover.findViewById(R.id.rv_thumbnail);
        // The cover screen's thumbnail strip must show two frames, matching the two registered
        // frames. Tapping index 1 picks the second one.
        idleUntil(() -> frames.getChildCount() == 2);
        frames.getChildAt(1).performClick();
        shadowOf(cover).clickMenuItem(android.view.Menu.NONE);
        idle(200);
        String key = ((com.norvevex.haloha.bean.Image) ((com.norvevex.haloha.adapter.PhotoAdapter) photos.getAdapter()).getDatas().get(0)).getKey();
        // The key must now point to a new non-empty file rather than to the clip itself.
        assertTrue(key, new File(key).length() > 0 && !key.equals(clip.getAbsolutePath()));
    }

    @Test
    public void retryAnUnfinishedUpload() throws Exception {
        placePicture("sea.png", Color.BLUE);
        SecondActivity submit = openSubmit("di@example.com");
        pickPictureAndCategory(submit);
        String proxyPort = System.getProperty("http.proxyPort");
        // Proxy port 1 blocks the cloud store for as long as the submit runs. The finally block
        // restores the old value even if waiting fails.
        System.setProperty("http.proxyPort", "1");     // the cloud store cannot be reached
        try {
            shadowOf(submit).clickMenuItem(R.id.action_submit);
            idleUntil(submit::isFinishing);
            idle(3000);
        } finally {
            System.setProperty("http.proxyPort", proxyPort);
        }
        long start = System.currentTimeMillis();
        // The work was stored, but its upload never ran, so its status stays none until a retry
        // succeeds.
        assertEquals("none", published().get("status").getAsString());
        while (!"completed".equals(published().get("status").getAsString())) {
            // The test allows the app up to 45 seconds to retry and complete the work, and polls
            // every 200 ms.
            assertTrue("not retried", System.currentTimeMillis() - start < 45_000);
            idle(200);
        }
    }

    @Test
    public void submitRules() throws Exception {
        placePicture("sea.png", Color.BLUE);
        SecondActivity submit = openSubmit("ed@example.com");
        // nothing picked, no category: the category is asked for first, then the media
        shadowOf(submit).clickMenuItem(R.id.action_submit);
        idle(200);
        // With nothing picked and no category, the category toast comes first. Only once a
        // category is set does the missing-media toast appear.
        assertEquals(NLLocalization.getString("hl.ui.choose.category"), ShadowToast.getTextOfLatestToast());
        submit.findViewById(R.id.ll_category).performClick();
        idle(300);
        pickCategory(submit);
        shadowOf(submit).clickMenuItem(R.id.action_submit);
        idle(200);
        assertEquals(NLLocalization.getString("hl.ui.choose.works"), ShadowToast.getTextOfLatestToast());
        assertTrue(userWorks().isEmpty());
    }

    @Test
    public void createTabGates() throws Exception {
        MainActivity main = startApp();
        // a guest is sent to sign in
        main.findViewById(R.id.tab_create).performClick();
        // A guest tapping create starts the sign-in screen instead of the options screen.
        assertEquals(com.norvevex.haloha.ui.activity.LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // a user without the coins a certified work costs is offered to get coins
        register("fa@example.com", "secret12");
        signIn("fa@example.com", "secret12");
        main.findViewById(R.id.tab_create).performClick();
        SecondActivity option = follow(main, SecondActivity.class);
        // The user's hcoin is never set here, so tapping certified shows a dialog. Its positive
        // button starts a screen whose hl.key.page extra is GET_HCION.
        option.findViewById(R.id.tv_submit_chains).performClick();
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        Intent next = shadowOf(option).getNextStartedActivity();
        assertEquals(SecondActivity.Page.GET_HCION, next.getSerializableExtra("hl.key.page"));
    }

    /** Hands the result of a finished activity back to the one that started it. */
    static void back(Activity to, Activity finished) {
        // The result is only read after the activity has called finish, which the assert checks
        // first.
        assertTrue(finished.isFinishing());
        // The original intent, result code and result intent are handed to `to`, as the system
        // would do when the finished activity returns.
        shadowOf(to).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        idle(300);
    }

    /** Taps the first leaf category in the open category sheet. */
    static void pickCategory(SecondActivity submit) {
        // The category sheet is a dialog fragment found by the CATEGORYDIALOG tag. It sits in the
        // child fragment manager of the submit screen's first fragment.
        android.support.v4.app.Fragment host = submit.getSupportFragmentManager().getFragments().get(0);
        android.support.v4.app.DialogFragment dialog = (android.support.v4.app.DialogFragment)
                host.getChildFragmentManager().findFragmentByTag("CATEGORYDIALOG");
        RecyclerView list = dialog.getDialog().findViewById(R.id.rv_category_item);
        for (int i = 0; i < list.getChildCount(); i++) {
            com.norvevex.haloha.bean.Category c = (com.norvevex.haloha.bean.Category) list.getChildAt(i).getTag(R.id.tag_item);
            // Each list row carries its Category under tag_item. A leaf is a category whose
            // sub-categories are null or empty. Rows without a tag are skipped, and if no leaf is
            // found, an AssertionError is thrown.
            if (c != null && (c.getSubCate() == null || c.getSubCate().isEmpty())) {
                list.getChildAt(i).performClick();
                idle(200);
                return;
            }
        }
        throw new AssertionError("no leaf category");
    }

    /** The works users published: the store also holds the staff's profile articles. */
    private List<com.google.gson.JsonObject> userWorks() {
        // A work counts as a user's work when it has no busiType or when its busiType is not
        // profile.
        return server.store().all("works", w -> !w.has("busiType") || !"profile".equals(w.get("busiType").getAsString()));
    }

    private com.google.gson.JsonObject published() {
        // The first user work is returned, so at least one must exist or `get(0)` throws.
        return userWorks().get(0);
    }
}
