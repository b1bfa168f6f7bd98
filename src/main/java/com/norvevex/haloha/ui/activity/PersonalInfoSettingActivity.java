/*
 * Profile-editing screen for the signed-in user: it first shows the cached avatar and nickname,
 * then fetches the full profile from the server, copies it into the cached UserInfo object and
 * fills every field label. Taps on the rows either open a sub-page through SecondActivity or
 * AvatarActivity, or open an in-place dialog for gender, birthday or watched categories. Dialog
 * results go out through the EditPresenter, and gender and area also go to the Tencent IM profile.
 * The presenter reports back through the EditInfoView callbacks, where a success saves mUserInfo
 * to ShareDataManager. Region picks come back through onNewIntent, avatar changes through an RxBus
 * event, and onResume re-binds from the stored profile each time the screen returns to the front.
 */
package com.norvevex.haloha.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.norvevex.haloha.R;
import com.norvevex.haloha.application.K;
import com.norvevex.haloha.application.manager.ConfigsVersionManager.HLDatas;
import com.norvevex.haloha.application.manager.ShareDataManager;
import com.norvevex.haloha.bean.Category;
import com.norvevex.haloha.bean.RxBusPassenger;
import com.norvevex.haloha.bean.UserInfo;
import com.norvevex.haloha.presenter.EditInfoView;
import com.norvevex.haloha.presenter.EditPresenter;
import com.norvevex.haloha.request.CommonRequest;
import com.norvevex.haloha.request.base.HLRequestListener;
import com.norvevex.haloha.response.UserInfoResponse;
import com.norvevex.haloha.ui.activity.base.HLBaseMVPActivity;
import com.norvevex.haloha.utils.BitmapUtil;
import com.norvevex.haloha.utils.FileUtils;
import com.norvevex.haloha.utils.SimpleDialogUtils;
import com.velrinix.common.volley.NLVolley;
import com.velrinix.engine.application.manager.ConfigurationManager.NLConfigurations;
import com.tencent.TIMCallBack;
import com.tencent.TIMFriendGenderType;
import com.tencent.TIMFriendshipManager;

import gorden.rxbus2.RxBus;
import gorden.rxbus2.Subscribe;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the click listener for every profile row and as the view that EditPresenter reports
 * update results to.
 */
public class PersonalInfoSettingActivity extends HLBaseMVPActivity<EditPresenter> implements View.OnClickListener, EditInfoView {
    /**
     * Used as the Volley request tag, so that onActivityDestroyed can cancel the profile fetch if
     * it is still pending.
     */
    protected static final String TAG = "PersonalInfoSettingActivity";
    private TextView tvCity, tvBirthday, tvCareer;
    private TextView tvIntro, tvGender, tvSchool, tvCategory, tvWeapon;
    private TextView tvNickName, tvUserDes, tvCityLabel;
    private SimpleDraweeView avatar;
    private UserInfo mUserInfo;
    /**
     * Three localized labels. The index order (male, female, secret) must match showGenderDialog,
     * which maps index 0 to "m", 1 to "f" and any other index to "n".
     */
    private String[] gender;
    /**
     * Shared with ChoiceOnClickListener. The gender dialog preselects this index, which starts at
     * 0 and then keeps the last choice made in this activity instance.
     */
    private int genderId = 0;

