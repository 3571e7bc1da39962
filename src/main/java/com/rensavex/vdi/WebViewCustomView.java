/*
 * Shows web video full screen. It attaches the WebChromeClient custom view to the window's decor
 * view and switches the window to full screen. Hiding it reverses both steps. The current view and
 * its callback are kept between calls, so the old view can be hidden first when a new one arrives.
 */
package com.rensavex.vdi;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;

import com.rensavex.common.utils.UIUtils;

public class WebViewCustomView {
    public View customView;                                                //custom view 对象
    public WebChromeClient.CustomViewCallback customViewCallback;            //回调监听

    /**
     * 使 Video 全屏显示
     *
     * @param view     视频
     * @param callback 回调监听
     */
    public void onShowCustomView(Activity activity, View view, WebChromeClient.CustomViewCallback callback) {
        // Without an activity there is no window to attach to, so the request is dropped.
        if (activity == null) return;
        //若 customView 不等于 null，说明已经在全屏状态，先通知旧的回调隐藏并移除旧的 view
        if (customView != null) {
            // The old view is hidden and removed first, so that only one custom view is ever
            // attached to the decor.
            customViewCallback.onCustomViewHidden();
            ((ViewGroup) activity.getWindow().getDecorView()).removeView(customView);
        }
        customView = view;
        customViewCallback = callback;
        Window window = activity.getWindow();
        ViewGroup decor = (ViewGroup) window.getDecorView();
        // Covers the whole decor view, on top of the existing content.
        decor.addView(customView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        UIUtils.fullscreen(window, true);
    }

    /**
     * 关闭全屏显示
     */
    public void onHideCustomView(Activity activity) {
        if (activity == null) return;
        // The callback is kept after hiding, so a second hide call notifies it again, while the
        // view is removed only once.
        if (customViewCallback != null) {
            customViewCallback.onCustomViewHidden();
        }
        Window window = activity.getWindow();
        if (customView != null) {
            ViewGroup decor = (ViewGroup) window.getDecorView();
            decor.removeView(customView);
            customView = null;
        }
        // Leaves full screen even when no custom view was attached.
        UIUtils.fullscreen(window, false);
    }
}
