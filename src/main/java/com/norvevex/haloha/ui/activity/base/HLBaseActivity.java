/*
 * Shared base activity on top of TBaseActivity: it turns on the light status bar and can register
 * a receiver that routes login and category broadcasts to overridable hooks. It hides the keyboard
 * when a touch lands outside the focused EditText, and it offers runtime-permission helpers. It
 * runs a photo flow: startAlbum or startCamera launches a picker, onActivityResult sends the
 * returned Uri to a square UCrop crop, and the crop result is decoded and passed to onAvatarGeted.
 * It also tags Volley requests with the class name and pins resources to a default configuration.
 */
package com.norvevex.haloha.ui.activity.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.norvevex.haloha.R;
import com.norvevex.haloha.application.manager.ConfigsVersionManager;
import com.norvevex.haloha.assist.statusbar.StatusBarUtil;
import com.norvevex.haloha.ui.fragment.dialog.ProgressDialogFragment;
import com.norvevex.haloha.utils.FileUtils;
import com.velrinix.common.volley.NLVolley;
import com.velrinix.engine.application.data.BuiltInConfiguration;
import com.velrinix.engine.application.manager.ConfigurationManager;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class HLBaseActivity extends TBaseActivity
{
	public static final String RESULT_PATH    = "crop_image";
	/**
	 * Request codes told apart in onActivityResult: 1, 100 and 101 are album picks, and 2 is the
	 * camera.
	 */
	private final int START_ALBUM_REQUESTCODE = 1;
	private final int GALLERY_ALBUM_REQUESTCODE = 100;
	private final int GALLERY_KITKAT_ALBUM_REQUESTCODE = 101;
	private final int CAMERA_WITH_DATA        = 2;
	private final int CROP_RESULT_CODE        = 3;
	private final static String KEY            = "path";
	private ProgressDialogFragment progressDialog;
	/**
	 * The camera output file is set by startCamera and cleared once its result has been sent to
	 * cropping.
	 */
	private File tmpFile;
	private boolean mFromAvatarMgr;
	private String mAvatarPath;
	private boolean mToolbarIsCollapsed;
	private BroadcastReceiver mReceiver;
	static
	{
		// Runs once when the class loads and applies to every subclass, letting AppCompat load
		// vector drawables from resources.
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		StatusBarUtil.StatusBarLightMode(this, true);
	}

	/**
	 * Not called automatically, so subclasses opt in; the receiver is removed in
	 * onActivityDestroyed. Action names are compared ignoring case.
	 */
	protected void registerReceiver()
	{
		mReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{

				String action = intent.getAction();

				if ("com.norvevex.haloha.LoginChanged".equalsIgnoreCase(action))
				{
					onLoginChanged();
				} else if ("com.norvevex.haloha.CategoryChanged".equalsIgnoreCase(action))
				{
					onCategoryChanged();
				}
			}
		};

		IntentFilter localIntentFilter = new IntentFilter();

		localIntentFilter.addAction("com.norvevex.haloha.LoginChanged");
		localIntentFilter.addAction("com.norvevex.haloha.CategoryChanged");

		registerReceiver(mReceiver, localIntentFilter);
	}
	@Override
	public void onActivityPostCreated(Bundle savedInstanceState){
		super.onActivityPostCreated(savedInstanceState);
	}

	public void displayHomeAsUp(){
		showHomeUp(true);
	}

	@Override
	public void onActivityDestroyed() {

		// The receiver is unregistered before super runs, and the field is nulled so a second
		// destroy call skips it.
		if(mReceiver != null){
			unregisterReceiver(mReceiver);
			mReceiver = null;
		}
		super.onActivityDestroyed();
		mToolbar = null;

	}

	public void setToolbarBackground(int rescID){
		Toolbar toolbar = getToolbar();
		if (toolbar == null) return;

		// The argument goes straight to setBackgroundColor, so it is used as a color value, not
		// looked up as a resource.
		toolbar.setBackgroundColor(rescID);
	}

	public Fragment createFragment(final BuiltInConfiguration.Page item, final Bundle bundle){
		Fragment fragment;
		try {
			// Any Throwable, such as an unknown class name, is caught and yields null, so callers
			// must check the result.
			fragment = Fragment.instantiate(getBaseContext(), item.getClassName(), bundle);
		} catch (Throwable e) {
			e.printStackTrace();
			fragment = null;
		}
		return fragment;
	}

	public void onLoginChanged(){}

	public void onCategoryChanged(){}

	@Override
	protected void onStop()
	{
		super.onStop();
		// mAlertDialog is the dialog kept by showAlertDialog; dismissing it here keeps it from
		// outliving the visible activity.
		if (mAlertDialog != null && mAlertDialog.isShowing()) {
			mAlertDialog.dismiss();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only the start of a touch is checked, and the event is always passed on, so views still
		// receive it.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				hideSoftInput(v);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	  /** * 隐藏软键盘
	  * @param v 焦点控件 */
	public void hideSoftInput(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm == null) {
			return;
		}
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}


	public boolean isShouldHideInput(View v, MotionEvent event) {
		// The focused EditText's window bounds are compared with the touch point using strict
		// inequalities. For example, a field at (20,100) sized 200x50 spans x 20..220 and y
		// 100..150; a touch at (30,200) is outside, so this returns true. A touch exactly on an
		// edge also counts as outside. A non-EditText focus returns false.
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			//获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			return !(event.getX() > left &&
					event.getX() < right &&
					event.getY() > top &&
					event.getY() < bottom);
		}
		return false;
	}

	/**
	 * Returns [granted, showRationale]. Below API 23, or for a null permission, it is [true,
	 * false].
	 */
	protected boolean[] checkPermission(String permissionToCheck){
		boolean result[] = new boolean[2];
		result[0] = true;
		result[1] = false;
		if (Build.VERSION.SDK_INT >= 23) {
			if (!(permissionToCheck == null || ContextCompat.checkSelfPermission(this, permissionToCheck) == PackageManager.PERMISSION_GRANTED)) {
				result[0] = false;
				result[1] = ActivityCompat.shouldShowRequestPermissionRationale(this, permissionToCheck);
			}
		}
		return result;
	}

	// 如果申请拒绝权限且再次申请时，会询问是否不再询问，该方法返回false时，表示用户关闭了不再询问，应该引导用户进入设置中开启权限
	// 如果申请拒绝权限且再次申请时，不会询问，而是直接拒绝权限，该方法返回false时，应该弹出对话框说明权限
	protected boolean checkShowRequestPermissionRationale(String... params) {
		boolean result = false;
		// True as soon as one permission is both denied and flagged for a rationale. Below API 23
		// or with null params it stays false.
		if (Build.VERSION.SDK_INT >= 23) {
			if(params!= null){
				for(String permissionToCheck: params){
					if (!(ContextCompat.checkSelfPermission(this, permissionToCheck) ==
									PackageManager.PERMISSION_GRANTED ||
							!ActivityCompat.shouldShowRequestPermissionRationale(this, permissionToCheck))) {
						result = true;
						break;
					}
				}
			}
		}
		return result;
	}

	protected boolean checkShouldToSetting(String permissionToCheck){
		if (Build.VERSION.SDK_INT >= 23) {
			// True when the permission is denied and no rationale is due, which also holds before
			// it was ever requested.
			if (!(permissionToCheck == null ||
					ContextCompat.checkSelfPermission(this, permissionToCheck) ==
							PackageManager.PERMISSION_GRANTED || checkShowRequestPermissionRationale(permissionToCheck))) {
				return true;
			}
		}
		return false;
	}

	protected boolean isPermissionGranted(int[] grantResults){
		// An empty results array counts as granted.
		for(int result: grantResults){
			if(result != PackageManager.PERMISSION_GRANTED) return false;
		}
		return true;
	}
	/**
	 * Only the ungranted permissions are requested, in one batch under requestCode. The return
	 * value tells only whether all were already granted; the answer to the request arrives later
	 * through the permission callback. Below API 23 it returns true.
	 */
	protected boolean requestPermissions(int requestCode, String ... params){
		boolean allGranted = true;
		if (Build.VERSION.SDK_INT >= 23) {
			if (params != null) {
				List<String> requestPermissions = new ArrayList<>();
				List<String> shouldToastPermissions = new ArrayList<>();
				for (String item :
						params) {
					boolean[] result = checkPermission(item);
					if (!result[0]) {
						requestPermissions.add(item);
						allGranted = false;
					}
					if (result[1]) {
						shouldToastPermissions.add(item);
					}
				}
				if (!requestPermissions.isEmpty()) {
					final String[] finalPermissions = new String[requestPermissions.size()];
					requestPermissions.toArray(finalPermissions);
					requestPermissions(finalPermissions, requestCode);
				}
			}
		}

		return allGranted;
	}

	protected void requestPermission(final String permission, String rationale, final int requestCode) {
		// Should we show an explanation?
		if (ActivityCompat.shouldShowRequestPermissionRationale(this,
				permission)) {
			showAlertDialog(getString(R.string.permission_title), rationale,
					(dialog, which) -> ActivityCompat.requestPermissions(HLBaseActivity.this, new String[]{permission},
						requestCode), getString(R.string.label_ok), null, getString(R.string.label_cancel));
		} else {
			ActivityCompat.requestPermissions(this, new String[]{permission},
					requestCode);
		}
	}

	protected void showAlertDialog(@Nullable String title, @Nullable String message, @Nullable DialogInterface.OnClickListener
			onPositiveButtonClickListener, @NonNull String positiveText) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(positiveText, onPositiveButtonClickListener);
		// The dialog is kept in mAlertDialog so onStop can dismiss it.
		mAlertDialog = builder.show();
	}

	protected void popRationale(String permissionName) {

		String Cancel = ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.cancel");


		// The permission name is formatted into the message. The positive button opens this app's
		// details screen in system settings, and the cancel label comes from the localization
		// configuration.
		String rationale = String.format(getString(R.string.perm_dialog_msg), permissionName);
		showAlertDialog(getString(R.string.perm_open_title), rationale, (dialog, which) -> {
			Intent intent = new Intent(
					Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			Uri uri = Uri.parse("package:" + getPackageName());
			intent.setData(uri);
			startActivity(intent);
			dialog.dismiss();
		}, getString(R.string.perm_open_setting), (dialog, which) -> dialog.dismiss(), Cancel);
	}

	private Toast toast;
	public void showMessage(String message){
		// One Toast is reused, so rapid calls replace the text instead of queuing several toasts.
		if (toast ==null) {
			this.toast = Toast.makeText(this,message,Toast.LENGTH_LONG);

		} else {
			this.toast.setText(message);

		}

		this.toast.show();
	}


	protected void startAlbum(){
		// Below API 19, a plain image pick is used. Otherwise it picks from external images with a
		// temp output extra, and any exception while starting is caught, so nothing is launched.
		if(Build.VERSION.SDK_INT < 19){
			final Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");// 开启Pictures画面Type设定为image
			startActivityForResult(intent, GALLERY_ALBUM_REQUESTCODE); // 打开相册
		}else{
			try{
				final Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
				intent.putExtra(MediaStore.EXTRA_OUTPUT, ConfigsVersionManager.HLDatas.loadTmpFile());
				startActivityForResult(intent, GALLERY_KITKAT_ALBUM_REQUESTCODE);
			}catch (Exception ex){

			}

		}

	}
	protected void startCamera(){
		Intent imagecap = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		// From API 24 a file Uri cannot be handed to the camera app, so a FileProvider Uri is used
		// with a read grant. Its authority, package name plus ".provider", must match the provider
		// declared for the app.
		if (Build.VERSION.SDK_INT < 24) {
			tmpFile = ConfigsVersionManager.HLDatas.loadTmpFile();
			imagecap.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tmpFile));
		} else {
			tmpFile = ConfigsVersionManager.HLDatas.loadTmpFile();
			Uri uriForFile = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", tmpFile);
			imagecap.putExtra(MediaStore.EXTRA_OUTPUT,uriForFile);
			imagecap.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}

		startActivityForResult(imagecap, CAMERA_WITH_DATA);
	}
	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled, so canceled picks, captures and crops are ignored.
		switch (resultCode)
		{
			case Activity.RESULT_OK:
				switch(requestCode){
					case GALLERY_KITKAT_ALBUM_REQUESTCODE:
                        Uri uri = data.getData();
                        photoClip(uri);
						break;
					case GALLERY_ALBUM_REQUESTCODE:
					case START_ALBUM_REQUESTCODE:
						photoClip(data.getData());
						break;

					case CAMERA_WITH_DATA:
						// 照相机程序返回的,再次调用图片剪辑程序去修剪图片
						if(tmpFile == null) return;
						photoClip(Uri.fromFile(tmpFile));
						tmpFile = null;
						break;
					case UCrop.REQUEST_CROP:
						// The cropped Uri is resolved to a path and decoded. The bitmap can be
						// null if decoding fails, and onAvatarGeted receives it as is.
						Uri resultUri = UCrop.getOutput(data);
						String selPath = FileUtils.getPath(this, resultUri);
						Bitmap bitmap = BitmapFactory.decodeFile(selPath);
						onAvatarGeted(bitmap, resultUri);
						break;
					default:
						break;
				}
		}

	}

	/**
	 * Empty hook that subclasses override to receive the cropped image.
	 */
	protected void onAvatarGeted(final Bitmap data, Uri uri) {
	}

	private void photoClip(Uri uri)
	{
        startCropActivity(uri);
	}

    private void startCropActivity(@NonNull Uri uri) {

		// The crop writes to a temp file and is locked to a 1:1 ratio, with free-style cropping
		// off. The output is JPEG at quality 100.
		UCrop uCrop = UCrop.of(uri, Uri.fromFile(ConfigsVersionManager.HLDatas.loadTmpFile()))
				.withAspectRatio(1, 1);

		UCrop.Options options = new UCrop.Options();
		options.setHideBottomControls(true);
		options.setAllowedGestures(UCropActivity.SCALE, UCropActivity.ROTATE, UCropActivity.ALL);
		options.setFreeStyleCropEnabled(false);
		options.setCompressionQuality(100);
		options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        uCrop.withOptions(options);
		uCrop.start(this);
	}


    private void saveBitmap(Bitmap bitmap, File f) {

        if (f.exists()) {
            f.delete();
        }
        FileOutputStream out = null;
        try {

            f.createNewFile();

            out = new FileOutputStream(f);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();

        } catch (IOException e) {
            e.printStackTrace();

        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {

                e.printStackTrace();
            }
        }

    }

	public Request<?> addRequestQueue(Request<?> request){
		// Tagging with the simple class name lets every request from one activity type be
		// cancelled together by that tag.
		request.setTag(getClass().getSimpleName());
		return NLVolley.getRequestQueue().add(request);
	}

	@Override
	public Resources getResources() {
		// 禁止app字体大小跟随系统字体大小调节
		Resources resources = super.getResources();
		// A fresh default Configuration, with font scale 1, is applied on every call, so the
		// system font size never scales app text.
		Configuration configuration = new Configuration();
		configuration.setToDefaults();
		resources.updateConfiguration(configuration, resources.getDisplayMetrics());
		return resources;
	}
}
