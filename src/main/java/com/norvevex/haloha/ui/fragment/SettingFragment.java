/*
 * Shows the settings screen: it fills every label with localized text, reflects saved notification
 * and watermark choices from ShareDataManager, and routes taps through onClick to other pages,
 * dialogs or account binding. Binding a platform first authorizes through ShareSDK in
 * getThirdPartInfo, which builds "add" parameters for bindThirdPart; unbinding asks for
 * confirmation in unbindThirdPart and sends "del" parameters through the same request. The upgrade
 * row either offers the download at once or registers this fragment as an UpgradeManager callback,
 * and the download runs through DownlaodTask after a storage permission check. The fragment is on
 * RxBus from onCreate to onDestroy, so updateUserInfo can receive user updates, and logout
 * broadcasts a LOGOUT event to the rest of the app.
 */
package com.norvevex.haloha.ui.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.android.volley.VolleyError;
import com.norvevex.haloha.R;
import com.norvevex.haloha.application.manager.AuthenticationManager;
import com.norvevex.haloha.application.manager.ConfigsVersionManager;
import com.norvevex.haloha.application.manager.DeviceManager;
import com.norvevex.haloha.application.manager.NetworkManager;
import com.norvevex.haloha.application.manager.ShareDataManager;
import com.norvevex.haloha.application.manager.UpgradeManager;
import com.norvevex.haloha.assist.down.DownlaodTask;
import com.norvevex.haloha.assist.down.RequestFileInfo;
import com.norvevex.haloha.bean.RxBusPassenger;
import com.norvevex.haloha.bean.UserInfo;
import com.norvevex.haloha.presenter.SettingPresenter;
import com.norvevex.haloha.presenter.SettingView;
import com.norvevex.haloha.request.CommonRequest;
import com.norvevex.haloha.request.base.HLObjectRequest;
import com.norvevex.haloha.request.base.HLRequestListener;
import com.norvevex.haloha.response.UserInfoResponse;
import com.norvevex.haloha.ui.activity.MainActivity;
import com.norvevex.haloha.ui.activity.SecondActivity;
import com.norvevex.haloha.ui.fragment.base.HLBaseMVPFragment;
import com.norvevex.haloha.utils.PushUtil;
import com.norvevex.haloha.utils.StringUtils;
import com.velrinix.common.volley.NLVolley;
import com.velrinix.engine.application.manager.ConfigurationManager;
import com.tencent.TIMCallBack;
import com.tencent.TIMManager;
import com.tencent.TIMOfflinePushSettings;
import com.tencent.TIMOfflinePushToken;
import com.xiaomi.mipush.sdk.MiPushClient;

import gorden.rxbus2.RxBus;
import gorden.rxbus2.Subscribe;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves as click listener, switch listener, version-check callback, download
 * callback and presenter view, so every row, dialog and async result in this screen reports back
 * to the methods below.
 */
public class SettingFragment extends HLBaseMVPFragment<SettingPresenter> implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, UpgradeManager.CheckVersionCallback, DownlaodTask.DownloadCallback, SettingView {

    /**
     * Snapshot of the saved user taken in onViewCreated; it is null when no user is stored, and
     * then the account, contact and third-party rows do nothing. bindInfo writes new third-party
     * data into this object and saves it back.
     */
    private UserInfo userInfo;

    private TextView tvLogout;
    private TextView tvWaterPosition;
    private TextView tvBecomeUser;
    private TextView tvMessageLabel;
    private TextView tvMessageWorks;
    private TextView tvChat;
    private TextView tvAbout;
    /**
     * The download in progress; onCompleted releases it and clears the field.
     */
    private DownlaodTask mDownlaodTask;
    private View ivNew;
    private TextView tvVersionCode;
    private TextView tvWxBind, tvWbBind, tvQQBind;
    /**
     * Five localized watermark labels whose indexes are the saved watermark status, the checked
     * item of the choice dialog and the case numbers in showWaterPositionDialog, so their order
     * must not change.
     */
    private String[] waterPosition;
    /**
     * Kept as a field because getuTags reads its checked state when the presenter asks for the
     * user tags.
     */
    private Switch swPush;

