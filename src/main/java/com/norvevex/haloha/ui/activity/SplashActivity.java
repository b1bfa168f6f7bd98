/*
 * Runs the launch screen: creation loads configs and starts the launch, and each onStart either
 * shows an upgrade dialog read from server config or fetches a splash banner. The upgrade path
 * opens the store or downloads the APK into the public Downloads folder after a storage-permission
 * check, with forceUpgrade deciding whether declining closes the screen or continues. The banner
 * path shows the first banner, then runs a countdown bar whose end, like a tap on it, opens
 * MainActivity; failures also go straight there. checkUpgrade sets upgradeUrl and forceUpgrade,
 * which the permission callbacks read later.
 */
package com.norvevex.haloha.ui.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.norvevex.haloha.R;
import com.norvevex.haloha.application.manager.ConfigsVersionManager;
import com.norvevex.haloha.application.manager.DeviceManager;
import com.norvevex.haloha.application.manager.LaunchManager;
import com.norvevex.haloha.assist.down.DownlaodTask;
import com.norvevex.haloha.assist.down.RequestFileInfo;
import com.norvevex.haloha.bean.Banner;
import com.norvevex.haloha.request.CommonRequest;
import com.norvevex.haloha.request.base.HLRequestListener;
import com.norvevex.haloha.response.BannerListResponse;
import com.norvevex.haloha.ui.activity.base.HLBaseActivity;
import com.norvevex.haloha.ui.widget.CountDownProgressBar;
import com.velrinix.engine.application.collection.NLData;
import com.velrinix.engine.application.manager.ConfigurationManager;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class SplashActivity extends HLBaseActivity
        implements DialogInterface.OnDismissListener, DownlaodTask.DownloadCallback {
    private static final String TAG = "SplashActivity";

    private ImageView ivAd;
    private CountDownProgressBar tvSkip;
    /**
     * Non-null while an APK download is set up or running; onStart checks it so returning to the
     * screen mid-download shows neither dialog nor banner again, and onCompleted and
     * onActivityDestroyed release and clear it.
     */
    private DownlaodTask mDownlaodTask;

    /**
     * Set by checkUpgrade from config and read when the download starts, including from
     * onRequestPermissionsResult after the permission prompt.
     */
    private String upgradeUrl;
    private View rootView;
    /**
     * Also set by checkUpgrade; decides whether declining the upgrade or the storage permission
     * finishes this activity (forced) or continues to MainActivity.
     */
    private boolean forceUpgrade;

    private Disposable subscribe;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(R.layout.activity_splash);
        initViews();
        Log.d(TAG, "Start Launch...");
        // Both calls run on each creation, before onStart performs the upgrade and banner checks.
        ConfigsVersionManager.HLDatas.loadAllConfigs();
        LaunchManager.getDefault().startSoftLaunch();
    }

    private void initViews() {
        ivAd = (ImageView) findViewById(R.id.iv_ad);
        tvSkip = (CountDownProgressBar) findViewById(R.id.cpb_countdown);
        rootView = findViewById(R.id.root_view);
        // Tapping the countdown bar skips the rest of the ad and opens MainActivity at once.
        tvSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterMainPage();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The && chain short-circuits: checkUpgrade runs, and may show its dialog, only when no
        // download is under way and no dialog is up, and the banner is fetched only when
        // checkUpgrade shows nothing. onStart repeats on every return to the screen, such as
        // coming back from the settings page, so these guards keep the dialog and ad from
        // appearing twice.
        if (null == mDownlaodTask && !hasShownAlertDialog() && !checkUpgrade()) {
            getAd();
        }
    }

    private boolean checkUpgrade() {
        String buildBrand = DeviceManager.NLDevices.getBuildBrand();
        // Lowercases the brand so the config lookup key does not depend on its case; a null brand
        // stays null and is passed on as the key.
        String brand = buildBrand != null ? buildBrand.toLowerCase() : buildBrand;
        boolean showAlert = false;

        NLData serverData = ConfigurationManager.NLConfigurations.getData(
                "hl.app.greeting",
                // 升级
                brand);

        // Falls back to the "localserver" entry when no brand-specific entry exists, whether the
        // lookup gave null or NLData.UNDEFINED.
        if (serverData == null || serverData == NLData.UNDEFINED) {
            serverData = ConfigurationManager.NLConfigurations.getData(
                    "hl.app.greeting",
                    // 升级
                    "localserver");
        }

        if (serverData != null) {
            // A missing "enabled" value counts as false, so no dialog is shown, false is returned
            // and onStart goes on to the banner.
            if (serverData.get("enabled")
                    .booleanValue(false)) {

                final String title = ConfigurationManager.NLConfigurations.getParam("hl.app.greeting",
                        // 升级
                        "title");

                final String message = ConfigurationManager.NLConfigurations.getParam("hl.app.greeting",
                        // 升级
                        "message");

                upgradeUrl = ConfigurationManager.NLConfigurations.getParam("hl.app.greeting",
                        // 升级
                        "upgradeUrl");

                // Market mode is chosen only when "upgradeMode" equals "market" ignoring case; any
                // other value means a direct APK download.
                final boolean marketUpgrade = "market".equalsIgnoreCase(serverData.get("upgradeMode")
                        .stringValue());

                // 是否是强制升级
                forceUpgrade = serverData.get("forceUpgrade")
                        .booleanValue(false);
                // Both branches share the same OK action and differ only in cancel: a forced
                // upgrade finishes the activity, an optional one opens MainActivity.
                if (forceUpgrade) {
                    showAlertDialog(title,
                            message,
                            false,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // In market mode the store page opens and the splash finishes;
                                    // otherwise the download waits on the storage permission.
                                    if (marketUpgrade) {
                                        toMarketPage();
                                        finish();
                                    } else {
                                        downloadApkWithPermissionsCheck();
                                    }
                                }
                            },
                            ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.ok"),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            },
                            ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.cancel"));
                } else {
                    showAlertDialog(title,
                            message,
                            false,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (marketUpgrade) {
                                        toMarketPage();
                                        finish();
                                    } else {
                                        downloadApkWithPermissionsCheck();
                                    }
                                }
                            },
                            ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.ok"),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    enterMainPage();
                                }
                            },
                            ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.cancel"));
                }
                // Registers this activity as dismiss listener on the mAlertDialog field left set
                // by showAlertDialog; the true returned below then stops onStart from loading the
                // banner.
                mAlertDialog.setOnDismissListener(this);
                showAlert = true;
            }
        }
        return showAlert;
    }

    private void clearOldConfig() {
        ConfigsVersionManager.getDefault().deleteConfig();
    }

    private void downloadApk(String downloadUrl) {
        mDownlaodTask = new DownlaodTask(this);
        mDownlaodTask.setDownloadCallback(this);
        String filePath;
        // File.getName keeps the text after the last '/', so a URL ending in "/files/app.apk" is
        // saved as "app.apk".
        String filename = new File(downloadUrl).getName();

        RequestFileInfo fileInfo = new RequestFileInfo();
        fileInfo.fileUrl = downloadUrl;
        fileInfo.saveFileName = filename;
        // The file goes to the public Downloads directory, which is why WRITE_EXTERNAL_STORAGE is
        // requested before this runs.
        filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                .getPath();

        fileInfo.saveFilePath = filePath;

        mDownlaodTask.execute(fileInfo);
    }

    private void enterMainPage() {
        Intent intent = new Intent(this, MainActivity.class);
        // Passes along any extras this activity was started with, so MainActivity receives them
        // too.
        if (getIntent() != null && getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);
        overridePendingTransition(R.anim.activity_splash_enter, R.anim.activity_splash_exit);
        // Finishing removes the splash from the back stack, so Back from MainActivity does not
        // return here.
        finish();
    }

    private void downloadApkWithPermissionsCheck() {
        // A false result from requestPermissions stops here; the download is then started by the
        // code-101 branch of onRequestPermissionsResult once granted, and the upgrade_version
        // event is sent only on the path that continues below.
        if (!requestPermissions(101,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            return;
        }
        sendEvent("upgrade_version");
        downloadApk(upgradeUrl);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // An empty result array, as when the request is interrupted, is ignored and leaves the
        // screen as it is.
        if (grantResults.length <= 0) {
            return;
        }

        switch (requestCode) {
            case 101:
                // Granted: downloads from the upgradeUrl kept by checkUpgrade. Denied: the branch
                // below either shows the settings rationale or exits as a cancel would.
                if (isPermissionGranted(grantResults)) {
                    downloadApk(upgradeUrl);
                } else {
                    // checkPermission
                    if (!checkShowRequestPermissionRationale(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        // Reached when checkShowRequestPermissionRationale is false; when it is
                        // true the user instead leaves the screen, finishing for a forced upgrade
                        // and opening MainActivity otherwise.
                        popRationale(getString(R.string.explain_storage));
                    } else {
                        // back main page
                        if (forceUpgrade) {
                            finish();
                        } else {
                            enterMainPage();
                        }
                    }
                }
                break;
            default:
                // Any other request code is handled by the base class.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

    }

    private void showAblumNotice() {
        showAlertDialog(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.notice"),
                ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.notice.download"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downloadApkWithPermissionsCheck();
                    }
                }, ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.ok"));
    }


    @Override
    public void onActivityDestroyed() {
        if (mDownlaodTask != null) {
            // Releasing the task and clearing the finish listener keep a running download or
            // countdown from calling back into a destroyed activity, for example launching
            // MainActivity when the countdown ends.
            mDownlaodTask.release();
            mDownlaodTask = null;
        }
        if (tvSkip != null) {
            tvSkip.setOnFinishListener(null);
        }
        super.onActivityDestroyed();
    }

    @Override
    public void onCompleted() {
        // After a finished download the old config is deleted and the task released; mDownlaodTask
        // goes back to null, which re-opens the checks in onStart.
        clearOldConfig();
        if (mDownlaodTask != null) {
            mDownlaodTask.release();
            mDownlaodTask = null;
        }
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
    }

    private void toMarketPage() {
        // Builds a market: URI with this app's own package name, handled by whichever store app
        // answers ACTION_VIEW for it.
        String libPkg = "market://details?id=" + getPackageName();
        Intent launchIntent = new Intent(Intent.ACTION_VIEW);
        launchIntent.setData(Uri.parse(libPkg));
        startActivity(launchIntent);
    }

    @Override
    protected void popRationale(String rationaleMsg) {
        // Inserts the rationale text, such as the explain_storage string, into the placeholder of
        // the perm_dialog_msg format.
        String msg = String.format(getString(R.string.perm_dialog_msg), rationaleMsg);
        showAlertDialog(getString(R.string.perm_open_title), msg,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens this app's details page in system settings, where the permission
                        // can be granted by hand; the splash stays behind it and onStart runs
                        // again on return.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.parse("package:" + getPackageName());
                        intent.setData(uri);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                }, getString(R.string.perm_open_setting),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining takes the same exit as declining the upgrade: finish when
                        // forced, otherwise MainActivity.
                        dialog.dismiss();
                        if (forceUpgrade) {
                            finish();
                        } else {
                            enterMainPage();
                        }
                    }
                }, ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.cancel"));
    }

    /**
     * Requests the splash banner list; only the first banner is shown, and an empty list, an
     * unsuccessful response or a network error all skip the ad and open MainActivity.
     */
    public void getAd() {
        String baseUrl = ConfigurationManager.NLConfigurations.getUrl("hl.service.screenBanner");

        CommonRequest<BannerListResponse> bannerRequest =
                new CommonRequest<>(baseUrl, new HLRequestListener<BannerListResponse>() {
                    @Override
                    public void onResponse(BannerListResponse response) {
                        if (response.isSuccess()) {
                            ArrayList<Banner> banners = (ArrayList<Banner>) response.getData();
                            if (banners != null && banners.size() > 0) {
                                loadImage(banners.get(0));
                            } else {
                                enterMainPage();
                            }
                        } else {
                            enterMainPage();
                        }
                    }

                    @Override
                    public void onError(VolleyError error, String exception) {
                        enterMainPage();
                    }
                });


        bannerRequest.setGenericType(BannerListResponse.class);
        addRequestQueue(bannerRequest);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void loadImage(Banner banner) {
        // The banner reply can arrive after the activity is gone; this check keeps Glide from
        // starting a load for a destroyed activity, and isDestroyed needs API 17, hence the
        // RequiresApi annotation.
        if (isDestroyed()) {
            return;
        }
        Glide.with(this).load(banner.getImageUrl()).into(new SimpleTarget<GlideDrawable>() {
            @Override
            public void onResourceReady(GlideDrawable resource,
                                        GlideAnimation<? super GlideDrawable> glideAnimation) {
                // The countdown starts only once the image is set, so the ad time counts from when
                // it becomes visible.
                ivAd.setImageDrawable(resource);
                startCountDown();
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                // A failed image load skips the ad and opens MainActivity.
                super.onLoadFailed(e, errorDrawable);
                // 加载失败，进入主页
                enterMainPage();
            }
        });
    }

    private void startCountDown() {
        tvSkip.setVisibility(View.VISIBLE);
        // The ad time is a string in seconds, so "3" gives 3000 ms; a non-numeric or null value
        // throws NumberFormatException and the default 4000 ms stays.
        String adTime = ConfigurationManager.NLConfigurations.NLLocalization.getString("screenAdTime");
        int time = 4000;
        try {
            time = Integer.valueOf(adTime) * 1000;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // When the bar's duration runs out this listener opens MainActivity; onActivityDestroyed
        // clears it.
        tvSkip.setDuration(time, new CountDownProgressBar.OnFinishListener() {
            @Override
            public void onFinish() {
                enterMainPage();
            }

        });
    }

    private void countDown() {
        if (subscribe != null && !subscribe.isDisposed()) {
            subscribe.dispose();
        }
        subscribe = Flowable.intervalRange(0, 6, 0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<Long>() {
                    @Override
                    public void accept(@NonNull Long aLong) throws Exception {
                    }
                })
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        enterMainPage();
                    }
                }).subscribe();

    }
}
