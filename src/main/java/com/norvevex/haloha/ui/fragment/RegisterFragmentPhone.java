/*
 * Drives one shared form (account field, verification code, optional invitation code, password,
 * license checkbox) for six flows chosen by the Page argument: registration, password reset,
 * adding a contact, binding a phone to become a user, and binding a studio email or phone.
 * initViews finds the views and calls identifyPage to set the title, button text and hidden rows
 * per flow. The code link calls getCode, which starts a countdown and asks the presenter for a
 * code of the flow's type. Submit calls register, which validates and dispatches to the flow's
 * presenter method. The presenter answers through the RegisterView callbacks below.
 */
package com.norvevex.haloha.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.norvevex.haloha.R;
import com.norvevex.haloha.application.manager.ShareDataManager;
import com.norvevex.haloha.bean.RxBusPassenger;
import com.norvevex.haloha.bean.StudioInfo;
import com.norvevex.haloha.bean.UserInfo;
import com.norvevex.haloha.presenter.RegisterPresenter;
import com.norvevex.haloha.presenter.RegisterView;
import com.norvevex.haloha.request.base.HLObjectRequest;
import com.norvevex.haloha.response.StudioInfoResponse;
import com.norvevex.haloha.response.UserInfoResponse;
import com.norvevex.haloha.ui.activity.MainActivity;
import com.norvevex.haloha.ui.activity.SecondActivity.Page;
import com.norvevex.haloha.ui.activity.WebViewActivity;
import com.norvevex.haloha.ui.fragment.base.HLBaseMVPFragment;
import com.norvevex.haloha.utils.StringUtils;
import com.norvevex.haloha.utils.TimeCountUtil;
import com.velrinix.engine.application.manager.ConfigurationManager.NLConfigurations;
import com.velrinix.engine.application.manager.ConfigurationManager.NLConfigurations.NLLocalization;

import gorden.rxbus2.RxBus;

import java.util.HashMap;

