/*
 * Hosts the sign-in screen: it sets up the layout and an action bar with an up arrow and a
 * localized title, then places a SignInFragmentPhone in the container, so the sign-in form itself
 * lives in that fragment.
 */
package com.norvevex.haloha.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.widget.EditText;

import com.norvevex.haloha.R;
import com.norvevex.haloha.ui.activity.base.HLBaseActivity;
import com.norvevex.haloha.ui.fragment.SignInFragmentPhone;

/**
 * 登录界面
 */

public class SignInActivity extends HLBaseActivity implements View.OnClickListener {
    private EditText emailEdt;
    private EditText passwordEdt;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(R.layout.activity_signin);
        // Gives the app bar the shared-element transition name "param_extra_title", so a screen
        // that starts this one with a matching name can animate into it.
        ViewCompat.setTransitionName(findViewById(R.id.app_bar_layout), "param_extra_title");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.login_and_register));
        loadPage();

    }

    private void loadPage() {
        // Uses replace rather than add, so any fragment already in R.id.container is swapped out
        // instead of stacked; the transaction is not put on the back stack.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        SignInFragmentPhone signInFragmentPhone = new SignInFragmentPhone();
        fragmentTransaction.replace(R.id.container, signInFragmentPhone);
        fragmentTransaction.commit();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void enterLogin() {

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            default:
                break;
        }

    }


}
