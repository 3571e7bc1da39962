/*
 * Acts as the native host of a VDI web page and is driven by activity lifecycle calls. onInit must
 * run first: it creates the activity-scoped view model and observes download results. onOpenVdi
 * stores the launch parameters, creates the file-manager SDK, seeds site from the redirect URL and
 * registers a JsBridge on the web view. Page calls then return through the bridge into setConfig,
 * setLoginToken, startDownload, jumpTo, openFileManager and closeWindow. Outcomes go back to the
 * page through JsCallHelper.callJs and to the caller through the activity result. The methods that
 * use vdiParam or webHolder depend on onOpenVdi having run.
 */
package com.rensavex.vdi;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.lifecycle.ViewModelProvider;

import com.rensavex.FileInfo;
import com.rensavex.FileManagerParam;
import com.rensavex.FileManagerSdk;
import com.rensavex.VDIParam;
import com.rensavex.VDIResult;
import com.rensavex.common.base.Logger;
import com.rensavex.common.dsbridge.DWebView;
import com.rensavex.common.report.WeReporter;
import com.rensavex.common.report.wa.WaServerConfig;
import com.rensavex.common.utils.AppJumpUtils;
import com.rensavex.common.utils.FileUtils;
import com.rensavex.common.vdi.ActivityCall;
import com.rensavex.common.vdi.JsCallHelper;
import com.rensavex.common.vdi.VdiControl;
import com.rensavex.fm.FileManagerActivity;

import java.util.ArrayList;
import java.util.Map;

public class JsCallImpl implements VdiControl, VdiHost {
    /**
     * Starts empty and is replaced as a whole by setConfig. That replacement overwrites the site
     * that onOpenVdi filled in.
     */
    public VdiEnvConfig envConfig = new VdiEnvConfig();
    public ActivityCall activityCall;
    public VdiViewModel viewModel;
    public WebViewHolder webHolder;
    public FileManagerSdk fileManagerSdk;
    public VDIParam vdiParam;

    @Override
    public void onInit() {
        // The view model is held in activityCall's ViewModelStore. NewInstanceFactory needs
        // VdiViewModel to have a no-argument constructor.
        viewModel = new ViewModelProvider(activityCall, new ViewModelProvider.NewInstanceFactory()).get(VdiViewModel.class);
        // LiveData delivers each download result, success or failure, only while activityCall is
        // at least started.
        viewModel.downloadResult.observe(activityCall, this::onDownloadFinish);
    }

    @Override
    public void onOpenVdi(VDIParam param, DWebView webView) {
        this.vdiParam = param;
        fileManagerSdk = new FileManagerSdk(activityCall.getContext(), param.getOpenId(), param.getSecret());
        // Example: a redirect URL ending in "?site=abc" gives the site "abc". A URL without that
        // parameter gives null.
        String site = Uri.parse(param.getRedirectUrl()).getQueryParameter("site");
        envConfig.setSite(site);
        webHolder = new WebViewHolder(webView);
        JsBridge jsBridge = new JsBridge(this, webHolder);
        webView.addJavascriptObject(jsBridge, null);
    }

    @Override
    public boolean onPrepareExit() {
        WeReporter.clickExitDialog(activityCall.getContext(), envConfig.getDaId(), envConfig.getSite(), envConfig.getAppId());
        // Reports the exit-dialog click and always returns false.
        return false;
    }

    @Override
    public void onGiveUpExit() {
        WeReporter.exitDialogCancel(activityCall.getContext(), envConfig.getDaId(), envConfig.getSite(), envConfig.getAppId());
    }

