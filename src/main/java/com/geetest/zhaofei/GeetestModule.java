/*
 * Exposes a captcha SDK flow to script code. gt3TestOpen builds a fresh SDK instance and config,
 * stores the two server URLs in fields, and starts a custom flow whose listener drives the rest. A
 * button click in the dialog runs RequestAPI1 in the background to fetch first-step data for the
 * SDK. The dialog result is then either returned to the caller or posted by RequestAPI2 for
 * second-step validation. Each event reaches the caller through the open call's context as a JSON
 * object tagged with an event name, and gt3Dismiss and onClean release the SDK and null the field
 * that pending tasks check.
 */
package com.geetest.zhaofei;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.geetest.sdk.GT3ConfigBean;
import com.geetest.sdk.GT3ErrorBean;
import com.geetest.sdk.GT3GeetestUtils;
import com.geetest.sdk.GT3Listener;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK instance and config are replaced on every open call, so only one captcha is live per
 * module.
 */
public class GeetestModule extends UZModule {

    /**
     * Null when no captcha is open; both async tasks test this on the main thread before using it.
     */
    private GT3GeetestUtils gt3GeetestUtils;
    private GT3ConfigBean gt3ConfigBean;
    /**
     * Read by the background tasks when they run, not when they are created, so an open call made
     * while a request is pending changes the URL it uses.
     */
    private String captchaURL;
    /**
     * Null unless isCustomApi2 was set, and that null is what makes onDialogResult hand the result
     * back instead of validating it.
     */
    private String validateURL;

    public GeetestModule(UZWebView webView) {
        super(webView);
    }


    /**
     * Releases the SDK when the platform cleans the module, so a task finishing afterwards finds
     * the field null and does nothing.
     */
    @Override
    protected void onClean() {
        super.onClean();
        if (gt3GeetestUtils != null) {
            gt3GeetestUtils.destory();
            gt3GeetestUtils = null;
        }
    }

