/*
 * Shows a web page in a WebView with a progress bar, an optional navigation bar and zoom, and lets
 * the page send commands back through "haloha" URLs. onCreate turns the fragment arguments into
 * browser options, and onViewCreated and the WebView setup then read the link and flags from them,
 * so onCreate must run first. While a page loads, the WebViewClient and WebChromeClient callbacks
 * drive the progress bar and the navigation buttons. Login and collection events from RxBus, and
 * the results of favorite requests, are passed back into the page by loading
 * javascript:mobileCallback(...) URLs. The RxBus registration made in onCreate is released in
 * onDestroy.
 */
package com.norvevex.haloha.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.android.volley.VolleyError;
import com.norvevex.haloha.R;
import com.norvevex.haloha.application.manager.AuthenticationManager;
import com.norvevex.haloha.application.manager.ShareDataManager;
import com.norvevex.haloha.assist.NLViews;
import com.norvevex.haloha.assist.WebviewHelper;
import com.norvevex.haloha.bean.RxBusPassenger;
import com.norvevex.haloha.bean.UserInfo;
import com.norvevex.haloha.bean.Work;
import com.norvevex.haloha.bean.WorkCollection;
import com.norvevex.haloha.bean.browser.BrowserOptions;
import com.norvevex.haloha.request.CommonRequest;
import com.norvevex.haloha.request.base.HLRequestListener;
import com.norvevex.haloha.response.CollectionResponse;
import com.norvevex.haloha.ui.activity.LoginActivity;
import com.norvevex.haloha.ui.fragment.base.HLBaseWebViewFragment;
import com.norvevex.haloha.utils.SimpleDialogUtils;
import com.velrinix.engine.application.collection.NLData;
import com.velrinix.engine.application.data.DynamicMenu;
import com.velrinix.engine.application.manager.ConfigurationManager;

