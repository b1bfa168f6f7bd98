package com.norvevex.haloha.ui.fragment.base;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.norvevex.haloha.R;

/**
 * Base of the web page fragments. Their layout holds a WebView with id webview; once the view is
 * created it is set up through onInitializeWebView, which subclasses extend, and it is destroyed
 * with the view.
 */
public class HLBaseWebViewFragment extends HLBaseFragment {

    protected WebView mWebView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mWebView = (WebView) view.findViewById(R.id.webview);
        onInitializeWebView(mWebView, mWebView.getSettings());
    }

    public WebView getWebView() {
        return mWebView;
    }

    /**
     * Sets the WebView up once its view exists; subclasses choose clients and settings.
     */
    protected void onInitializeWebView(WebView webView, WebSettings settings) {
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mWebView != null) {
            mWebView.onResume();
        }
    }

    @Override
    public void onPause() {
        if (mWebView != null) {
            mWebView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (mWebView != null) {
            mWebView.stopLoading();
            if (mWebView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            }
            mWebView.destroy();
        }
        super.onDestroyView();
    }
}
