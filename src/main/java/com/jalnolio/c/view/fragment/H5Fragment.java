/*
 * Hosts a WebView that opens a fixed home page, with JavaScript and geolocation enabled. A pulsing
 * image marks loading between page start and finish, and a retry button appears after a load
 * error. Tapping retry reloads the URL that failed. tel: links open the phone dialer instead of
 * loading in the page. Geolocation is granted only to the home page's own scheme, host and port,
 * and the grant is not kept.
 */
package com.jalnolio.c.view.fragment;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;

import com.jalnolio.c.R;
import com.jalnolio.common.view.BaseFragment;
import com.jalnolio.hive.util.AndroidUtil;
import com.jalnolio.hive.util.ToastUtil;

public class H5Fragment extends BaseFragment {
    private View rootView;
    private ImageView loadingImageView;
    private LayoutInflater mInflater;
    private WebView webView;
    private Button btRefresh;

    private static final String HOME_URL = "http://p.foreman-portal.example/?os=android";

    /**
     * Last failed URL, written by onReceivedError and read by the retry button.
     */
    private String errorURL;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated once and reused, so the WebView keeps its loaded page across view
        // recreation.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_h5, null);
            mInflater = inflater;
            initWidget(rootView);
        } else {
            // A reused view must be detached from its old container before it is returned, because
            // a View can have only one parent.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initWidget(View view) {
        loadingImageView = (ImageView) view.findViewById(R.id.iv_loading);
        loadingImageView.setVisibility(View.GONE);
        btRefresh = (Button) view.findViewById(R.id.button4);
        btRefresh.setVisibility(View.GONE);
        btRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button hides itself before retrying. If errorURL is empty, nothing is
                // reloaded.
                btRefresh.setVisibility(View.INVISIBLE);
                if(!TextUtils.isEmpty(errorURL))
                    webView.loadUrl(errorURL);
            }
        });
        webView = ((WebView) view.findViewById(R.id.webView2));
        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // setAllowContentAccess is called only when AndroidUtil.hasHoneycomb returns true.
        if (AndroidUtil.hasHoneycomb()) {
            webView.getSettings().setAllowContentAccess(true);
        }
        webView.getSettings().setUseWideViewPort(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin,
                                                           GeolocationPermissions.Callback callback) {
                // Permission is granted only when isHomeOrigin matches, and the last argument
                // false stops the WebView from remembering the decision.
                callback.invoke(origin, isHomeOrigin(origin), false);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean isDone = false;
                // Only tel: URLs are handled here and return true. Every other URL returns false,
                // so the WebView loads it itself.
                if (url.startsWith("tel:")) {
                    isDone = true;
                    Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    try {
                        startActivity(i);
                    } catch (Exception ex) {
                        // startActivity throws when no app can handle the dial intent, so the
                        // failure is shown as a toast instead.
                        ToastUtil.showLongToast(getActivity(), "电话功能异常");
                    }
                }
                return isDone;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loadingImageView.clearAnimation();
                loadingImageView.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, android.graphics.Bitmap
                    favicon) {
                loadingImageView.setVisibility(View.VISIBLE);
                // Fades the image from full opacity to half over 1000 ms and back again, repeating
                // until onPageFinished clears the animation.
                AlphaAnimation anim = new AlphaAnimation(1.0f, 0.5f);
                anim.setDuration(1000);
                anim.setRepeatCount(Animation.INFINITE);
                anim.setRepeatMode(Animation.REVERSE);// 反方向
                loadingImageView.startAnimation(anim);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                errorURL = failingUrl;
                btRefresh.setVisibility(View.VISIBLE);
            }
        });
        webView.requestFocus();
        webView.loadUrl(HOME_URL);
    }

    private static boolean isHomeOrigin(String origin) {
        // Empty or null origins are rejected before parsing.
        if (TextUtils.isEmpty(origin)) {
            return false;
        }
        Uri home = Uri.parse(HOME_URL);
        Uri requested = Uri.parse(origin);
        // Scheme and host are compared without case, and ports must be equal. Uri.getPort returns
        // -1 when no port is written, so for a home URL without a port, an origin with an explicit
        // port such as 8080 fails. An origin with no scheme yields a null scheme, which
        // equalsIgnoreCase treats as not equal.
        return home.getScheme().equalsIgnoreCase(requested.getScheme())
                && home.getHost().equalsIgnoreCase(requested.getHost())
                && home.getPort() == requested.getPort();
    }


}