    @Override
    public void onExitVdi(CloseType type) {
        if (type.isNeedNotify()) {
            String site = envConfig.getSite();
            String daId = envConfig.getDaId();
            if (!TextUtils.isEmpty(daId)) {
                // lastDaId keeps the most recent non-empty daId. A later exit with an empty daId
                // can still report the earlier one.
                viewModel.lastDaId = daId;
            }
            // 只有token、baseUrl、daId和site都已知时才上报退出,否则直接给出结果
            if (viewModel.daId != null && BaseUrlConfig.baseUrl != null && !TextUtils.isEmpty(viewModel.lastDaId) && !TextUtils.isEmpty(site)) {
                // viewModel.result is handed to the asynchronous end call so its outcome is posted
                // there.
                viewModel.repository.endVdiAsync(site, viewModel.lastDaId, viewModel.daId, viewModel.result);
            } else {
                // Otherwise a result with errorCode 0 is set at once, so observers of
                // viewModel.result are answered on both paths.
                BaseResult result = new BaseResult<>();
                result.errorCode = 0;
                viewModel.result.setValue(result);
            }
        }
        if (type == CloseType.dialogConfirm) {
            // Tells the page that the user confirmed the exit, passing the current daId.
            JsCallHelper.callJs(webHolder.webView, "onUserExitSDK", envConfig.getDaId());
            WeReporter.exitDialogConfirm(activityCall.getContext(), envConfig.getDaId(), envConfig.getSite(), envConfig.getAppId());
        }
        if (type.hasOpenSdk()) {
            WeReporter.exitSdk(activityCall.getContext(), type.name(), envConfig.getDaId(), envConfig.getSite(), envConfig.getAppId());
        }
    }

    @Override
    public void onGetLoginToken(String daId) {

    }

    @Override
    public void onGetEnvConfig(VdiEnvConfig config) {

    }

    public void setLoginToken(String openId, String daId) {
        Logger.d("JsCallImpl", "callSetLoginToken:" + openId);
        WeReporter.setDaId(openId);
        // onExitVdi later requires this value to be non-null before it reports the end of the
        // session.
        viewModel.daId = daId;
        activityCall.onGetLoginToken(daId);
    }

    /**
     * Stores only activityCall; the other fields are filled by onInit and onOpenVdi.
     */
    public JsCallImpl(ActivityCall activityCall) {
        this.activityCall = activityCall;
    }

    public boolean jumpTo(String path, String packageName, String pageName) {
        // With no context there is no jump and no report.
        if (activityCall.getContext() == null) return false;
        boolean success = false;
        // A non-empty path wins. For example, an empty path with packageName "p" opens by package.
        if (!TextUtils.isEmpty(path)) {
            success = AppJumpUtils.openByPath(activityCall.getContext(), path);
        } else {
            success = AppJumpUtils.openByPackageName(activityCall.getContext(), packageName, pageName);
        }
        Context context = activityCall.getContext();
        if (!success) {
            WeReporter.jumpFailed(context);
        } else {
            WeReporter.jumpSuccess(context);
        }
        return success;
    }

    public void startDownload(String[] daIds, String daIdDuringDownload, String[] daIds2, Map params) {
        Logger.d("JsCallImpl", "callStartDownload:" + TextUtils.join(",", daIds) + "\n" + TextUtils.join(",", daIds2));
        if (activityCall.getContext() == null) {
            Logger.w("JsCallImpl", "getContext=null when callStartDownload");
            // The failure goes to the page under daIdDuringDownload, the id it is waiting on.
            onDownloadFailed(daIdDuringDownload, -61401, "context is null");
            return;
        }
        // Builds one FileInfo per entry of daIds. The file id for index i comes from daIds2[i].
        FileInfo[] infos = new FileInfo[daIds.length];
        for (int i = 0; i < daIds.length; i++) {
            String daId = daIds2[i];
            FileInfo info = new FileInfo();
            info.setSite(envConfig.getSite());
            info.setSiteDsp(envConfig.getSiteDsp());
            info.setTs(String.valueOf(System.currentTimeMillis()));
            info.setDaId(envConfig.getDaId());
            info.setFileId(daId);
            // Example: an empty siteDsp, site "s1" and daId "d9" give "s1_d9", followed by the
            // extension FileUtils derives from the file id.
            info.setFileName((TextUtils.isEmpty(envConfig.getSiteDsp()) ? envConfig.getSite() : envConfig.getSiteDsp()) + "_" + info.getDaId() + FileUtils.getExtension(daId));  //设置默认的文件名
            infos[i] = info;
        }
        DownloadTask task = new DownloadTask(activityCall.getContext(), fileManagerSdk, infos, envConfig.getDaId(), daIds, params, new VdiErrorReporter(viewModel));
        for (int i = 0; i < task.fileInfos.length; i++) {
            FileInfo info = task.fileInfos[i];
            String downloadId = task.fileNames[i];
            // Starts one asynchronous download per file. Each FileDownloadCallback carries the
            // task, the index and the FileInfo, so its result can be matched to the right file.
            task.repository.downloadFileAsync(task.context, task.daId, downloadId, info.getFileId(), task.extraParams, new FileDownloadCallback(task, i, info));
        }
    }

