/*
 * Drives the login screen: account sign-in from the phone and password fields, and third-party
 * sign-in through ShareSDK, with results going to LoginPresenter and coming back through the
 * LogInView callbacks. A third-party login asks the platform for the user's profile and builds a
 * parameter map from the platform's stored data. It then moves to the main thread to show an
 * invite-code dialog whose buttons hand that map to the presenter. Account sign-in checks both
 * fields, transforms the password with StringUtils.getPwd and calls requestLogin. On a successful
 * user-info response the user is saved, the token becomes a request header, the IM login starts
 * and an RxBus LOGIN event is posted before the activity finishes.
 */
package com.norvevex.haloha.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.norvevex.haloha.R;
import com.norvevex.haloha.application.manager.ShareDataManager;
import com.norvevex.haloha.bean.RxBusPassenger;
import com.norvevex.haloha.bean.UserInfo;
import com.norvevex.haloha.presenter.LogInView;
import com.norvevex.haloha.presenter.LoginPresenter;
import com.norvevex.haloha.request.base.HLObjectRequest;
import com.norvevex.haloha.response.UserInfoResponse;
import com.norvevex.haloha.ui.activity.base.HLBaseMVPActivity;
import com.norvevex.haloha.utils.PushUtil;
import com.norvevex.haloha.utils.SimpleDialogUtils;
import com.norvevex.haloha.utils.StringUtils;
import com.velrinix.engine.application.manager.ConfigurationManager;
import com.tencent.TIMCallBack;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMManager;
import com.tencent.TIMUser;

