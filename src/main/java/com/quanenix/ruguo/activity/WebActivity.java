/*
 * Shows the page whose URL arrives as the "extra:url" intent extra, in a WebView with JavaScript
 * enabled. The loading progress stays visible from each page start until that page finishes or
 * reports an error.
 */
package com.quanenix.ruguo.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quanenix.lib.activity.BaseActivity;
import com.quanenix.ruguo.R;

public class WebActivity extends BaseActivity {
    private WebView mWebView;

    @Override
    public void onCreate(Bundle savedInstanceState, String tag) {
        setContentView(R.layout.web_activity);
    }

    @Override
    public void findView() {
        mWebView = (WebView) findViewById(R.id.web_wv);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        // With a WebViewClient set, links open inside this WebView rather than handing off to a
        // browser.
        mWebView.setWebViewClient(webViewClient);
        mWebView.setWebChromeClient(new WebChromeClient());
    }

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
            showLoadingProgress();
        }

        @Override
        public void onPageFinished(WebView webView, String s) {
            dismissLoadingProgress();
        }

        // Errors also dismiss the progress, so a failed load does not leave it showing.
        @Override public void onReceivedError(WebView view, WebResourceRequest request,
            WebResourceError error) {
            dismissLoadingProgress();
        }


    };

    @Override
    public void initialize() {
        String url = getIntent().getStringExtra("extra:url");

        mWebView.loadUrl(url);
    }
}