import gorden.rxbus2.RxBus;
import gorden.rxbus2.Subscribe;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFragment extends HLBaseWebViewFragment {

    /**
     * Top of the progress bar's range; WebChromeClient reports progress from 0 to 100, so the
     * values go to setProgress without scaling.
     */
    private static final int MAX_PROGRESS = 100;
    public static final String EXTRA_BROWSER_OPTIONS = "com.neulion.elevensports.ui.fragment.WebViewFragment.intent.extra.BROWSER_OPTIONS";
    public static final String EXTRA_PARAMS_MODE = "com.neulion.elevensports.ui.fragment.WebViewFragment.intent.extra.PARAMS_MODE";
    public static final String EXTRA_IS_SECONDARY_PAGE = "com.neulion.elevensports.ui.fragment.WebViewFragment.intent.extra.IS_HOME_STATE";
    /**
     * Tells generateBrowserOptions where to read the options from: menu mode reads a DynamicMenu
     * argument, and arguments mode reads EXTRA_BROWSER_OPTIONS. When no mode is stored, the
     * fragment is treated as menu mode.
     */
    public static final int PARAMS_MODE_MENU = 0;
    public static final int PARAMS_MODE_ARGUMENTS = 1;

    /**
     * Set once in onCreate and read later for the link and the zoom, navigation and title flags,
     * so view setup and WebView setup depend on it already being set.
     */
    private BrowserOptions.InternalBrowserOptions mBrowserOptions;
    private NavigationHolder mNavigation;
    private ProgressBar mProgress;

    private Object mMediaItem;
    private Activity mActivity;
    private WebviewHelper mWebviewHelper;
    private boolean mIsSecondaryPage = false;
    /**
     * Item read from the "nl.key.parcelable" argument; it is the subject of the share dialog and
     * of the favorite requests, and is null when the caller did not supply it.
     */
    private Work work;

    /**
     * Creates an instance in arguments mode with the given options and marks it as a secondary
     * page; unlike the two-argument form, it adds no caller extras.
     */
    public static ProfileFragment newInstance(BrowserOptions.InternalBrowserOptions browserOptions) {
        ProfileFragment fragment = new ProfileFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_PARAMS_MODE, PARAMS_MODE_ARGUMENTS);
        args.putSerializable(EXTRA_BROWSER_OPTIONS, browserOptions);
        args.putBoolean(EXTRA_IS_SECONDARY_PAGE, true);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Create an instance with browser options and extra arguments.
     *
     * @param browserOptions browser options.
     * @param bundle extra arguments copied into the fragment arguments.
     * @return instance.
     */
    public static ProfileFragment newInstance(BrowserOptions.InternalBrowserOptions browserOptions, Bundle bundle) {
        ProfileFragment fragment = new ProfileFragment();
        Bundle args = new Bundle();
        if (bundle != null && bundle.size() > 0) {
            args.putAll(bundle);
            bundle.getString("playerId");
            bundle.getString("title");
        }
        // These are written after putAll, so they replace any entries with the same keys in the
        // caller's bundle.
        args.putInt(EXTRA_PARAMS_MODE, PARAMS_MODE_ARGUMENTS);
        args.putSerializable(EXTRA_BROWSER_OPTIONS, browserOptions);
        args.putBoolean(EXTRA_IS_SECONDARY_PAGE, true);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subscribes this instance's @Subscribe methods; the matching unRegister call is in
        // onDestroy.
        RxBus.get().register(this);

        // getArguments must not be null here; both factories set arguments, and menu mode also
        // needs the DynamicMenu extra.
        mBrowserOptions = generateBrowserOptions();
        mIsSecondaryPage = getArguments().getBoolean(EXTRA_IS_SECONDARY_PAGE, false);
        mActivity = getActivity();
        mWebviewHelper = new WebviewHelper();
        work = getArguments().getParcelable("nl.key.parcelable");
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_web_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initComponent(view);
        String link = mBrowserOptions.getLink();
        boolean viewerLink = false;
        // PDF links are shown through the Google Docs viewer
        if (null != link && (link.trim().toLowerCase().endsWith(".pdf") || link.trim().toLowerCase().indexOf(".pdf?") > -1)) {
            link = "https://docs.google.com/gview?embedded=true&url=" + link;
            viewerLink = true;
        }
        if (link != null) {
            // Adds a timestamp parameter so each load asks for a new URL: "a.html" becomes
            // "a.html?time=123" and "a.html?x=1" becomes "a.html?x=1&time=123", where 123 stands
            // for the current millisecond time.
            link = link + (link.contains("?") ? "&" : "?") + "time=" + System.currentTimeMillis();
        }
        // The "token" header goes only with direct links while the user is logged in; links
        // rewritten to the document viewer are loaded with no extra headers.
        if (!viewerLink && AuthenticationManager.HLAccess.hasLogined()) {
            String token = ShareDataManager.getDefault().getUserInfo().getToken();
            HashMap<String, String> headers = new HashMap<>();
            headers.put("token", token);
            getWebView().loadUrl(link, headers);
        } else {
            getWebView().loadUrl(link);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void hideMenuItem(Menu menu, int id) {
        MenuItem menuItem = menu.findItem(id);
        if (menuItem != null) {
            menuItem.setVisible(false);
        }
    }

    private void initComponent(View view) {
        mProgress = (ProgressBar) view.findViewById(R.id.progress);
        // The ProgressBar's range is set to match the 0 to 100 values the chrome client reports.
        mProgress.setMax(MAX_PROGRESS);

        // The holder finds the bar's buttons and sets their starting state; the navigation flag
        // then shows the bar or removes it from the layout.
        mNavigation = new NavigationHolder(view, getWebView());
        // flag 2: navigation bar
        mNavigation.setSupported(mBrowserOptions.checkFlags(BrowserOptions.InternalBrowserOptions.FLAG_SUPPORT_NAVIGATION));

    }

    @Override
    public boolean onBackPressed() {
        // Without the navigation bar, the back key steps back through the WebView history first;
        // with the bar, back goes straight to the base class, and the bar's backward button
        // handles history.
        if (!mBrowserOptions.checkFlags(BrowserOptions.InternalBrowserOptions.FLAG_SUPPORT_NAVIGATION)) {
            final WebView webView = getWebView();
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }
        return super.onBackPressed();
    }

    @Override
    protected void onInitializeWebView(WebView webView, WebSettings webSettings) {
        super.onInitializeWebView(webView, webSettings);
        // JavaScript must be on for the javascript:mobileCallback URLs used by onBusEvent, jsLogin
        // and manageCollection to run in the page.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(mWebViewClient);
        webView.setHorizontalScrollbarOverlay(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);
        webSettings.setDomStorageEnabled(true);
        // flag 1: zoom support
        boolean isFlagsSupportZoom = mBrowserOptions.checkFlags(BrowserOptions.InternalBrowserOptions.FLAG_SUPPORT_ZOOM);
        webSettings.setSupportZoom(isFlagsSupportZoom);
        webSettings.setBuiltInZoomControls(isFlagsSupportZoom);
        webSettings.setUseWideViewPort(isFlagsSupportZoom);
        webSettings.setLoadWithOverviewMode(isFlagsSupportZoom);
        webView.setWebChromeClient(mWebChromeClient);
    }

    /**
     * Called from onPageStarted. The null checks let this run safely even when initComponent has
     * not set the views.
     */
    protected void onStartLoading() {
        if (null != mProgress) {
            mProgress.setVisibility(View.VISIBLE);
        }
        if (null != mNavigation) {
            mNavigation.setLoading(true);
        }
    }

    /**
     * Called when a page finishes or fails to load, so the loading UI is cleared on both paths.
     */
    protected void onStopLoading() {
        if (null != mProgress) {
            mProgress.setVisibility(View.GONE);
        }
        if (null != mNavigation) {
            mNavigation.setLoading(false);
        }
    }

    /**
     * Updates the progress bar with the page load progress.
     *
     * @param progress progress value, in the range [0, 100]
     */
    void onProgressChanged(int progress) {
        if (mProgress != null) {
            mProgress.setProgress(progress);
        }
    }

    /**
     * In menu mode, zoom, navigation and PDF flags are added first, and then the menu's params
     * data, when present, supplies the link from "url" and flags from the "browser" string through
     * setFlags. In arguments mode, the serialized options object is returned as it is.
     */
    private BrowserOptions.InternalBrowserOptions generateBrowserOptions() {
        final Bundle arguments = getArguments();
        int mode = arguments.getInt(EXTRA_PARAMS_MODE, PARAMS_MODE_MENU);
        if (mode == PARAMS_MODE_MENU) {
            BrowserOptions.InternalBrowserOptions options = new BrowserOptions.InternalBrowserOptions();
            options.addFlags(BrowserOptions.InternalBrowserOptions.FLAG_SUPPORT_ZOOM);
            options.addFlags(BrowserOptions.InternalBrowserOptions.FLAG_SUPPORT_NAVIGATION);
            options.addFlags(BrowserOptions.InternalBrowserOptions.FLAG_SUPPORT_PDF);
            DynamicMenu menu = (DynamicMenu) arguments.get("com.velrinix.framework.intent.extra.MENU");
            NLData data = menu.getParamsData();
            if (data != null) {
                options.setLink(data.get("url").stringValue());
                options.setFlags(data.get("browser").stringValue());
            }
            return options;
        }
        return (BrowserOptions.InternalBrowserOptions) arguments.getSerializable(EXTRA_BROWSER_OPTIONS);
    }

    /**
     * Only two event types are acted on; any other type, or a passenger of an unexpected class, is
     * ignored.
     */
    @Subscribe
    public void onBusEvent(RxBusPassenger busPassenger) {
        Object event = busPassenger.getPassenger();
        if (busPassenger.getType() == RxBusPassenger.RxBusType.COLLECTION_UPDATE) {
            if (event instanceof WorkCollection) {
                boolean favorite = ((WorkCollection) event).isFavorite();
                if (favorite) {
                    UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();
                    if (userInfo == null) return;
                    // Builds {"flag":1}; Locale.US keeps the digit in ASCII whatever the device
                    // locale. It is sent only for a favorite update while user info exists.
                    String flag = String.format(Locale.US, "{\"flag\":%d}", 1);
                    getWebView().loadUrl("javascript:mobileCallback('favorite','" + flag + "')");
                }
            }
        } else if (busPassenger.getType() == RxBusPassenger.RxBusType.LOGIN) {
            if (event instanceof UserInfo) {
                jsLogin();
            }
        }
    }

    private void jsLogin() {
        UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();
        // Builds {"hid":...} with the id inserted as it is, without quotes, then passes it to the
        // page's login callback.
        String flag = String.format(Locale.getDefault(), "{\"hid\":%s}", userInfo.getHaloha_id());
        getWebView().loadUrl("javascript:mobileCallback('login','" + flag + "')");
    }

    private void addToFavorite() {
        manageCollection("add", work);
    }

    private void removeFavorite() {
        manageCollection("del", work);
    }

    /**
     * Builds the favorite request: the kind of work selects the type code and the id used as
     * "rid". Because profile is tested first, a work that passes several checks takes the first
     * match. For example, a profile work gives content {"rid":<sid>,"type":"2"}, and a null work
     * gives {"type":"0"} with no rid. Returns without a request when no user info is stored.
     */
    public void manageCollection(String action, Work work) {
        UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();
        if (userInfo == null) return;
        HashMap params = new HashMap<>();
        params.put("haloha_id", userInfo.getHaloha_id());
        params.put("action", action);
        int type = 0;
        JSONObject json = new JSONObject();
        try {
            if (work != null) {
                if (work.isProfile()) {
                    type = 2;
                    json.put("rid", work.getSid());
                } else if (work.isShareStudio()) {
                    type = 8;
                    json.put("rid", work.getStudioId());
                } else if (work.isSpot()) {
                    type = 1;
                    json.put("rid", work.getWid());
                } else {
                    type = 4;
                    json.put("rid", work.getWid());
                }
            }
            // The type is stored as a string, so the content holds "type":"2" and not a number.
            json.put("type", String.valueOf(type));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("content", json.toString());

        // The endpoint comes from configuration under "hl.service.profile.favorites"; the action
        // ("add" or "del") and the user's id travel as form params next to the JSON content.
        String url = ConfigurationManager.NLConfigurations.getUrl("hl.service.profile.favorites");
        CommonRequest<CollectionResponse> request = new CommonRequest<>(url, params,
                new HLRequestListener<CollectionResponse>() {

                    @Override
                    public void onResponse(CollectionResponse response) {
                        // Success sends {"flag":0} to the page for both add and del; failure shows
                        // the localized text looked up by the response code.
                        if (response.isSuccess()) {
                            String flag = String.format(Locale.US, "{\"flag\":%d}", 0);
                            getWebView().loadUrl("javascript:mobileCallback('favorite','" + flag + "')");
                        } else {
                            String message = ConfigurationManager.NLConfigurations.NLLocalization.getString(response.getCode());
                            showMessage(message);
                        }
                    }

                    @Override
                    public void onError(VolleyError error, String msg) {
                        showMessage(msg);
                    }
                });
        request.setGenericType(CollectionResponse.class);
        addRequestQueue(request);
    }

    /**
     * Page start, finish and error callbacks switch the progress bar and navigation state through
     * onStartLoading and onStopLoading.
     */
    private final WebViewClient mWebViewClient = new WebViewClient() {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            onStartLoading();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            onStopLoading();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            onStopLoading();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The request-based overload forwards to the String overload, so both callback forms
            // share one routing path.
            return shouldOverrideUrlLoading(view, request.getUrl().toString());
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            return super.shouldOverrideKeyEvent(view, event);
        }

        // Any URL starting with "haloha" is consumed by returning true, even when its host matches
        // none of the commands. All other URLs return false, so the WebView loads them itself.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            // "haloha" scheme links are commands from the page
            if (url.startsWith("haloha")) {
                if (TextUtils.equals("share", uri.getHost())) {
                    SimpleDialogUtils.showShareDialog(getActivity(), work);
                } else if (TextUtils.equals("login", uri.getHost())) {
                    LoginActivity.actionStart(getActivity());
                } else if (TextUtils.equals("favorite", host)) {
                    // A favorite command while logged out opens the login screen and does nothing
                    // else.
                    if (!AuthenticationManager.HLAccess.hasLogined()) {
                        LoginActivity.actionStart(getActivity());
                        return true;
                    }
                    String action = uri.getQueryParameter("action");
                    if (TextUtils.equals("add", action)) {
                        addToFavorite();
                    } else {
                        // Any action other than "add", including a missing one, is treated as a
                        // removal and is confirmed first.
                        DialogInterface.OnClickListener deleteListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeFavorite();
                            }
                        };
                        String message = ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.notice.unstory");
                        String title = ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.notice");
                        // OK runs the delete listener; Cancel has an empty listener, so it only
                        // closes the dialog.
                        showAlertDialog(title, message, deleteListener,
                                ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.ok"),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                },
                                ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.cancel"));

                    }
                }

                return true;
            }

            return false;
        }
    };

    /**
     * Passes load progress to the fragment, and passes received titles to the base implementation
     * only when the title flag is set.
     */
    private WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (mBrowserOptions != null) {
                // flag 8: update title
                if (mBrowserOptions.checkFlags(BrowserOptions.InternalBrowserOptions.FLAG_ACCEPT_TITLE)) {
                    if (mBrowserOptions != null) {

                    }
                    super.onReceivedTitle(view, title);
                }
            }

        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Qualified with the outer class because this anonymous class also has an
            // onProgressChanged method.
            ProfileFragment.this.onProgressChanged(newProgress);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so the bus holds no reference to this fragment
        // once it is destroyed.
        RxBus.get().unRegister(this);
    }

    /**
     * Holds the navigation bar's views and the WebView they control. setLoading runs at the end of
     * the constructor and at each page start and stop, so the forward and backward buttons follow
     * the WebView history.
     */
    private static class NavigationHolder {

        final View mStop;
        final View mLoading;
        final View mRefresh;
        final View mForward;
        final View mBackward;
        final View mNavigation;

        final WebView mWebView;

        NavigationHolder(View view, WebView webView) {
            this.mWebView = webView;

            mStop = view.findViewById(R.id.stop);
            mLoading = view.findViewById(R.id.loading);
            mRefresh = view.findViewById(R.id.refresh);
            mForward = view.findViewById(R.id.forward);
            mBackward = view.findViewById(R.id.backward);
            mNavigation = view.findViewById(R.id.navigation);

            // One shared listener serves the four buttons and picks the action by view id; the
            // loading view gets no listener.
            NLViews.setOnClickListener(mStop, mOnClickListener);
            NLViews.setOnClickListener(mRefresh, mOnClickListener);
            NLViews.setOnClickListener(mForward, mOnClickListener);
            NLViews.setOnClickListener(mBackward, mOnClickListener);

            setLoading(false);
        }

        void setSupported(boolean supported) {
            mNavigation.setVisibility(supported ? View.VISIBLE : View.GONE);
        }

        /**
         * For example, while loading with one page of history behind, stop is enabled, the spinner
         * shows, refresh is hidden, backward is enabled and forward is disabled.
         */
        void setLoading(boolean loading) {
            mStop.setEnabled(loading);
            mLoading.setVisibility(loading ? View.VISIBLE : View.GONE);
            mRefresh.setVisibility(loading ? View.GONE : View.VISIBLE);
            mForward.setEnabled(mWebView.canGoForward());
            mBackward.setEnabled(mWebView.canGoBack());
        }

        private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int id = v.getId();
                if (R.id.stop == id) {
                    mWebView.stopLoading();
                } else if (R.id.refresh == id) {
                    mWebView.reload();
                } else if (R.id.forward == id) {
                    mWebView.goForward();
                } else if (R.id.backward == id) {
                    mWebView.goBack();
                }
            }
        };
    }

    /**
     * Returns the fixed name "WebView" whatever link is shown.
     */
    @Override
    protected String getPageName() {
        return "WebView";
    }
}
