/*
 * Callbacks a DWebView host can supply for file chooser requests, URL loads and resource requests.
 * The parameter and return types are those of the platform's WebChromeClient and WebViewClient
 * APIs.
 */
package com.rensavex.common.vdi;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

/**
 * DWebView的相关回调
 */
public interface WebViewListener {

    public boolean onShowFileChooser(ValueCallback<Uri[]> valueCallback, WebChromeClient.FileChooserParams fileChooserParams);

    public boolean onLoadUrl(Uri uri);

    public WebResourceResponse shouldInterceptRequest(WebResourceRequest webResourceRequest);
}
