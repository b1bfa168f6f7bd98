/*
 * Sets up the process at startup: attachBaseContext initializes logging and multidex, and onCreate
 * stores the application context, runs initConfig and replaces the monospace typeface with a
 * bundled font. initConfig wires the sharing, analytics, messaging, image and crash SDKs, restores
 * the saved login token as a request header and registers for push on one of two services by
 * device type. onBindManagers registers the app's managers under string keys on top of those bound
 * by BaseApplication.
 */
package com.norvevex.haloha.application;

import android.content.Context;
import android.graphics.Typeface;
import android.support.multidex.MultiDex;
import android.support.v7.app.AppCompatDelegate;
import android.text.TextUtils;
import android.util.Log;

import cn.sharesdk.framework.ShareSDK;

import com.facebook.drawee.backends.pipeline.DraweeConfig;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.norvevex.haloha.R;
import com.norvevex.haloha.application.manager.AddressManager;
import com.norvevex.haloha.application.manager.AlertDialogManager;
import com.norvevex.haloha.application.manager.AuthenticationManager;
import com.norvevex.haloha.application.manager.CollectionManager;
import com.norvevex.haloha.application.manager.CommonManager;
import com.norvevex.haloha.application.manager.ConfigsVersionManager;
import com.norvevex.haloha.application.manager.DeviceManager;
import com.norvevex.haloha.application.manager.DisplayManager;
import com.norvevex.haloha.application.manager.LaunchManager;
import com.norvevex.haloha.application.manager.LocalWorkManager;
import com.norvevex.haloha.application.manager.NetworkManager;
import com.norvevex.haloha.application.manager.QiNiuUploadManager;
import com.norvevex.haloha.application.manager.ShareDataManager;
import com.norvevex.haloha.application.manager.TypefaceManager;
import com.norvevex.haloha.application.manager.UpgradeManager;
import com.norvevex.haloha.bean.UserInfo;
import com.norvevex.haloha.request.base.HLObjectRequest;
import com.norvevex.haloha.utils.Foreground;
import com.velrinix.engine.application.BaseApplication;
import com.huawei.android.pushagent.PushManager;
import com.orhanobut.logger.Logger;
import com.tencent.TIMManager;
import com.tencent.TIMOfflinePushListener;
import com.tencent.TIMOfflinePushNotification;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.qalsdk.sdk.MsfSdkUtils;
import com.umeng.analytics.MobclickAgent;
import com.xiaomi.mipush.sdk.MiPushClient;

import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

import java.lang.reflect.Field;
import java.util.HashMap;

public class HLApplication extends BaseApplication {

    public static Typeface TypeFaceYaHei;

    /**
     * Set in onCreate, so getContext returns null if called before the application has been
     * created.
     */
    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        Logger.init("LOG");

        // MultiDex.install runs in attachBaseContext so classes in secondary dex files can be
        // loaded before onCreate or any other app code needs them.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before initConfig, so anything it starts can already read getContext().
        context = getApplicationContext();

        initConfig();

        TypeFaceYaHei = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        //修改全局字体
        try {
            // Typeface.MONOSPACE is a static final field, so reflection with setAccessible is used
            // to overwrite it; afterwards views that ask for the monospace typeface get the
            // bundled font. Either failure is only printed, leaving the system font in place.
            Field field = Typeface.class.getDeclaredField("MONOSPACE");
            field.setAccessible(true);
            field.set(null, TypeFaceYaHei);
        }
        catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private void initConfig(){
        ShareSDK.initSDK(this);

        //初始化Header
        HashMap<String,String> map = new HashMap<>();
        // The token header is set only when a saved user has a non-empty token; with no login,
        // HLObjectRequest.setHeader is not called at all.
        UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();
        if(userInfo != null && !TextUtils.isEmpty(userInfo.getToken())){
            map.put("token",userInfo.getToken());
            HLObjectRequest.setHeader(map);
        }


        //开启svg矢量图支持
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        MobclickAgent.setScenarioType(getApplicationContext(), MobclickAgent.EScenarioType.E_UM_NORMAL);

        //加密
        MobclickAgent.enableEncrypt(true);

        TIMManager.getInstance().init(this);

        Foreground.init(this);

        initFresco();

        // Application.onCreate runs once per process, so the offline-push listener is registered
        // only in the main process; each offline notification is posted with the launcher icon.
        if (MsfSdkUtils.isMainProcess(this)) {
            Log.d("MyApplication", "main process");
            TIMManager.getInstance().setOfflinePushListener(new TIMOfflinePushListener() {
                @Override
                public void handleNotification(TIMOfflinePushNotification notification) {
                    Log.d("MyApplication", "recv offline push");
                    notification.doNotify(getApplicationContext(), R.mipmap.ic_launcher);
                }
            });
        }

        registerPush();

        // The last argument false turns off the crash reporter's debug mode.
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);


        //全局错误处理
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {

            }
        });
    }

    private void initFresco(){
        // Network images are resized and rotated and decodes are downsampled, with WebP support
        // and decode cancellation turned on through the experiment options.
        ImagePipelineConfig.Builder builder = ImagePipelineConfig.newBuilder(this)
                .setResizeAndRotateEnabledForNetwork(true)
                .setDownsampleEnabled(true);
        builder.experiment().setWebpSupportEnabled(true);
        builder.experiment().setDecodeCancellationEnabled(true);
        DraweeConfig draweeConfig = DraweeConfig.newBuilder().build();
        Fresco.initialize(this, builder.build(), draweeConfig);
    }

    /**
     * 注册推送
     */
    public void registerPush(){
        // When DeviceManager reports isHuawei() the token is requested from the pushagent
        // PushManager; on every other device the app registers with MiPushClient using the id and
        // key given here.
        if (DeviceManager.getDefault().isHuawei()){
            PushManager.requestToken(this); // 华为
        }
        else {
            // 注册MiPush推送
            MiPushClient.registerPush(this, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
            Logger.i("MiPushMessageReceiver","Register");
        }
    }

    @Override
    protected void onBindManagers(){
        // super.onBindManagers() runs first, so the base class's managers are bound before these
        // fifteen app managers are added under their string keys.
        super.onBindManagers();

        bindManager("lib.manager.launch",new LaunchManager());
        bindManager("lib.manager.shareData",new ShareDataManager());
        bindManager("lib.manager.device",new DeviceManager());
        bindManager("lib.manager.config.version",new ConfigsVersionManager());
        bindManager("lib.manager.typeFace",new TypefaceManager());
        bindManager("lib.manager.authentication",new AuthenticationManager());
        bindManager("lib.manager.alert",new AlertDialogManager());
        bindManager("lib.manager.address",new AddressManager());
        bindManager("lib.manager.network",new NetworkManager());
        bindManager("lib.manager.upload",new QiNiuUploadManager());
        bindManager("lib.manager.collection",new CollectionManager());
        bindManager("lib.manager.local.work",new LocalWorkManager());
        bindManager("lib.manager.display",new DisplayManager());
        bindManager("lib.manager.upgrade",new UpgradeManager());
        bindManager("lib.manager.common",new CommonManager());
    }
}
