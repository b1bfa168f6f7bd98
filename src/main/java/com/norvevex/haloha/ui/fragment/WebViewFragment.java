/*
 * Shows a single web page inside a fragment and mirrors its load state in a progress bar and an
 * optional navigation bar. The browser options come from either a menu entry or serialized
 * arguments and are resolved in onCreate. They later decide zoom settings, navigation bar
 * visibility, title handling and back-key behaviour. The WebViewClient and WebChromeClient
 * callbacks feed onStartLoading, onStopLoading and onProgressChanged, which update the progress
 * bar and NavigationHolder. Every link the page follows is handed to WebviewHelper instead of
 * being loaded by the WebView itself.
 */
package com.norvevex.haloha.ui.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.norvevex.haloha.R;
import com.norvevex.haloha.assist.NLViews;
import com.norvevex.haloha.assist.WebviewHelper;
import com.norvevex.haloha.bean.browser.BrowserOptions.InternalBrowserOptions;
import com.norvevex.haloha.ui.fragment.base.HLBaseWebViewFragment;
import com.velrinix.engine.application.collection.NLData;
import com.velrinix.engine.application.data.DynamicMenu;

public class WebViewFragment extends HLBaseWebViewFragment {

    //region Parameters
    public static final String EXTRA_PARAMS_MODE = "com.neulion.elevensports.ui.fragment.WebViewFragment.intent.extra.PARAMS_MODE";
    /**
     * Key for a serialized InternalBrowserOptions, read only when the params mode is
     * PARAMS_MODE_ARGUMENTS.
     */
    public static final String EXTRA_BROWSER_OPTIONS = "com.neulion.elevensports.ui.fragment.WebViewFragment.intent.extra.BROWSER_OPTIONS";
    public static final String EXTRA_IS_SECONDARY_PAGE = "com.neulion.elevensports.ui.fragment.WebViewFragment.intent.extra.IS_HOME_STATE";

    /**
     * Mode used when the key is absent: options are built from the menu extra instead of from
     * EXTRA_BROWSER_OPTIONS.
     */
    public static final int PARAMS_MODE_MENU = 0;
    public static final int PARAMS_MODE_ARGUMENTS = 1;
    //endregion

    //region Variables
    private boolean mIsSecondaryPage = false;
    private Activity mActivity;
    private InternalBrowserOptions mBrowserOptions;

    /**
     * Matches the 0 to 100 range WebChromeClient.onProgressChanged reports, so progress values are
     * passed to the bar unscaled.
     */
    private static final int MAX_PROGRESS = 100;

    private ProgressBar mProgress;
    private NavigationHolder mNavigation;

    private WebviewHelper mWebviewHelper;
    private Object mMediaItem;

    //endregion

