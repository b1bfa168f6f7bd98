/*
 * Shows a web page in a fragment built on WebViewFragment, adds a share menu item, and exposes
 * methods to page scripts under the name "webview". newInstance copies caller extras into the
 * arguments and adds fixed browser mode, options and home-state entries. onCreate reads the share
 * info and target page back out and registers with RxBus, which onDestroy undoes. Sharing either
 * saves a capture of the rendered page as a JPEG in the external cache and opens an image share
 * dialog, or builds a Work from the share info and opens a plain or combined share dialog,
 * depending on a configuration flag. A SUBMIT_WORK bus event opens the share-to-friends dialog
 * only after a script has called uploadWorks.
 */
package com.norvevex.haloha.ui.fragment;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.norvevex.haloha.R;
import com.norvevex.haloha.application.manager.AuthenticationManager;
import com.norvevex.haloha.application.manager.ShareDataManager;
import com.norvevex.haloha.bean.Image;
import com.norvevex.haloha.bean.RxBusPassenger;
import com.norvevex.haloha.bean.ShareInfo;
import com.norvevex.haloha.bean.Work;
import com.norvevex.haloha.bean.browser.BrowserOptions;
import com.norvevex.haloha.ui.activity.LoginActivity;
import com.norvevex.haloha.ui.activity.SecondActivity;
import com.norvevex.haloha.ui.activity.SecondActivity.Page;
import com.norvevex.haloha.ui.activity.WebViewActivity;
import com.norvevex.haloha.utils.BitmapUtil;
import com.norvevex.haloha.utils.SimpleDialogUtils;
import com.velrinix.engine.application.manager.ConfigurationManager;

import gorden.rxbus2.RxBus;
import gorden.rxbus2.Subscribe;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;

public class ActivityFragment extends WebViewFragment {
    private String shareDes;
    private String shareTitle;
    /**
     * Read from the "nl.key.parcelable" argument. The non-invite share branch reads its title,
     * content and image URL, so callers opening any page other than the invite page are expected
     * to pass it.
     */
    private ShareInfo shareInfo;
    /**
     * Compared against Page.INVATE_FRIEND to choose the share flow. It is null when no
     * "hl.key.page" argument was given, and null counts as not the invite page.
     */
    private Page page;
    /**
     * Set only when a script calls uploadWorks for a logged-in user. It gates onWorkUpload so that
     * bus events from submissions this fragment did not start do not open the dialog here.
     * onDestroy clears it.
     */
    private boolean isUpload = false;

    /**
     * Caller extras are copied first, so the three fixed keys put afterwards replace any
     * same-named entries the bundle carried. A null or empty bundle gives arguments that hold only
     * those three keys.
     */
    public static ActivityFragment newInstance(BrowserOptions.InternalBrowserOptions options,
                                               Bundle bundle) {
        ActivityFragment fragment = new ActivityFragment();
        Bundle argumentts = new Bundle();
        if (bundle != null && bundle.size() > 0) {
            argumentts.putAll(bundle);
            bundle.getString("playerId");
            bundle.getString("title");
        }
        argumentts.putInt("com.neulion.elevensports.ui.fragment.WebViewFragment.intent.extra.PARAMS_MODE", 1);
        argumentts.putSerializable("com.neulion.elevensports.ui.fragment.WebViewFragment.intent.extra.BROWSER_OPTIONS", options);

        argumentts.putBoolean("com.neulion.elevensports.ui.fragment.WebViewFragment.intent.extra.IS_HOME_STATE", true);
        fragment.setArguments(argumentts);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            shareDes = getArguments().getString("share_des");
            shareTitle = getArguments().getString("share_title");
            shareInfo = getArguments().getParcelable("nl.key.parcelable");
            page = (Page) getArguments().getSerializable("hl.key.page");
        }