import gorden.rxbus2.RxBus;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends HLBaseMVPActivity<LoginPresenter> implements View.OnClickListener, LogInView {

    // IM SDK AppID
    private static final int IM_SDK_APP_ID = 0;

    /**
     * Request code checked in onActivityResult; any result carrying it closes this screen,
     * whatever its result code.
     */
    private static final int LOGIN_REQUEST = 1000;

    /**
     * Kept only so initComponent can register this activity as their click listener; onClick
     * dispatches by view id, not by these references.
     */
    private ImageButton btnWechat,
            btnQQ,
            btnWeibo,
            btnFacebook;
    private TextView tvRegister;

    /**
     * EditTexts taken from the TextInputLayouts in initComponent; doSignIn reads and checks them.
     */
    private EditText cellPhoneEdt;
    private EditText passwordEdt;

    private TextView btnForgetPwd;

    private AppCompatButton btnSignIn;

    /**
     * The layout must be set before initComponent looks up views. ShareSDK is initialized here and
     * stopped in onActivityDestroyed, so every third-party login made from this screen falls
     * between the two.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(R.layout.activity_login);
        initComponent();

        ShareSDK.initSDK(this);
        setTitle(getResources().getString(R.string.login));
        showHomeUp(true);
    }

    /**
     * Supplies the presenter that the base MVP activity hands back through getPresenter().
     */
    @Override
    protected LoginPresenter onLoadPresenter() {
        return new LoginPresenter();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Dispatches by view id. Only the Wechat branch checks first that the client is installed; if
     * it is missing, it shows a localized message and returns before any login request or event.
     * QQ and Weibo go straight to the profile request.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_wechat: {
                // 点击微信登录
                Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                if (!wechat.isClientValid()) {
                    // 用户没有安装微信
                    showMessage(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.nowechat"));
                    return;
                }
                getThirdPartInfo(Wechat.NAME);
                sendEvent("login_wx");
            }
            break;
            case R.id.btn_qq: {
                sendEvent("login_qq");
                // 点击qq登录
                getThirdPartInfo(QQ.NAME);
            }
            break;
            case R.id.btn_weibo: {
                // 点击微博登录
                sendEvent("login_wb");
                getThirdPartInfo(SinaWeibo.NAME);
            }
            break;
            case R.id.btn_register: {
                // 点击注册
                enterRegisterPage();
            }
            break;
            case R.id.btn_signin: {
                // 点击登录
                doSignIn();
            }
            break;
            case R.id.btn_forgot_password: {
                // 忘记密码
                sendEvent("forgot_password");
                forgotPwd();
            }
            break;
            // This view only clears ShareSDK's cache; it opens no page.
            case R.id.tv_license: {
                ShareSDK.deleteCache();
            }
            break;
        }
    }

    private void enterRegisterPage() {
        SecondActivity.actionStart(this, SecondActivity.Page.REGISTER_PAGE);
    }

    /**
     * The listener must be set before showUser(null), which starts the profile request; the result
     * arrives in onComplete, onError or onCancel.
     */
    private void getThirdPartInfo(String name) {   // name 为 微信 或者 QQ 或者 weibo
        Platform platform = ShareSDK.getPlatform(name);
        platform.SSOSetting(false);
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> stringObjectHashMap) {
                String userInfo = platform.getDb().exportData();
                final HashMap<String, String> params = new HashMap<>();
                String sex = platform.getDb().getUserGender();
                String nick = platform.getDb().getUserName();
                String head = platform.getDb().getUserIcon();
                String token = platform.getDb().getToken();
                String openID = platform.getDb().getUserId();
                try {
                    // If parsing or any getString fails, the catch only logs it. Keys put before
                    // the failure stay in params, which still goes on to the dialog.
                    JSONObject jsonObject = new JSONObject(userInfo);
                    if (TextUtils.equals(platform.getName(), SinaWeibo.NAME)) {
                        //微博信息
                        params.put("come_from", "wb");
                        params.put("thirdparty_uid", openID);
                        params.put("nickname", nick);
                        params.put("avatar", head);
                        params.put("gender", sex);
                        params.put("thirdparty_token", token);
                    } else if (TextUtils.equals(platform.getName(), Wechat.NAME)) {
                        // 微信信息
                        params.put("come_from", "wx");
                        params.put("thirdparty_uid", jsonObject.getString("openid"));
                        params.put("nickname", jsonObject.getString("nickname"));
                        params.put("avatar", jsonObject.getString("icon"));
                        // Wechat's gender "2" maps to "m"; any other value, for example "1",
                        // becomes "f".
                        params.put("gender", TextUtils.equals(jsonObject.getString("gender"), "2") ? "m" : "f");
                        params.put("thirdparty_token", token);
                    } else if (TextUtils.equals(platform.getName(), QQ.NAME)) {
                        // QQ信息
                        params.put("come_from", "qq");
                        params.put("thirdparty_uid", jsonObject.getString("userID"));
                        params.put("nickname", jsonObject.getString("nickname"));
                        params.put("avatar", jsonObject.getString("icon"));
                        // QQ's gender "0" maps to "m"; any other value, for example "1", becomes
                        // "f".
                        params.put("gender", TextUtils.equals(jsonObject.getString("gender"), "0") ? "m" : "f");
                        params.put("thirdparty_token", token);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // 切换到主线程显示邀请码对话框
                Observable.<String>empty().observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String s) {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                        // Skips the dialog if the activity was destroyed before the completion was
                        // delivered, since the dialog is built on this activity.
                        if (!isActivityDestroyed()) {
                            // The first listener submits params with no invite code. The second
                            // reads the entered code from the clicked view's tag_item tag; an
                            // empty code shows a message and sends nothing, otherwise the code is
                            // added as icode before the request.
                            SimpleDialogUtils.showInviteCode(LoginActivity.this, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    getPresenter().registerOrLoginThroughThirdPart(params);
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    String inviteCode = (String) v.getTag(R.id.tag_item);
                                    if (TextUtils.isEmpty(inviteCode)) {
                                        showMessage("请输入验证码");
                                        return;
                                    }

                                    params.put("icode", inviteCode);
                                    getPresenter().registerOrLoginThroughThirdPart(params);
                                }
                            });
                        }

                    }
                });
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                // Failures are only logged; the user sees no message and no request is made.
                throwable.printStackTrace();
            }

            // Cancelling the authorization does nothing.
            @Override
            public void onCancel(Platform platform, int i) {
            }
        });
        platform.showUser(null);
    }

    /**
     * Returns an empty string when the map is null or the key's value is null, otherwise the
     * value's toString; for example {"age": 42} with key "age" gives "42".
     */
    private String getParam(HashMap<String, Object> params, String key) {
        if (params == null) {
            return "";
        }

        if (params.get(key) == null) {
            return "";
        }

        return params.get(key).toString();
    }

    private void enterLogin() {
        Intent intent = new Intent(this, SignInActivity.class);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LOGIN_REQUEST) {
            finish();
        }
    }

    @Override
    public void showLoading(String message) {
        showProgressDialog(message);
    }

    @Override
    public void hideLoading() {
        dismissProgressDialog();
    }

    @Override
    public void onConnectError(String message) {

    }

    /**
     * Starts MainActivity, then sets RESULT_OK so whatever started this screen receives a success
     * result, and finishes.
     */
    @Override
    public void enterMain() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Must run after setContentView; each cast assumes the layout's view types, and the phone and
     * password fields are the EditTexts inside their TextInputLayouts.
     */
    private void initComponent() {
        btnWechat = (ImageButton) findViewById(R.id.btn_wechat);
        btnQQ = (ImageButton) findViewById(R.id.btn_qq);
        btnWeibo = (ImageButton) findViewById(R.id.btn_weibo);
        btnFacebook = (ImageButton) findViewById(R.id.btn_facebook);

        findViewById(R.id.tv_license).setOnClickListener(this);

        btnWechat.setOnClickListener(this);
        btnQQ.setOnClickListener(this);
        btnWeibo.setOnClickListener(this);
        btnFacebook.setOnClickListener(this);

        tvRegister = (TextView) findViewById(R.id.btn_register);
        tvRegister.setOnClickListener(this);

        cellPhoneEdt = ((TextInputLayout) findViewById(R.id.cell_phone)).getEditText();
        passwordEdt = ((TextInputLayout) findViewById(R.id.password)).getEditText();

        btnForgetPwd = (TextView) findViewById(R.id.btn_forgot_password);
        btnForgetPwd.setOnClickListener(this);

        btnSignIn = (AppCompatButton) findViewById(R.id.btn_signin);
        btnSignIn.setOnClickListener(this);
        btnSignIn.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.login"));

        // Returning true for IME_ACTION_DONE consumes the action so the default Done handling does
        // not also run; other actions return false and keep their default behavior.
        passwordEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    doSignIn();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Checks the phone first, then the password. The first empty field gets the localized error
     * and the focus, and the method returns, so an empty phone means the password is not checked
     * at all. Only the password transformed by StringUtils.getPwd is sent, under "password", next
     * to the phone under "iden".
     */
    private void doSignIn() {
        // 登陆按钮
        sendEvent("login_account");

        String cellPhone = cellPhoneEdt.getText().toString();

        if (TextUtils.isEmpty(cellPhone)) {
            cellPhoneEdt.setError(ConfigurationManager.NLConfigurations.NLLocalization.getString("nl.message.account.required"));
            cellPhoneEdt.requestFocus();
            return;
        }

        String password = passwordEdt.getText().toString();

        if (TextUtils.isEmpty(password)) {
            passwordEdt.setError(ConfigurationManager.NLConfigurations.NLLocalization.getString("nl.message.password.required"));
            passwordEdt.requestFocus();
            return;
        }

        HashMap<String, String> params = new HashMap<>();

        String pwd = StringUtils.getPwd(password);
        params.put("iden", cellPhone);
        params.put("password", pwd);

        getPresenter().requestLogin(params);

    }

    private void forgotPwd() {
        // 跳去忘记密码界面
        SecondActivity.actionStart(this, SecondActivity.Page.PAGE_FORGET_PWD);
    }

    /**
     * Pairs with ShareSDK.initSDK in onActivityCreated.
     */
    @Override
    public void onActivityDestroyed() {
        super.onActivityDestroyed();
        ShareSDK.stopSDK(this);
    }

    /**
     * On success the response data is saved first and then read back through ShareDataManager, so
     * the header and the IM login use the stored UserInfo. If that read gives null, neither the
     * header nor loginIM runs, but the LOGIN event is still sent with a null payload and the
     * activity finishes. On failure, the response code is used as the localization key for the
     * message.
     */
    public void onUserInfoResponse(UserInfoResponse userInfoResponse) {
        // 保存用户信息
        if (userInfoResponse.isSuccess()) {
            ShareDataManager.getDefault().saveUserInfo(userInfoResponse.getData());
            UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();
            HashMap<String, String> map = new HashMap<>();
            if (userInfo != null) {
                map.put("token", userInfo.getToken());
                HLObjectRequest.setHeader(map);
                loginIM(userInfo);  // 登录 IM
            }
            RxBusPassenger event = new RxBusPassenger(RxBusPassenger.RxBusType.LOGIN, userInfo);
            RxBus.get().send(event);
            finish();
        } else {
            showMessage(ConfigurationManager.NLConfigurations.NLLocalization.getString(userInfoResponse.getCode()));
        }
    }

    /**
     * Overload with no message; it shows a fixed localized connection-error text.
     */
    public void onConnectError() {
        // 连接错误
        showMessage(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.connect.error"));
    }

    /**
     * Launches this screen from the given Context with no extras or flags.
     */
    public static void actionStart(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    @Override
    public String getPageName() {
        return "Login";
    }

    /**
     * Logs into the Tencent IM SDK with getHaloha_id as the identifier and getSig as the
     * signature. Only after success does it register the offline push token and send the avatar
     * and nickname to the IM profile. Those two updates run independently, and each error callback
     * is empty, so failures stay silent.
     */
    private void loginIM(final UserInfo userInfo) {
        TIMUser timUser = new TIMUser();
        timUser.setIdentifier(userInfo.getHaloha_id());
        TIMManager.getInstance().login(IM_SDK_APP_ID, timUser, userInfo.getSig(), new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
            }

            @Override
            public void onSuccess() {
                // 登录成功后注册推送token
                PushUtil.getInstance().registerOfflinePushToken();
                // 将Avatar、Nickname 设置到IM 中
                TIMFriendshipManager.getInstance().
                        setFaceUrl(userInfo.getAvatar(), new TIMCallBack() {
                            @Override
                            public void onError(int i, String s) {
                            }

                            @Override
                            public void onSuccess() {
                            }
                        });
                TIMFriendshipManager.getInstance().setNickName(userInfo.getNickname(), new TIMCallBack() {
                    @Override
                    public void onError(int i, String s) {
                    }

                    @Override
                    public void onSuccess() {
                    }
                });
            }
        });
    }

    /**
     * 对话框返回键：取消所有请求并隐藏loading
     */
    private DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
        // Acts only on the first BACK event (repeat count 0), so holding the key cancels once.
        // Returning false leaves the dialog's own back handling in place.
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && event.getRepeatCount() == 0) {
                getPresenter().cancelAllRequest(); // 取消所有请求
                getPresenter().getView().hideLoading(); // 隐藏loading
            }
            return false;
        }
    };
}