public class RegisterFragmentPhone extends HLBaseMVPFragment<RegisterPresenter> implements RegisterView,
    View.OnClickListener {
  /**
   * etICode is hidden for BIND_PHONE and ADD_CONTRACT, yet register still reads it; its value is
   * sent as "icode" only when non-empty.
   */
  private EditText etPhone, etICode;
  private EditText etCode, etPassword;
  private TextView tvCode;
  private Button btnSubmit;
  /**
   * Countdown shown on tvCode; started before each code request and reset by getCodeFailed and
   * onConnectError so another code can be requested.
   */
  private TimeCountUtil timeCountUtil;
  /**
   * Filled only for the two studio pages; register dereferences it through getSid for exactly
   * those pages.
   */
  private StudioInfo studioInfo;
  private CheckBox cbLicense;

  /**
   * Every branch in this fragment compares against this value; a Page outside the six handled ones
   * leaves the title unset, sends no "type" in getCode and makes register send nothing.
   */
  private Page page;

  @Override public void onAttach(Activity activity) {
    super.onAttach(activity);
  }

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Arguments must carry "hl.key.page"; page has to be set before isStudio, which reads it on
    // the next line.
    page = (Page) getArguments().getSerializable("hl.key.page");
    if (isStudio()) {
      studioInfo = getArguments().getParcelable("nl.key.parcelable");
    }
  }

  @Nullable @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_register, container, false);
  }

  @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
  }

  @Override protected void initViews(View view, Bundle savedInstanceState) {
    initData();
    etPhone = view.findViewById(R.id.et_cellphone);
    etICode = view.findViewById(R.id.et_icode);
    etCode = view.findViewById(R.id.et_code);
    tvCode = view.findViewById(R.id.tv_get_code);
    tvCode.setOnClickListener(this);
    etPassword = view.findViewById(R.id.et_password);
    btnSubmit = view.findViewById(R.id.btn_register);
    // 60 * 1000 = 60000 ms total with a 1000 ms tick, so sixty ticks before the code link is
    // usable again.
    timeCountUtil = new TimeCountUtil(getActivity(), 60 * 1000, 1000, tvCode);
    // identifyPage writes to btnSubmit, so it must run after btnSubmit is found above.
    identifyPage(view);
    btnSubmit.setOnClickListener(this);
    cbLicense = view.findViewById(R.id.cb_license);
    TextView tvLicense = view.findViewById(R.id.tv_license);
    tvLicense.setText(NLLocalization.getString("hl.ui.license"));
    tvLicense.setOnClickListener(this);
    if (bindPhone() || bindEmail()) {
      etICode.setVisibility(View.GONE);
    }
  }

  /**
   * Sets title and submit label per flow; the license row stays visible only for REGISTER_PAGE,
   * and the password row is hidden for ADD_CONTRACT and both studio pages, matching the three
   * pages for which needPassword asks for one.
   */
  private void identifyPage(View view) {
    if (page == Page.REGISTER_PAGE) {
      getActivity().setTitle(NLLocalization.getString("hl.ui.register"));
      btnSubmit.setText(NLLocalization.getString("hl.ui.register"));
    } else if (page == Page.PAGE_FORGET_PWD) {
      getActivity().setTitle(NLLocalization.getString("hl.ui.forget.password"));
      btnSubmit.setText(NLLocalization.getString("hl.ui.reset.password"));
      view.findViewById(R.id.ll_license).setVisibility(View.GONE);
    } else if (page == Page.ADD_CONTRACT) {
      getActivity().setTitle(NLLocalization.getString("hl.ui.add.contact"));
      btnSubmit.setText(NLLocalization.getString("hl.ui.add.contact"));
      view.findViewById(R.id.ll_license).setVisibility(View.GONE);
      view.findViewById(R.id.password).setVisibility(View.GONE);
    } else if (page == Page.BIND_PHONE) {
      getActivity().setTitle(NLLocalization.getString("hl.ui.become.user"));
      btnSubmit.setText(NLLocalization.getString("hl.ui.become.user"));
      view.findViewById(R.id.ll_license).setVisibility(View.GONE);
    } else if (page == Page.STUDIO_EMAIL) {
      getActivity().setTitle(NLLocalization.getString("hl.ui.bind.email"));
      view.findViewById(R.id.ll_license).setVisibility(View.GONE);
      view.findViewById(R.id.password).setVisibility(View.GONE);
      btnSubmit.setText(NLLocalization.getString("hl.ui.bind.email"));
    } else if (page == Page.STUDIO_PHONE) {
      getActivity().setTitle(NLLocalization.getString("hl.ui.bind.phone"));
      view.findViewById(R.id.ll_license).setVisibility(View.GONE);
      view.findViewById(R.id.password).setVisibility(View.GONE);
      btnSubmit.setText(NLLocalization.getString("hl.ui.bind.phone"));
    }
  }

  @Override protected RegisterPresenter onLoadPresenter() {
    return new RegisterPresenter();
  }

  @Override public void showLoading(String message) {
    showProgressDialog(message);
  }

  @Override public void hideLoading() {
    dismissProgressDialog();
  }

  @Override public void onConnectError(String message) {
    // Resetting lets the user request a new code right after a network failure instead of waiting
    // out the countdown.
    timeCountUtil.reset();
    showMessage(message);
  }

  public void getCode() {
    String phone = etPhone.getText().toString();
    // An empty or invalid account shows the error and returns before the countdown starts, so no
    // code request is sent.
    if (TextUtils.isEmpty(phone) || !StringUtils.isValidAccount(phone)) {
      etPhone.requestFocus();
      etPhone.setError(NLLocalization.getString("hl.message.number.invalid"));
      return;
    }
    timeCountUtil.start();
    HashMap<String, String> map = new HashMap<>();
    map.put("iden", phone);
    // REGISTER_PAGE and BIND_PHONE share the "register" type; both studio pages use "studio".
    if (page == Page.REGISTER_PAGE) {
      map.put("type", "register");
    } else if (page == Page.PAGE_FORGET_PWD) {
      map.put("type", "forgotpasswd");
    } else if (page == Page.ADD_CONTRACT) {
      map.put("type", "contact");
    } else if (page == Page.BIND_PHONE) {
      map.put("type", "register");
    } else if (page == Page.STUDIO_PHONE || page == Page.STUDIO_EMAIL) {
      map.put("type", "studio");
    }
    getPresenter().getCode(map);
  }

  @Override public void codeGeted() {
    showMessage(NLLocalization.getString("hl.message.code.sended"));
  }

  @Override public void getCodeFailed() {
    timeCountUtil.reset();
    showMessage(NLLocalization.getString("hl.message.code.send.failed"));
  }

  /**
   * On success with non-null data: REGISTER_PAGE saves the user, installs its token as the header
   * for later HLObjectRequest calls and posts a LOGIN event; BIND_PHONE merges non-empty email and
   * cellphone into the stored user and posts it; ADD_CONTRACT stores the typed contact. Any
   * successful response then opens MainActivity, even when data is null.
   */
  @Override public void onRegisterResponse(UserInfoResponse response) {
    if (response.isSuccess()) {
      UserInfo userInfo = response.getData();
      if (userInfo != null) {
        if (page == Page.REGISTER_PAGE) {
          ShareDataManager.getDefault().saveUserInfo(userInfo);
          HashMap<String, String> map = new HashMap<>();
          map.put("token", userInfo.getToken());
          HLObjectRequest.setHeader(map);
          RxBus.get().send(new RxBusPassenger(RxBusPassenger.RxBusType.LOGIN, userInfo));
        } else if (page == Page.BIND_PHONE) {
          UserInfo info = ShareDataManager.getDefault().getUserInfo();
          if (info != null) {
            if (!TextUtils.isEmpty(userInfo.getEmail())) {
              info.setEmail(userInfo.getEmail());
            }
            if (!TextUtils.isEmpty(userInfo.getCellphone())) {
              info.setCellphone(userInfo.getCellphone());
            }
            ShareDataManager.getDefault().saveUserInfo(info);
            RxBus.get().send(info);
          }
        } else if (page == Page.ADD_CONTRACT) {
          UserInfo info = ShareDataManager.getDefault().getUserInfo();
          if (response.isSuccess()) {
            String contact = etPhone.getText().toString();
            if (!TextUtils.isEmpty(contact) && contact.contains("@")) {
              if (info != null) {
                info.setEmail(contact);
                ShareDataManager.getDefault().saveUserInfo(info);
              }
            } else {
              if (info != null) {
                info.setCellphone(contact);
                ShareDataManager.getDefault().saveUserInfo(info);
              }
            }
          }
        }
      }
      if (page == Page.PAGE_FORGET_PWD) {
        showMessage(NLLocalization.getString("hl.ui.change.pwd.success"));
      }
      startActivity(new Intent(getActivity(), MainActivity.class));
    } else {
      // The server's response code doubles as the localization key for the message shown.
      showMessage(NLLocalization.getString(response.getCode()));
      hideLoading();
    }
  }

  /**
   * Ignored unless the page is a studio one; otherwise the studio data is broadcast and the host
   * activity closes if still attached.
   */
  @Override public void onStudioInfoResponse(StudioInfoResponse response) {
    if (isStudio()) {
      RxBus.get().send(response.getData());
      showMessage(NLLocalization.getString("hl.ui.binded"));
      if (getActivity() != null) {
        getActivity().finish();
      }
    }
  }

  /**
   * Both studio pages fall through to "Register".
   */
  @Override protected String getPageName() {
    if (page == Page.REGISTER_PAGE) {
      return "Register";
    } else if (page == Page.PAGE_FORGET_PWD) {
      return "ForgetPassword";
    } else if (page == Page.BIND_PHONE) {
      return "BecomeUser";
    } else if (page == Page.ADD_CONTRACT) {
      return "AddContact";
    } else {
      return "Register";
    }
  }

  private void initData() {
  }

  private DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
    @Override public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
      // Acts only on the first back key event (repeat count 0), cancelling all pending presenter
      // requests and hiding the dialog; returning false leaves the key to the dialog's default
      // handling.
      if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
        getPresenter().cancelAllRequest();
        getPresenter().getView().hideLoading();
      }
      return false;
    }
  };

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_register:
        register();
        break;
      case R.id.tv_license:
        // The license text opens WebViewActivity with the URL configured under "hl.app.pp" and the
        // license title in the action bar.
        String url = NLConfigurations.getUrl("hl.app.pp");
        Bundle bundle = new Bundle();
        bundle.putString("web_url", url);
        bundle.putString("actionbar_title", NLLocalization.getString("hl.ui.license"));
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
        break;
      case R.id.tv_get_code:
        getCode();
        break;
    }
  }

  /**
   * Checks run in order: account, code, password (only when needPassword), then license; the first
   * failure marks its field or shows a message and returns without sending anything.
   */
  private void register() {
    HashMap<String, String> map = new HashMap<>();
    String phone = etPhone.getText().toString();

    if (TextUtils.isEmpty(phone) || !StringUtils.isValidAccount(phone)) {
      etPhone.setError(NLLocalization.getString("hl.message.number.invalid"));
      etPhone.requestFocus();
      return;
    }

    String code = etCode.getText().toString();
    if (TextUtils.isEmpty(code)) {
      etCode.setError(NLLocalization.getString("nl.message.code.required"));
      etCode.requestFocus();
      return;
    }

    String password = etPassword.getText().toString();
    if (needPassword()) {
      if (TextUtils.isEmpty(password)) {
        etPassword.setError(NLLocalization.getString("nl.message.password.required"));
        etPassword.requestFocus();
        return;
      }
      // The password goes through StringUtils.getPwd before being sent, never as typed.
      map.put("password", StringUtils.getPwd(password));
    }

    if (!cbLicense.isChecked()) {
      showMessage(NLLocalization.getString("hl.message.license"));
      return;
    }

    map.put("vcode", code);
    String icode = etICode.getText().toString();
    if (!TextUtils.isEmpty(icode)) {
      map.put("icode", icode);
    }

    // haloha_id is attached in every flow whenever a user is stored locally.
    UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();
    if (userInfo != null) {
      map.put("haloha_id", userInfo.getHaloha_id());
    }

    if (page == Page.REGISTER_PAGE) {
      map.put("iden", phone);
      getPresenter().register(map);
    } else if (page == Page.PAGE_FORGET_PWD) {
      map.put("iden", phone);
      getPresenter().forgetPassword(map);
    } else if (page == Page.BIND_PHONE) {
      // 绑定手机号码成为用户
      map.put("iden", phone);
      getPresenter().bindPhone(map);
    } else if (page == Page.ADD_CONTRACT) {
      // For contacts the account text decides the request key: "@" means email, otherwise
      // cellphone.
      if (phone.contains("@")) {
        map.put("email", phone);
      } else {
        map.put("cellphone", phone);
      }
      getPresenter().addContact(map);
    } else if (page == Page.STUDIO_EMAIL) {
      map.put("email", phone);
      // 商家绑定邮箱
      getPresenter().bindStudioInfo(map, studioInfo.getSid());
    } else if (page == Page.STUDIO_PHONE) {
      // 商家绑定手机号
      map.put("cellphone", phone);
      getPresenter().bindStudioInfo(map, studioInfo.getSid());
    }
  }

  /**
   * True exactly for the pages where identifyPage leaves the password row visible.
   */
  private boolean needPassword() {
    return page == Page.REGISTER_PAGE
        || Page.PAGE_FORGET_PWD == page
        || Page.BIND_PHONE == page;
  }

  private boolean isStudio() {
    return Page.STUDIO_EMAIL == page || Page.STUDIO_PHONE == page;
  }

  private boolean bindPhone() {
    return Page.BIND_PHONE == page;
  }

  private boolean bindEmail() {
    return Page.ADD_CONTRACT == page;
  }
}
