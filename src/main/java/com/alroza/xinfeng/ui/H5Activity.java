/*
 * Opens a WebView with JavaScript on and loads the URL from the launching intent's bundle_key_url
 * extra. A plain WebViewClient keeps followed links inside this WebView instead of handing them to
 * another app.
 */
package com.alroza.xinfeng.ui;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alroza.xinfeng.R;
import com.briroza.core.base.ToolbarStatusBarActivity;

/**
 * 显示传入的网页（bundle_key_url）
 */
public class H5Activity extends ToolbarStatusBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h5);
        WebView webView = findViewById(R.id.h5WebView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("bundle_key_url"));
    }
}
