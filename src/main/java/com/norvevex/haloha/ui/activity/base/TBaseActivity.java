/*
 * Base activity that locks orientation, adds swipe-back-to-finish through a helper, finds and
 * restyles the toolbar, shows alert dialogs, sends back presses to fragments first, and reports
 * page timing and events to analytics. Setup order matters: the helper is built in
 * onActivityCreated, and the swipe-back methods use it without a null check, so they only work
 * after that call. The dialog methods share one field, which always holds the most recently shown
 * dialog. View lookups fall back to the helper when the activity's own hierarchy has no match.
 */
package com.norvevex.haloha.ui.activity.base;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.norvevex.haloha.R;
import com.norvevex.haloha.application.manager.TypefaceManager;
import com.norvevex.haloha.assist.RecentTasksStyler;
import com.norvevex.haloha.ui.widget.swipeback.SwipeBackActivityBase;
import com.norvevex.haloha.ui.widget.swipeback.SwipeBackActivityHelper;
import com.norvevex.haloha.ui.widget.swipeback.SwipeBackLayout;
import com.norvevex.haloha.utils.UIUtils;
import com.velrinix.engine.ui.activity.BaseActionBarActivity;
import com.velrinix.engine.ui.fragment.BaseFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class TBaseActivity extends BaseActionBarActivity implements SwipeBackActivityBase {

    protected AlertDialog mAlertDialog;
    private SwipeBackActivityHelper mHelper;
    protected Toolbar mToolbar;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Only API level 26 is left with an unspecified orientation; every other level is locked
        // to portrait, and this is requested before the superclass setup runs.
        if (Build.VERSION.SDK_INT == 26) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onActivityCreated(savedInstanceState);
        RecentTasksStyler.styleRecentTasksEntry(this);
        // getSwipeBackLayout, setSwipeBackEnable and scrollToFinishActivity dereference mHelper
        // without a check, so calling them before this line throws a NullPointerException.
        // findViewById checks for null because it can run earlier.
        mHelper = new SwipeBackActivityHelper(this);
        mHelper.onActivityCreate();
        mHelper.onPostCreate();
        // swipe back from the left edge
        getSwipeBackLayout().setEdgeTrackingEnabled(1);
    }

    /**
     * Looks the toolbar up once and caches it. Returns null when the layout has no R.id.toolbar
     * view.
     */
    public Toolbar getToolbar() {
        if (mToolbar == null) {
            mToolbar = (Toolbar) findViewById(R.id.toolbar);
        }
        return mToolbar;
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // The lookup is repeated even when a toolbar is already cached, because a new content view
        // replaces the old one.
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
            setToolbarTypeFace();
        }
    }


    protected void setToolbarTypeFace() {
        Toolbar toolbar = getToolbar();
        if (toolbar == null) {
            return;
        }
        // Only direct children are visited, so a TextView nested inside another view keeps its
        // typeface.
        for (int index = 0; index < toolbar.getChildCount(); index++) {
            View view = toolbar.getChildAt(index);
            if (view != null && view instanceof TextView) {
                ((TextView) view).setTypeface(TypefaceManager.NLTypeface.getMsyh());
            }
        }
    }

    public void showHomeUp(boolean isShow) {
        // Returns without change when the layout has no toolbar view.
        if (getToolbar() == null) {
            return;
        }
        if (isShow) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } else {
            getSupportActionBar().setHomeButtonEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
    }

    /**
     * Each overload replaces mAlertDialog without dismissing an earlier dialog, so
     * hasShownAlertDialog reports only on the newest one.
     */
    protected void showAlertDialog(@Nullable String dialogName,
            @Nullable final DialogInterface.OnClickListener onClickListener,
            @NonNull String btnText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(dialogName);
        builder.setPositiveButton(btnText, onClickListener);
        mAlertDialog = builder.create();
        // The no-title feature is requested after create but before show, while the window content
        // is not yet installed.
        mAlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mAlertDialog.show();
    }

    protected void showAlertDialog(@Nullable String dialogName,
            @Nullable final DialogInterface.OnClickListener onClickListener,
            @NonNull String btnText,
            @Nullable final DialogInterface.OnClickListener cancelClickListener,
            @NonNull String cancelBtnText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(dialogName);
        builder.setPositiveButton(btnText, onClickListener);
        builder.setNegativeButton(cancelBtnText, cancelClickListener);
        mAlertDialog = builder.create();
        mAlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mAlertDialog.show();
    }

    public void showAlertDialog(
            @Nullable String dialogName,
            @Nullable String dialogMessage,
            @Nullable DialogInterface.OnClickListener positiveBtnListener,
            @NonNull String positiveBtnText,
            @Nullable DialogInterface.OnClickListener negativeBtnListener,
            @NonNull String negativeBtnText
    ) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(dialogName);
        builder.setMessage(dialogMessage);
        builder.setPositiveButton(positiveBtnText, positiveBtnListener);
        builder.setNegativeButton(negativeBtnText, negativeBtnListener);
        // Nothing is shown while the activity is finishing, and mAlertDialog then keeps its
        // previous value. The two protected overloads show their dialog without this check.
        if (!isFinishing()) {
            mAlertDialog = builder.show();
        }
    }

    public void showAlertDialog(
            @Nullable String dialogName,
            @Nullable String dialogMessage,
            boolean canel,
            @Nullable DialogInterface.OnClickListener positiveBtnListener,
            @NonNull String positiveBtnText,
            @Nullable DialogInterface.OnClickListener negativeBtnListener,
            @NonNull String negativeBtnText
    ) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(dialogName);
        builder.setMessage(dialogMessage);
        builder.setPositiveButton(positiveBtnText, positiveBtnListener);
        builder.setNegativeButton(negativeBtnText, negativeBtnListener);
        if (!isFinishing()) {
            mAlertDialog = builder.show();
            // Cancelable is set on the dialog that is already showing. Passing false stops the
            // back key from dismissing it.
            mAlertDialog.setCancelable(canel);
        }
    }

    protected boolean hasShownAlertDialog() {
        return mAlertDialog != null && mAlertDialog.isShowing();
    }

    @Override
    public void onActivityDestroyed() {
        super.onActivityDestroyed();
    }

    @Override
    public void onBackPressed() {
        // The first BaseFragment in list order that returns true consumes the event, and the
        // short-circuit means later fragments are not asked. For example, with fragments [A, B], A
        // returns false and B returns true, so super is skipped. Other fragment types are ignored,
        // and a null list goes straight to super.
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        boolean isProcessed = false;
        if (fragmentList != null) {
            for (Fragment fragment : fragmentList) {
                if (fragment instanceof BaseFragment) {
                    if (isProcessed || ((BaseFragment) fragment).onBackPressed()) {
                        isProcessed = true;
                    }
                }
            }
        }
        if (!isProcessed) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        // Both the app's home id and the platform home id finish the activity. The item is still
        // passed to super, and super's result is returned.
        if (i == R.id.home || i == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // Page start is recorded before super.onResume, and page end after super.onPause. Both
        // calls use the same getPageName value, so they pair up.
        MobclickAgent.onPageStart(getPageName());
        MobclickAgent.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getPageName());
        MobclickAgent.onPause(this);
    }

    /**
     * Defaults to the runtime class's simple name, so a subclass is reported under its own name
     * unless it overrides this method.
     */
    public String getPageName() {
        return this.getClass().getSimpleName();
    }

    public void sendEvent(String strEvent) {
        MobclickAgent.onEvent(this, strEvent);
    }

    @Override
    public SwipeBackLayout getSwipeBackLayout() {
        return mHelper.getSwipeBackLayout();
    }

    @Override
    public void setSwipeBackEnable(boolean enable) {
        getSwipeBackLayout().setEnableGesture(enable);
    }

    @Override
    public void scrollToFinishActivity() {
        // The activity is converted to translucent before the finishing scroll begins.
        UIUtils.convertActivityToTranslucent(this);
        getSwipeBackLayout().scrollToFinishActivity();
    }

    @Override
    public <T extends View> T findViewById(final int id) {
        // When the activity's own hierarchy has no match and the helper exists, the helper's
        // lookup is returned instead. The cast to T is unchecked.
        T view = super.findViewById(id);
        if (view == null && mHelper != null) {
            return (T) mHelper.findViewById(id);
        }
        return view;
    }
}