    /**
     * Create a WebViewFragment with browser options.
     *
     * @param link The browser options.
     */
    public static WebViewFragment newInstance(final InternalBrowserOptions link) {
        // Always marks the fragment as a secondary page and selects argument mode, so
        // generateBrowserOptions returns the passed options unchanged.
        final WebViewFragment fragment = new WebViewFragment();
        final Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_PARAMS_MODE, PARAMS_MODE_ARGUMENTS);
        bundle.putSerializable(EXTRA_BROWSER_OPTIONS, link);
        bundle.putBoolean(EXTRA_IS_SECONDARY_PAGE, true);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Create a WebViewFragment with browser options and extra arguments.
     *
     * @param link   The browser options.
     * @param bundle Extra arguments copied into the fragment arguments.
     */
    public static WebViewFragment newInstance(final InternalBrowserOptions link, Bundle bundle) {
        final WebViewFragment fragment = new WebViewFragment();
        final Bundle bundle2 = new Bundle();

        // Caller extras are copied first so the three keys written afterwards override any
        // same-named entries from the caller.
        if (bundle != null && bundle.size() > 0) {
            bundle2.putAll(bundle);
            String id = bundle.getString("playerId");
            String title = bundle.getString("title");
        }
        bundle2.putInt(EXTRA_PARAMS_MODE, PARAMS_MODE_ARGUMENTS);
        bundle2.putSerializable(EXTRA_BROWSER_OPTIONS, link);
        bundle2.putBoolean(EXTRA_IS_SECONDARY_PAGE, true);
        fragment.setArguments(bundle2);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before onViewCreated and the WebView callbacks, which read mBrowserOptions
        // without a null check, except onReceivedTitle.
        mBrowserOptions = generateBrowserOptions();
        // False unless a factory method set it; both newInstance overloads set it to true.
        mIsSecondaryPage = getArguments().getBoolean(EXTRA_IS_SECONDARY_PAGE, false);
        mActivity = getActivity();
        mWebviewHelper = new WebviewHelper();
        // Registers the fragment for options menu callbacks; onCreateOptionsMenu only defers to
        // the base class.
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
        // Views are wired before loading so onPageStarted finds mProgress and mNavigation set.
        initComponent(view);

        String link = mBrowserOptions.getLink();

        // PDF links are shown through the Google Docs viewer
        if (link != null && (link.trim().toLowerCase().endsWith(".pdf") || link.trim().toLowerCase().indexOf(".pdf?") > -1)) {
            link = "http://docs.google.com/gview?embedded=true&url=" + link;
        }
        // A null link from the options is passed straight to loadUrl.
        getWebView().loadUrl(link);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Looks up the item by id and hides it only if the menu contains it, so absent ids are
     * ignored.
     */
    private void hideMenuItem(Menu menu, int actionId) {
        MenuItem menuItem = menu.findItem(actionId);
        if (menuItem != null) {
            menuItem.setVisible(false);
        }
    }

    private void initComponent(final View view) {
        mProgress = (ProgressBar) view.findViewById(R.id.progress);
        // Pairs with MAX_PROGRESS so a reported 100 fills the bar.
        mProgress.setMax(MAX_PROGRESS);

        // NavigationHolder needs the inflated view for its buttons and the WebView for history
        // state, so it is built only after inflation.
        mNavigation = new NavigationHolder(view, getWebView());
        // flag 2: show the navigation bar
        mNavigation.setSupported(mBrowserOptions.checkFlags(InternalBrowserOptions.FLAG_SUPPORT_NAVIGATION));
    }

    @Override
    public boolean onBackPressed() {
        // Only when the navigation bar is not enabled does the back key walk web history first;
        // otherwise, or at the first page, the base class handles it.
        if (!mBrowserOptions.checkFlags(InternalBrowserOptions.FLAG_SUPPORT_NAVIGATION)) {
            // back on navigation
            final WebView webView = getWebView();
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }
        return super.onBackPressed();
    }

    @Override
    protected void onInitializeWebView(final WebView webView, final WebSettings settings) {
        super.onInitializeWebView(webView, settings);
        WebSettings webSettings = webView.getSettings();
        // JavaScript and DOM storage are enabled for every page regardless of flags.
        webSettings.setJavaScriptEnabled(true);
        webView.setWebViewClient(mWebViewClient);
        webView.setHorizontalScrollbarOverlay(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);
        settings.setDomStorageEnabled(true);
        // flag 1: page can be zoomed
        boolean zoom = mBrowserOptions.checkFlags(InternalBrowserOptions.FLAG_SUPPORT_ZOOM);
        settings.setSupportZoom(zoom);
        settings.setBuiltInZoomControls(zoom);
        settings.setUseWideViewPort(zoom);
        settings.setLoadWithOverviewMode(zoom);
        webView.setWebChromeClient(mWebChromeClient);
    }

    /**
     * Page start shows loading state; both finish and error end it, so a failed load still hides
     * the progress bar.
     */
    private final WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
            onStartLoading();
        }

