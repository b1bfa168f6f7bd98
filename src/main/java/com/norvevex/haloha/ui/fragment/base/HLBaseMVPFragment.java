/*
 * Base fragment for MVP screens: a subclass supplies its presenter through onLoadPresenter and
 * builds its views in initViews, and this class drives the presenter through the fragment
 * lifecycle. The order is attachView and initData in onCreate, then initViews followed by start in
 * onViewCreated, then detachView in onDestroy. It also implements IView's loading calls by adding
 * and removing a ProgressDialogFragment in the child fragment manager, and the back key cancels
 * the presenter's requests.
 */
package com.norvevex.haloha.ui.fragment.base;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.norvevex.haloha.presenter.base.IPresenter;
import com.norvevex.haloha.presenter.base.IView;
import com.norvevex.haloha.ui.fragment.dialog.ProgressDialogFragment;

public abstract class HLBaseMVPFragment<P extends IPresenter> extends HLBaseFragment implements IView {
    /**
     * Created only while still null, so a presenter assigned before onCreate is kept.
     */
    protected P mPresenter; // presenter
    private ProgressDialogFragment progressDialog;

    public HLBaseMVPFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mPresenter == null) {
            mPresenter = onLoadPresenter();
        }
        // onLoadPresenter has to return non-null, because attachView and initData are called
        // without a check. initData sees the saved state and the arguments before any view exists.
        getPresenter().attachView(this);
        getPresenter().initData(savedInstanceState, getArguments());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are built before start so the presenter can update them as soon as it starts.
        initViews(view, savedInstanceState);
        if (getPresenter() != null) {
            getPresenter().start(savedInstanceState, getArguments());
        }
    }

    protected abstract void initViews(View view, @Nullable Bundle savedInstanceState);

    protected abstract P onLoadPresenter();

    public P getPresenter() {
        return mPresenter;
    }

    /**
     * 请求取消回调
     */
    protected void onCancelProgress() {

    }

    @Override
    public void onPause() {
        super.onPause();
        dismissProgressDialog(); // 在Activity暂停的时候，消失掉dialog
    }

    @Override
    public void onDestroy() {
        // Detaching before super.onDestroy stops the presenter from calling back into a fragment
        // that is being destroyed.
        if (getPresenter() != null) {
            getPresenter().detachView();
        }
        super.onDestroy();
    }

    /**
     * Each call drops the current dialog and builds a new one, passing the message under the
     * "progress_message" argument.
     */
    private void initDialog(String msg) {
        //防止连续调用时dialog重复添加到fragment导致不能移除
        dismissProgressDialog();
        progressDialog = new ProgressDialogFragment();
        Bundle args = new Bundle();
        args.putString("progress_message", msg);
        progressDialog.setArguments(args);
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                // Only the first back press (repeat count 0) calls onCancelProgress and cancels
                // the presenter's requests. Returning false lets the dialog still handle the key
                // as usual.
                if (i == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0) {
                    onCancelProgress();
                    getPresenter().cancelAllRequest();
                }
                return false;
            }
        });
    }

    /**
     * 启动ProgressDialog
     */
    public synchronized void showProgressDialog(String msg) {
        // hideLoading and initDialog both dismiss any current dialog, so repeated calls leave a
        // single dialog. The message is also the transaction tag. commitAllowingStateLoss lets
        // this run after state has been saved, and nothing is added while the fragment has no
        // activity.
        hideLoading();
        initDialog(msg);
        if (progressDialog == null || progressDialog.isAdded()) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(progressDialog, msg);
        ft.commitAllowingStateLoss();
    }

    public void dismissProgressDialog() {
        if (progressDialog == null || getActivity() == null) {
            return;
        }
        // The removal is committed allowing state loss, and the field is cleared so a second call
        // returns early.
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.remove(progressDialog);
        ft.commitAllowingStateLoss();
        progressDialog = null;
    }

    @Override
    public void showLoading(String msg) {
        showProgressDialog(msg);
    }

    @Override
    public void hideLoading() {
        dismissProgressDialog();
    }
}
