/*
 * Shows modal dialogs on a given Activity and keeps a reference to one common alert and one
 * loading spinner. Callers reach the private instance methods through the static HLAlertDialog
 * facade, which finds the registered instance through getDefault. The usual sequence is
 * showLoading before the work and loadingDismiss after it. Each new dialog first dismisses the one
 * of its kind that is already showing, so they never stack.
 */
package com.norvevex.haloha.application.manager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.velrinix.engine.application.BaseManager;

public class AlertDialogManager extends BaseManager {


	private Activity mMainActivity;
	private AlertDialog mCommonDialog;

	private AlertDialog mErrorDialog;

	/**
	 * 通用Dialog
	 */
	private void showDialog(final Activity activity, String title, String message, String btText, final boolean finishActivity) {
		// A finishing activity can no longer host a new window, so the call returns without
		// replacing the current dialog.
		if (activity == null || activity.isFinishing()) {
			return;
		}
		// 取消先前的警告窗
		if (mCommonDialog != null && mCommonDialog.isShowing()) {
			mCommonDialog.dismiss();
			mCommonDialog = null;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// The dialog cannot be cancelled, so only the button closes it; when finishActivity is
		// true, the same press also finishes the activity.
		mCommonDialog = builder.setTitle(title).setMessage(message).setCancelable(false).setPositiveButton(btText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (finishActivity) {
					activity.finish();
				}
			}
		}).show();
	}
	
	/*===========================================================================
	 * Loading Dialog
	 *===========================================================================*/
	
	private ProgressDialog loadingDialog;
	
	
	/**
	 * loadingDialog
	 * @param activity
	 * @param message
	 */
	private void showLoading(Activity activity, String message) {
		showLoading(activity, message, null);
	}
	
	
	/**
	 * loadingDialog
	 * @param activity
	 * @param message
	 * @param key
	 */
    private void showLoading(Activity activity, String message, DialogInterface.OnKeyListener key) {
        // The previous spinner has to be dismissed before its reference is overwritten, or it
        // would stay on screen with nothing left to close it.
        loadingDismiss();
        loadingDialog = new ProgressDialog(activity);
        loadingDialog.setMessage(message);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // With no key listener the back key cannot cancel the spinner. With one, the listener
        // decides what key presses do, and cancelability stays at the dialog default.
        if (key == null) {
        	loadingDialog.setCancelable(false);
        } else {
            loadingDialog.setOnKeyListener(key);
        }
        
        loadingDialog.show();
    }

    private void loadingDismiss() {
        // The reference is cleared only while the dialog is showing; a spinner closed some other
        // way stays referenced until the next showLoading replaces it.
        if (loadingDialog != null && loadingDialog.isShowing()) {
        	loadingDialog.dismiss();
        	loadingDialog = null;
        }
    }
	
	/************************************************************************
	 * Singleton pattern implementation. 
	 ************************************************************************/

	private static AlertDialogManager getDefault() {
		return (AlertDialogManager) BaseManager.NLManagers.getManager("lib.manager.alert");
	}
	
	/**
	 * Static entry points that forward to the registered instance, so callers never hold the
	 * manager themselves.
	 */
	public final static class HLAlertDialog {
		public static void showLoading(Activity activity, String message) {
			getDefault().showLoading(activity, message);
		}

		public static void showLoading(Activity activity, String message, DialogInterface.OnKeyListener key) {
			getDefault().showLoading(activity, message, key);
		}

		public static void loadingDismiss() {
			getDefault().loadingDismiss();
		}
	}

}
