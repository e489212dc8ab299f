/*
 * Bundles a page url, the WebView showing it and an error code into one value built through a
 * fluent Builder: with() returns an empty builder, each setter stores one field and returns the
 * builder for chaining, and build() copies the three fields into a new WebBridge.
 */
package com.jalnolio.common.bean;

import android.webkit.WebView;

import java.io.Serializable;

public class WebBridge implements Serializable {

    private static final long serialVersionUID = 1L;
    public String url;
    public WebView webView;
    public String errorCode;

    /**
     * Private, so the Builder is the only way to create one.
     */
    private WebBridge(Builder builder) {
        this.url = builder.url;
        this.webView = builder.webView;
        this.errorCode = builder.errorCode;
    }

    public static Builder with() {
        return new Builder();
    }

    public static final class Builder {

        private String url;
        private WebView webView;
        private String errorCode;

        public Builder() {
        }

        public Builder url(String val) {
            url = val;
            return this;
        }

        public Builder webView(WebView val) {
            webView = val;
            return this;
        }

        public Builder errorCode(String val) {
            errorCode = val;
            return this;
        }

        public WebBridge build() {
            return new WebBridge(this);
        }
    }
}
