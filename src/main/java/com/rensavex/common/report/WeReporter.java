/*
 * Static facade that turns SDK user-interface and bridge events into analytics reports. One shared
 * EventReport, created and initialized when the class loads, receives every call. showVdi must run
 * before the other reports: it sets the context, sub app id, open id and daId on the reporter, and
 * those values then apply to later events. Most methods copy site and appId into an extra-info map
 * before reporting. daId and site are also written into VdiEnvData.
 */
package com.rensavex.common.report;

import android.content.Context;
import android.net.Uri;

import com.rensavex.FileInfo;
import com.rensavex.FileManagerParam;
import com.rensavex.VDIParam;
import com.rensavex.VdiEnvData;
import com.rensavex.vdi.FileManagerArgs;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class WeReporter {

    /**
     * Shared by every static method, so an identifier set by one call applies to every event
     * reported afterwards.
     */
    public static EventReport eventReport;
    static {
        eventReport = new WAReport();
        eventReport.init("M187442548", "2.0.10");
    }

    public static EventReport getEventReport() {
        return eventReport;
    }

    public static void showVdi(Context context, VDIParam param) {
        eventReport.setContext(context);
        // The redirect URL's query string supplies appId, site, daId and accessWay; for example
        // "…?appId=a1&site=s" gives appId "a1", site "s", and null for daId and accessWay.
        Uri uri = Uri.parse(param.getRedirectUrl());
        String appId = uri.getQueryParameter("appId");
        eventReport.setSubAppId(appId);
        String site = uri.getQueryParameter("site");
        String daId = uri.getQueryParameter("daId");
        // These values are stored before reporting so other code can read them from VdiEnvData.
        VdiEnvData.put("daId", daId);
        VdiEnvData.put("site", site);
        eventReport.setOpenId(param.getOpenId());
        String accessWay = uri.getQueryParameter("accessWay");
        Map<String, Object> extInfo = new HashMap<>();
        // Absent query parameters become empty strings, so the extra-info map never carries a null
        // for these three keys.
        extInfo.put("appId", appId == null ? "" : appId);
        extInfo.put("site", site == null ? "" : site);
        extInfo.put("accessWay", accessWay == null ? "" : accessWay);
        // daId is set as the reporter's identifier and is also passed as the event's third
        // argument.
        eventReport.setDaId(daId);
        eventReport.report(context, "showVdi", daId, extInfo);
    }

    /**
     * resultCode is put as given under "backType"; only site and appId are replaced with "" when
     * null.
     */
    public static void exitSdk(Context context,String resultCode, String daId, String site,String appId) {
        Map<String, Object> extInfo = new HashMap<>();
        extInfo.put("site", site == null ? "" : site);
        extInfo.put("appId", appId == null ? "" : appId);
        extInfo.put("backType", resultCode);
        eventReport.report(context, "exitSdk", daId, extInfo);
    }

    /**
     * Updates the stored daId and the reporter's identifier together, keeping the two in step.
     */
    public static void setDaId(String daId){
        VdiEnvData.put("daId", daId);
        eventReport.setDaId(daId);
    }

    public static void clickExitDialog(Context context, String daId, String site,String appId) {
        Map<String, Object> extInfo = new HashMap<>();
        extInfo.put("site", site == null ? "" : site);
        extInfo.put("appId", appId == null ? "" : appId);
        eventReport.report(context, "clickExitDialog", daId, extInfo);
    }

    public static final String JS_CALL_SET_BACK_TYPE = "jsCallSetBackType";
    public static final String JS_CALL_SET_CONFIG = "jsCallSetConfig";
    public static final String JS_CALL_OPEN_FILE_MANAGER = "jsCallOpenFileManager";
    public static final String JS_CALL_COMMIT_FILE = "jsCallCommitFile";
    public static final String JS_CALL_START_DOWNLOAD = "jsCallStartDownload";
    public static final String JS_CALL_CLOSE_WINDOW = "jsCallCloseWindow";
    public static final String JS_CALL_SET_LOGIN_TOKEN = "jsCallSetLoginToken";
    public static final String JS_CALL_JUMP_TO = "jsCallJumpTo";

    /**
     * Reports with a null context, so the service relies on the context set earlier.
     */
    public static void jsCallNative(String action) {
        eventReport.report(null, action, null);
    }

    public static void startDownload(String fileId) {
    }

    public static final String NATIVE_CALL_DOWNLOAD_FINISH = "nativeCallDownloadFinish";
    public static final String NATIVE_CALL_JS_PARAM_ERROR = "nativeCallJsParamError";

    public static void downloadFinish(String msg,int status ,String fileId) {
    }

    public static void nativeCallJs(String event, int code, String msg) {
    }


    public static final String JUMP_TO_SUCCESS = "jumpSuccess";
    public static final String JUMP_TO_FAIL = "jumpFailed";

    /**
     * The jump outcome is reported with no daId, only the action name.
     */
    public static void jumpFailed(Context context) {
        eventReport.report(context, JUMP_TO_FAIL, null);
    }

    public static void jumpSuccess(Context context) {
        eventReport.report(context, JUMP_TO_SUCCESS, null);
    }

    /**
     * fileInfo must be non-null; its daId identifies the event.
     */
    public static void clickFileDetail(Context context, FileInfo fileInfo) {
        eventReport.report(context, "clickFileDetail", fileInfo.getDaId());
    }

    public static void fileDetailShow(Context context, String daId, File file, String mimeType, String fileName, String showType, int useType) {
        Map<String, Object> extInfo = new HashMap<>();
        // Unlike the exit events, these values are put without replacing null with "".
        extInfo.put("mimeType", mimeType);
        extInfo.put("showType", showType);
        eventReport.report(context, "fileDetailShow", daId, extInfo);
    }

    public static void clickFileManager(Context context, FileManagerParam fileManagerParam) {
        // The open id is set on the shared reporter first, so this event and every later one carry
        // it.
        eventReport.setOpenId(fileManagerParam.getOpenId());
        eventReport.report(context, "clickFileManager", null);
    }

    public static void clickFileManager(Context context, FileManagerArgs fileManagerArgs, String daId) {
        // Reported under its own action name, so these events are counted apart from those of the
        // other overload.
        eventReport.report(context, "clickFileManagerByH5", daId);
    }

    public static void shareFile(Context context, String daId, File file, String fileName, Uri url) {
        // The null extra info becomes an empty property set in WAReport.
        eventReport.report(context, "shareFile", daId, null);
    }

    public static void exitDialogConfirm(Context context, String daId, String site,String appId) {
        Map<String, Object> extInfo = new HashMap<>();
        extInfo.put("site", site == null ? "" : site);
        extInfo.put("appId", appId == null ? "" : appId);
        eventReport.report(context, "exitDialogConfirm", daId, extInfo);
    }

    public static void exitDialogCancel(Context context, String daId, String site,String appId) {
        Map<String, Object> extInfo = new HashMap<>();
        extInfo.put("site", site == null ? "" : site);
        extInfo.put("appId", appId == null ? "" : appId);
        eventReport.report(context, "exitDialogCancel", daId, extInfo);
    }

    public static void reportVdiSize(int size, String daId, String site) {

    }

    public static void showVdiResult(int code, String msg) {
    }



}
