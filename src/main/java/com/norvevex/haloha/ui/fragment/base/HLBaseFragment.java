/*
 * Base fragment for the app's screens, combining toolbar helpers, page analytics, runtime
 * permission checks, alert dialogs and a pick-or-shoot-then-crop image flow. The user-visible
 * hint, hidden state and start/stop callbacks report page start and end to MobclickAgent under
 * getPageName. In the image flow, startAlbum or startCamera launches a picker, onActivityResult
 * passes the returned Uri to startCropActivity, and the crop result comes back through the same
 * onActivityResult as a decoded Bitmap handed to onAvatarGeted. The calls share state through
 * point (the crop aspect ratio) and tmpFile (the camera output), plus mAlertDialog, which onStop
 * dismisses, and mReceiver, which onDestroyView unregisters. Volley requests are tagged with the
 * class's simple name so onDestroy can cancel them together.
 */
package com.norvevex.haloha.ui.fragment.base;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import com.android.volley.Request;
import com.norvevex.haloha.R;
import com.norvevex.haloha.application.K;
import com.norvevex.haloha.application.manager.ConfigsVersionManager;
import com.norvevex.haloha.application.manager.DeviceManager;
import com.norvevex.haloha.utils.FileUtils;
import com.velrinix.common.volley.NLVolley;
import com.velrinix.engine.application.manager.ConfigurationManager;
import com.velrinix.engine.ui.fragment.BaseFragment;
import com.umeng.analytics.MobclickAgent;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 类：HLBaseFragment
 * 说明：Fragment基类
 */
public class HLBaseFragment extends BaseFragment {

    /**
     * Request codes that tell onActivityResult which launch a result belongs to. They have to stay
     * distinct from each other and from UCrop.REQUEST_CROP, which is handled in the same switch.
     * GALLERY_KITKAT_ALBUM_REQUESTCODE is also used as the permission request code in
     * openAblumWithPermissionsCheck.
     */
    private final int START_ALBUM_REQUESTCODE = 1;// 相册
    private final int GALLERY_ALBUM_REQUESTCODE = 100; //相册4.4之前
    private final int GALLERY_KITKAT_ALBUM_REQUESTCODE = 101;//相册4.4之后
    private final int CAMERA_WITH_DATA = 2;// 拍照
    private final int CROP_RESULT_CODE = 3;// 截取照片

    /**
     * Set in onCreate from DeviceManager, so it only holds a real value after onCreate has run.
     */
    public boolean isPhone; // 是否是手机
    private BroadcastReceiver mReceiver;
    /**
     * Crop aspect ratio as x:y, set by the startAlbum, startCamera and cropPhoto overloads that
     * take a Point and read in startCropActivity. It is never cleared, so a later crop started
     * without a Point reuses the last ratio.
     */
    private Point point;
    /**
     * Camera output file. startCamera sets it before launching, and onActivityResult reads and
     * clears it, so a camera result that arrives while it is null is ignored.
     */
    private File tmpFile;
    /**
     * Only the most recently shown dialog is held here, and onStop dismisses it if it is still
     * showing.
     */
    private AlertDialog mAlertDialog;

    public HLBaseFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.isPhone = DeviceManager.NLDevices.isPhone();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    protected void setTitle(String title) {
        if (getActivity() != null) {
            getActivity().setTitle(title);
        }
    }

    /**
     * 注册类型：
     * 1.登录改变
     * 2.分类改变
     */
    protected void registerReceiver() {
        // Both actions are compared case-insensitively and passed to overridable hooks, and any
        // other action is ignored. The receiver is registered on the host activity, so
        // getActivity() must be non-null here, and it stays registered until onDestroyView.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("com.norvevex.haloha.LoginChanged".equalsIgnoreCase(action)) {
                    onLoginChanged();
                } else if ("com.norvevex.haloha.CategoryChanged".equalsIgnoreCase(action)) {
                    onCategoryChanged();
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.norvevex.haloha.LoginChanged");
        intentFilter.addAction("com.norvevex.haloha.CategoryChanged");
        getActivity().registerReceiver(mReceiver, intentFilter);
    }

    /**
     * 重新选择
     */
    public void onReselected() {

    }

