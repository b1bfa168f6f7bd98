/*
 * Hosts a web page inside an ActivityFragment. On creation it builds browser options flagged to
 * accept the page title, then reads an optional toolbar title and URL from the intent extras. It
 * adds the fragment with those options plus the whole extras bundle. The two static start methods
 * fill the same extra keys that onActivityCreated reads, so the key strings must stay in step on
 * both sides.
 */
package com.norvevex.haloha.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.norvevex.haloha.R;
import com.norvevex.haloha.bean.browser.BrowserOptions;
import com.norvevex.haloha.ui.activity.base.HLBaseActivity;
import com.norvevex.haloha.ui.fragment.ActivityFragment;

public class WebViewActivity extends HLBaseActivity {
    private BrowserOptions.InternalBrowserOptions options;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(R.layout.activity_webview);

        options = new BrowserOptions.InternalBrowserOptions();
        options.setFlags(BrowserOptions.InternalBrowserOptions.FLAG_ACCEPT_TITLE);
        Intent i = getIntent();
        Bundle bundle = i.getExtras();
        if (null != bundle) {
            // The title is only set when the key is present, so a caller that omits it keeps the
            // activity's default title.
            if (bundle.containsKey("actionbar_title")) {
                String title = (String)bundle.get("actionbar_title");
                setTitle(title);
            }
            if (bundle.containsKey("web_url")) {
                options.setLink(bundle.getString("web_url"));
            }
        }
        // The bundle may be null and is passed on as is, so extras such as share_title, share_des
        // and hl.key.page reach the fragment only through it, not through options.
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_page,
                ActivityFragment.newInstance(options, bundle)).commit();
        showHomeUp(true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * This variant carries share text but no page, while the one below carries a page but no share
     * text.
     */
    public static void start(Context context, String fragmentTitle, String shareTitle, String shareDes, String link) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("actionbar_title", fragmentTitle);
        intent.putExtra("share_title", shareTitle);
        intent.putExtra("share_des", shareDes);
        intent.putExtra("web_url", link);
        context.startActivity(intent);
    }

    public static void start(Context context, String fragmentTitle, String link, SecondActivity.Page page) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("actionbar_title", fragmentTitle);
        intent.putExtra("web_url", link);
        intent.putExtra("hl.key.page", page);
        context.startActivity(intent);
    }

    @Override
    public String getPageName() {
        return "WebView";
    }
}
