/*
 * Shows a web page in a WebView with JavaScript enabled, at StaticPages/news under
 * Config.WEB_SERVER_IP.
 */
package com.jalnolio.c.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalnolio.c.R;
import com.jalnolio.common.Config;

/**
 * "装修必读": the decoration must-read pages of the web server.
 */
public class DecorationNewsFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_decoration_news, container, false);
        WebView webView = (WebView) view.findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser app.
        webView.setWebViewClient(new WebViewClient());
        // The URL is built by plain concatenation, so WEB_SERVER_IP has to end with a slash.
        webView.loadUrl(Config.WEB_SERVER_IP + "StaticPages/news");
        return view;
    }
}