    /**
     * Hook for subclasses to restore from a FragmentState; the base returns false, meaning nothing
     * was handled.
     */
    public boolean onInflateState(FragmentState fragmentState) {
        return false;
    }

    /**
     * 登录状态改变
     */
    public void onLoginChanged() {

    }

    /**
     * 分类改变
     */
    public void onCategoryChanged() {

    }

    /**
     * Toolbar菜单初始化
     *
     * @param title
     * @return
     */
    public Toolbar initToolbar(CharSequence title) {
        // Returns null both when the fragment is not added and when the host layout has no
        // R.id.toolbar. The cast requires the host to be an AppCompatActivity.
        if (!isAdded()) return null;

        Toolbar mToolbar = ((AppCompatActivity) getActivity()).findViewById(R.id.toolbar);
        if (mToolbar != null) {
            mToolbar.setTitle(title);
        }
        return mToolbar;
    }

    /**
     * Toolbar菜单获取
     *
     * @return
     */
    public Toolbar getToolbar() {
        if (!isAdded()) return null;

        return ((AppCompatActivity) getActivity()).findViewById(R.id.toolbar);
    }

    /**
     * 在Fragment中菜单向上显示Home键
     */
    public void displayHomeAsUp() {
        if (!isAdded()) return;

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        // The toolbar is installed as the support action bar first, so getSupportActionBar returns
        // it and the home/up settings apply to that toolbar.
        activity.setSupportActionBar((Toolbar) activity.findViewById(R.id.toolbar));
        ActionBar actonBar = activity.getSupportActionBar();
        if (actonBar != null) {
            actonBar.setHomeButtonEnabled(true); // 显示左侧图标
            actonBar.setDisplayHomeAsUpEnabled(true);// 启用左侧Home返回按钮
        }
    }

    /**
     * 清空菜单
     */
    public void clearToolbarMenu() {
        Toolbar mToolbar = getToolbar();
        if (mToolbar != null) {
            mToolbar.getMenu().clear();
        }
    }

