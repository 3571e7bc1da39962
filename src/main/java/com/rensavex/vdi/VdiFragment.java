/*
 * Hosts a web page in a DWebView and links it to the hosting activity and to pluggable controls
 * and listeners. onCreate registers a JsCallImpl plus one control per registered factory into
 * controlRegistry, and onActivityCreated initialises them. onViewCreated then configures the web
 * view, reads the "vdiParam" argument, tells the registry and loads the redirect URL. Navigation,
 * request interception and file choosing are offered first to the registered WebViewListeners,
 * while lifecycle, intent, activity-result and permission-result events are passed to every
 * registered ActivityCallback. A page's camera request is parked in permissionHandler until the
 * permission result or the return from settings settles it.
 */
package com.rensavex.vdi;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.ConsoleMessage;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.rensavex.R;
import com.rensavex.VDIParam;
import com.rensavex.common.base.BaseFragment;
import com.rensavex.common.base.Logger;
import com.rensavex.common.base.PermissionDialog;
import com.rensavex.common.dsbridge.DWebView;
import com.rensavex.common.ui.Toasts;
import com.rensavex.common.ui.WeConfirmDialog;
import com.rensavex.common.utils.PermissionHelper;
import com.rensavex.common.vdi.ActivityCall;
import com.rensavex.common.vdi.ActivityCallback;
import com.rensavex.common.vdi.VdiControl;
import com.rensavex.common.vdi.VdiControlFactory;
import com.rensavex.common.vdi.VdiControlRegistry;
import com.rensavex.common.vdi.WebViewListener;
import com.rensavex.databinding.FragmentVdiBinding;
import com.rensavex.databinding.ReloadLayoutBinding;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class VdiFragment extends BaseFragment implements ActivityCall, IntentHandler {
    /**
     * Built by hand in onCreateView and set to null in onDestroy; the reload callback, error
     * callback, isVdiAvailable and getVdiScreenSize check it for null first.
     */
    public FragmentVdiBinding binding;
    /**
     * Replaced by onGetEnvConfig; its exit window word becomes the text of the exit confirmation
     * dialog.
     */
    public VdiEnvConfig envConfig = new VdiEnvConfig();
    public VDIParam vdiParam;
    /**
     * Makes destroyWebView run at most once per view; onCreateView resets it so a recreated view
     * can be destroyed again.
     */
    public boolean destroyed = false;
    /**
     * Set through setBackTypeClose; when true, back shows an exit confirmation instead of stepping
     * web history or finishing.
     */
    public boolean backTypeClose;
    /**
     * Set by the first main-frame load error, which also shows the reload overlay; the reload
     * button clears it and only hides the overlay if it stays false for 500 ms.
     */
    public boolean loadError = false;

    /**
     * Holds one pending page request, its resources and the Android permissions between
     * onPermissionRequest and the result callbacks; a newer request overwrites the stored fields.
     */
    public VdiPermissionRequest permissionHandler = new VdiPermissionRequest();
    /**
     * Iterated in registration order for lifecycle, intent, permission-result and activity-result
     * events.
     */
    public List<ActivityCallback> activityCallbacks = new LinkedList<>();
    /**
     * Consulted in registration order; the first listener that claims a URL, returns a response or
     * takes the file chooser ends the search.
     */
    public List<WebViewListener> webViewListeners = new LinkedList<>();
    public VdiControlRegistry controlRegistry = new VdiControlRegistry();

    /**
     * Handles the two buttons of the exit confirmation built by goBack and onBackPressed: the left
     * button exits, the right one cancels.
     */
    private class ExitDialogListener implements WeConfirmDialog.OnDialogClickListener {
        private final VdiFragment fragment;
        private final WeConfirmDialog dialog;

        public ExitDialogListener(VdiFragment vdiFragment, WeConfirmDialog dialog) {
            this.fragment = vdiFragment;
            this.dialog = dialog;
        }

        @Override
        public void onDialogLeftClick() {
            dialog.dismiss();
            // The registry hears of the confirmed exit before finishActivity finishes the activity
            // and destroys the web view.
            fragment.controlRegistry.onExitVdi(VdiControl.CloseType.dialogConfirm);
            fragment.finishActivity();
        }

        @Override
        public void onDialogRightClick() {
            // Tells the registry the exit was abandoned, then closes the dialog and leaves the
            // page as it was.
            fragment.controlRegistry.onGiveUpExit();
            dialog.dismiss();
        }
    }


    /**
     * Inflates ss_fragment_webview and builds the binding by looking up the reload layout, its
     * button and the web view; any missing view throws a NullPointerException naming the missing
     * ID, and the root is cast to FrameLayout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.ss_fragment_webview, container, false);
        // missingId starts at the reload layout, so if that lookup fails the throw after the if
        // names it; once it is found, missingId switches to the web view ID.
        int missingId = R.id.reloadLayout;
        View reloadView = root.findViewById(missingId);
        if (reloadView != null) {
            int reloadId = R.id.reload;
            Button reloadButton = reloadView.findViewById(reloadId);
            if (reloadButton == null) {
                // A missing reload button throws at once with the button's own resource name.
                String resourceName = reloadView.getResources().getResourceName(reloadId);
                throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
            }
            ReloadLayoutBinding reloadBinding = new ReloadLayoutBinding((LinearLayout) reloadView, reloadButton);
            missingId = R.id.webView;
            DWebView webView = root.findViewById(missingId);
            if (webView != null) {
                FrameLayout rootLayout = (FrameLayout) root;
                binding = new FragmentVdiBinding(rootLayout, reloadBinding, webView);
                // Clearing the flag here lets destroyWebView tear down this new web view even if
                // an earlier one was destroyed.
                destroyed = false;
                return rootLayout;
            }
        }
        String resourceName = root.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }


    /**
     * Detaches the web view from its parent, removes its children and destroys it, printing and
     * swallowing any exception. The flag is set before the work, so a null binding or a failure is
     * never retried. finishActivity and onDestroyView both call it, and the second call returns at
     * once.
     */
    public final void destroyWebView() {
        if (destroyed) {
            return;
        }
        Logger.d("VDIFragment", "destroy webView");
        destroyed = true;
        try {
            if (binding == null) {
                Logger.e("VDIFragment", "binding is null");
                return;
            }
            DWebView wv = binding.webView;
            if (wv != null) {
                ViewParent parent = wv.getParent();
                if (parent != null && parent instanceof ViewGroup) {
                    Logger.d("VDIFragment", "remove webView");
                    ((ViewGroup) parent).removeView(wv);
                }
                wv.removeAllViews();
                wv.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Configures focus, clients and settings on the web view, then validates the arguments and
     * starts the first load; with missing arguments or a null vdiParam it reports paramError and
     * finishes instead.
     */
    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        DWebView dWebView = binding.webView;
        // Focus is taken so the web view receives key and input events without the user tapping it
        // first.
        dWebView.setFocusable(true);
        dWebView.setFocusableInTouchMode(true);
        dWebView.requestFocus();
        dWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Logger.d("VDIFragment", "onPageStarted:" + url + ",hasIcon:" + favicon);
            }

            // Listeners get the first chance at the URL; otherwise the same web view loads it, and
            // true is returned on both paths so the WebView never performs the navigation itself.
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Logger.d("VDIFragment", "shouldOverrideUrlLoading:" + request.getUrl());
                if (dispatchLoadUrl(VdiFragment.this, request.getUrl())) {
                    return true;
                }
                dWebView.loadUrl(request.getUrl().toString());
                return true;
            }

            // Older-API form of the same logic; the string is parsed into a Uri so listeners see
            // the same type as in the other overload.
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                Logger.d("VDIFragment", "shouldOverrideUrlLoading:" + url);
                Uri uri = Uri.parse(url);
                if (dispatchLoadUrl(VdiFragment.this, uri)) {
                    return true;
                }
                dWebView.loadUrl(url);
                return true;
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Logger.d("VDIFragment", "onPageFinished:" + url);

            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Default handling is kept; this override only adds a log line with the error.
                super.onReceivedSslError(view, handler, error);
                Logger.d("VDIFragment", "onReceivedSslError:" + error);
            }

            // Older-API error form only logs; the reload overlay is driven only by the
            // request-based overload below.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Logger.d("VDIFragment", "onReceivedError:" + errorCode + "," + description + "," + failingUrl);
            }

            // Only main-frame failures show the reload overlay, and only once until the reload
            // button clears loadError; subresource errors are just logged. Binding and activity
            // are checked because this can arrive after onDestroy has cleared binding.
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                String errorInfo = "code:" + error.getErrorCode() + ",desp:" + error.getDescription();
                Logger.d("VDIFragment", "onReceivedError:" + "request:" + describeRequest(VdiFragment.this, request) + ",error:" + errorInfo);
                if (request.isForMainFrame()) {
                    if (!loadError) {
                        loadError = true;
                        if (binding != null && getActivity() != null) {
                            binding.reloadLayout.rootView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            // HTTP error statuses are logged with method, URL, headers and response details but
            // never show the reload overlay.
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                String requestInfo = describeRequest(VdiFragment.this, request);
                String errorInfo = "code:" + errorResponse.getStatusCode() + ",reason:" +
                        errorResponse.getReasonPhrase() + ",mime:" + errorResponse.getMimeType();
                Logger.d("VDIFragment", "onReceivedHttpError:" + requestInfo + "," + errorInfo);

            }

            // String form only logs and uses default loading; registered listeners are consulted
            // only in the request-based overload.
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
                Logger.d("VDIFragment", "shouldInterceptRequest:" + url);
                return super.shouldInterceptRequest(webView, url);
            }

            // Each listener may serve its own response; the first non-null one is returned,
            // otherwise the default network load proceeds.
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                Logger.d("VDIFragment", "shouldInterceptRequest:" + request.getUrl());
                for (WebViewListener webViewListener : webViewListeners) {
                    WebResourceResponse resourceResponse = webViewListener.shouldInterceptRequest(request);
                    if (resourceResponse != null) {
                        return resourceResponse;
                    }
                }
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                Logger.d("VDIFragment", "onLoadResource:" + url);
            }
        });
        dWebView.setWebChromeClient(new WebChromeClient() {

            // Delegate for the page's custom views, created once per chrome client and given the
            // current activity on show and hide.
            private WebViewCustomView customViewHelper = new WebViewCustomView();

            @Override
            public void onPermissionRequestCanceled(PermissionRequest request) {
                super.onPermissionRequestCanceled(request);
                Logger.d("VDIFragment", "onPermissionRequestCanceled");
            }

            // Only video capture is kept, each mapped to the CAMERA permission. Example: a request
            // for video and audio capture yields resources [VIDEO_CAPTURE] and permissions
            // [CAMERA], and audio is never granted. With no video capture the request is denied at
            // once; if CAMERA is already held, the video resource is granted immediately;
            // otherwise the runtime prompt is started under code 1122.
            @Override
            public void onPermissionRequest(PermissionRequest request) {
                VdiPermissionRequest handler = permissionHandler;
                // Without an activity no permission can be checked or requested, so the request is
                // denied through the handler.
                if (getActivity() == null) {
                    handler.deny(request);
                    return;
                }
                String[] resources = request.getResources();
                ArrayList<String> requestedResources = new ArrayList<>();
                ArrayList<String> requiredPermissions = new ArrayList<>();
                // 目前只处理摄像头资源，对应相机权限
                for (String resource : resources) {
                    if (PermissionRequest.RESOURCE_VIDEO_CAPTURE.equals(resource)) {
                        requestedResources.add(resource);
                        requiredPermissions.add(Manifest.permission.CAMERA);
                    }
                }
                // Denied straight on the request, not through the handler, because nothing has
                // been stored yet.
                if (requestedResources.size() == 0) {
                    request.deny();
                    return;
                }
                String[] permissions = requiredPermissions.toArray(new String[requiredPermissions.size()]);
                Logger.d("VdiPermissionRequest", "onPermissionRequest:" + String.join(",", requiredPermissions));
                String[] grantResources = requestedResources.toArray(new String[requestedResources.size()]);
                if (PermissionHelper.checkPermission(VdiFragment.this, permissions)) {
                    handler.grant(request, grantResources);
                    return;
                }
                Logger.d("VdiPermissionRequest", "start requestPermission");
                // The request and what to grant are stored after the prompt starts;
                // onRequestPermissionsResult and onActivityResult read them back when they see
                // request code 1122.
                PermissionHelper.requestPermission(VdiFragment.this, permissions, 1122);
                handler.webRequest = request;
                handler.pendingResources = grantResources;
                handler.permissions = permissions;
            }

            // The first listener that returns true owns filePathCallback and must answer it; if
            // none does, the default implementation decides.
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                for (WebViewListener webViewListener : webViewListeners) {
                    if (webViewListener.onShowFileChooser(filePathCallback, fileChooserParams)) {
                        return true;
                    }
                }
                return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
            }

            // Returning true marks the message as handled, so console output reaches only Logger.
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Logger.d("VDIFragment", "onConsoleMessage:" + consoleMessage.messageLevel() + "," + consoleMessage.lineNumber() + "," + consoleMessage.message() + "," + consoleMessage.sourceId());
                return true;
            }

            // Default handling runs first, then the helper receives the view and callback;
            // getActivity() may be null here.
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                super.onShowCustomView(view, callback);
                customViewHelper.onShowCustomView(getActivity(), view, callback);
            }

            @Override
            public void onHideCustomView() {
                super.onHideCustomView();
                customViewHelper.onHideCustomView(getActivity());
            }
        });
        // Clears loadError, reloads, then waits 500 ms before hiding the overlay. Example: a
        // main-frame error at 200 ms sets loadError and the overlay stays; an error at 800 ms
        // comes after the hide and shows the overlay again.
        binding.reloadLayout.reload.setOnClickListener((v) -> {
            loadError= false;
            dWebView.reload();
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!loadError) {
                        if (binding != null && getActivity() != null) {
                            binding.reloadLayout.rootView.setVisibility(View.GONE);
                        }
                    }
                }
            }, 500);
        });
        // JavaScript, DOM storage and database are on; file and content access are allowed, but
        // pages from file URLs may not read other files or cross origins.
        WebSettings settings = dWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSavePassword(false);
        //应用可以有缓存
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        // Without arguments there is no vdiParam, so the registry gets paramError, the activity
        // finishes and nothing is loaded.
        if (getArguments() == null) {
            Logger.e("VDIFragment", "getArgument null!");
            controlRegistry.onExitVdi(VdiControl.CloseType.paramError);
            finishActivity();
            return;
        }
        vdiParam = getArguments().getParcelable("vdiParam");
        if (vdiParam != null) {
            // Controls receive the param and the web view before the first page load starts.
            controlRegistry.onOpenVdi(vdiParam, dWebView);
            String url = vdiParam.getRedirectUrl();
            // Only URLs beginning with "http" (which also covers https) are loaded; anything else
            // shows a toast and leaves the page blank, but the title is still set.
            if (!url.startsWith("http")) {
                Toasts.show(getContext(), "invalid url:" + url);
            } else {
                Logger.d("VDIFragment", "load vdi url:" + url);
                dWebView.loadUrl(url);
            }
            getActivity().setTitle(vdiParam.getTitle());
        } else {
            controlRegistry.onExitVdi(VdiControl.CloseType.paramError);
            finishActivity();
        }
    }

    /**
     * Builds a log line of method and URL, the request headers on following lines, then the
     * gesture, main-frame and redirect flags.
     */
    public static String describeRequest(VdiFragment fragment, WebResourceRequest request) {
        return request.getMethod() + " " + request.getUrl() + "\nrequestHeaders:\n" + request.getRequestHeaders()
                + "\nhasGesture:" + request.hasGesture() + ",isForMainFrame:" + request.isForMainFrame()
                + ",isRedirect:" + request.isRedirect();
    }

    /**
     * Asks each listener in registration order and stops at the first that returns true; an empty
     * list returns false, so the caller loads the URL itself.
     */
    public static boolean dispatchLoadUrl(VdiFragment fragment, Uri url) {
        for (WebViewListener webViewListener : fragment.webViewListeners) {
            if (webViewListener.onLoadUrl(url)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Finishes the activity and destroys the web view; with no activity attached neither happens,
     * and onDestroyView still destroys the web view later.
     */
    @Override
    public void finishActivity() {
        if (getActivity() != null) {
            getActivity().finish();
            destroyWebView();
        }
    }

    /**
     * Always reports RESULT_OK, with the given intent as result data.
     */
    @Override
    public void setResult(Intent data) {
        if (getActivity() != null) {
            getActivity().setResult(Activity.RESULT_OK, data);
        }
    }

    /**
     * Every registered callback receives the new intent, in registration order.
     */
    @Override
    public void handleIntent(Intent intent) {
        for (ActivityCallback activityCallback : activityCallbacks) {
            activityCallback.onNewIntent(intent);
        }
    }

    /**
     * After the fragment's own pending camera request is settled, every callback still receives
     * the result, including code 1122.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        VdiPermissionRequest handler = permissionHandler;
        // Only a pending request from this fragment's code 1122 is settled here. A null from
        // getGrantedCameraPermissions denies it, an empty array asks the user to open settings, and a
        // non-empty array grants just those resources.
        if (requestCode == 1122 && handler.webRequest != null) {
            // When every requested permission was granted, all stored resources are granted to the
            // page.
            if (PermissionHelper.isAllGranted(grantResults)) {
                handler.grant(handler.webRequest, handler.pendingResources);
            } else {
                String[] grantResources = handler.getGrantedCameraPermissions(permissions, grantResults, handler.pendingResources);
                if (grantResources == null) {
                    handler.deny(handler.webRequest);
                } else if (grantResources.length == 0) {
                    // 空数组时引导用户去设置页开启相机权限
                    Logger.d("VdiPermissionRequest", "showToSettingDialog");
                    PermissionDialog permissionDialog = PermissionDialog.create("申请获取相机权限",
                            "开启相机权限后再返回，可使用人脸识别验证功能", "取消", "去设置");
                    // The dialog listener gets the handler, the dialog and this fragment, so it
                    // can still act on the stored request after the dialog closes.
                    permissionDialog.setDialogClickListener(new VdiPermissionDialogListener(handler, permissionDialog, this));
                    permissionDialog.show(getFragmentManager(), "toSettingsDialog");
                } else {
                    handler.grant(handler.webRequest, grantResources);
                }
            }
        }
        for (ActivityCallback activityCallback : activityCallbacks) {
            activityCallback.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Re-checks the stored permissions when code 1122 returns with a request still pending. Unlike
     * the permission-result path, an empty result here denies instead of showing the settings
     * dialog again, so returning without the camera permission ends in a denial.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        VdiPermissionRequest handler = permissionHandler;
        if (requestCode == 1122 && handler.webRequest != null) {
            boolean granted = PermissionHelper.checkPermission(this, handler.permissions);
            Logger.d("VdiPermissionRequest", "onActivityResult:" + granted);
            if (granted) {
                handler.grant(handler.webRequest, handler.pendingResources);
            } else {
                String[] permissions = handler.permissions;
                String[] grantResources = handler.getGrantedCameraPermissions(permissions,
                        PermissionHelper.getGrantResults(this, permissions), handler.pendingResources);
                if (grantResources != null && grantResources.length != 0) {
                    handler.grant(handler.webRequest, grantResources);
                } else {
                    handler.deny(handler.webRequest);
                }
            }
        }
        for (ActivityCallback activityCallback : activityCallbacks) {
            activityCallback.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Null is ignored and duplicates are kept, so a callback added twice receives each event
     * twice.
     */
    @Override
    public void registerActivityCallback(ActivityCallback activityCallback) {
        if (activityCallback != null) {
            activityCallbacks.add(activityCallback);
        }
    }

    /**
     * Same rule as registerActivityCallback: null is skipped and duplicates are kept and asked
     * twice.
     */
    @Override
    public void registerWebViewListener(WebViewListener webViewListener) {
        if (webViewListener != null) {
            webViewListeners.add(webViewListener);
        }
    }

    /**
     * Adds the fragment over the activity's content view; the tag names both the fragment and the
     * back stack entry, and only with backStack does back pop it.
     */
    @Override
    public void startFragment(Fragment fragment, String tag, boolean backStack) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment, tag);
        if (backStack) {
            transaction.addToBackStack(tag)
                    .commit();
        } else {
            transaction
                    .commit();
        }
    }

    /**
     * Read by goBack and onBackPressed to choose between the exit confirmation and history
     * navigation.
     */
    @Override
    public void setBackTypeClose(boolean backTypeClose) {
        this.backTypeClose = backTypeClose;
    }

    /**
     * With essential set, only web history is stepped and true is returned even when there is no
     * history. Otherwise the same choice as onBackPressed applies, and false is returned only
     * after reporting a back exit and finishing.
     */
    @Override
    public boolean goBack(boolean essential) {
        if (essential) {
            if (binding.webView.canGoBack()) {
                binding.webView.goBack();
            } else {
                Logger.i("VDIFragment", "webview can not go back");
            }
            return true;
        }
        if (backTypeClose) {
            // If the registry's onPrepareExit returns true, no dialog is shown; either way back
            // counts as handled.
            if (!controlRegistry.onPrepareExit()) {
                String exitWindowWord = envConfig.getExitWindowWord();
                // A null or empty configured word falls back to the built-in prompt.
                if (TextUtils.isEmpty(exitWindowWord)) {
                    exitWindowWord = "确认取消办理？";
                }
                WeConfirmDialog confirmDialog = WeConfirmDialog.create(exitWindowWord, "确认退出", "#262A32", "继续办理", "#3071F2", R.layout.ss_layout_exit_dialog);
                confirmDialog.setDialogClickListener(new ExitDialogListener(this, confirmDialog));
                confirmDialog.show(requireFragmentManager(), "exitVdi");
            }
            return true;
        } else if (binding.webView.canGoBack()) {
            Logger.d("VDIFragment", "webView canGoBack,goBack");

            binding.webView.goBack();
            return true;
        } else {
            controlRegistry.onExitVdi(VdiControl.CloseType.back);
            finishActivity();
            return false;
        }
    }

    /**
     * Callbacks hear of destruction before binding is cleared; later null checks on binding then
     * treat the page as closed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        for (ActivityCallback activityCallback : activityCallbacks) {
            activityCallback.onActivityDestroyed();
        }
        binding = null;
    }

    /**
     * Same decision chain as goBack with essential false: exit confirmation, then web history,
     * then exit with CloseType.back.
     */
    @Override
    public boolean onBackPressed(int keyCode) {
        if (backTypeClose) {
            if (!controlRegistry.onPrepareExit()) {
                String exitWindowWord = envConfig.getExitWindowWord();
                if (TextUtils.isEmpty(exitWindowWord)) {
                    exitWindowWord = "确认取消办理？";
                }
                WeConfirmDialog confirmDialog = WeConfirmDialog.create(exitWindowWord, "确认退出", "#262A32", "继续办理", "#3071F2", R.layout.ss_layout_exit_dialog);
                confirmDialog.setDialogClickListener(new ExitDialogListener(this, confirmDialog));
                confirmDialog.show(requireFragmentManager(), "exitVdi");
            }
            return true;
        } else if (binding.webView.canGoBack()) {
            Logger.d("VDIFragment", "webView canGoBack,goBack");
            binding.webView.goBack();
            return true;
        } else {
            controlRegistry.onExitVdi(VdiControl.CloseType.back);
            finishActivity();
            return false;
        }
    }

    /**
     * True only while the view binding exists and an activity is attached; otherwise the call is
     * logged as coming after the page closed.
     */
    @Override
    public boolean isVdiAvailable() {
        if (binding != null && getActivity() != null) {
            return true;
        }
        Logger.e("VDIFragment", "call close window when page closed");
        return false;
    }

    /**
     * Converts the web view's pixel size to density-independent units. Example: 1080 by 2000 px at
     * density 2.75 gives 392.7 and 727.3, rounded to 393 by 727. Before layout this is 0 by 0, and
     * it is null without binding or context.
     */
    @Nullable
    @Override
    public Point getVdiScreenSize() {
        if (binding != null && getContext() != null) {
            int screenWidth = binding.webView.getWidth();
            int screenHeight = binding.webView.getHeight();
            float density = getResources().getDisplayMetrics().density;
            return new Point(Math.round(screenWidth / density), Math.round(screenHeight / density));
        }
        return null;
    }

    /**
     * Only notifies the registry; unlike the exit paths above, it does not finish the activity.
     */
    @Override
    public void onExitVdi(VdiControl.CloseType closeType) {
        controlRegistry.onExitVdi(closeType);
    }

    /**
     * Stored before forwarding, so later exit dialogs use the new word and controls see the same
     * config.
     */
    @Override
    public void onGetEnvConfig(VdiEnvConfig envConfig) {
        this.envConfig = envConfig;
        controlRegistry.onGetEnvConfig(envConfig);
    }

    /**
     * The token is forwarded to the registry only and not stored here.
     */
    @Override
    public void onGetLoginToken(String token) {
        controlRegistry.onGetLoginToken(token);
    }


    /**
     * Callbacks are told after the fragment's own start handling has run.
     */
    @Override
    public void onStart() {
        super.onStart();
        for (ActivityCallback activityCallback : activityCallbacks) {
            activityCallback.onActivityStart();
        }
    }

    /**
     * Callbacks are told after the fragment's own stop handling has run.
     */
    @Override
    public void onStop() {
        super.onStop();
        for (ActivityCallback activityCallback : activityCallbacks) {
            activityCallback.onActivityStop();
        }
    }


    /**
     * JsCallImpl is registered first, then one control from each factory in list order; every
     * control receives this fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        controlRegistry.registerVdiControl(new JsCallImpl(this));
        for (VdiControlFactory controlFactory : VdiControlRegistry.getControlFactoryList()) {
            controlRegistry.registerVdiControl(controlFactory.create(this));
        }
    }

    /**
     * Runs onInit only after onCreate has registered every control.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        controlRegistry.onInit();
    }

    /**
     * Covers the case where finishActivity never ran; after an earlier destroy the destroyed flag
     * makes this a no-op.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        destroyWebView();
    }
}