    @Override
    protected SettingPresenter onLoadPresenter() {
        return new SettingPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title is set again in onCreateOptionsMenu, so it holds each time the menu is
        // rebuilt.
        getActivity().setTitle(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.setting"));
        // Needed so onCreateOptionsMenu is called, which is where the inherited menu gets cleared.
        setHasOptionsMenu(true);
        // Index 0 is bottom right through index 4 for no watermark; these match the event names
        // sent in showWaterPositionDialog.
        waterPosition = new String[]{
                ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.water.bottom.right"),
                ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.water.bottom.left"),
                ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.water.bottom.center"),
                ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.water.center"),
                ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.water.empty")};
        // Registration lasts until onDestroy rather than onDestroyView, so a UserInfo event can
        // arrive while no view exists; updateUserInfo checks its view for null for that reason.
        RxBus.get().register(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        getActivity().setTitle(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.setting"));
        // Removes any items other menu code added, so this screen shows no menu actions.
        menu.clear();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Not attached here because the fragment manager adds the returned view to the container
        // itself.
        return inflater.inflate(R.layout.fragment_setting, container, false);
    }

    /**
     * Looks up and labels every row, wires the listeners and fills values from saved state;
     * refreshCheckVersionUI and bindInfo depend on the view fields assigned here, so they are
     * called only after those lookups.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvLogout = (TextView) view.findViewById(R.id.tv_setting_logout);
        tvLogout.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.logout"));
        tvAbout = (TextView) view.findViewById(R.id.tv_setting_about);
        tvAbout.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.about"));
        TextView tvFeedback = (TextView) view.findViewById(R.id.tv_setting_feedback);
        tvFeedback.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.feedback"));
        tvLogout.setOnClickListener(this);
        tvAbout.setOnClickListener(this);
        tvFeedback.setOnClickListener(this);
        TextView tvCellphone, tvEmail;
        tvMessageLabel = (TextView) view.findViewById(R.id.tv_message_label);
        tvMessageLabel.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.message"));
        tvMessageWorks = (TextView) view.findViewById(R.id.tv_message_works);
        tvMessageWorks.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.works.message"));
        tvChat = (TextView) view.findViewById(R.id.tv_message_chat);
        tvChat.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.chat.message"));
        TextView tvMessageFollow = (TextView) view.findViewById(R.id.tv_message_follow);
        tvMessageFollow.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.message.follow"));
        Switch swMessageFollow = (Switch) view.findViewById(R.id.sw_message_follow);
        // Each message switch gets its saved state before its listener is attached, so restoring
        // it sends no analytics event and does not call refreshMessage.
        swMessageFollow.setChecked(ShareDataManager.getDefault().isFansMessageEnable());
        swMessageFollow.setOnCheckedChangeListener(this);
        Switch swMessageWork = (Switch) view.findViewById(R.id.sw_message_work);
        swMessageWork.setChecked(ShareDataManager.getDefault().isWorkMessageEnable());
        swMessageWork.setOnCheckedChangeListener(this);
        Switch swMessageChat = (Switch) view.findViewById(R.id.sw_message_chat);
        swMessageChat.setChecked(ShareDataManager.getDefault().isChatMessageEnable());
        swMessageChat.setOnCheckedChangeListener(this);
        Switch swMessageComment = (Switch) view.findViewById(R.id.sw_message_comment);
        swMessageComment.setChecked(ShareDataManager.getDefault().isCommentMessageEnable());
        swMessageComment.setOnCheckedChangeListener(this);
        TextView tvMessageComment = (TextView) view.findViewById(R.id.tv_message_comment);
        tvMessageComment.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.comment.message"));
        TextView tvAccount = (TextView) view.findViewById(R.id.tv_account);
        tvAccount.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.account"));
        TextView tvAccountLabel = (TextView) view.findViewById(R.id.tv_account_label);
        tvAccountLabel.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.account.label"));
        tvBecomeUser = (TextView) view.findViewById(R.id.tv_become_user);
        tvBecomeUser.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.become.user"));
        TextView tvChangePwd = (TextView) view.findViewById(R.id.tv_change_pwd);
        tvChangePwd.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.change.password"));
        tvCellphone = (TextView) view.findViewById(R.id.tv_cellphone);
        tvCellphone.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.phone"));
        TextView tvEmailLabel = (TextView) view.findViewById(R.id.tv_email_label);
        tvEmailLabel.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.email"));
        tvEmail = (TextView) view.findViewById(R.id.tv_email);
        TextView tvContact = (TextView) view.findViewById(R.id.tv_contact);
        tvContact.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.common.contact"));
        view.findViewById(R.id.rl_email).setOnClickListener(this);
        TextView tvWaterLabel = (TextView) view.findViewById(R.id.tv_water_label);
        tvWaterLabel.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.water.mark"));
        tvWaterPosition = (TextView) view.findViewById(R.id.tv_water_position);
        int waterMarkStatus = ShareDataManager.getDefault().getWaterMarkStatus();
        // The saved status is used directly as an array index, so it must stay within 0 to 4.
        tvWaterPosition.setText(waterPosition[waterMarkStatus]);
        TextView tvPhone = (TextView) view.findViewById(R.id.tv_phone_label);
        tvPhone.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.phone"));
        TextView tvThirdPart = (TextView) view.findViewById(R.id.tv_third_part);
        tvThirdPart.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.third"));
        view.findViewById(R.id.rl_change_pwd).setOnClickListener(this);
        view.findViewById(R.id.rl_message_chat).setOnClickListener(this);
        view.findViewById(R.id.rl_user_message).setOnClickListener(this);
        view.findViewById(R.id.rl_account).setOnClickListener(this);
        view.findViewById(R.id.rl_phone).setOnClickListener(this);
        view.findViewById(R.id.rl_email).setOnClickListener(this);
        view.findViewById(R.id.rl_wx).setOnClickListener(this);
        view.findViewById(R.id.rl_wb).setOnClickListener(this);
        view.findViewById(R.id.rl_qq).setOnClickListener(this);
        tvWxBind = (TextView) view.findViewById(R.id.tv_wx_bind);
        tvWbBind = (TextView) view.findViewById(R.id.tv_wb_bind);
        tvQQBind = (TextView) view.findViewById(R.id.tv_qq_bind);
        TextView tvWb = (TextView) view.findViewById(R.id.tv_wb);
        // The platform names come from app string resources, not from the localization config used
        // for the other labels.
        tvWb.setText(getString(R.string.ssdk_sinaweibo));
        TextView tvQQ = (TextView) view.findViewById(R.id.tv_qq);
        tvQQ.setText(getString(R.string.ssdk_qq));
        TextView tvWX = (TextView) view.findViewById(R.id.tv_wx);
        tvWX.setText(getString(R.string.wechat));
        view.findViewById(R.id.rl_water).setOnClickListener(this);
        view.findViewById(R.id.rl_upgrade).setOnClickListener(this);
        tvFeedback.setOnClickListener(this);
        tvLogout.setOnClickListener(this);
        TextView tvUpgradeLabel = (TextView) view.findViewById(R.id.tv_upgrade_label);
        tvUpgradeLabel.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.check.version"));
        ivNew = view.findViewById(R.id.iv_new);
        tvVersionCode = (TextView) view.findViewById(R.id.tv_version_code);
        // Runs only after ivNew and tvVersionCode are found just above.
        refreshCheckVersionUI();
        userInfo = ShareDataManager.getDefault().getUserInfo();
        TextView tvPush = (TextView) view.findViewById(R.id.tv_message_push);
        tvPush.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("ui.message.push"));
        swPush = (Switch) view.findViewById(R.id.sw_message_push);
        // This listener is attached before setChecked below, so when the saved tags flip the
        // switch from its layout state, onCheckedChanged runs the push-tag branch at once.
        swPush.setOnCheckedChangeListener(this);
        String uTags = ShareDataManager.getDefault().getUserTags();
        // A tag "-recommended" means the user opted out; for example tags "a,-recommended" leave
        // the switch off and "recommended" turns it on. contains matches the text anywhere in the
        // string.
        swPush.setChecked(!uTags.contains("-recommended"));
        if (userInfo != null) {
            // Passing the field itself makes bindInfo copy its own third-party data onto itself
            // and save it, while the three binding labels get their text.
            bindInfo(userInfo);
            String email = userInfo.getEmail();
            String cellphone = userInfo.getCellphone();
            String iden = userInfo.getIden();
            // The identifier replaces the become-user label only when StringUtils accepts it as an
            // account; otherwise the prompt stays.
            if (StringUtils.isValidAccount(iden)) {
                tvBecomeUser.setText(iden);
            }
            if (TextUtils.isEmpty(email)) {
                tvEmail.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.unbind"));
            } else {
                tvEmail.setText(email);
            }
            if (TextUtils.isEmpty(cellphone)) {
                tvCellphone.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.unbind"));
            } else {
                tvCellphone.setText(cellphone);
            }
        } else {
            // With no saved user both contact rows show the unbound text and the third-party
            // labels keep their layout text.
            tvEmail.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.unbind"));
            tvCellphone.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.unbind"));

        }
    }

    /**
     * Shows the new-version marker and the offered version name; when there is none it only hides
     * the marker and leaves the version text as it is.
     */
    private void refreshCheckVersionUI() {
        if (UpgradeManager.getDefault().hasNewVersion()) {
            ivNew.setVisibility(View.VISIBLE);
            tvVersionCode.setText(UpgradeManager.getDefault().getNewVer());
        } else {
            ivNew.setVisibility(View.GONE);
        }
    }

    /**
     * With a known newer version, the greeting dialog's OK starts the permission-checked download;
     * otherwise this fragment registers before checkVersion is called, so the result reaches
     * onComplete or onError.
     */
    private void checkForNewVersion() {
        if (UpgradeManager.getDefault().hasNewVersion()) {
            showAlertDialog(
                    ConfigurationManager.NLConfigurations.getParam("hl.app.greeting", "title"),
                    ConfigurationManager.NLConfigurations.getParam("hl.app.greeting", "message"),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            downloadApkWithPermissionsCheck();
                        }
                    },
                    ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.ok"),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    },
                    ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.cancel"));
        } else {
            UpgradeManager.getDefault().addCheckVersionCallback(this);
            UpgradeManager.getDefault().checkVersion();
        }
    }

    /**
     * When requestPermissions returns false the method stops; the request code 101 matches the
     * case in onRequestPermissionsResult, which starts the download once permission is granted.
     */
    private void downloadApkWithPermissionsCheck() {
        if (!requestPermissions(101, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            return;
        }
        sendEvent("upgrade_version");
        downloadApk(UpgradeManager.getDefault().getDownloadUrl());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing the callback here keeps a check still in progress from calling back into views
        // that no longer exist.
        UpgradeManager.getDefault().removeCheckVersionCallback(this);
    }

    @Subscribe
    public void updateUserInfo(UserInfo userInfo) {
        if (userInfo != null) {
            String iden = userInfo.getIden();
            // tvBecomeUser is null before onViewCreated has run, and events can arrive then
            // because registration happens in onCreate.
            if (StringUtils.isValidAccount(iden) && tvBecomeUser != null) {
                tvBecomeUser.setText(iden);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxBus.get().unRegister(this);
    }

    /**
     * The saved file name is the last path segment of the URL, so "a/b/app.apk" is saved as
     * "app.apk" in the public Downloads directory. Each call creates a new task and replaces the
     * field.
     */
    private void downloadApk(String fileUrl) {
        mDownlaodTask = new DownlaodTask(getActivity());
        mDownlaodTask.setDownloadCallback(this);
        RequestFileInfo fileInfo = new RequestFileInfo();
        String name = new File(fileUrl).getName();
        fileInfo.fileUrl = fileUrl;
        fileInfo.saveFileName = name;
        fileInfo.saveFilePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
        mDownlaodTask.execute(fileInfo);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty result array means the request was interrupted, so nothing is decided.
        if (grantResults.length <= 0) {
            return;
        }
        switch (requestCode) {
            case 101:
                // Only the first result is read because the 101 request asks for a single
                // permission.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    downloadApk(UpgradeManager.getDefault().getDownloadUrl());
                } else {
                    // A denial leads to the notice dialog, whose OK asks again, when
                    // checkShowRequestPermissionRationale returns true; otherwise popRationale
                    // shows the storage explanation.
                    if (checkShowRequestPermissionRationale(permissions)) {
                        showAblumNotice();
                    } else {
                        popRationale(getString(R.string.explain_storage));
                    }
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Its OK button goes back through downloadApkWithPermissionsCheck, so the user can retry the
     * permission request as often as they accept.
     */
    private void showAblumNotice() {
        showAlertDialog(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.notice"),
                ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.notice.download"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downloadApkWithPermissionsCheck();
                    }
                }, ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.ok"));
    }

    // Debounce for the third-party bind/unbind rows
    private long lastClickTime = 0;
    /**
     * Milliseconds between accepted taps; lastClickTime is shared by the WeChat, Weibo and QQ
     * rows, so a tap on any of them blocks all three. Taps at 5000 and 5600 give 600, and the
     * second is ignored; a tap at 6100 gives 1100 and is accepted.
     */
    public static final int MIN_CLICK_DELAY_TIME = 1000;

    @Override
    public void onClick(View view) {
        // Read for every click, but only the third-party cases compare it.
        long currentTime = Calendar.getInstance().getTimeInMillis();
        switch (view.getId()) {
            case R.id.tv_setting_logout:
                showAlertDialog(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.logout"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The LOGOUT event removes this fragment from the person tab at once.
                                MainActivity main = (MainActivity) getActivity();
                                // The activity is taken before logout() because the LOGOUT event
                                // can remove this fragment, after which getActivity may no longer
                                // return the host.
                                logout();
                                sendEvent("logout");
                                main.switchToHome();
                            }
                        }, ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.ok"),
                        new DialogInterface.OnClickListener() {
                            // Cancel only closes the dialog; nothing is logged out.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        },
                        ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.cancel"));
                break;
            case R.id.tv_setting_about:
                SecondActivity.actionStart(getActivity(), SecondActivity.Page.ABOUT_PAGE);
                break;
            case R.id.tv_setting_feedback:
                SecondActivity.actionStart(getActivity(), SecondActivity.Page.FEEDBACK);
                break;
            case R.id.rl_change_pwd:
                sendEvent("change_password");
                SecondActivity.actionStart(getActivity(), SecondActivity.Page.CHANGE_PWD);
                break;
            case R.id.rl_email:
                // The email row only acts while no email is bound; once one is bound the row
                // ignores taps.
                if (userInfo != null && TextUtils.isEmpty(userInfo.getEmail())) {
                    sendEvent("add_email");
                    SecondActivity.actionStart(getActivity(), SecondActivity.Page.ADD_CONTRACT);
                }
                break;
            case R.id.rl_account:
                // Becoming a full user is offered only when neither a phone number nor an email is
                // bound.
                if (userInfo != null && TextUtils.isEmpty(userInfo.getCellphone()) && TextUtils.isEmpty(userInfo.getEmail())) {
                    sendEvent("become_user");
                    SecondActivity.actionStart(getActivity(), SecondActivity.Page.BIND_PHONE);
                }
                break;
            case R.id.rl_phone:
                if (userInfo != null && TextUtils.isEmpty(userInfo.getCellphone())) {
                    sendEvent("add_phone");
                    // Phone and email both open the same add-contact page.
                    SecondActivity.actionStart(getActivity(), SecondActivity.Page.ADD_CONTRACT);
                }
                break;
            case R.id.rl_water:
                showWaterPositionDialog();
                break;
            case R.id.rl_upgrade:
                checkForNewVersion();
                break;
            case R.id.rl_wx:
                // The early return skips the timestamp update, so a tap ignored in the window does
                // not extend it.
                if (currentTime - lastClickTime < MIN_CLICK_DELAY_TIME) {
                    return;
                }
                // The time is recorded before the null check, so a tap with no saved user still
                // starts a new window.
                lastClickTime = currentTime;
                if (userInfo == null) {
                    break;
                }
                // The saved binding state decides the action: bound leads to the unbind
                // confirmation, unbound starts platform authorization.
                if (userInfo.hasBindWX()) {
                    unbindThirdPart(R.id.rl_wx);
                } else {
                    getThirdPartInfo(Wechat.NAME);
                }
                break;
            case R.id.rl_wb:
                if (currentTime - lastClickTime < MIN_CLICK_DELAY_TIME) {
                    return;
                }
                lastClickTime = currentTime;
                if (userInfo == null) {
                    break;
                }
                if (userInfo.hasBindWB()) {
                    unbindThirdPart(R.id.rl_wb);
                } else {
                    getThirdPartInfo(SinaWeibo.NAME);
                }
                break;
            case R.id.rl_qq:
                if (currentTime - lastClickTime < MIN_CLICK_DELAY_TIME) {
                    return;
                }
                lastClickTime = currentTime;
                if (userInfo == null) {
                    break;
                }
                if (userInfo.hasBindQQ()) {
                    unbindThirdPart(R.id.rl_qq);
                } else {
                    getThirdPartInfo(QQ.NAME);
                }
                break;
        }
    }

    /**
     * Builds the "del" request up front; nothing is sent unless the user confirms. An id other
     * than the three rows leaves "from" out. The map is final because the dialog's listener
     * captures it.
     */
    private void unbindThirdPart(int rId) {
        final HashMap<String, String> params = new HashMap<>();
        params.put("haloha_id", userInfo.getHaloha_id());
        params.put("action", "del");
        if (rId == R.id.rl_wx) {
            params.put("from", "wx");
        } else if (rId == R.id.rl_wb) {
            params.put("from", "wb");
        } else if (rId == R.id.rl_qq) {
            params.put("from", "qq");
        }
        params.put("iden", userInfo.getIden());
        showAlertDialog(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.unbind.third"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        bindThirdPart(params);
                    }
                }, ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.ok"),
                null, ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.cancel"));
    }

    /**
     * Shared by binding and unbinding: the action value picks the success text, so "add" shows the
     * bind message and "del" the unbind one. It returns without sending if no user is saved, and
     * puts haloha_id into the map again from the current field.
     */
    private void bindThirdPart(HashMap<String, String> params) {
        if (userInfo == null) {
            return;
        }
        final boolean isBind = TextUtils.equals("add", params.get("action"));
        showProgressDialog(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.bind.account"));
        params.put("haloha_id", userInfo.getHaloha_id());
        String bindThirdPartyUrl = ConfigurationManager.NLConfigurations.getUrl("hl.service.bindthirdparty");
        CommonRequest<UserInfoResponse> request = new CommonRequest<>(bindThirdPartyUrl,
                params, new HLRequestListener<UserInfoResponse>() {
            @Override
            public void onResponse(UserInfoResponse response) {
                // On success the server's UserInfo drives bindInfo, so the labels and the saved
                // user follow the server's binding state rather than the request.
                if (response.isSuccess()) {
                    UserInfo userInfo = response.getData();
                    bindInfo(userInfo);
                    showMessage(ConfigurationManager.NLConfigurations.NLLocalization.getString(isBind ? "hl.ui.bind.success" : "hl.ui.unbind.success"));
                } else {
                    // A failure code is used as a localization key to find the message shown.
                    showMessage(ConfigurationManager.NLConfigurations.NLLocalization.getString(response.getCode()));
                }
                // The progress dialog is closed on success, failure and error alike.
                hideLoading();
            }

            @Override
            public void onError(VolleyError error, String des) {
                hideLoading();
                showMessage(des);
            }
        });
        request.setGenericType(UserInfoResponse.class);
        NLVolley.getRequestQueue().add(request);
    }

    /**
     * Sets each platform label from the given info's flags, then copies only its third-party data
     * into the userInfo field before saving, so the other saved user fields are kept. It needs
     * userInfo to be non-null.
     */
    private void bindInfo(UserInfo info) {
        tvQQBind.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString(info.hasBindQQ() ? "hl.ui.binded" : "hl.ui.unbind"));
        tvWxBind.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString(info.hasBindWX() ? "hl.ui.binded" : "hl.ui.unbind"));
        tvWbBind.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString(info.hasBindWB() ? "hl.ui.binded" : "hl.ui.unbind"));
        userInfo.setThirdparty(info.getThirdparty());
        ShareDataManager.getDefault().saveUserInfo(userInfo);
    }

    private void logout() {
        // Push removal runs before the authentication manager logs out, so it works with the user
        // still stored in ShareDataManager.
        unregisterPush();
        AuthenticationManager.HLAccess.logOut();
        HLObjectRequest.cleanRequestHeader();
        // The LOGOUT event carries no payload; subscribers react to its type alone.
        RxBusPassenger passenger = new RxBusPassenger(RxBusPassenger.RxBusType.LOGOUT, null);
        RxBus.get().send(passenger);
        // The messaging logout result is not acted on in either callback.
        TIMManager.getInstance().logout(new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
            }

            @Override
            public void onSuccess() {
            }
        });
    }

    /**
     * Stops silently when no user is stored or no offline push token is known; the Mi push account
     * is unset on every device except Huawei.
     */
    private void unregisterPush() {
        UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();
        if (userInfo == null) {
            return;
        }
        TIMOfflinePushToken offlinePushToken = PushUtil.getInstance().getOfflinePushToken();
        if (offlinePushToken == null) {
            return;
        }
        NetworkManager.getDefault().unregisterPushToken(userInfo, offlinePushToken.getToken());
        if (!DeviceManager.getDefault().isHuawei()) {
            MiPushClient.unsetUserAccount(getActivity(), userInfo.getHaloha_id(), null);
        }
    }

    /**
     * Uses the same guards as unregisterPush: the token is only sent when both a saved user and an
     * offline push token exist.
     */
    private void registerPushToken() {
        UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();
        if (userInfo == null) {
            return;
        }
        TIMOfflinePushToken offlinePushToken = PushUtil.getInstance().getOfflinePushToken();
        if (offlinePushToken == null) {
            return;
        }
        NetworkManager.getDefault().registerPushToken(userInfo, offlinePushToken.getToken());
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.sw_message_work:
                sendEvent("message_works_" + ((isChecked) ? "open" : "close"));
                ShareDataManager.getDefault().setWorkMessageEnable(isChecked);
                break;
            case R.id.sw_message_chat:
                sendEvent("message_chat_" + ((isChecked) ? "open" : "close"));
                ShareDataManager.getDefault().setChatMessageEnable(isChecked);
                TIMOfflinePushSettings settings = new TIMOfflinePushSettings();
                settings.setEnabled(isChecked);
                TIMManager.getInstance().configOfflinePushSettings(settings);
                break;
            case R.id.sw_message_follow:
                sendEvent("message_fans_" + ((isChecked) ? "open" : "close"));
                ShareDataManager.getDefault().setFansMessageEnable(isChecked);
                break;
            case R.id.sw_message_comment:
                sendEvent("message_comments_" + ((isChecked) ? "open" : "close"));
                ShareDataManager.getDefault().setCommnetMessageEnable(isChecked);
                break;
            case R.id.sw_message_push:
                getPresenter().setUserTags();
                break;
        }
        ((MainActivity) getActivity()).refreshMessage();
    }

    /**
     * Choice taps only record the index; the label, analytics event and saved status change only
     * when OK is pressed. For example, with status 2 saved, picking item 0 and pressing OK shows
     * waterPosition[0], sends "water_mask_bottom_right" and saves 0; dismissing without OK keeps
     * 2.
     */
    private void showWaterPositionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.water.mark"));
        ChoiceOnClickListener choiceListener = new ChoiceOnClickListener();
        int waterStatus = ShareDataManager.getDefault().getWaterMarkStatus();
        // Start from the saved choice so confirming without a new pick keeps it
        choiceListener.position = waterStatus;
        builder.setSingleChoiceItems(waterPosition, waterStatus, choiceListener);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int where = choiceListener.getWhich();
                tvWaterPosition.setText(waterPosition[where]);
                switch (where) {
                    case 0:
                        sendEvent("water_mask_bottom_right");
                        break;
                    case 1:
                        sendEvent("water_mask_bottom_left");
                        break;
                    case 2:
                        sendEvent("water_mask_bottom_center");
                        break;
                    case 3:
                        sendEvent("water_mask_center");
                        break;
                    case 4:
                        sendEvent("water_mask_empty");
                        break;
                }
                ShareDataManager.getDefault().saveWaterMarkStatus(where);
            }
        };
        builder.setPositiveButton(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.ok"), listener);
        builder.create().show();
    }

    /**
     * Holds the last picked index because single-choice taps do not close the dialog; the OK
     * listener reads it afterwards.
     */
    private class ChoiceOnClickListener implements DialogInterface.OnClickListener {
        private int position;

        @Override
        public void onClick(DialogInterface dialog, int which) {
            position = which;
        }

        public int getWhich() {
            return position;
        }
    }

    /**
     * Authorization ends in onComplete, which reads the platform's stored data: Weibo takes the
     * user id from its accessors, WeChat reads "openid" and QQ reads "userID" from the exported
     * JSON. The token becomes the credential and action "add" is added before bindThirdPart sends
     * the request.
     */
    private void getThirdPartInfo(String plantform) {
        Platform platform = ShareSDK.getPlatform(plantform);
        platform.SSOSetting(false);
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                String platformDb = platform.getDb().exportData();
                HashMap<String, String> params = new HashMap<>();
                platform.getDb().getUserGender();
                platform.getDb().getUserName();
                platform.getDb().getUserIcon();
                String token = platform.getDb().getToken();
                String uid = platform.getDb().getUserId();
                try {
                    JSONObject json = new JSONObject(platformDb);
                    if (TextUtils.equals(platform.getName(), SinaWeibo.NAME)) {
                        params.put("from", "wb");
                        params.put("iden", uid);
                        params.put("credential", token);
                    } else if (TextUtils.equals(platform.getName(), Wechat.NAME)) {
                        params.put("from", "wx");
                        params.put("iden", json.getString("openid"));
                        params.put("credential", token);
                    } else if (TextUtils.equals(platform.getName(), QQ.NAME)) {
                        params.put("from", "qq");
                        params.put("iden", json.getString("userID"));
                        params.put("credential", token);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                params.put("action", "add");
                bindThirdPart(params);
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                // No progress dialog has been shown at this stage, so errors are only printed.
                throwable.printStackTrace();
            }

            @Override
            public void onCancel(Platform platform, int i) {

            }
        });
        // Passing null asks for the authorized user's own profile, which is what triggers the
        // onComplete callback.
        platform.showUser(null);
    }

    @Override
    public void onResponse(String response) {

    }

    /**
     * Version check result: the callback is removed first so later checks do not reach this
     * fragment twice. A newer version refreshes the marker; otherwise the message under
     * localization key "1010" is shown.
     */
    @Override
    public void onComplete() {
        UpgradeManager.getDefault().removeCheckVersionCallback(this);
        if (UpgradeManager.getDefault().hasNewVersion()) {
            refreshCheckVersionUI();
        } else {
            Toast.makeText(getActivity(), ConfigurationManager.NLConfigurations.NLLocalization.getString("1010"), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onError() {
        // Shows the same message as the no-new-version case.
        UpgradeManager.getDefault().removeCheckVersionCallback(this);
        Toast.makeText(getActivity(), ConfigurationManager.NLConfigurations.NLLocalization.getString("1010"), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCompleted() {
        if (mDownlaodTask != null) {
            mDownlaodTask.release();
            mDownlaodTask = null;
        }
        ConfigsVersionManager.getDefault().deleteConfig();
    }

    @Override
    public void onConnectError(String error) {
        showMessage(error);
    }

    @Override
    public String getuTags() {
        String uTags = "";
        if (swPush.isChecked()) {
            uTags = uTags.concat(",").concat("recommended");
        }
        return uTags.startsWith(",") ? uTags.substring(1, uTags.length()) : uTags;
    }

    @Override
    public String getaTags() {
        return "";
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
    }

    @Override
    protected String getPageName() {
        return "setting";
    }
}
