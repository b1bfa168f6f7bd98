/*
 * Signs a user in with a phone number and password. The sign-in button and the keyboard's done
 * action both run doSignIn, which checks that neither field is empty and hands the two values to
 * the presenter. Loading is shown and hidden through showLoading and hideLoading. On success,
 * enterMain opens MainActivity and finishes the host activity with RESULT_OK. The soft keyboard is
 * hidden after a done-action sign-in, on stop and on destroy.
 */
package com.norvevex.haloha.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.norvevex.haloha.R;
import com.norvevex.haloha.application.manager.AlertDialogManager;
import com.norvevex.haloha.application.manager.TypefaceManager;
import com.norvevex.haloha.presenter.SignInPresenter;
import com.norvevex.haloha.presenter.SignInView;
import com.norvevex.haloha.ui.activity.MainActivity;
import com.norvevex.haloha.ui.fragment.base.HLBaseMVPFragment;

import java.util.HashMap;

/**
 * A simple {@link Fragment} subclass.
 */
public class SignInFragmentPhone extends HLBaseMVPFragment<SignInPresenter> implements SignInView, View.OnClickListener {

    private View subscribe_layer;
    private AppCompatButton btn_signin;
    private AppCompatButton btn_subscribe;
    private TextView signin_title;
    private TextView no_account;
    private EditText cellPhoneEdt;
    private EditText passwordEdt;
    private TextView btn_restore;
    private TextView btn_forgot_password;
    /**
     * Released and cleared by unRegisterReceiver in onDestroy when set.
     */
    private BroadcastReceiver restoreFinishedReceiver;
    /**
     * The fragment's arguments, stored by initData during initViews.
     */
    private Bundle mBundle;
    private boolean mHideSubscribe;

    public SignInFragmentPhone() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    private void unRegisterReceiver() {
        // Nulling the field after unregistering makes a second call a no-op, since unregistering
        // the same receiver twice throws IllegalArgumentException.
        if (restoreFinishedReceiver != null) {
            getActivity().unregisterReceiver(restoreFinishedReceiver);
            restoreFinishedReceiver = null;
        }
    }


    private void hideInput() {
        // Skipped while the activity is gone or finishing; with no focused view, there is no
        // window token to hide the keyboard from.
        if (getActivity() != null && !getActivity().isFinishing()) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            if (imm != null && getActivity().getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
                        .getWindowToken(), 0);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_signin, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void initData() {
        mBundle = getArguments();
    }


    private void initComponent(View root) {

        TextInputLayout cellLayout = (TextInputLayout) root.findViewById(R.id.cell_phone);
        cellPhoneEdt = cellLayout.getEditText();
        TextInputLayout passwordLayout = (TextInputLayout) root.findViewById(R.id.password);
        passwordEdt = passwordLayout.getEditText();


        btn_forgot_password = (TextView) root.findViewById(R.id.btn_forgot_password);
        btn_forgot_password.setOnClickListener(this);
        btn_signin = (AppCompatButton) root.findViewById(R.id.btn_signin);
        btn_signin.setOnClickListener(this);
        cellPhoneEdt.setTypeface(TypefaceManager.NLTypeface.getMsyh());
        passwordEdt.setTypeface(TypefaceManager.NLTypeface.getMsyh());
        btn_forgot_password.setTypeface(TypefaceManager.NLTypeface.getMsyh());
        cellLayout.setTypeface(TypefaceManager.NLTypeface.getMsyh());
        passwordLayout.setTypeface(TypefaceManager.NLTypeface.getMsyh());

        passwordEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int id, KeyEvent event) {

                // Only the done action signs in and consumes the event; other actions return false
                // so the default handling runs.
                if (id == EditorInfo.IME_ACTION_DONE) {
                    doSignIn();
                    hideInput();
                    return true;
                }

                return false;
            }
        });

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_signin:
                doSignIn();
                break;
            case R.id.btn_forgot_password:
                forgotPwd();
                break;
            default:
                break;
        }


    }

    private void doSignIn() {

        // The password is checked before the phone number, so when both are empty only the
        // password field shows an error, and no request is sent.
        String password = passwordEdt.getText().toString();
        if (TextUtils.isEmpty(password)) {
            passwordEdt.setError(getResources().getString(R.string.password_required));
            return;
        }
        String cellPhone = cellPhoneEdt.getText().toString();
        if (TextUtils.isEmpty(cellPhone)) {
            cellPhoneEdt.setError(getResources().getString(R.string.phone_required));
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        // The phone number goes under the key haloha_no alongside password in the login
        // parameters.
        params.put("haloha_no", cellPhone);
        params.put("password", password);
        getPresenter().requestLogin(params);
    }

    private void forgotPwd() {
        if (getActivity() != null && getActivity().isFinishing()) {
            return;
        }


    }

    public void onActivityCreated(Bundle savedDest) {
        super.onActivityCreated(savedDest);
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
        // Hides the keyboard whenever the fragment stops being visible.
        hideInput();
    }


    @Override
    public void onDestroy() {
        hideInput();
        // Destroy also hides the keyboard and releases any receiver still held.
        unRegisterReceiver();
        super.onDestroy();
    }

    @Override
    protected SignInPresenter onLoadPresenter() {
        return new SignInPresenter();
    }

    @Override
    protected void initViews(View root, Bundle savedInstanceState) {

        // The arguments are stored first, then the views are looked up and wired.
        initData();
        initComponent(root);
    }

    @Override
    protected String getPageName() {
        return super.getPageName();
    }

    /**
     * For a dialog using this listener, a first back press (repeat count 0) cancels the
     * presenter's pending requests and hides loading. Returning false lets the dialog still run
     * its own back handling.
     */
    private DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if ((keyCode == KeyEvent.KEYCODE_BACK)
                    && (event.getRepeatCount() == 0)) {
                getPresenter().cancelAllRequest();
                getPresenter().getView().hideLoading();
            }
            return false;
        }
    };

    @Override
    public void showLoading(String message) {
        showProgressDialog(message);
    }

    @Override
    public void hideLoading() {
        // Loading is hidden by dismissing AlertDialogManager's loading dialog.
        AlertDialogManager.HLAlertDialog.loadingDismiss();
    }

    @Override
    public void enterMain() {
        // Opens MainActivity, reports RESULT_OK to whoever started this activity, then finishes it
        // so back does not return to the sign-in form.
        startActivity(new Intent(getActivity(), MainActivity.class));
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    @Override
    public void onConnectError(String code) {

    }
}
