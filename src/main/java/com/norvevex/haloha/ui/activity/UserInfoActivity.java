/*
 * Shows a user profile: the user passed in under "nl.key.parcelable", or the locally stored user
 * when none is passed. Setup fills the labels with localized text and shows the avatar and
 * nickname already known, then getUserInfo asks the server for the full record by haloha_id and
 * bindUserInfo fills the fields from the reply. A tap on the avatar opens AvatarActivity; a
 * returned avatar is shown and uploaded through EditPresenter, and a region delivered to
 * onNewIntent is shown, sent to TIMFriendshipManager and saved through the presenter, with the
 * stored user saved locally on success.
 */
package com.norvevex.haloha.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.norvevex.haloha.R;
import com.norvevex.haloha.application.manager.ShareDataManager;
import com.norvevex.haloha.bean.UserInfo;
import com.norvevex.haloha.presenter.EditInfoView;
import com.norvevex.haloha.presenter.EditPresenter;
import com.norvevex.haloha.request.CommonRequest;
import com.norvevex.haloha.request.base.HLRequestListener;
import com.norvevex.haloha.response.UserInfoResponse;
import com.norvevex.haloha.ui.activity.base.HLBaseMVPActivity;
import com.norvevex.haloha.utils.BitmapUtil;
import com.velrinix.common.volley.NLVolley;
import com.velrinix.engine.application.manager.ConfigurationManager;
import com.tencent.TIMCallBack;
import com.tencent.TIMFriendshipManager;

import java.util.HashMap;
import java.util.Map;

