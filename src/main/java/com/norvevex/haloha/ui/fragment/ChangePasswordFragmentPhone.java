/*
 * Lets a signed-in user change their password through a form with old, new and confirm fields. The
 * confirm button and the keyboard's Done action on the confirm field both run changePassword. That
 * method checks the fields in order, transforms both passwords with StringUtils.getPwd, and passes
 * them with the user's iden to ChangePasswordPresenter. The presenter reports back through the
 * SignInView methods here: showLoading and hideLoading drive a progress dialog, onConnectError
 * shows a message, and enterMain opens MainActivity.
 */
package com.norvevex.haloha.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.norvevex.haloha.R;
import com.norvevex.haloha.application.manager.AlertDialogManager;
import com.norvevex.haloha.application.manager.ShareDataManager;
import com.norvevex.haloha.application.manager.TypefaceManager;
import com.norvevex.haloha.bean.UserInfo;
import com.norvevex.haloha.presenter.ChangePasswordPresenter;
import com.norvevex.haloha.presenter.SignInView;
import com.norvevex.haloha.ui.activity.MainActivity;
import com.norvevex.haloha.ui.fragment.base.HLBaseMVPFragment;
import com.norvevex.haloha.utils.StringUtils;
import com.velrinix.engine.application.manager.ConfigurationManager;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class ChangePasswordFragmentPhone extends HLBaseMVPFragment<ChangePasswordPresenter> implements SignInView, View.OnClickListener {
    private EditText etOldPwd;
    private EditText etNewPwd;
    private EditText etConfirmPwd;
    private AppCompatButton btnConfrm;
    private Bundle mBundle;
    private String haloha_no;
    /**
     * Released by unRegisterReceiver in onDestroy.
     */
    private BroadcastReceiver restoreFinishedReceiver;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    private void unRegisterReceiver() {
        // Setting the field to null after unregistering makes a repeated call do nothing.
        if (restoreFinishedReceiver != null) {
            getActivity().unregisterReceiver(restoreFinishedReceiver);
            restoreFinishedReceiver = null;
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_change_password, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }
    private void initData() {
        mBundle = getArguments();
    }

    private void initComponent(View view) {
        etOldPwd = (EditText) view.findViewById(R.id.et_old_pwd);
        etNewPwd = (EditText) view.findViewById(R.id.et_new_pwd);
        etConfirmPwd = (EditText) view.findViewById(R.id.et_confirm_pwd);
        btnConfrm = (AppCompatButton) view.findViewById(R.id.btn_confirm);
        btnConfrm.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.change.password"));
        btnConfrm.setOnClickListener(this);
        etOldPwd.setTypeface(TypefaceManager.NLTypeface.getMsyh());
        etNewPwd.setTypeface(TypefaceManager.NLTypeface.getMsyh());
        etConfirmPwd.setTypeface(TypefaceManager.NLTypeface.getMsyh());
        etConfirmPwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only IME_ACTION_DONE is consumed by returning true; other editor actions fall
                // through to the default handling.
                boolean handle = false;
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    changePassword();
                    handle = true;
                }
                return handle;
            }
        });
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        switch (id){
            // The confirm button is the only view this listener is set on.
            case R.id.btn_confirm:
                changePassword();
                break;
        }
    }

    private void changePassword(){
        String old_pwd = etOldPwd.getText().toString();
        // Validation stops at the first problem, so at most one field shows an error at a time.
        if(TextUtils.isEmpty(old_pwd)){//判断是否填入密码
            etOldPwd.setError(getResources().getString(R.string.password_required));
            etOldPwd.requestFocus();
            return;
        }

        String new_pwd = etNewPwd.getText().toString();
        if(TextUtils.isEmpty(new_pwd)){//判断是否填入密码
            etNewPwd.setError(getResources().getString(R.string.new_password_required));
            return;
        }

        String confirm_pwd = etConfirmPwd.getText().toString();
        if(TextUtils.isEmpty(confirm_pwd)){//判断是否填入密码
            etConfirmPwd.setError(getResources().getString(R.string.new_password_confirm));
            etConfirmPwd.requestFocus();
            return;
        }

        // Compares the raw text before StringUtils.getPwd transforms either value.
        if(!TextUtils.equals(new_pwd, confirm_pwd)){//判断密码是否不一致
            etConfirmPwd.setError(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.message.diffrent.passowrd"));
            return;
        }

        HashMap<String,String> params = new HashMap<>();
        UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();
        // With no stored user info, the form passes validation but nothing is sent and no message
        // is shown.
        if(userInfo != null){
            String iden = userInfo.getIden();
            params.put("iden",iden);
            // Both passwords go through StringUtils.getPwd before sending, so the params map never
            // holds the typed text.
            old_pwd = StringUtils.getPwd(old_pwd);
            new_pwd = StringUtils.getPwd(new_pwd);
            params.put("old_password",old_pwd);
            params.put("new_password",new_pwd);
            // The analytics event is logged before the request is sent, so it counts attempts
            // rather than successful changes.
            MobclickAgent.onEvent(getActivity(), "change_password");
            getPresenter().changePassword(params);
        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.getActivity().setTitle(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.change.password"));
        trcakPageView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        unRegisterReceiver();
        super.onDestroy();
    }



    /**
     * On the first Back press, this cancels the presenter's pending requests and hides the loading
     * dialog. Returning false lets the dialog still handle the key itself.
     */
    private DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                getPresenter().cancelAllRequest();
                getPresenter().getView().hideLoading();
            }
            return false;
        }
    };
    @Override
    protected ChangePasswordPresenter onLoadPresenter() {
        return new ChangePasswordPresenter();
    }

    @Override
    protected void initViews(View view, @Nullable Bundle savedInstanceState) {
        // Reads the arguments into mBundle, then finds the form views and wires the button and
        // keyboard listeners.
        initData();
        initComponent(view);

    }

    @Override
    public void showLoading(String message) {
        // Opens a progress dialog through the base fragment with the presenter's message.
        this.showProgressDialog(message);
    }

    @Override
    public void hideLoading() {
        // Dismisses the loading dialog through AlertDialogManager, not through the base-class
        // method that showLoading used to show it.
        AlertDialogManager.HLAlertDialog.loadingDismiss();
    }

    @Override
    public void onConnectError(String message) {
        this.showMessage(message);
    }

    @Override
    public void enterMain() {
        // Starts MainActivity with a plain intent. This fragment and its activity are not finished
        // here.
        Intent mIntent = new Intent(getActivity(), MainActivity.class);
        startActivity(mIntent);
    }

    @Override
    protected String getPageName() {
        return "ChangePassword";
    }
}
