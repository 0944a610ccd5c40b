package com.torrara.android.app.views;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torrara.android.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * Shows one web page. The url may be set before or after the views are bound.
 */
@EFragment(R.layout.fragment_web)
public class FragmentWeb extends BaseFragment {

    @ViewById
    WebView webView;

    private String mUrl;

    @AfterViews
    void afterViews() {
        // Links open inside this view instead of leaving for a browser.
        webView.setWebViewClient(new WebViewClient());
        if (mUrl != null) {
            webView.loadUrl(mUrl);
        }
    }

    public void setUrl(String url) {
        mUrl = url;
        if (webView != null) {
            webView.loadUrl(mUrl);
        }
    }
}