    public static void actionStart(Context context) {
        Intent intent = new Intent(context, PersonalInfoSettingActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(R.layout.activity_userinfo_setting);
        gender = new String[]{NLConfigurations.NLLocalization.getString("hl.ui.male") , NLConfigurations.NLLocalization.getString("hl.ui.female") , NLConfigurations.NLLocalization.getString("hl.ui.secret")};
        // Registers updateAvatar for RxBus events. onActivityDestroyed unregisters it, so the two
        // calls must stay paired.
        RxBus.get().register(this);
        UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();
        // Holds the user's favourite-category names. It stays null when no profile is stored, and
        // then every category starts unchecked.
        List<String> list = null;
        if (userInfo != null) {
            list = userInfo.getFavCatesName();
        }
        // When the category list is null, the category arrays stay null. getFavCatesStr then
        // returns "" and the category dialog has no items to show.
        categoryList = HLDatas.getCategoryList();
        if (categoryList != null) {
            ArrayList<Category> arrayList = new ArrayList<>();
            // Requires at least two top-level categories. The choices are the first two top-level
            // entries followed by all sub-categories of the first, so a list with two tops and
            // three subs gives five parallel entries.
            arrayList.add(categoryList.get(0));
            arrayList.add(categoryList.get(1));
            arrayList.addAll(categoryList.get(0).getSubCate());
            category = new String[arrayList.size()];
            categoryAbbr = new String[arrayList.size()];
            categoryStatus = new boolean[arrayList.size()];
            for (int i = 0; i < arrayList.size(); i++) {
                categoryAbbr[i] = arrayList.get(i).getCategoryAbbr();
                category[i] = arrayList.get(i).getCategoryName();
                categoryStatus[i] = false;
                // A category starts checked when any stored favourite equals either its
                // abbreviation or its display name. The inner loop stops at the first match.
                if (list != null && !list.isEmpty()) {
                    for (String s : list) {
                        if (s.equals(categoryAbbr[i]) || s.equals(category[i])) {
                            categoryStatus[i] = true;
                            break;
                        }
                    }
                }
            }
        }
        showHomeUp(true);
        setTitle(NLConfigurations.NLLocalization.getString("hl.ui.commen.info"));
        initView();
        // Sends the server fetch only when a stored profile exists, because the request needs its
        // haloha_id.
        getUserInfo(userInfo);
    }

    public void initView() {
        tvCityLabel = (TextView) findViewById(R.id.tv_city_label);
        tvCityLabel.setText(NLConfigurations.NLLocalization.getString("hl.ui.region"));
        ((TextView) findViewById(R.id.tv_label_avatar)).setText(NLConfigurations.NLLocalization.getString("hl.ui.avatar"));
        ((TextView) findViewById(R.id.tv_label_birthday)).setText(NLConfigurations.NLLocalization.getString("hl.ui.birthday"));
        ((TextView) findViewById(R.id.tv_label_career)).setText(NLConfigurations.NLLocalization.getString("hl.ui.career"));
        ((TextView) findViewById(R.id.tv_label_gender)).setText(NLConfigurations.NLLocalization.getString("hl.ui.gender"));
        ((TextView) findViewById(R.id.tv_label_interest_category)).setText(NLConfigurations.NLLocalization.getString("hl.ui.interest.category"));
        ((TextView) findViewById(R.id.tv_label_nickname)).setText(NLConfigurations.NLLocalization.getString("hl.ui.nickname"));
        ((TextView) findViewById(R.id.tv_label_school)).setText(NLConfigurations.NLLocalization.getString("hl.ui.school"));
        ((TextView) findViewById(R.id.tv_label_weapon)).setText(NLConfigurations.NLLocalization.getString("hl.ui.weapon"));
        ((TextView) findViewById(R.id.tv_label_the_title)).setText(NLConfigurations.NLLocalization.getString("hl.ui.intro"));
        ((TextView) findViewById(R.id.tv_label_signature)).setText(NLConfigurations.NLLocalization.getString("hl.ui.signature"));

        avatar = (SimpleDraweeView) findViewById(R.id.iv_avatar);
        tvUserDes = (TextView) findViewById(R.id.tv_user_des);
        tvCity = (TextView) findViewById(R.id.tv_city);
        // This instance is both the target of convertUserInfo and the object that OnUpdateSuccess
        // saves, so it is the working copy for the whole screen.
        mUserInfo = ShareDataManager.getDefault().getUserInfo();
        tvCareer = (TextView) findViewById(R.id.tv_career);
        tvBirthday = (TextView) findViewById(R.id.tv_birthday);
        tvGender = (TextView) findViewById(R.id.tv_gender);
        tvIntro = (TextView) findViewById(R.id.tv_intro);
        tvNickName = (TextView) findViewById(R.id.tv_nickname);
        tvSchool = (TextView) findViewById(R.id.tv_school);
        tvCategory = (TextView) findViewById(R.id.tv_watch_category);
        tvWeapon = (TextView) findViewById(R.id.tv_weapon);

        avatar.setOnClickListener(this);
        findViewById(R.id.rl_user_city).setOnClickListener(this);
        findViewById(R.id.rl_user_birthday).setOnClickListener(this);
        findViewById(R.id.rl_user_career).setOnClickListener(this);
        findViewById(R.id.rl_user_des).setOnClickListener(this);
        findViewById(R.id.rl_user_gender).setOnClickListener(this);
        findViewById(R.id.rl_user_intro).setOnClickListener(this);
        findViewById(R.id.rl_user_nickname).setOnClickListener(this);
        findViewById(R.id.rl_user_school).setOnClickListener(this);
        findViewById(R.id.rl_user_watch_category).setOnClickListener(this);
        findViewById(R.id.rl_user_weapon).setOnClickListener(this);
        findViewById(R.id.btn_logout).setOnClickListener(this);
        // Shows the cached avatar and nickname at once. Everything else waits for onResume or the
        // server response.
        bindLocalInfo(mUserInfo);
    }

    private void bindLocalInfo(UserInfo mUserInfo) {
        if (mUserInfo != null) {
            BitmapUtil.loadAvatarImage(avatar, mUserInfo.getAvatar());
            tvNickName.setText(mUserInfo.getNickname());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_avatar: {
                UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();
                AvatarActivity.Companion.actionStart(PersonalInfoSettingActivity.this, SecondActivity.Page.CHANGE_AVATAR, userInfo);
                break;
            }
            case R.id.rl_user_nickname: {//昵称
                SecondActivity.actionStart(PersonalInfoSettingActivity.this, SecondActivity.Page.NICKNAME);
                break;
            }
            case R.id.rl_user_gender: {//性别
                showGenderDialog();
                break;
            }
            case R.id.rl_user_birthday: {//生日
                // A snapshot of the current date. It is used both as the picker's starting date
                // and as the upper limit that the three checks below enforce.
                Calendar c = Calendar.getInstance();
                DatePickerDialog dpd = new DatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        // The three checks reject only dates after today, in order of year, then
                        // month in the same year, then day in the same month. Today itself is
                        // accepted.
                        if (year > c.get(Calendar.YEAR)) {
                            showMessage(NLConfigurations.NLLocalization.getString("hl.ui.birth.error"));
                            return;
                        }
                        if (year == c.get(Calendar.YEAR) && (month > c.get(Calendar.MONTH))) {
                            showMessage(NLConfigurations.NLLocalization.getString("hl.ui.birth.error"));
                            return;
                        }
                        if ((year == c.get(Calendar.YEAR) && month == c.get(Calendar.MONTH) && day > c.get(Calendar.DATE))) {
                            showMessage(NLConfigurations.NLLocalization.getString("hl.ui.birth.error"));
                            return;
                        } else {
                            // month from the picker is zero-based
                            String birthday = year + "-" + (month + 1) + "-" + day;
                            // Fields are not zero-padded. For example, picker month 0 with day 5
                            // gives "year-1-5", and that string goes both to the label and to the
                            // presenter.
                            tvBirthday.setText(birthday);
                            getPresenter().updateUserInfo("birthday", birthday);
                        }
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
                dpd.show();
                break;
            }
            case R.id.rl_user_des: {//个性签名
                SecondActivity.actionStart(PersonalInfoSettingActivity.this, SecondActivity.Page.USER_DES);
                break;
            }
            case R.id.rl_user_career: {//职业
                SecondActivity.actionStart(PersonalInfoSettingActivity.this, SecondActivity.Page.CAREER);
                break;
            }
            case R.id.rl_user_watch_category: {//关注的行业
                showCategoryDialog();
                break;
            }
            case R.id.rl_user_intro: {//简述
                SecondActivity.actionStart(PersonalInfoSettingActivity.this, SecondActivity.Page.USER_INTRO);
                break;
            }
            case R.id.rl_user_weapon: {//武器
                SecondActivity.actionStart(PersonalInfoSettingActivity.this, SecondActivity.Page.WEAPON);
                break;
            }
            case R.id.rl_user_school: {//毕业院校
                SecondActivity.actionStart(PersonalInfoSettingActivity.this, SecondActivity.Page.SCHOOL);
                break;
            }
            case R.id.rl_user_city: {//所在地
                SecondActivity.actionStart(PersonalInfoSettingActivity.this, SecondActivity.Page.REGION);
                break;
            }
            case R.id.btn_logout: {
                String chooseMsg = NLConfigurations.NLLocalization.getString("hl.ui.album");
                String cancel = NLConfigurations.NLLocalization.getString("hl.ui.camera");
                // Two-option dialog. The positive choice opens the album and the negative choice
                // opens the camera, and each route asks for permissions first.
                SimpleDialogUtils.showLeadDialog(this, chooseMsg, cancel, new SimpleDialogUtils.OnChooseListener() {
                    @Override
                    public void onPositiveClick() {
                        openAblumWithPermissionsCheck();
                    }

                    @Override
                    public void onNagativeClick() {
                        openCameraPermissionsCheck();
                    }
                });
                break;
            }
        }
    }

    private void showAblumNotice() {
        showAlertDialog(NLConfigurations.NLLocalization.getString("hl.ui.notice"), NLConfigurations.NLLocalization.getString("hl.ui.notice.ablum"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openAblumWithPermissionsCheck();
                    }
                }, NLConfigurations.NLLocalization.getString("hl.ui.ok"));
    }

