/*
 * Bridges uni-app JavaScript calls to VdiSdk. showVdi saves its callback, then launches the VDI
 * screen under REQ_CODE_VDI. onActivityResult turns that screen's outcome into a JSON object for
 * the saved callback. closeVdi finishes the same screen. Calling showVdi again before a result
 * arrives replaces the saved callback, so the earlier caller is never answered.
 */
package com.example.vdi_sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.rensavex.DataFileDetail;
import com.rensavex.FileManagerParam;
import com.rensavex.FileManagerSdk;
import com.rensavex.FileResult;
import com.rensavex.FileResultCallback;
import com.rensavex.Size;
import com.rensavex.VDIParam;
import com.rensavex.VDIResult;
import com.rensavex.VdiSdk;
import com.rensavex.screenrecord.RecordVdi;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class index extends UniModule {
    /**
     * Must stay the same across showVDI, finishActivity and the filter in onActivityResult, or
     * results and closes will not match the launched screen.
     */
    private static final int REQ_CODE_VDI = 10023;

    /**
     * Set by showVdi and cleared before it is invoked, so each launch answers at most once.
     */
    private UniJSCallback mShowVdiCallback;
    /**
     * The openId of the most recent showVdi, kept after the VDI screen closes.
     */
    private String mPendingOpenId;

    /**
     * 注册录屏
     */
    @UniJSMethod(uiThread = false)
    public void registerRecordScreen() {
        // SDK 初始化
        RecordVdi.register();
    }

    /**
     * 获取VDI屏幕宽度高度
     *
     * @param callback
     */
    @UniJSMethod(uiThread = true)
    public void getVdiScreenSize(UniJSCallback callback) {
        // Assumes the module is hosted by an Activity; any other context fails this cast.
        Activity activity = (Activity) mUniSDKInstance.getContext();
        Size size = VdiSdk.getVdiScreenSize(activity);
        JSONObject obj = new JSONObject();
        obj.put("width", size.getWidth());
        obj.put("height", size.getHeight());
        callback.invoke(obj);
    }

    /**
     * 打开VDI
     *
     * @param options
     */
    @UniJSMethod(uiThread = true)
    public void showVdi(JSONObject options, UniJSCallback callback) {
        Activity activity = (Activity) mUniSDKInstance.getContext();
        mShowVdiCallback = callback;
        // Missing keys give null here. The logs below use String.valueOf, so they print "null"
        // rather than throwing.
        String openId = options.getString("openId");
        String redirectUrl = options.getString("redirectUrl");
        mPendingOpenId = openId;
        VDIParam vdiParam = new VDIParam();
        vdiParam.setRedirectUrl(redirectUrl);
        vdiParam.setOpenId(openId);
        String title = options.getString("title");
        // A title that is absent or empty falls back to the default text.
        if (title == null || title.isEmpty()) {
            title = "可信取数平台";
        }
        vdiParam.setTitle(title);
        Log.i("VDI--redirectUrl", String.valueOf(redirectUrl));
        Log.i("VDI--openId", String.valueOf(openId));

        // Nothing is answered here; the callback fires from onActivityResult.
        VdiSdk.showVDI(activity, vdiParam, REQ_CODE_VDI);
    }

    @UniJSMethod(uiThread = true)
    public void closeVdi() {
        Activity activity = (Activity) mUniSDKInstance.getContext();
        // Finishes the activity this Activity started for result with the same code showVdi used.
        activity.finishActivity(REQ_CODE_VDI);
    }
    @UniJSMethod(uiThread = true)
    public void openFileManager(JSONObject options) {
        Activity activity = (Activity) mUniSDKInstance.getContext();
        FileManagerParam param=new FileManagerParam();
        // Takes openId from its own options, not from the one saved by showVdi.
        param.setOpenId(options.getString("openId"));
        VdiSdk.openFileManager(activity, param);
    }

    private void getFiles(VDIResult vdiResult) {
        Context context=mUniSDKInstance.getContext();
        FileManagerSdk fileManagerSdk = new FileManagerSdk(context, mPendingOpenId, null);
        fileManagerSdk.getFiles(vdiResult.getDaId(), new FileResultCallback<DataFileDetail>() {
            @Override
            public void callback(FileResult<DataFileDetail> result) {
                if (result.isOk()) {
                    Log.i("VDI--getFiles", "files: " + result.getData().getFileList());
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes are ignored and leave the saved callback in place.
        if (requestCode == REQ_CODE_VDI) {
            UniJSCallback callback = mShowVdiCallback;
            mShowVdiCallback = null;
            if (callback != null) {
                JSONObject res = new JSONObject();
                // On RESULT_OK, data is expected to carry a non-null "vdiResult" extra.
                if (resultCode == Activity.RESULT_OK) {
                    VDIResult vdiResult = data.getParcelableExtra("vdiResult");
                    if (vdiResult.isSuccess()) {
                        res.put("success", true);
                        res.put("code", vdiResult.getCode());
                        res.put("msg", vdiResult.getMsg());
                        res.put("daId", vdiResult.getDaId());
                    } else {
                        res.put("success", false);
                        res.put("code", vdiResult.getCode());
                        res.put("msg", vdiResult.getMsg());
                        res.put("daId", null);
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    res.put("success", false);
                    // code is the raw result code, so a cancel reports 0.
                    res.put("code", resultCode);
                    res.put("msg", "cancelled");
                    res.put("daId", null);
                }
                // Any result code other than OK or CANCELED, for example 1, sends an empty object.
                callback.invoke(res);
            }
        }
    }
}
