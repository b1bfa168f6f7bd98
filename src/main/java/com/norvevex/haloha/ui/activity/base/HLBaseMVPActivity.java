/*
 * Base activity that binds a presenter and shows loading dialogs for it. On creation it gets the
 * presenter from onLoadPresenter, attaches this view and then calls initData with the saved state.
 * On destroy it removes any progress dialog and detaches the view before the parent's teardown.
 * The IView loading callbacks map to a ProgressDialogFragment that is added and removed through
 * fragment transactions, and its back key cancels the presenter's requests.
 */
package com.norvevex.haloha.ui.activity.base;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.norvevex.haloha.presenter.base.IPresenter;
import com.norvevex.haloha.presenter.base.IView;
import com.norvevex.haloha.ui.fragment.dialog.ProgressDialogFragment;

public abstract class HLBaseMVPActivity<P extends IPresenter>  extends HLBaseActivity implements IView {


    protected P mPresenter;
    /**
     * Separate from the parent's private field of the same name; only this class uses it.
     */
    private ProgressDialogFragment progressDialog;
    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        this.mPresenter = onLoadPresenter();
        // onLoadPresenter must not return null, because the presenter is used right away.
        getPresenter().attachView(this);

        this.mPresenter.initData(savedInstanceState, null);
    }
    protected abstract P onLoadPresenter();

    public P getPresenter() {
        return mPresenter;
    }


    @Override
    public void onActivityDestroyed() {
        dismissProgressDialog();
        if (getPresenter() != null) {
            this.getPresenter().detachView();
        }
        super.onActivityDestroyed();
    }

    private void initDialog(String message) {
        dismissProgressDialog();
        progressDialog = new ProgressDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("progress_message", message);
        progressDialog.setArguments(bundle);
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                // Checking a zero repeat count cancels only once per press. Returning false lets
                // the dialog still handle back itself.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    getPresenter().cancelAllRequest();
                }
                return false;
            }
        });
    }

    /**
     * Each call first removes any shown dialog, so only one exists. The message doubles as the
     * fragment tag, and committing with state loss allows this to run after state is saved.
     */
    public synchronized void showProgressDialog(String message) {
        initDialog(message);
        if (progressDialog != null && !progressDialog.isAdded()) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                    .beginTransaction();
            fragmentTransaction.add(progressDialog, message);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    public void dismissProgressDialog() {
        if (progressDialog != null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                    .beginTransaction();
            fragmentTransaction.remove(progressDialog);
            fragmentTransaction.commitAllowingStateLoss();
            progressDialog = null;
        }
    }

    @Override
    public void hideLoading() {
        dismissProgressDialog();
    }

    @Override
    public void showLoading(String loadingMessage) {
        showProgressDialog(loadingMessage);
    }



}