    private void showCameraNotice() {
        showAlertDialog(NLConfigurations.NLLocalization.getString("hl.ui.notice"), NLConfigurations.NLLocalization.getString("hl.ui.notice.camera"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openCameraPermissionsCheck();
                    }
                }, NLConfigurations.NLLocalization.getString("hl.ui.ok"));
    }

    /**
     * When requestPermissions returns false, nothing opens here. The album then opens from
     * onRequestPermissionsResult once request code 101 comes back granted.
     */
    private void openAblumWithPermissionsCheck() {
        if (!requestPermissions(101, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}))
            return;
        startAlbum();
    }


    /**
     * The camera needs both CAMERA and storage permissions. If they are not yet held, startCamera
     * runs later from the REQUEST_PERMISSON_PHOTOGRAPH branch of onRequestPermissionsResult.
     */
    private void openCameraPermissionsCheck() {
        if (!requestPermissions(K.REQUEST_PERMISSON_PHOTOGRAPH, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}))
            return;
        startCamera();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty result array means the request was interrupted, so nothing is started and no
        // explanation is shown.
        if (grantResults.length <= 0) return;

        switch (requestCode) {
            case K.REQUEST_PERMISSON_PHOTOGRAPH: {
                if (isPermissionGranted(grantResults))
                    startCamera();
                else {

                    // Picks an explanation according to which permissions checkShouldToSetting
                    // flags. When both are flagged, the two texts are joined with a comma in one
                    // popup. When neither is flagged, nothing is shown.
                    if (checkShouldToSetting(Manifest.permission.CAMERA) && checkShouldToSetting(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        String content = getString(R.string.explain_camera) + "," + getString(R.string.explain_storage);
                        popRationale(content);
                    } else if (checkShouldToSetting(Manifest.permission.CAMERA)) {
                        String content = getString(R.string.explain_camera);
                        popRationale(content);
                    } else if (checkShouldToSetting(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        String content = getString(R.string.explain_storage);
                        popRationale(content);
                    }
                }
                break;
            }
            case 101: {
                if (isPermissionGranted(grantResults))
                    startAlbum();
                else {
                    // The storage explanation appears only when
                    // checkShowRequestPermissionRationale returns false for storage. When it
                    // returns true, the denial is silent.
                    if (!checkShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        String content = getString(R.string.explain_storage);
                        popRationale(content);
                    }
                }
                break;
            }
            default:
                // Request codes this screen does not use are passed to the base class.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * 关注的行业
     */
    private String[] category, categoryAbbr;
    /**
     * Parallel to category and categoryAbbr: index i in all three arrays refers to the same
     * category. The multi-choice dialog edits this array directly.
     */
    private boolean[] categoryStatus;
    private ArrayList<Category> categoryList = null;

    // 关注的行业
    private void showCategoryDialog() {
        // Toggles are written straight into categoryStatus. A dismissed dialog therefore keeps
        // them in memory, and they show again when the dialog reopens, even though nothing was
        // sent.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(NLConfigurations.NLLocalization.getString("hl.ui.watch.category"));
        builder.setMultiChoiceItems(category, categoryStatus, new DialogInterface.OnMultiChoiceClickListener() {
            public void onClick(DialogInterface dialog, int which,
                                boolean isChecked) {
                // Keeps the checked state in sync per item, so the OK handler can read the whole
                // selection from categoryStatus.
                categoryStatus[which] = isChecked;
            }
        });
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // Builds a comma-joined list of abbreviations. Checked indices 0 and 2 with
                // abbreviations "a" and "c" give ",a,c", and substring(1) then yields "a,c".
                String categoryCodes = "";
                for (int i = 0; i < categoryStatus.length; i++) {
                    if (categoryStatus[i]) {
                        categoryCodes += "," + categoryAbbr[i];
                    }
                }
                // When nothing is checked, the string stays empty, so neither the label nor the
                // server changes. Clearing every category cannot be saved from here.
                if (!TextUtils.isEmpty(categoryCodes)) {
                    categoryCodes = categoryCodes.substring(1);
                    tvCategory.setText(getFavCatesStr(categoryCodes));
                    getPresenter().updateUserInfo("fav_cates", categoryCodes);
                }
            }
        };

        builder.setPositiveButton(NLConfigurations.NLLocalization.getString("hl.ui.ok"), listener);
        builder.create().show();
    }

    /**
     * Runs each time the screen returns to the front, for example after a SecondActivity edit, and
     * re-binds every field from the stored profile. With no stored profile, the labels are left as
     * they are.
     */
    @Override
    protected void onResume() {
        super.onResume();
        UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();
        if (userInfo == null)
            return;
        bindUserInfo(userInfo);
    }

    /**
     * The list's click listener only records the chosen index in genderId. The OK button reads it
     * back and sends the update, so tapping a choice without OK sends nothing.
     */
    private void showGenderDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(NLConfigurations.NLLocalization.getString("hl.ui.gender"));
        ChoiceOnClickListener choiceListener = new ChoiceOnClickListener();
        builder.setSingleChoiceItems(gender, genderId, choiceListener);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // choiceListener reads the shared genderId, so when no item was tapped, the
                // preselected index is used.
                int i = choiceListener.getWhich();
                tvGender.setText(gender[i]);
                TIMFriendGenderType type;
                String genderStr;
                // Index 0 maps to Male/"m", 1 to Female/"f", and any other index to Unknow/"n".
                // The server string and the IM gender type are chosen together.
                if (i == 0) {
                    type = TIMFriendGenderType.Male;
                    genderStr = "m";
                } else if (i == 1) {
                    type = TIMFriendGenderType.Female;
                    genderStr = "f";
                } else {
                    type = TIMFriendGenderType.Unknow;
                    genderStr = "n";
                }
                getPresenter().updateUserInfo("gender", genderStr);
                // The IM gender update runs alongside the presenter call, and its callbacks are
                // empty, so its outcome does not affect this screen.
                TIMFriendshipManager.getInstance().setGender(type, new TIMCallBack() {
                    @Override
                    public void onError(int i, String s) {
                    }

                    @Override
                    public void onSuccess() {

                    }
                });

            }
        };

        builder.setPositiveButton(NLConfigurations.NLLocalization.getString("hl.ui.ok"), listener);
        builder.create().show();
    }

    /**
     * Posts a Volley request to the configured find-user URL with the user's haloha_id. A
     * successful response is merged into mUserInfo and shown, while errors and unsuccessful
     * responses leave the screen as it is.
     */
    public void getUserInfo(UserInfo userInfo) {
        String url = NLConfigurations.getUrl("hl.service.finduser");
        if (userInfo == null)
            return;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("haloha_id", userInfo.getHaloha_id());
        CommonRequest<UserInfoResponse> request = new CommonRequest<>(url, params, new HLRequestListener<UserInfoResponse>() {
            @Override
            public void onResponse(UserInfoResponse infoResponse) {
                // Only a response flagged as a success is applied. Its data is copied field by
                // field into mUserInfo, not swapped in as a new object.
                if (infoResponse.isSuccess()) {
                    UserInfo info = infoResponse.getData();
                    convertUserInfo(info);
                    // Binds mUserInfo, not the response object, because mUserInfo is the instance
                    // later saved by OnUpdateSuccess.
                    bindUserInfo(mUserInfo);
                }
            }

            @Override
            public void onError(VolleyError error, String string) {
            }
        });
        request.setGenericType(UserInfoResponse.class);
        //设置tag，以便在界面关闭时取消
        request.setTag(TAG);
        NLVolley.getRequestQueue().add(request);
    }

    /**
     * Copies ten profile fields from the server copy into mUserInfo. Fields not listed here, such
     * as fav_cates and the id, keep the values mUserInfo already had.
     */
    private void convertUserInfo(UserInfo infoResponse) {
        mUserInfo.setNickname(infoResponse.getNickname());
        mUserInfo.setPsignature(infoResponse.getPsignature());
        mUserInfo.setAvatar(infoResponse.getAvatar());
        mUserInfo.setGender(infoResponse.getGender());
        mUserInfo.setArea(infoResponse.getArea());
        mUserInfo.setOccupation(infoResponse.getOccupation());
        mUserInfo.setIntroduce(infoResponse.getIntroduce());
        mUserInfo.setEquipment(infoResponse.getEquipment());
        mUserInfo.setGraduation(infoResponse.getGraduation());
        mUserInfo.setBirthday(infoResponse.getBirthday());
    }

    /**
     * Needs initView to have run, since every TextView must exist, and needs a non-null userInfo.
     * onResume checks for null, and the server callback passes mUserInfo.
     */
    private void bindUserInfo(UserInfo userInfo) {
        tvCity.setText(userInfo.getArea());
        String g = userInfo.getGender();
        // Gender codes are "f", "m" and "n", matching what showGenderDialog sends. Any other
        // value, including null, leaves the gender label as it was.
        if (TextUtils.equals("f", g)) {
            tvGender.setText(NLConfigurations.NLLocalization.getString("hl.ui.female"));
        } else if (TextUtils.equals("m", g)) {
            tvGender.setText(NLConfigurations.NLLocalization.getString("hl.ui.male"));
        } else if (TextUtils.equals("n", g)) {
            tvGender.setText(NLConfigurations.NLLocalization.getString("hl.ui.secret"));
        }
        tvBirthday.setText(userInfo.getBirthday());
        tvCareer.setText(userInfo.getOccupation());
        tvIntro.setText(userInfo.getIntroduce());
        tvNickName.setText(userInfo.getNickname());
        tvSchool.setText(userInfo.getGraduation());
        tvWeapon.setText(userInfo.getEquipment());
        tvUserDes.setText(userInfo.getPsignature());
        // Stored favourites are turned into display names by getFavCatesStr.
        tvCategory.setText(getFavCatesStr(userInfo.getFav_cates()));
    }

    /**
     * Turns a comma-separated list of abbreviations or names into a comma-separated list of
     * display names. It returns "" for empty input or when the category arrays were never built.
     */
    private String getFavCatesStr(String userFav) {
        if (TextUtils.isEmpty(userFav)) {
            return "";
        }
        if (categoryAbbr == null) {
            return "";
        }
        // For example, "a,zz" where "a" has the name "Alpha" and "zz" matches nothing gives
        // ",Alpha", which is trimmed to "Alpha". Tokens that match nothing are dropped.
        String[] uFav = userFav.split(",");
        String favCategory = "";
        for (String s : uFav) {
            for (int i = 0; i < categoryAbbr.length; i++) {
                // A token matches either the abbreviation or the display name, so both stored
                // forms resolve. Only the first matching index is used.
                if (s.equals(categoryAbbr[i]) || s.equals(category[i])) {
                    favCategory += "," + category[i];
                    break;
                }
            }
        }
        // Removes the leading comma added by the loop. If no token matched, the result stays "".
        if (favCategory.length() > 0) {
            favCategory = favCategory.substring(1);
        }
        return favCategory;
    }

    /**
     * Inner class so that its choice writes straight into the activity's genderId, which the
     * gender dialog reads both for preselection and on OK.
     */
    private class ChoiceOnClickListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int which) {
            genderId = which;
        }

        /**
         * Returns the shared field, not a value kept by this listener, so every instance reports
         * the same index.
         */
        public int getWhich() {
            return genderId;
        }
    }

    @Override
    public void showLoading(String msg) {
        showProgressDialog(msg);
    }


    /**
     * Saves the in-memory mUserInfo, filled earlier by convertUserInfo and onNewIntent, to
     * ShareDataManager so that onResume and other screens see it.
     */
    @Override
    public void OnUpdateSuccess() {
        hideLoading();
        ShareDataManager.getDefault().saveUserInfo(mUserInfo);
    }

    @Override
    public void OnUpdateFailed() {

    }

    @Override
    public void onConnectError(String error) {
        hideLoading();
        showMessage(error);
    }


    /**
     * Null URIs are ignored. Otherwise the picked image is shown at once from the URI, and its
     * real file path is then passed to the presenter for upload.
     */
    @Override
    protected void onAvatarGeted(Bitmap bmp, Uri uri) {
        super.onAvatarGeted(bmp, uri);
        if (uri == null) return;
        avatar.setImageURI(uri);
        String url = FileUtils.getRealFilePath(this, uri);
        getPresenter().upLoadAvatar(url);
    }

    /**
     * RxBus handler registered in onActivityCreated. For an AVATAR_UPDATE event, it reloads the
     * avatar URL from the stored profile rather than from the event, and ignores every other event
     * type.
     */
    @Subscribe
    public void updateAvatar(RxBusPassenger passenger) {
        if (passenger.getType() == RxBusPassenger.RxBusType.AVATAR_UPDATE) {
            UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();
            String url = userInfo.getAvatar();
            avatar.setImageURI(url);
        }
    }

    /**
     * Cancels the tagged profile fetch so its callback cannot bind views after destruction, then
     * unregisters from RxBus to match the earlier register call.
     */
    @Override
    public void onActivityDestroyed() {
        super.onActivityDestroyed();
        NLVolley.getRequestQueue().cancelAll(TAG);
        RxBus.get().unRegister(this);
    }

    @Override
    protected EditPresenter onLoadPresenter() {
        return new EditPresenter();
    }

    /**
     * Receives the region chosen on the REGION sub-page. The result is applied to the label,
     * mUserInfo, the IM location and the server, in that order.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String regionName = intent.getStringExtra("regionName");
        String parentRegionName = intent.getStringExtra("parentRegionName");
        if (!TextUtils.isEmpty(parentRegionName)) {
            // A parent name is joined to the region name with a tab. For example, parent "P" and
            // region "R" become "P\tR", and that exact string is stored as the area.
            regionName = parentRegionName + "\t" + regionName;
            tvCity.setText(regionName);
        } else {
            tvCity.setText(regionName);
        }
        mUserInfo.setArea(regionName);
        TIMFriendshipManager.getInstance().setLocation(regionName, new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
            }

            @Override
            public void onSuccess() {
            }
        });
        getPresenter().updateUserInfo("area", regionName);
    }
}
