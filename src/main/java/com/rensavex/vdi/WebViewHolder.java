/*
 * Mutable holder that lets JsCallImpl and the bridge's native API share one DWebView.
 */
package com.rensavex.vdi;

import com.rensavex.common.dsbridge.DWebView;

public class WebViewHolder {
    public WebViewHolder(DWebView webView) {
        this.webView = webView;
    }

    public DWebView webView;
}