public class UserInfoActivity extends HLBaseMVPActivity<EditPresenter> implements EditInfoView,
        View.OnClickListener {
    protected static final String TAG = "UserInfoActivity";

    private TextView tvUserDes;

    private TextView tvCity;

    /**
     * The locally stored user, loaded in initView; onNewIntent changes its area and
     * OnUpdateSuccess saves it back.
     */
    private UserInfo mUserInfo;

    private TextView tvCareer;

    private TextView tvBirthday;

    private TextView tvGender;

    private TextView tvIntro;

    private TextView tvNickName;

    private TextView tvSchool;

    private TextView tvCategory;

    private TextView tvWeapon;

    private SimpleDraweeView avatar;

    private TextView tvCityLabel;

    /**
     * The user passed in the launch intent; null when the screen shows the stored user.
     */
    private UserInfo userInfo;

    /**
     * Stores the user under "nl.key.parcelable", the key onActivityCreated reads back.
     */
    public static void actionStart(Context context, Parcelable extra) {
        Intent intent = new Intent(context, UserInfoActivity.class);
        intent.putExtra("nl.key.parcelable", extra);
        context.startActivity(intent);
    }

    /**
     * Same as the two-argument form, but starts the activity with the given options bundle, for
     * example a shared-element transition onto the avatar.
     */
    public static void actionStart(Context context, Parcelable extra, ActivityOptionsCompat optionsCompat) {
        Intent intent = new Intent(context, UserInfoActivity.class);
        intent.putExtra("nl.key.parcelable", extra);
        ActivityCompat.startActivity(context, intent, optionsCompat.toBundle());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(R.layout.activity_userinfo_setting);
        // Read before initView, which uses it to choose which user to show first.
        userInfo = getIntent().getParcelableExtra("nl.key.parcelable");

        showHomeUp(true);

        initView();

        UserInfo localInfo = ShareDataManager.getDefault().getUserInfo();
        setTitle(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.commen.info"));
        // Same choice as in initView: the passed user wins, and the stored one is the fallback.
        if (userInfo != null) {
            getUserInfo(userInfo);
        } else {
            getUserInfo(localInfo);
        }
    }

    public void initView() {

        tvCityLabel = (TextView) findViewById(R.id.tv_city_label);
        tvCityLabel.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.region"));
        TextView tvAvatarLabel = (TextView) findViewById(R.id.tv_avatar_label);
        tvAvatarLabel.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.avatar"));

        TextView tvLabelBirthday = (TextView) findViewById(R.id.tv_label_birthday);
        tvLabelBirthday.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.birthday"));

        TextView tvLabelCareer = (TextView) findViewById(R.id.tv_label_career);
        tvLabelCareer.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.career"));

        TextView tvLabelGender = (TextView) findViewById(R.id.tv_label_gender);
        tvLabelGender.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.gender"));

        TextView tvLabelCategory = (TextView) findViewById(R.id.tv_label_interest_category);
        tvLabelCategory.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.interest.category"));

        TextView tvNameLabel = (TextView) findViewById(R.id.tv_nick_name_label);
        tvNameLabel.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.nickname"));

        TextView tvLabelSchool = (TextView) findViewById(R.id.tv_label_school);
        tvLabelSchool.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.school"));

        TextView tvLabelWeapon = (TextView) findViewById(R.id.tv_label_weapon);
        tvLabelWeapon.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.weapon"));

        TextView tvLabelIntro = (TextView) findViewById(R.id.tv_label_intro);
        tvLabelIntro.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.intro"));

        TextView tvLabelSignature = (TextView) findViewById(R.id.tv_label_signature);
        tvLabelSignature.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.signature"));

        avatar = (SimpleDraweeView) findViewById(R.id.avatar);
        // The transition name "image-grid" lets a caller's shared-element animation land on the
        // avatar.
        ViewCompat.setTransitionName(avatar, "image-grid");
        avatar.setOnClickListener(this);
        tvUserDes = (TextView) findViewById(R.id.tv_user_intro);
        tvCity = (TextView) findViewById(R.id.tv_city);


        mUserInfo = ShareDataManager.getDefault()
                .getUserInfo();
        tvCareer = (TextView) findViewById(R.id.tv_career);
        tvBirthday = (TextView) findViewById(R.id.tv_birthday);
        tvGender = (TextView) findViewById(R.id.tv_gender);
        tvIntro = (TextView) findViewById(R.id.tv_intro);
        tvNickName = (TextView) findViewById(R.id.tv_nick_name);
        tvSchool = (TextView) findViewById(R.id.tv_school);
        tvCategory = (TextView) findViewById(R.id.tv_watch_category);
        tvWeapon = (TextView) findViewById(R.id.tv_weapon);
        // Shows what is already known, avatar and nickname, before the server reply arrives;
        // bindLocalInfo does nothing for null.
        if (userInfo != null) {
            bindLocalInfo(userInfo);
        } else {
            bindLocalInfo(mUserInfo);
        }
    }

    private void bindLocalInfo(UserInfo userInfo) {
        if (userInfo != null) {
            BitmapUtil.loadAvatarImage(avatar, userInfo.getAvatar());
            tvNickName.setText(userInfo.getNickname());
        }
    }

    public void getUserInfo(UserInfo userInfo) {
        // Returns before building any request when no user is given, leaving only the local fields
        // shown.
        String baseUrl = ConfigurationManager.NLConfigurations.getUrl("hl.service.finduser");
        if (userInfo == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        // The server looks the user up by haloha_id alone.
        params.put("haloha_id", userInfo.getHaloha_id());

        CommonRequest<UserInfoResponse> loginRequest =
                new CommonRequest<>(baseUrl, params, new HLRequestListener<UserInfoResponse>() {
                    @Override
                    public void onResponse(UserInfoResponse response) {
                        // A reply that is not a success changes nothing on screen; only a network
                        // error shows the connection message.
                        if (response.isSuccess()) {
                            UserInfo userInfo = response.getData();
                            bindUserInfo(userInfo);
                        }
                    }

                    @Override
                    public void onError(VolleyError error, String exception) {
                        showMessage(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.connect.error"));
                    }
                });
        loginRequest.setGenericType(UserInfoResponse.class);
        // The tag lets onActivityDestroyed cancel this request with cancelAll(TAG).
        loginRequest.setTag(TAG);

        NLVolley.getRequestQueue()
                .add(loginRequest);
    }

    private boolean isOther() {
        return userInfo != null;
    }

    private void bindUserInfo(UserInfo userInfo) {
        tvCity.setText(userInfo.getArea());
        String sex = userInfo.getGender();

        // Gender codes "f", "m" and "n" map to female, male and secret; any other value, null
        // included, leaves the text as it was.
        if (TextUtils.equals("f", sex)) {
            tvGender.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.female"));
        } else if (TextUtils.equals("m", sex)) {
            tvGender.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.male"));
        } else if (TextUtils.equals("n", sex)) {
            tvGender.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.secret"));
        }
        tvBirthday.setText(userInfo.getBirthday());
        tvCareer.setText(userInfo.getOccupation());
        tvIntro.setText(userInfo.getIntroduce());
        tvNickName.setText(userInfo.getNickname());
        tvSchool.setText(userInfo.getGraduation());
        tvWeapon.setText(userInfo.getEquipment());
        tvUserDes.setText(userInfo.getPsignature());
        tvCategory.setText(userInfo.getFav_cates());

    }

    @Override
    public void OnUpdateSuccess() {
        // Saves the in-memory mUserInfo, whose area onNewIntent has already changed, once the
        // server update succeeds.
        ShareDataManager.getDefault()
                .saveUserInfo(mUserInfo);
    }

    @Override
    public void OnUpdateFailed() {

    }


    @Override
    protected void onAvatarGeted(Bitmap bmp, Uri uri) {
        super.onAvatarGeted(bmp, uri);
        // The bitmap is shown at once if present; the upload needs a URI and is skipped when there
        // is none.
        if (bmp != null) {
            avatar.setImageBitmap(bmp);
        }
        if (uri == null) {
            return;
        }
        // Uploads the file at the URI's path through the presenter.
        getPresenter().upLoadAvatar(uri.getPath());
    }

    @Override
    public void onConnectError(String exception) {

    }

    @Override
    public void showLoading(String msg) {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void onActivityDestroyed() {
        super.onActivityDestroyed();
        // Cancels any profile request still queued under TAG so its listener does not touch views
        // after destruction.
        NLVolley.getRequestQueue()
                .cancelAll(TAG);
    }

    @Override
    protected EditPresenter onLoadPresenter() {
        return new EditPresenter();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // With a parent region the text becomes parent, a tab, then region, so "A" and "B" give
        // "A\tB"; without one the region alone is used.
        String area = intent.getStringExtra("regionName");
        String parea = intent.getStringExtra("parentRegionName");
        if (!TextUtils.isEmpty(parea)) {
            area = parea + "\t" + area;
            tvCity.setText(area);
        } else {
            tvCity.setText(area);
        }
        // The same area string goes to the stored user, to TIMFriendshipManager with its result
        // ignored, and to the server through the presenter.
        mUserInfo.setArea(area);
        TIMFriendshipManager.getInstance()
                .setLocation(area, new TIMCallBack() {
                    @Override
                    public void onError(int i, String s) {
                    }

                    @Override
                    public void onSuccess() {

                    }
                });
        getPresenter().updateUserInfo("area", area);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.avatar:
                // Opens AvatarActivity on the CHANGE_AVATAR page with the passed user, which is
                // null when the stored user is shown.
                AvatarActivity.Companion.actionStart(this,SecondActivity.Page.CHANGE_AVATAR,userInfo);
                break;
            default:
                break;
        }
    }

}