    //初始化
    public void jsmethod_gt3TestOpen(final UZModuleContext moduleContext) {
        //isCustomApi2=true时由模块向api2Url发起二次验证,否则将验证结果回传给调用方
        String api1url = moduleContext.optString("api1Url");
        String api2url = moduleContext.optString("api2Url");
        boolean dialogTouch = moduleContext.optBoolean("dialogTouch", false);
        boolean isCustomApi2 = moduleContext.optBoolean("isCustomApi2", false);
        // An empty api1Url ends the call with an error before any field or SDK state is touched,
        // so a captcha already open stays as it was.
        if (TextUtils.isEmpty(api1url)) {
            errorPulbic(moduleContext, "api1Url is can not null!");
            return;
        }
        if (isCustomApi2) {
            if (TextUtils.isEmpty(api2url)) {
                errorPulbic(moduleContext, "api2Url is can not null!");
                return;
            }
        } else {
            // Clearing this even when a URL was passed lets validateURL's emptiness alone decide
            // the path taken in onDialogResult.
            api2url = null;
        }
        captchaURL = api1url;
        validateURL = api2url;
        // A captcha still open from an earlier call is closed and released before the new one.
        if (gt3GeetestUtils != null) {
            gt3GeetestUtils.dismissGeetestDialog();
            gt3GeetestUtils.destory();
        }
        //配制参数
        gt3GeetestUtils = new GT3GeetestUtils(context());
        gt3ConfigBean = new GT3ConfigBean();
        //设置验证模式
        gt3ConfigBean.setPattern(1);
        //设置点击灰色区域是否消失
        gt3ConfigBean.setCanceledOnTouchOutside(dialogTouch);
        //设置debug模式
        gt3ConfigBean.setDebug(false);
        //设置语言
        gt3ConfigBean.setLang(null);
        //设置超时时间，单位毫秒
        gt3ConfigBean.setTimeout(10000);
        //设置webview加载超时
        gt3ConfigBean.setWebviewTimeout(10000);

        // The listener captures this call's moduleContext, so every later event from this captcha
        // is reported through it.
        gt3ConfigBean.setListener(new GT3Listener() {
            @Override
            public void onDialogResult(String result) {
                // A result that is not valid JSON leaves jo null, and successPublic then omits the
                // data key, so the caller gets only status and evenType.
                if (TextUtils.isEmpty(validateURL)) {
                    JSONObject jo = null;
                    try {
                        jo = new JSONObject(result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    successPublic(moduleContext, "gt3GetDialogResult", jo);
                    gt3GeetestUtils.dismissGeetestDialog();
                } else {
                    //此处为二次验证
                    new RequestAPI2().execute(result);
                }
            }

            @Override
            public void onStatistics(String result) {
            }

            @Override
            public void onClosed(int status) {
                // Status 3 is passed through as 3; any other close status is reported as 1.
                if (status == 3) {
                    successPublic(moduleContext, "gt3CloseDialog", status);
                } else {
                    successPublic(moduleContext, "gt3CloseDialog", 1);
                }
            }

            @Override
            public void onSuccess(String result) {
                //验证成功后,在二次请求完成后走
                if (TextUtils.isEmpty(result)) {
                    // An empty result is replaced by a default object with status success and a
                    // login-success info message; a non-empty result is passed on as the raw
                    // string.
                    JSONObject jo = new JSONObject();
                    setJSONObject(jo, "status", "success");
                    setJSONObject(jo, "info", "登陆成功");
                    successPublic(moduleContext, "gt3DialogSuccessResult", jo);
                } else {
                    successPublic(moduleContext, "gt3DialogSuccessResult", result);
                }
            }

            @Override
            public void onFailed(GT3ErrorBean error) {
                //验证失败的时候走
                JSONObject jo = new JSONObject();
                // The error code and description go out as a gt3DialogOnError event through
                // successPublic, so the caller sees status true even for a failure.
                setJSONObject(jo, "code", error.errorCode);
                setJSONObject(jo, "msg", error.errorDesc);
                successPublic(moduleContext, "gt3DialogOnError", jo);
            }

            @Override
            public void onButtonClick() {
                //拿第一步的数据
                new RequestAPI1().execute();
            }

            @Override
            public void onDialogReady(String arg0) {
            }

            @Override
            public void onApi1Result(String result) {
            }

            @Override
            public void onApi2Result(String result) {
            }
        });
        gt3GeetestUtils.init(gt3ConfigBean);
        // 开启验证界面
        gt3GeetestUtils.startCustomFlow();
    }

    //关闭面板
    public void jsmethod_gt3Dismiss(UZModuleContext moduleContext) {
        // Called with no open captcha, or twice in a row, this returns an error instead of a
        // success.
        if (gt3GeetestUtils == null) {
            errorPulbic(moduleContext, "initGeetest not run!");
            return;
        }
        gt3GeetestUtils.dismissGeetestDialog();
        gt3GeetestUtils.destory();
        // Nulling the field makes any request still in flight return early in its onPostExecute.
        gt3GeetestUtils = null;
        successPublic(moduleContext);
    }

    //api1Url
    class RequestAPI1 extends AsyncTask<Void, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(Void... params) {
            //Request API 1 from your server, expecting json data
            JSONObject jsonObject = null;
            // A failed request or a body that is not JSON is only logged, and null is returned,
            // which onPostExecute then passes to the SDK as the first-step data.
            String result = HttpUtils.requestGet(captchaURL);
            try {
                jsonObject = new JSONObject(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonObject;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            // The captcha was dismissed or cleaned while the request ran.
            if (gt3GeetestUtils == null) {
                return;
            }
            //Pass the result to SDK API
            gt3ConfigBean.setApi1Json(jsonObject);
            // 调用getGeetest()接口
            gt3GeetestUtils.getGeetest();
        }
    }

    //向api2Url提交二次验证
    class RequestAPI2 extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String s = null;
            // With no dialog result, no POST is made and s stays null, which leads to the failure
            // dialog.
            if (!TextUtils.isEmpty(params[0])) {
                s = HttpUtils.requestPost(validateURL, params[0]);
            }
            return s;
        }

        @Override
        protected void onPostExecute(String s) {
            // The captcha was dismissed or cleaned while the request ran.
            if (gt3GeetestUtils == null) {
                return;
            }
            // Only a JSON body whose status field equals success shows the success dialog; a
            // missing status field or a parse error falls into the catch and shows the failure
            // dialog, as does an empty body.
            if (!TextUtils.isEmpty(s)) {
                try {
                    //此处为二次验证
                    //如果二次验证成功会回调GT3Listener里的onSuccess(String result)
                    JSONObject jo = new JSONObject(s);
                    String status = jo.getString("status");
                    if ("success".equals(status)) {
                        gt3GeetestUtils.showSuccessDialog();//二次验证成功需要开发者主动调用该方法
                    } else {
                        gt3GeetestUtils.showFailedDialog();//二次验证失败需要开发者主动调用该方法
                    }
                } catch (Exception e) {
                    gt3GeetestUtils.showFailedDialog();
                    e.printStackTrace();
                }
            } else {
                gt3GeetestUtils.showFailedDialog();//二次验证失败需要开发者主动调用该方法
            }
        }
    }


    /**
     * Reports plain success as status true with no event name; gt3Dismiss uses it.
     */
    public void successPublic(UZModuleContext moduleContext) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("status", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (moduleContext != null) {
            moduleContext.success(jsonObject, false);
        }
    }

    /**
     * Sends status false as the result and the message inside a separate error object.
     */
    public void errorPulbic(UZModuleContext moduleContext, String msg) {
        JSONObject jsonObject = new JSONObject();
        JSONObject err = new JSONObject();
        try {
            jsonObject.put("status", false);
            err.put("msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (moduleContext != null) {
            moduleContext.error(jsonObject, err, false);
        }
    }

    /**
     * Builds status true, the event name under the key evenType, and data only when non-null; for
     * example eventType gt3CloseDialog with data 1 gives status true, evenType gt3CloseDialog,
     * data 1.
     */
    public void successPublic(UZModuleContext moduleContext, String eventType, Object data) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("status", true);
            jsonObject.put("evenType", eventType);
            if (data != null) {
                jsonObject.put("data", data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (moduleContext != null) {
            moduleContext.success(jsonObject, false);
        }
    }

    /**
     * Puts one value and only logs a JSONException, so callers need not handle it.
     */
    public void setJSONObject(JSONObject jo, String key, Object value) {
        try {
            jo.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