    /**
     * 动态添加菜单
     *
     * @param menuId
     */
    public void dynamicCreateMenu(int menuId) {
        // The old menu is cleared first so its items do not remain next to the new ones. A menuId
        // of 0 or below leaves the toolbar with an empty menu.
        if (getToolbar() != null) {
            getToolbar().getMenu().clear();
            if (menuId > 0) {
                getToolbar().inflateMenu(menuId);
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && getView() != null) {
            onVisible();
        } else {
            onInvisible();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Visibility changed by hide/show transactions arrives here rather than through
        // setUserVisibleHint, so both paths feed the same onVisible/onInvisible analytics hooks.
        if (hidden) {
            getChildFragmentManager();
            onInvisible();
        } else {
            onVisible();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start of a page whose hint is true reports a page start, and onStop makes the
        // matching end call.
        if (this.getUserVisibleHint()) {
            onVisible();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // For fragments whose user-visible hint is false, the start/end pair is reported from
        // onResume and onPause instead of onStart and onStop.
        if (!this.getUserVisibleHint()) {
            MobclickAgent.onPageStart(getPageName());// 统计页面
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!this.getUserVisibleHint()) {
            MobclickAgent.onPageEnd(getPageName());
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        // A visible page's start was reported by onStart, so its end goes with onStop.
        if (this.getUserVisibleHint()) {
            MobclickAgent.onPageEnd(getPageName());
        }
        // A dialog left showing here would outlive the visible fragment. The next showAlertDialog
        // call creates a fresh one.
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check lets fragments that never called registerReceiver skip this. Clearing the
        // field keeps a second onDestroyView from unregistering again.
        if (mReceiver != null) {
            getActivity().unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    /**
     * Subclasses may override these, but an override that does not call super drops the analytics
     * start or end.
     */
    public void onVisible() {
        MobclickAgent.onPageStart(getPageName());
    }

    public void onInvisible() {
        MobclickAgent.onPageEnd(getPageName());
    }

    protected void trcakPageView() {

    }

    protected void outPageView() {

    }

    /**
     * The fully qualified class name keys every page start and end, so each subclass counts as a
     * separate page and its start and end share one name.
     */
    protected String getPageName() {
        return this.getClass().getName();
    }

    /**
     * 权限检测
     *
     * @return 是否允许
     */
    protected boolean[] checkPermission(String permission) {
        // 支持情况快速判断
        boolean[] results = {true, false};
        // The result is a pair: [0] says whether the permission is granted, [1] whether the system
        // suggests showing a rationale. Before Android M, or with a null permission, it is {true,
        // false} without asking the system. For example, CAMERA refused once without "don't ask
        // again" gives {false, true}.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && permission != null) {
            if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                results[0] = false;
                results[1] = ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permission);
            }
        }
        return results;
    }

    /**
     * 检查是否可以显示对话框
     *
     * @param permissions
     * @return 是否需要显示对话
     */
    protected boolean checkShowRequestPermissionRationale(String... permissions) {
        // Returns true as soon as any permission is both not granted and flagged for a rationale.
        // Granted permissions, a null array and pre-M devices give false.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permission)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 是否需要跳转到权限设置界面
     *
     * @param permission
     * @return
     */
    protected boolean checkShouldToSetting(String permission) {
        // True means the permission is denied and the system suggests no rationale. The system
        // reports that state both before the first request and after the user chose not to be
        // asked again, so callers can send the user to settings, for example through popRationale.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && permission != null) {
            if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                return !checkShowRequestPermissionRationale(permission);
            }
        }
        return false;
    }

    /**
     * 申请权限
     *
     * @return 是否被允许
     */
    protected boolean requestPermissions(int requestCode, String... permissions) {
        // Requests only the permissions not yet granted, then returns false at once if any was
        // missing, so callers have to wait for the permission result before going on. For example,
        // with CAMERA granted and storage denied, only storage is requested and false is returned.
        // Pre-M devices and a null array return true without asking.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && permissions != null) {
            List<String> permissionList = new ArrayList<>();
            boolean isAllowed = true;
            List<String> rationalePermissions = new ArrayList<>();
            for (String perm : permissions) {
                boolean[] states = checkPermission(perm);
                if (!states[0]) {
                    permissionList.add(perm);
                    isAllowed = false;
                }
                if (states[1]) {
                    rationalePermissions.add(perm);
                }
            }
            if (!permissionList.isEmpty()) {
                String[] reqPermissions = new String[permissionList.size()];
                permissionList.toArray(reqPermissions);
                // This is the Fragment's own two-argument request, so the outcome is delivered to
                // this fragment under requestCode.
                requestPermissions(reqPermissions, requestCode);
            }
            return isAllowed;
        }
        return true;
    }

    /**
     * 覆写此方法自己定制权限取消处理
     *
     * @param requestCode
     */
    protected void cancelPermission(int requestCode) {

    }

    /**
     * 权限申请
     *
     * @param requestCode
     * @param permissions
     * @return 是否被允许
     */
    protected boolean checkPermissions(final int requestCode, String... permissions) {
        // Denied permissions are split into those the system wants explained and the rest. If any
        // need explaining, a dialog is shown first, and the system request for all denied
        // permissions runs only when the positive button is pressed. The negative button calls
        // cancelPermission(requestCode). With nothing to explain, the denied permissions are
        // requested directly. The return value is false whenever anything was denied, even while
        // the request is still pending.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && permissions != null) {
            List<String> permissionList = new ArrayList<>();
            boolean isAllowed = true;
            List<String> rationalePermissions = new ArrayList<>();
            for (String perm : permissions) {
                if (ContextCompat.checkSelfPermission(getActivity(), perm) != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), perm)) {
                        rationalePermissions.add(perm);
                    } else {
                        permissionList.add(perm);
                    }
                    isAllowed = false;
                }
            }
            if (!rationalePermissions.isEmpty()) {// 需要对话框
                // The message is built before the lists are merged, so it describes only the
                // permissions that needed a rationale, while the request covers every denied one.
                String msg = getNeedExplainMessage(rationalePermissions);
                if (!permissionList.isEmpty()) {
                    rationalePermissions.addAll(permissionList);
                }
                final String[] reqPermissions = new String[rationalePermissions.size()];
                rationalePermissions.toArray(reqPermissions);
                showAlertDialog(getString(R.string.permission_title), msg, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                requestPermissions(reqPermissions, requestCode);
                                dialogInterface.dismiss();
                            }
                        },
                        getString(R.string.label_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                cancelPermission(requestCode);
                            }
                        },
                        getString(R.string.label_cancel)
                );
            } else if (!permissionList.isEmpty()) {
                String[] reqPermissions = new String[permissionList.size()];
                permissionList.toArray(reqPermissions);
                requestPermissions(reqPermissions, requestCode);
            }
            return isAllowed;
        }
        return true;
    }

    /**
     * 获取权限需要原因解释信息
     *
     * @param permissions
     * @return
     */
    private String getNeedExplainMessage(List<String> permissions) {
        // Only the storage and camera permissions add text; any other permission contributes
        // nothing. For example, [WRITE_EXTERNAL_STORAGE, CAMERA] gives the storage and camera
        // explanations joined by a space as the first format argument and their result texts as
        // the second. trim removes the trailing space.
        StringBuffer reqPermissionBuffer = new StringBuffer();
        StringBuffer reqResultBuffer = new StringBuffer();
        for (String per : permissions) {
            if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equalsIgnoreCase(per)) {
                reqPermissionBuffer.append(getString(R.string.explain_storage)).append(" ");
                reqResultBuffer.append(getString(R.string.explain_storage_result)).append(" ");
            } else if (Manifest.permission.CAMERA.equalsIgnoreCase(per)) {
                reqPermissionBuffer.append(getString(R.string.explain_camera)).append(" ");
                reqResultBuffer.append(getString(R.string.explain_camera_result)).append(" ");
            }
        }
        return String.format(getString(R.string.permission_explain_message),
                reqPermissionBuffer.toString().trim(), reqResultBuffer.toString().trim());
    }


    /**
     * 显示对话框
     *
     * @param title
     * @param message
     * @param positiveListener
     * @param positiveTxt
     * @param negativeListener
     * @param negativeTxt
     */
    public void showAlertDialog(@Nullable String title, @Nullable String message,
                                @Nullable DialogInterface.OnClickListener positiveListener, @NonNull String positiveTxt,
                                @Nullable DialogInterface.OnClickListener negativeListener, @NonNull String negativeTxt) {
        // Every overload stores its dialog in mAlertDialog so onStop can dismiss it. A dialog
        // shown earlier is no longer referenced once another one replaces it.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positiveTxt, positiveListener);
        builder.setNegativeButton(negativeTxt, negativeListener);
        mAlertDialog = builder.show();
    }

    public void showAlertDialog(@Nullable String message,
                                @Nullable DialogInterface.OnClickListener positiveListener,
                                @NonNull String positiveTxt,
                                @Nullable DialogInterface.OnClickListener negativeListener,
                                @NonNull String negativeTxt) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message);
        builder.setPositiveButton(positiveTxt, positiveListener);
        builder.setNegativeButton(negativeTxt, negativeListener);
        mAlertDialog = builder.create();
        // The no-title feature has to be requested on the created dialog before show(). That is
        // why this overload calls create() and show() separately instead of builder.show().
        mAlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mAlertDialog.show();
    }


    /**
     * 显示对话框
     *
     * @param message
     * @param positiveListener
     * @param positiveTxt
     */
    protected void showAlertDialog(@Nullable String message, @Nullable DialogInterface.OnClickListener positiveListener,
                                   @NonNull String positiveTxt) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message);
        builder.setPositiveButton(positiveTxt, positiveListener);
        // Same create-then-show order as the other untitled overload, so the title bar is removed
        // before the dialog appears.
        mAlertDialog = builder.create();
        mAlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mAlertDialog.show();
    }


    /**
     * 显示对话框
     *
     * @param title
     * @param message
     * @param positiveListener
     * @param positiveTxt
     */
    protected void showAlertDialog(@Nullable String title, @Nullable String message,
                                   @Nullable DialogInterface.OnClickListener positiveListener, @NonNull String positiveTxt) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positiveTxt, positiveListener);
        mAlertDialog = builder.show();
    }


    /**
     * 允许弹出框
     *
     * @param permissionName
     */
    protected void popRationale(String permissionName) {
        // permissionName is inserted into the localized message. The positive button opens this
        // app's details page in system settings, found through a "package:" Uri with the app's
        // package name, where permissions can be granted by hand. The cancel label comes from the
        // engine's localization table, not from app resources.
        String message = String.format(getString(R.string.perm_dialog_msg), permissionName);
        showAlertDialog(getString(R.string.perm_open_title), message, new DialogInterface.OnClickListener() {
            // okay onclick
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent mIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.parse("package:" + getActivity().getPackageName());
                mIntent.setData(uri);
                startActivity(mIntent);
                dialogInterface.dismiss();
            }
        }, getString(R.string.perm_open_setting),
                // cancel onclick
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }, ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.cancel")
        );
    }

    /**
     * 是否允许授权
     *
     * @param grantResults
     * @return
     */
    protected boolean isPermissionGranted(int[] grantResults) {
        // Returns false on the first entry that is not granted. An empty array returns true.
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 开始相册
     */
    protected void startAlbum(Point point) {
        // The Point is stored after the picker is launched. That order is fine because point is
        // only read once the picked image comes back through onActivityResult.
        startAlbum();
        this.point = point;
    }

    protected void startAlbum() {
        // Before KitKat a plain image pick is used. From KitKat on, the pick targets the external
        // images collection and carries EXTRA_OUTPUT. Any exception while launching is caught and
        // discarded, and then no picker opens.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, GALLERY_ALBUM_REQUESTCODE);
        } else {
            try {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                intent.putExtra(MediaStore.EXTRA_OUTPUT, ConfigsVersionManager.HLDatas.loadTmpFile());
                startActivityForResult(intent, GALLERY_KITKAT_ALBUM_REQUESTCODE);
            } catch (Exception e) {

            }
        }
    }

    /**
     * 开始相机拍照
     */
    protected void startCamera(Point point) {
        startCamera();
        this.point = point;
    }

    protected void startCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
            tmpFile = ConfigsVersionManager.HLDatas.loadTmpFile();
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tmpFile));
        } else {
            tmpFile = ConfigsVersionManager.HLDatas.loadTmpFile();
            Uri fileUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", tmpFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        startActivityForResult(intent, CAMERA_WITH_DATA);
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled or failed results are ignored, and tmpFile and point stay as they were. The
        // three album codes all crop the Uri the picker returned. The camera case crops the file
        // written to tmpFile and clears it so it is not reused. The crop result is read from
        // UCrop's output Uri, resolved to a file path and decoded into a Bitmap for onAvatarGeted.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case START_ALBUM_REQUESTCODE:// 相册
                    photoClip(data.getData());
                    break;
                case GALLERY_ALBUM_REQUESTCODE:
                    photoClip(data.getData());
                    break;
                case GALLERY_KITKAT_ALBUM_REQUESTCODE:
                    photoClip(data.getData());
                    break;
                case CAMERA_WITH_DATA: // 拍照
                    if (tmpFile != null) {
                        photoClip(Uri.fromFile(tmpFile));
                        tmpFile = null;
                    }
                    break;
                case UCrop.REQUEST_CROP:
                    final Uri resultUri = UCrop.getOutput(data);
                    String path = FileUtils.getPath(getActivity(), resultUri);
                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                    onAvatarGeted(bitmap, resultUri);
                    break;
            }
        }
    }

    /**
     * Hook that receives the cropped image both as a Bitmap and as its Uri; the base does nothing
     * with it. BitmapFactory.decodeFile returns null when the path cannot be decoded, so an
     * override can receive a null Bitmap.
     */
    @Override
    protected void onAvatarGeted(Bitmap mBitmap, Uri uri) {

    }

    /**
     * 开始裁剪照片
     */
    private void photoClip(Uri uri) {
        startCropActivity(uri);
    }

    public void cropPhoto(String filePath, Point point) {
        // The ratio is set first because startCropActivity reads point immediately.
        this.point = point;
        startCropActivity(Uri.fromFile(new File(filePath)));
    }

    public void startCropActivity(@NonNull Uri uri) {
        // The crop writes to the file from loadTmpFile. With point set, the ratio is fixed to
        // point.x:point.y, for example Point(1, 1) gives a square, and free-style cropping is off
        // so the frame keeps that ratio. Output is JPEG at quality 100. start(getActivity(), this)
        // sends the result back to this fragment's onActivityResult under UCrop.REQUEST_CROP.
        UCrop uCrop = UCrop.of(uri, Uri.fromFile(ConfigsVersionManager.HLDatas.loadTmpFile()));
        if (point != null) {
            uCrop = uCrop.withAspectRatio(point.x, point.y);
        }

        UCrop.Options options = new UCrop.Options();
        options.setHideBottomControls(true);
        options.setAllowedGestures(UCropActivity.SCALE, UCropActivity.ROTATE, UCropActivity.ALL);
        options.setFreeStyleCropEnabled(false);
        options.setCompressionQuality(100);
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        uCrop = uCrop.withOptions(options);
        uCrop.start(getActivity(), this);
    }

    /**
     * 保存图片
     *
     * @param bitmap
     * @param file
     */
    private void saveBitmap(Bitmap bitmap, File file) {
        // An existing file is deleted and recreated, so the write replaces the old content rather
        // than appending to it. PNG is lossless, so the quality argument of 100 has no effect. IO
        // errors are only printed, and the stream is closed in finally whether or not the write
        // succeeded.
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream fos = null;
        try {
            file.createNewFile();
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 隐藏软键盘
     */
    public void hideSoftInput(View focusView) {
        // focusView is used only for its window token. With HIDE_NOT_ALWAYS, a keyboard that was
        // forced open stays up.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
        /*隐藏软键盘*/
            imm.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 显示软件盘
     *
     * @param focusView
     */
    public void showSoftInput(View focusView) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Focus is requested first so the keyboard attaches to focusView. toggleSoftInput
            // flips the current state, so calling this while the keyboard is already up hides it.
            focusView.requestFocus();
        /*显示软键盘*/
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 简单打开相册并检查权限
     *
     * @param w
     * @param h
     */
    protected void openAblumWithPermissionsCheck(int w, int h) {
        // For example, (1, 1) asks for a square crop of the picked image.
        openAblumWithPermissionsCheck(new Point(w, h));
    }

    /**
     * 打开相册并检查权限
     *
     * @param point
     */
    public void openAblumWithPermissionsCheck(Point point) {
        // When storage access is missing, this only starts the permission request and returns, so
        // this call does not open the album. The request result arrives under
        // GALLERY_KITKAT_ALBUM_REQUESTCODE.
        if (!requestPermissions(GALLERY_KITKAT_ALBUM_REQUESTCODE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return;
        }
        startAlbum(point);
    }

    /**
     * 简单打开相机并检查权限
     *
     * @param w
     * @param h
     */
    protected void openCameraPermissionsCheck(int w, int h) {
        openCameraPermissionsCheck(new Point(w, h));
    }

    /**
     * 打开相机并检查权限
     *
     * @param point
     */
    public void openCameraPermissionsCheck(Point point) {
        // Needs both camera and storage access. If either is missing, only the missing ones are
        // requested under K.REQUEST_PERMISSON_PHOTOGRAPH, and this call does not start the camera.
        if (!requestPermissions(K.REQUEST_PERMISSON_PHOTOGRAPH, Manifest.permission.CAMERA
                , Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return;
        }
        startCamera(point);
    }

    /**
     * 计数统计
     *
     * @param eventId
     */
    public void sendEvent(String eventId) {
        MobclickAgent.onEvent(getActivity(), eventId);
    }

    public Request<?> addRequestQueue(Request<?> request) {
        // The tag is the simple class name, not this instance. cancelAllRequest therefore cancels
        // queued requests from every instance of the same class, including another live one.
        request.setTag(this.getClass().getSimpleName());
        return NLVolley.getRequestQueue().add(request);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops Volley from delivering responses for this class's requests after
        // the fragment is destroyed.
        cancelAllRequest();
    }

    public void cancelAllRequest() {
        NLVolley.getRequestQueue().cancelAll(this.getClass().getSimpleName());
    }


    /**
     * 类：FragmentState
     * 说明：Fragment数据保存
     */
    public static class FragmentState {
        /**
         * Passed to onInflateState; title is its only field.
         */
        public CharSequence title; // 标题

        public FragmentState() {

        }
    }
}