    /**
     * Observer for viewModel.downloadResult. Both outcomes call the page's onDownloadFinished, and
     * code 0 with "ok" marks success.
     */
    private void onDownloadFinish(DownloadResult result) {
        if (result.isOk()) {
            String openId = vdiParam.getOpenId();
            String daId = result.getDaId();
            Logger.d("JsCallImpl", "onDownloadFinish:" + openId + "," + daId);
            JsCallHelper.callJs(webHolder.webView, "onDownloadFinished", daId, 0, "ok");
        } else {
            onDownloadFailed(result.getDaId(), result.getCode(), result.getMsg());
        }
    }

    public final void onDownloadFailed(String daId, int code, String msg) {
        Logger.d("JsCallImpl", "onDownloadFailed:" + daId + "," + code + "," + msg);
        JsCallHelper.callJs(webHolder.webView, "onDownloadFinished", daId, code, msg);
    }


    public void openFileManager(ArrayList<String> daIdList, boolean readMode) {
        Logger.i("JsCallImpl", "openFileManager:" + System.currentTimeMillis() + ","
                + (daIdList == null || daIdList.size() == 0 ? "all" : daIdList.size()) + "," + readMode);
        Context context = activityCall.getContext();
        Intent intent = new Intent(context, FileManagerActivity.class);
        FileManagerArgs args = new FileManagerArgs();
        FileManagerParam param = new FileManagerParam();
        param.setOpenId(vdiParam.getOpenId());
        param.setSecret(vdiParam.getSecret());
        args.fileManagerParam = param;
        args.readMode = readMode;
        args.daIdList = daIdList;
        // The arguments travel under the extra key "param" and carry the openId and secret from
        // vdiParam.
        intent.putExtra("param", args);
        if (context != null) {
            context.startActivity(intent);
            WeReporter.clickFileManager(context, args, envConfig.getDaId());
        } else {
            Logger.w("JsCallImpl", "context is null");
        }
    }

    public void closeWindow(int retCode, String daId) {
        // Does nothing once the VDI is no longer available.
        if (!activityCall.isVdiAvailable()) return;
        Logger.d("JsCallImpl", "callCloseWindow:" + retCode + "," + daId);
        // Only a nonzero code sets an activity result, with daId passed as its message. A zero
        // code leaves the result untouched.
        if (retCode != 0) {
            setActivityResult(retCode, daId);
        }
        // Notifies the activity of an exit started from the page, then finishes it.
        activityCall.onExitVdi(CloseType.h5);
        activityCall.finishActivity();
    }

    public void setConfig(VdiEnvConfig envConfig) {
        Logger.d("JsCallImpl", "callSetConfig:" + envConfig.getAppId() + "," + envConfig.getDaId() + "," + envConfig.getSite() + "," + envConfig.getSiteDsp() + "," + envConfig.getWaUrl());
        WeReporter.setDaId(envConfig.getDaId());
        // The base URL is stored without its trailing slash and is ignored when empty.
        BaseUrlConfig.setBaseUrl(envConfig.getBaseUrl());
        WaServerConfig.setWaBaseUrl(envConfig.getWaUrl());
        this.envConfig = envConfig;
        activityCall.onGetEnvConfig(envConfig);
    }

    /**
     * Builds a VDIResult from retCode, msg, the current envConfig and vdiParam, stamps it with the
     * current time, and hands it to the activity under the key "vdiResult".
     */
    public final void setActivityResult(int retCode, String msg) {
        Intent data = new Intent();
        Bundle bundle = new Bundle();
        VDIResult result = new VDIResult();
        result.setCode(retCode);
        result.setMsg(msg);
        result.setDaId(envConfig.getDaId());
        result.setSite(envConfig.getSite());
        result.setOpenId(vdiParam.getOpenId());
        result.setTs(String.valueOf(System.currentTimeMillis()));
        bundle.putParcelable("vdiResult", result);
        data.putExtras(bundle);
        activityCall.setResult(data);
    }
}