        // Whole-document drawing must be switched on before any WebView is created in the process.
        // Without it, drawing the view paints only the visible part, and captureWebViewLollipop
        // draws the full content height onto its canvas.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WebView.enableSlowWholeDocumentDraw();
        }
        // Registering lets onWorkUpload receive RxBusPassenger events; it stays registered until
        // onDestroy.
        RxBus.get().register(this);
    }

    private boolean isInvite() {
        return page == Page.INVATE_FRIEND;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Supplies the R.id.action_share item that onOptionsItemSelected handles.
        inflater.inflate(R.menu.activity_web_share, menu);
    }

    /**
     * RGB_565 uses 2 bytes per pixel: a 1080x5000 capture is about 10.8 MB, against 21.6 MB for
     * ARGB_8888. This returns null when the capture has zero width or height.
     */
    Bitmap getViewBitmap(WebView view) {
        Bitmap bitmap = null;
        //android5.0截取网页WebView屏幕，控件和高度
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {// 5.0版本以上
            // API 21 and later take the view-drawing path, so capturePicture below runs only on
            // older releases.
            return captureWebViewLollipop(view);
        }
        Picture picture = view.capturePicture();
        int width = picture.getWidth();
        int height = picture.getHeight();
        if (width > 0 && height > 0) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            picture.draw(canvas);
        }
        return bitmap;
    }

    /**
     * Returns null until the view is laid out with loaded content, because Bitmap.createBitmap
     * rejects a zero width or height.
     */
    private Bitmap captureWebViewLollipop(WebView webView) {
        float scale = webView.getScale();
        int width = webView.getWidth();
        // Content height is in page units, so it is scaled to screen pixels and rounded. For
        // example, content height 2000 at scale 2.625 gives 5250 + 0.5 = 5250.5, which truncates
        // to 5250.
        int height = (int) (webView.getContentHeight() * scale + 0.5);
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        webView.draw(canvas);
        return bitmap;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every branch still ends in the superclass call, so other menu items and the return value
        // are handled there.
        if (item.getItemId() == R.id.action_share) {
            if (isInvite()) {
                final File file = getActivity().getExternalCacheDir();
                // The same fixed file name is used for every capture, so each share overwrites the
                // previous image.
                final String fileName = new File(file, "webview_jietu.jpg").getAbsolutePath();
                final Bitmap shareBitmap = getViewBitmap(mWebView);
                // A page that is still loading has nothing to capture, so nothing is shared yet.
                if (shareBitmap == null) {
                    return super.onOptionsItemSelected(item);
                }

                // The emitter only completes, so accept never runs. saveImage runs off the main
                // thread, and the share dialog opens once the file is written.
                Flowable.create(new FlowableOnSubscribe<ImageView>() {
                    @Override
                    public void subscribe(FlowableEmitter<ImageView> e) {
                        BitmapUtil.saveImage(getActivity(), fileName, shareBitmap);
                        e.onComplete();
                    }
                }, BackpressureStrategy.BUFFER)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnComplete(new Action() {
                            @Override
                            public void run() {
                                SimpleDialogUtils.showShareImageDialog(getActivity(), fileName);
                            }
                        })
                        .subscribe(new Consumer<ImageView>() {
                            @Override
                            public void accept(ImageView imageView) throws Exception {
                            }
                        });
            } else {
                // The Work serves only as a share payload. Its id is the page's "web_url"
                // argument, its type is "activity_web", and its single image key is the share
                // image URL.
                Work work = new Work();
                work.setWtitle(shareInfo.getTitle());
                work.setWdesc(shareInfo.getContent());
                work.setWorks_type("activity_web");
                work.setWid(getArguments().getString("web_url"));
                ArrayList<Image> workImageList = new ArrayList<>();
                Image image = new Image();
                image.setKey(shareInfo.getImageUrl());
                workImageList.add(image);
                work.setImgs(workImageList);

                // Only the exact string "true" turns on the image banner. A missing or different
                // value falls back to the plain share dialog below.
                String Islong = ConfigurationManager.NLConfigurations.getParam("hl.app.settings", "isUseImageShareBanner");
                if (TextUtils.equals("true", Islong)) {
                    final File file = getActivity().getExternalCacheDir();
                    final String fileName = new File(file, "webview_jietu.jpg").getAbsolutePath();
                    final Bitmap shareBitmap = getViewBitmap(mWebView);
                    if (shareBitmap == null) {
                        return super.onOptionsItemSelected(item);
                    }

                    Flowable.create(new FlowableOnSubscribe<ImageView>() {
                        @Override
                        public void subscribe(FlowableEmitter<ImageView> e) {
                            BitmapUtil.saveImage(getActivity(), fileName, shareBitmap);
                            e.onComplete();
                        }
                    }, BackpressureStrategy.BUFFER)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnComplete(new Action() {
                                @Override
                                public void run() {
                                    // Passes both the Work and the saved capture, while the invite
                                    // flow shares the image alone.
                                    SimpleDialogUtils.showSmartShareDialog(getContext(), work, fileName);
                                }
                            })
                            .subscribe(new Consumer<ImageView>() {
                                @Override
                                public void accept(ImageView imageView) throws Exception {
                                }
                            });
                } else {
                    SimpleDialogUtils.showShareDialog(getContext(), work);
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onInitializeWebView(WebView view, WebSettings settings) {
        super.onInitializeWebView(view, settings);

        // Page scripts reach the @JavascriptInterface methods below as window.webview. On API 17
        // and later, only annotated methods can be called from script.
        view.addJavascriptInterface(this, "webview");
        view.getSettings().setJavaScriptEnabled(true);
        // Network images are left enabled so the page, and therefore any share capture, includes
        // its images.
        view.getSettings().setBlockNetworkImage(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets an HTTPS page load some HTTP subresources, which API 21 and later block by
            // default.
            view.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    // 跳转作品提交
    @JavascriptInterface
    public void uploadWorks() {
        // Called from script, so it runs on a WebView background thread rather than the main
        // thread. A logged-in user goes to the submit page and isUpload is set so the result event
        // is handled here. Anyone else is sent to login, and isUpload stays as it was.
        if (AuthenticationManager.HLAccess.hasLogined()) {
            SecondActivity.actionStart(getActivity(), Page.SUBMIT_EVENT_WORK);
            isUpload = true;
        } else {
            LoginActivity.actionStart(getActivity());
        }
    }

    @JavascriptInterface
    public void onWorkClick(String workId) {
        // Only the id is set, so the detail page receives a Work that holds nothing but the id.
        Work isWork = new Work();
        isWork.setWid(workId);
        SecondActivity.actionStart(getActivity(), Page.WORK_DETAIL, isWork);
    }

    @JavascriptInterface
    public void InviteFriends(String flag) {
        // Login is checked through ShareDataManager here, while uploadWorks checks
        // AuthenticationManager.
        if (!ShareDataManager.getDefault().hasLogin()) {
            LoginActivity.actionStart(getActivity());
        } else {
            // The invite URL comes from the configured endpoint, with the current user's id filled
            // in as the halohaId parameter.
            String url = ConfigurationManager.NLConfigurations.getUrl("hl.service.inviteFriend.share",
                    ConfigurationManager.NLConfigurations.NLParams.put("halohaId",
                            ShareDataManager.getDefault().getUserInfo().getHaloha_id()));
            WebViewActivity.start(getActivity(), "邀请好友", url, Page.INVATE_FRIEND);
        }
    }

    @Subscribe
    public void onWorkUpload(RxBusPassenger passenger) {
        // Ignores other bus event types, payloads that are not a Work, and submissions that
        // uploadWorks did not start.
        if (passenger.getType() == RxBusPassenger.RxBusType.SUBMIT_WORK) {
            Object passengerWork = passenger.getPassenger();
            if (passengerWork instanceof Work && isUpload) {
                showDialog((Work) passengerWork);
            }
        }
    }

    private void showDialog(final Work passenger) {
        // The first listener opens the share-image page with the submitted Work; the second
        // listener is empty.
        this.showAlertDialog(ConfigurationManager.NLConfigurations.NLLocalization.getString("shareToFriends"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SecondActivity.actionStart(getActivity(), Page.SHARE_IMAGE, passenger);
                    }
                }, ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.ok"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }
                , ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.cancel"));
    }

    @Override
    public void onDestroy() {
        // Unregisters so that no further bus events reach this fragment. Resetting isUpload clears
        // the gate used by onWorkUpload.
        RxBus.get().unRegister(this);
        isUpload = false;
        super.onDestroy();
    }
}
