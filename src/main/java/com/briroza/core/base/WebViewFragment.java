/*
 * Shows one page in a DSBridge DWebView, with zoom and JavaScript switched on or off by the
 * arguments set in newInstance. The fragment keeps the URL, a single JavaScript object with its
 * namespace and the scroll listener outside the view. Callers may therefore set them before the
 * view exists, and a rebuilt view receives them again. Calls that need the page, callJsHandler and
 * reload, do nothing while there is no view.
 */
package com.briroza.core.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import wendu.dsbridge.DWebView;
import wendu.dsbridge.ScrollInterface;

/**
 * 显示一个网页的Fragment，网页可调用加入的JS对象，也可调用网页中的方法
 */
public class WebViewFragment extends Fragment {

    private DWebView webView;
    private String url;
    /**
     * Only one object is kept, so a second addJsObject call replaces the first for views created
     * later.
     */
    private Object jsObject;
    private String jsNamespace;
    private ScrollInterface scrollListener;

    public static WebViewFragment newInstance(String url, boolean zoomEnabled, boolean javaScriptEnabled) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        // onCreateView reads these keys back; renaming a key here means renaming it there too.
        args.putString("bundle_key_url", url);
        args.putBoolean("zoom_enabled", zoomEnabled);
        args.putBoolean("javascript_enabled", javaScriptEnabled);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        webView = new DWebView(requireContext());
        webView.getSettings().setSupportZoom(requireArguments().getBoolean("zoom_enabled"));
        webView.getSettings().setJavaScriptEnabled(requireArguments().getBoolean("javascript_enabled"));
        // With any WebViewClient set, the view loads followed links itself instead of handing them
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        if (jsObject != null) {
            webView.addJavascriptObject(jsObject, jsNamespace);
        }
        // The listener is looked up at each scroll, so setScrollListener works before or after the
        // view is built.
        webView.setOnScrollChangeListener((v, l, t, oldl, oldt) -> {
            if (scrollListener != null) {
                scrollListener.onSChanged(webView, l, t, oldl, oldt);
            }
        });
        // A URL set through setUrlAndLoad takes precedence over the argument, so a recreated view
        // reopens the last page loaded rather than the first.
        setUrlAndLoad(url != null ? url : requireArguments().getString("bundle_key_url"));
        return webView;
    }

    /**
     * Null until onCreateView has run.
     */
    public DWebView getWebView() {
        return webView;
    }

    public void addJsObject(Object object, String namespace) {
        jsObject = object;
        jsNamespace = namespace;
        if (webView != null) {
            webView.addJavascriptObject(object, namespace);
        }
    }

    public void callJsHandler(String method, Object[] args) {
        if (webView != null) {
            webView.callHandler(method, args);
        }
    }

    public void setScrollListener(ScrollInterface listener) {
        scrollListener = listener;
    }

    /**
     * Before the view exists this only stores the URL, and onCreateView loads it later.
     */
    public void setUrlAndLoad(String url) {
        this.url = url;
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    public void reload() {
        if (webView != null) {
            webView.reload();
        }
    }
}