        @Override
        public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
            onStopLoading();
        }

        @Override
        public void onPageFinished(final WebView view, final String url) {
            onStopLoading();
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            // Returning true for every URL keeps the WebView from navigating by itself; the helper
            // alone decides what happens, and any exception it throws is printed and swallowed
            // while the load stays cancelled.
            try {
                mWebviewHelper.handleUrl(view, url, getActivity(), mMediaItem);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        public boolean shouldOverrideKeyEvent(final WebView view, final KeyEvent event) {
            return super.shouldOverrideKeyEvent(view, event);
        }
    };

    private final WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            // The page title reaches the base WebChromeClient only when FLAG_ACCEPT_TITLE is set;
            // otherwise it is dropped.
            if (mBrowserOptions != null && mBrowserOptions.checkFlags(InternalBrowserOptions.FLAG_ACCEPT_TITLE)) {
                if (mBrowserOptions != null) {
                    super.onReceivedTitle(view, title);
                }
            }
        }

        @Override
        public void onProgressChanged(final WebView view, final int newProgress) {
            // Qualified with the outer class so the call reaches the fragment method rather than
            // recursing into this anonymous override.
            WebViewFragment.this.onProgressChanged(newProgress);
        }
    };

    /**
     * Null checks cover callbacks that arrive before initComponent or after the views are gone.
     */
    protected void onStartLoading() {
        if (mProgress != null) {
            mProgress.setVisibility(View.VISIBLE);
        }
        if (mNavigation != null) {
            // Also refreshes the forward and backward buttons from the WebView history at each
            // load start.
            mNavigation.setLoading(true);
        }
    }

    protected void onStopLoading() {
        if (mProgress != null) {
            mProgress.setVisibility(View.GONE);
        }
        if (mNavigation != null) {
            mNavigation.setLoading(false);
        }
    }

    void onProgressChanged(final int progress) {
        if (mProgress != null) {
            mProgress.setProgress(progress);
        }
    }


    //region private
    /**
     * Generates Internal browser options.
     *
     * @return the Internal browser options
     */
    private InternalBrowserOptions generateBrowserOptions() {
        final Bundle bundle = getArguments();

        // Missing mode falls back to menu mode, which expects the menu extra in the arguments.
        final int mode = bundle.getInt(EXTRA_PARAMS_MODE, PARAMS_MODE_MENU);
        if (mode == PARAMS_MODE_MENU) {
            final InternalBrowserOptions options = new InternalBrowserOptions();
            // Menu-launched pages start with zoom, navigation and PDF flags; a params block then
            // sets the link and applies the "browser" string through setFlags.
            options.addFlags(InternalBrowserOptions.FLAG_SUPPORT_ZOOM);
            options.addFlags(InternalBrowserOptions.FLAG_SUPPORT_NAVIGATION);
            options.addFlags(InternalBrowserOptions.FLAG_SUPPORT_PDF);
            final DynamicMenu menu = (DynamicMenu) bundle.get("com.velrinix.framework.intent.extra.MENU");
            final NLData nlData = menu.getParamsData();
            // Without params data the options keep the default flags and no link.
            if (nlData != null) {
                options.setLink(nlData.get("url").stringValue());
                options.setFlags(nlData.get("browser").stringValue());
            }
            return options;
        }
        // Argument mode returns the deserialized options directly; no default flags are added.
        return (InternalBrowserOptions) bundle.getSerializable(EXTRA_BROWSER_OPTIONS);

    }
    //endregion

    @Override
    protected String getPageName() {
        return "WebView";
    }

    /**
     * Holds the navigation bar views and keeps their enabled and visible states in step with the
     * WebView's loading and history state.
     */
    private static class NavigationHolder {

        final WebView mWebView;
        final View mStop;
        final View mLoading;
        final View mRefresh;
        final View mForward;
        final View mBackward;
        final View mNavigation;

        NavigationHolder(final View view, final WebView webView) {
            mWebView = webView;
            mStop = view.findViewById(R.id.stop);
            mLoading = view.findViewById(R.id.loading);
            mRefresh = view.findViewById(R.id.refresh);
            mForward = view.findViewById(R.id.forward);
            mBackward = view.findViewById(R.id.backward);
            mNavigation = view.findViewById(R.id.navigation);

            // All four buttons share one listener that dispatches on view id.
            NLViews.setOnClickListener(mStop, mOnClickListener);
            NLViews.setOnClickListener(mRefresh, mOnClickListener);
            NLViews.setOnClickListener(mForward, mOnClickListener);
            NLViews.setOnClickListener(mBackward, mOnClickListener);

            // Sets a consistent initial state: stop disabled, spinner hidden, refresh shown,
            // history buttons matching the WebView.
            setLoading(false);
        }

        void setSupported(final boolean supported) {
            // GONE rather than INVISIBLE, so a hidden bar takes no layout space.
            mNavigation.setVisibility(supported ? View.VISIBLE : View.GONE);
        }

        /**
         * Spinner and refresh button are mutually exclusive; history buttons are rechecked on
         * every call because each load can change back and forward availability.
         */
        void setLoading(final boolean loading) {
            mStop.setEnabled(loading);
            mLoading.setVisibility(loading ? View.VISIBLE : View.GONE);
            mRefresh.setVisibility(loading ? View.GONE : View.VISIBLE);
            // Forward and backward state reflects history only at the time of this call, which
            // happens at load start and stop.
            mForward.setEnabled(mWebView.canGoForward());
            mBackward.setEnabled(mWebView.canGoBack());
        }

        private final View.OnClickListener mOnClickListener = new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // Ids are compared in order; a click on any other view does nothing.
                if (R.id.stop == v.getId()) {
                    mWebView.stopLoading();

                } else if (R.id.refresh == v.getId()) {
                    mWebView.reload();

                } else if (R.id.forward == v.getId()) {
                    mWebView.goForward();

                } else if (R.id.backward == v.getId()) {
                    mWebView.goBack();

                }
            }
        };
    }

}
