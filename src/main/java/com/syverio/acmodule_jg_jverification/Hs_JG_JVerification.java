/*
 * Bridges script calls from a hybrid app's web layer to the one-tap phone-number verification SDK
 * and sends each outcome back as a JSON object through the calling UZModuleContext. Most jsmethod_
 * entries read optional parameters with defaults, call one JVerificationInterface method, and
 * forward the SDK's callback values through one of the three convertToResult overloads.
 * setCustomUIWithConfig converts a JSON description of the auth page into a JVerifyUIConfig,
 * including custom text, button and image views. Clicks on those custom views are reported to
 * whichever context was last stored by addCustomViewsClickCallback, which is shared state between
 * the two calls.
 */
package com.syverio.acmodule_jg_jverification;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jiguang.verifysdk.api.AuthPageEventListener;
import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.JVerifyUIClickCallback;
import cn.jiguang.verifysdk.api.JVerifyUIConfig;
import cn.jiguang.verifysdk.api.LoginSettings;
import cn.jiguang.verifysdk.api.PreLoginListener;
import cn.jiguang.verifysdk.api.RequestCallback;
import cn.jiguang.verifysdk.api.VerifyListener;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Hs_JG_JVerification extends UZModule {

    public Hs_JG_JVerification(UZWebView webView) {
        super(webView);
    }

    /**
     * Holds the context from the most recent addCustomViewsClickCallback call, replacing any
     * earlier one. It is null until that method runs. Click listeners built in setUiConfig read it
     * only when a click happens, so registering it before or after setCustomUIWithConfig gives the
     * same result.
     */
    private UZModuleContext mCustomViewsClickCallback;

    public void jsmethod_setDebugMode(UZModuleContext moduleContext){
        // Debug mode is switched on when the script omits "debug"; only an explicit false turns it
        // off. No result is sent back to the script.
        JVerificationInterface.setDebugMode(moduleContext.optBoolean("debug",true));
    }
    public void jsmethod_init(UZModuleContext moduleContext) {
        // The timeout defaults to 10000 when absent. The same default is used by getToken,
        // preLogin and loginAuth.
        int timeout = moduleContext.optInt("timeout", 10000);
        // Init is given the application context rather than the activity. The callback's code and
        // content are wrapped as {"code", "content"}.
        JVerificationInterface.init(activity().getApplicationContext(), timeout, new RequestCallback<String>() {
            @Override
            public void onResult(int code, String content) {
                // Init reports once through the saved context.
                moduleContext.success(convertToResult(code, content), true);
            }
        });
    }

    public void jsmethod_isInitSuccess(UZModuleContext moduleContext) {
        // The boolean overload stores the flag under "enable", so the init state also arrives as
        // {"enable": true|false} rather than under a key of its own.
        moduleContext.success(convertToResult(JVerificationInterface.isInitSuccess()));
    }


    public void jsmethod_checkVerifyEnable(UZModuleContext moduleContext) {
        // Replies synchronously with {"enable": ...}. Unlike the calls around it, no SDK callback
        // is involved.
        moduleContext.success(convertToResult(JVerificationInterface.checkVerifyEnable(context())));
    }

    public void jsmethod_getToken(UZModuleContext moduleContext) {
        int timeout = moduleContext.optInt("timeout", 10000);
        // The listener's three values become {"code", "content", "operator"}, with the token
        // carried in "content".
        JVerificationInterface.getToken(context(), timeout, new VerifyListener() {
            @Override
            public void onResult(int code, String content, String operator) {
                moduleContext.success(convertToResult(code, content, operator));
            };
        });
    }

    /**
     * 预取手机号的取号接口
     */
    public void jsmethod_preLogin(UZModuleContext moduleContext) {
        int timeout = moduleContext.optInt("timeout", 10000);
        // Replies with {"code", "content"} only. Unlike getToken, no operator value is returned
        // even though the call also works on a phone number.
        JVerificationInterface.preLogin(context(), timeout, new PreLoginListener() {
            @Override
            public void onResult(int code, String content) {
                moduleContext.success(convertToResult(code, content));
            }
        });
    }

    /**
     * Takes no module context, so the script gets no reply and cannot tell when the cache has been
     * cleared.
     */
    public void jsmethod_clearPreLoginCache(){
        JVerificationInterface.clearPreLoginCache();
    }

    public void jsmethod_loginAuth(UZModuleContext moduleContext) {
        int timeout = moduleContext.optInt("timeout", 10000);
        // autoFinish defaults to true when the script omits it. Both values read here go into the
        // LoginSettings object built below.
        boolean autoFinish = moduleContext.optBoolean("autoFinish",true);
        LoginSettings settings = new LoginSettings();
        settings.setAutoFinish(autoFinish);
        settings.setTimeout(timeout);
        // Auth page events and the final login result both report through the same moduleContext,
        // each with the flag false. The script therefore has to tell them apart: events carry
        // {"code", "content"}, while the final result also carries "operator".
        settings.setAuthPageEventListener(new AuthPageEventListener() {
            @Override
            public void onEvent(int code, String content) {
                moduleContext.success(convertToResult(code, content),false);
            }
        });
        JVerificationInterface.loginAuth(context(), settings, new VerifyListener() {
            @Override
            public void onResult(int code, String content, String operator) {
                moduleContext.success(convertToResult(code, content, operator),false);
            }
        });
    }

    public void jsmethod_dismissLoginAuth(UZModuleContext moduleContext){
        // The close animation is off unless "needCloseAnim" is true. The SDK's callback is
        // forwarded as {"code", "content"}.
        JVerificationInterface.dismissLoginAuthActivity(moduleContext.optBoolean("needCloseAnim",false),new RequestCallback<String>() {
            @Override
            public void onResult(int code, String content) {
                moduleContext.success(convertToResult(code, content));
            }
        });
    }

    public void jsmethod_setCustomUIWithConfig(UZModuleContext moduleContext){
        JSONObject landJson = moduleContext.optJSONObject("landscape");
        JSONObject portJson = moduleContext.optJSONObject("portrait");
        // "portrait" must be present, because getBuilder passes it straight to setUiConfig, which
        // calls has() on it. With a "landscape" object, both configs are built and passed with
        // portrait first; without one, only the portrait config is set.
        if (landJson == null) {
            JVerificationInterface.setCustomUIWithConfig(getBuilder(portJson).build());
        } else {
            JVerifyUIConfig.Builder portConfig = getBuilder(portJson);
            JVerifyUIConfig.Builder landConfig = getBuilder(landJson);
            JVerificationInterface.setCustomUIWithConfig(portConfig.build(), landConfig.build());
        }
    }

    public void jsmethod_addCustomViewsClickCallback(UZModuleContext moduleContext){
        // Stores the context and replies with nothing. Later clicks on custom views are sent
        // through it, as described at the click listener below.
        mCustomViewsClickCallback = moduleContext;
    }

    public void jsmethod_getCode (final UZModuleContext moduleContext) {
        String phoneNum = moduleContext.optString("phoneNumber","");
        // An absent or empty phone number ends the call here, and the script gets no reply at all.
        if (TextUtils.isEmpty(phoneNum)) {
            return;
        }
        //可不传
        String signId = moduleContext.optString("signID",null);
        //可不传
        String tempId = moduleContext.optString("templateID",null);
        // signId and tempId are passed through as given, including null when the script left them
        // out.
        JVerificationInterface.getSmsCode(context(), phoneNum, signId, tempId,
                new RequestCallback<String>() {
                    @Override
                    public void onResult(int status, String msg) {
                        JSONObject ret = new JSONObject();
                        try {
                            ret.put("code", status);
                            // Status 3000 is the only value for which msg is filed under "uuid"
                            // with an empty "msg". Any other status files msg under "msg" and
                            // leaves "uuid" empty. For example, status 3000 with msg "abc" gives
                            // {"code":3000,"uuid":"abc","msg":""}.
                            if (status == 3000) {
                                ret.put("uuid", msg);
                                ret.put("msg", "");
                            } else {
                                ret.put("uuid", "");
                                ret.put("msg", msg);
                            }

                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                        moduleContext.success(ret);
                    }
                }
        );
    }

    public void jsmethod_setTimeWithConfig (final UZModuleContext moduleContext) {
       // "timeInter" is read with no explicit default, and the script gets no reply.
       JVerificationInterface.setSmsIntervalTime(moduleContext.optInt("timeInter"));
    }


    /**
     * 去掉路径中的 ":/"
     *
     * @param picPath 待处理字符串
     * @return 处理后的路径
     */
    public String getAssetPicPath(String picPath) {
        // Removes every ":/" in the string, not just a leading one. For example, "res:/img/a.png"
        // becomes "resimg/a.png".
        return picPath.replace(":/", "");
    }


    /**
     * 从assets目录读取图片
     *
     * @param assetPicPath assets中的图片路径
     * @return 解码后的图片，读取失败时为null
     */
    public Bitmap getAssetsBitmap(String assetPicPath) {
        AssetManager assetManager = context().getAssets();
        InputStream is = null;
        // A failed open is only logged, so is stays null and decodeStream receives null. The
        // method then yields no bitmap instead of throwing.
        try {
            is = assetManager.open(assetPicPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Bitmap bitmap = BitmapFactory.decodeStream(is);
        // The stream is closed after decoding whether or not a bitmap was produced. The null check
        // covers the failed-open path.
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    private int dp2Pix(int dp) {
        // Converts dp to pixels through the platform utility. The custom-view code below uses it
        // for view sizes and margins.
        return UZUtility.dipToPix(dp);
    }

    /**
     * A put failure is only logged, so callers always get an object back, at worst an empty one.
     */
    private JSONObject convertToResult(boolean isEnable) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("enable", isEnable);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * A null content is passed to put as is. The object is returned even if a put fails.
     */
    private JSONObject convertToResult(int code, String content) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("code", code);
            ret.put("content", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Uses the same "code" and "content" keys as the two-value overload plus "operator", so
     * scripts can read code and content the same way from either overload.
     */
    private JSONObject convertToResult(int code, String token, String operator) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("code", code);
            ret.put("content", token);
            ret.put("operator", operator);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }


    /**
     * Builds a fresh builder on every call, so the portrait and landscape configs never share
     * settings.
     */
    private JVerifyUIConfig.Builder getBuilder(JSONObject json) {
        JVerifyUIConfig.Builder realBuilder = new JVerifyUIConfig.Builder();
        setUiConfig(realBuilder, json);
        return realBuilder;
    }


    /**
     * 解析UI配置
     *
     * @param builder 授权界面UI配置
     * @param json    前端传递过来的配置参数
     */
    private void setUiConfig(JVerifyUIConfig.Builder builder, JSONObject json) {

        /*
         *背景相关配置
         */
        if (json.has("setAuthBGImgPath")) builder.setAuthBGImgPath(json.optString("setAuthBGImgPath"));
        /*
         *状态栏相关配置
         */
        if (json.has("setStatusBarColorWithNav")) {
            // Each key is applied only when present, so an absent key leaves the SDK builder's own
            // default in place. Booleans, ints and strings are read with org.json's opt defaults:
            // false, 0 and "". Color keys, here and below, are CSS color strings turned into ints
            // by UZUtility.parseCssColor.
            builder.setStatusBarColorWithNav(json.optBoolean("setStatusBarColorWithNav"));
        }
        if (json.has("setStatusBarDarkMode")) {
            builder.setStatusBarDarkMode(json.optBoolean("setStatusBarDarkMode"));
        }
        if (json.has("setStatusBarTransparent")) {
            builder.setStatusBarTransparent(json.optBoolean("setStatusBarTransparent"));
        }
        if (json.has("setStatusBarHidden")) {
            builder.setStatusBarHidden(json.optBoolean("setStatusBarHidden"));
        }
        if (json.has("setVirtualButtonTransparent")) {
            builder.setVirtualButtonTransparent(json.optBoolean("setVirtualButtonTransparent"));
        }
        /*
         * 导航栏相关配置
         */
        if (json.has("setNavColor")) {
            // The navigation bar color comes from a CSS string, for example "#ffffff", rather than
            // from a raw int.
            builder.setNavColor(UZUtility.parseCssColor(json.optString("setNavColor")));
        }
        if (json.has("setNavText")) builder.setNavText(json.optString("setNavText"));
        if (json.has("setNavTextColor")) {
            builder.setNavTextColor(UZUtility.parseCssColor(json.optString("setNavTextColor")));
        }
        if (json.has("setNavReturnImgPath"))
            builder.setNavReturnImgPath(json.optString("setNavReturnImgPath"));
        if (json.has("setNavTransparent"))
            builder.setNavTransparent(json.optBoolean("setNavTransparent"));
        if (json.has("setNavTextSize")) builder.setNavTextSize(json.optInt("setNavTextSize"));
        if (json.has("setNavReturnBtnHidden"))
            builder.setNavReturnBtnHidden(json.optBoolean("setNavReturnBtnHidden"));
        if (json.has("setNavReturnBtnWidth"))
            builder.setNavReturnBtnWidth(json.optInt("setNavReturnBtnWidth"));
        if (json.has("setNavReturnBtnHeight"))
            builder.setNavReturnBtnHeight(json.optInt("setNavReturnBtnHeight"));
        if (json.has("setNavReturnBtnOffsetX"))
            builder.setNavReturnBtnOffsetX(json.optInt("setNavReturnBtnOffsetX"));
        if (json.has("setNavReturnBtnRightOffsetX"))
            builder.setNavReturnBtnRightOffsetX(json.optInt("setNavReturnBtnRightOffsetX"));
        if (json.has("setNavReturnBtnOffsetY"))
            builder.setNavReturnBtnOffsetY(json.optInt("setNavReturnBtnOffsetY"));
        /*
         * 隐藏导航栏
         */
        if (json.has("setNavHidden")) builder.setNavHidden(json.optBoolean("setNavHidden"));
        /*
         * logo相关配置
         */
        if (json.has("setLogoWidth")) builder.setLogoWidth(json.optInt("setLogoWidth"));
        if (json.has("setLogoHeight")) builder.setLogoHeight(json.optInt("setLogoHeight"));
        if (json.has("setLogoHidden")) builder.setLogoHidden(json.optBoolean("setLogoHidden"));
        if (json.has("setLogoOffsetY")) builder.setLogoOffsetY(json.optInt("setLogoOffsetY"));
        if (json.has("setLogoImgPath")) builder.setLogoImgPath(json.optString("setLogoImgPath"));
        if (json.has("setLogoOffsetX")) builder.setLogoOffsetX(json.optInt("setLogoOffsetX"));
        /*
         * logo底部y偏移
         */
        if (json.has("setLogoOffsetBottomY"))
            builder.setLogoOffsetBottomY(json.optInt("setLogoOffsetBottomY"));
        /*
         * 手机号码相关配置
         */
        if (json.has("setNumberColor"))
            builder.setNumberColor(UZUtility.parseCssColor(json.optString("setNumberColor")));
        if (json.has("setNumberSize")) builder.setNumberSize(json.optInt("setNumberSize"));
        if (json.has("setNumFieldOffsetY"))
            builder.setNumFieldOffsetY(json.optInt("setNumFieldOffsetY"));
        if (json.has("setNumFieldOffsetX"))
            builder.setNumFieldOffsetX(json.optInt("setNumFieldOffsetX"));
        /*
         * 号码框底部y偏移
         */
        if (json.has("setNumberFieldOffsetBottomY"))
            builder.setNumberFieldOffsetBottomY(json.optInt("setNumberFieldOffsetBottomY"));
        if (json.has("setNumberFieldWidth"))
            builder.setNumberFieldWidth(json.optInt("setNumberFieldWidth"));
        if (json.has("setNumberFieldHeight"))
            builder.setNumberFieldHeight(json.optInt("setNumberFieldHeight"));
        /*
         * 登录按钮相关配置
         */
        if (json.has("setLogBtnText"))
            builder.setLogBtnText(json.optString("setLogBtnText"));
        if (json.has("setLogBtnTextColor"))
            builder.setLogBtnTextColor(UZUtility.parseCssColor(json.optString("setLogBtnTextColor")));

        if (json.has("setLogBtnImgPath"))
            builder.setLogBtnImgPath(json.optString("setLogBtnImgPath"));
        if (json.has("setLogBtnOffsetY"))
            builder.setLogBtnOffsetY(json.optInt("setLogBtnOffsetY"));
        if (json.has("setLogBtnOffsetX"))
            builder.setLogBtnOffsetX(json.optInt("setLogBtnOffsetX"));
        if (json.has("setLogBtnWidth"))
            builder.setLogBtnWidth(json.optInt("setLogBtnWidth"));
        if (json.has("setLogBtnHeight"))
            builder.setLogBtnHeight(json.optInt("setLogBtnHeight"));
        if (json.has("setLogBtnTextSize"))
            builder.setLogBtnTextSize(json.optInt("setLogBtnTextSize"));
        /*
         * 登录按钮底部y偏移
         */
        if (json.has("setLogBtnBottomOffsetY"))
            builder.setLogBtnBottomOffsetY(json.optInt("setLogBtnBottomOffsetY"));
        /*
         * 隐私栏相关配置
         */
        if (json.has("setAppPrivacyOne")) {
            JSONArray privacyOne = json.optJSONArray("setAppPrivacyOne");
            // The array's first element becomes the first argument and its second the second. A
            // missing element becomes "" through optString.
            builder.setAppPrivacyOne(privacyOne.optString(0), privacyOne.optString(1));
        }
        if (json.has("setAppPrivacyTwo")) {
            JSONArray privacyOne = json.optJSONArray("setAppPrivacyTwo");
            builder.setAppPrivacyTwo(privacyOne.optString(0), privacyOne.optString(1));
        }
        if (json.has("setAppPrivacyColor")) {
            JSONArray privacyColor = json.optJSONArray("setAppPrivacyColor");
            // Two CSS colors are read from positions 0 and 1 of the array. A missing element
            // becomes "" before it is parsed.
            builder.setAppPrivacyColor(UZUtility.parseCssColor(privacyColor.optString(0)), UZUtility.parseCssColor(privacyColor.optString(1)));
        }
        if (json.has("setPrivacyOffsetY"))
            builder.setPrivacyOffsetY(json.optInt("setPrivacyOffsetY"));
        if (json.has("setCheckedImgPath"))
            builder.setCheckedImgPath(json.optString("setCheckedImgPath"));
        if (json.has("setUncheckedImgPath"))
            builder.setUncheckedImgPath(json.optString("setUncheckedImgPath"));
        if (json.has("setPrivacyState"))
            builder.setPrivacyState(json.optBoolean("setPrivacyState"));
        if (json.has("setPrivacyOffsetX"))
            builder.setPrivacyOffsetX(json.optInt("setPrivacyOffsetX"));
        if (json.has("setPrivacyTextCenterGravity"))
            builder.setPrivacyTextCenterGravity(json.optBoolean("setPrivacyTextCenterGravity"));
        if (json.has("setPrivacyText")) {
            JSONArray privacyText = json.optJSONArray("setPrivacyText");
            // Four strings are taken from positions 0 to 3 in order. For example, ["a","b"] gives
            // "a", "b", "", "".
            builder.setPrivacyText(privacyText.optString(0), privacyText.optString(1), privacyText.optString(2), privacyText.optString(3));
        }
        if (json.has("setPrivacyTextSize"))
            builder.setPrivacyTextSize(json.optInt("setPrivacyTextSize"));
        /*
         * 隐私条内容区域距离顶部偏移量
         */
        if (json.has("setPrivacyTopOffsetY"))
            builder.setPrivacyTopOffsetY(json.optInt("setPrivacyTopOffsetY"));
        /*
         * 是否隐藏checkbox
         */
        if (json.has("setPrivacyCheckboxHidden"))
            builder.setPrivacyCheckboxHidden(json.optBoolean("setPrivacyCheckboxHidden"));
        /*
         * 协议checkbox尺寸
         */
        if (json.has("setPrivacyCheckboxSize"))
            builder.setPrivacyCheckboxSize(json.optInt("setPrivacyCheckboxSize"));

        /*
         * 开发者自定义的协议文字是否增加文字书名号，true：增加书名号
         */
        if (json.has("setPrivacyWithBookTitleMark"))
            builder.setPrivacyWithBookTitleMark(json.optBoolean("setPrivacyWithBookTitleMark"));

        /*
         * 授权页隐私协议是否与checkBox竖向居中
         */
        if (json.has("setPrivacyCheckboxInCenter"))
            builder.setPrivacyCheckboxInCenter(json.optBoolean("setPrivacyCheckboxInCenter"));

        /*
         * 协议文字的宽度
         */
        if (json.has("setPrivacyTextWidth"))
            builder.setPrivacyTextWidth(json.optInt("setPrivacyTextWidth"));

        //协议页导航栏颜色

        if (json.has("setPrivacyNavColor"))
            builder.setPrivacyNavColor(UZUtility.parseCssColor(json.optString("setPrivacyNavColor")));

        //协议页导航栏title文字颜色

        if (json.has("setPrivacyNavTitleTextColor"))
            builder.setPrivacyNavTitleTextColor(UZUtility.parseCssColor(json.optString("setPrivacyNavTitleTextColor")));

        //协议页导航栏标题文字大小

        if (json.has("setPrivacyNavTitleTextSize"))
            builder.setPrivacyNavTitleTextSize(json.optInt("setPrivacyNavTitleTextSize"));

        //协议页面webview的标题---setAppPrivacyOne的webview的标题

        if (json.has("setAppPrivacyNavTitle1"))
            builder.setAppPrivacyNavTitle1(json.optString("setAppPrivacyNavTitle1"));

        //协议页面webview的标题---setAppPrivacyTwo的webview的标题

        if (json.has("setAppPrivacyNavTitle2"))
            builder.setAppPrivacyNavTitle2(json.optString("setAppPrivacyNavTitle2"));


        /*
         * 协议页的状态栏相关配置
         */
        if (json.has("setPrivacyStatusBarColorWithNav"))
            builder.setPrivacyStatusBarColorWithNav(json.optBoolean("setPrivacyStatusBarColorWithNav"));
        if (json.has("setPrivacyStatusBarDarkMode"))
            builder.setPrivacyStatusBarDarkMode(json.optBoolean("setPrivacyStatusBarDarkMode"));
        /*
         * 协议页设置状态栏透明
         */
        if (json.has("setPrivacyStatusBarTransparent"))
            builder.setPrivacyStatusBarTransparent(json.optBoolean("setPrivacyStatusBarTransparent"));
        if (json.has("setPrivacyStatusBarHidden"))
            builder.setPrivacyStatusBarHidden(json.optBoolean("setPrivacyStatusBarHidden"));
        /*
         * 协议页虚拟按键的背景色是否透明
         */
        if (json.has("setPrivacyVirtualButtonTransparent"))
            builder.setPrivacyVirtualButtonTransparent(json.optBoolean("setPrivacyVirtualButtonTransparent"));

        /*
         * 第三方登录的提示语颜色
         */
        if (json.has("setSloganTextColor"))
            builder.setSloganTextColor(UZUtility.parseCssColor(json.optString("setSloganTextColor")));
        // Like every key here, the slogan offsets are plain ints passed through without dp
        // conversion. Only the custom views further down go through dp2Pix.
        if (json.has("setSloganOffsetY"))
            builder.setSloganOffsetY(json.optInt("setSloganOffsetY"));
        if (json.has("setSloganOffsetX"))
            builder.setSloganOffsetX(json.optInt("setSloganOffsetX"));
        /*
         * 第三方登录提示语底部 Y 偏移量
         */
        if (json.has("setSloganBottomOffsetY"))
            builder.setSloganBottomOffsetY(json.optInt("setSloganBottomOffsetY"));

        /*
         * 第三方登录的提示语文字大小
         */
        if (json.has("setSloganTextSize"))
            builder.setSloganTextSize(json.optInt("setSloganTextSize"));
        /*
         * 第三方登录的提示语显示与隐藏
         */
        if (json.has("setSloganHidden"))
            builder.setSloganHidden(json.optBoolean("setSloganHidden"));
        /*
         * 增加未勾选协议时toast提示
         */
        if (json.has("enableHintToast"))
            builder.enableHintToast(json.optBoolean("enableHintToast"), Toast.makeText(activity(),json.optString("hintToast","请点击同意协议"),Toast.LENGTH_SHORT));
        /*
         * 授权页弹出动画
         */
        if (json.has("setNeedStartAnim")) builder.setNeedStartAnim(json.optBoolean("setNeedStartAnim"));
        /*
         * 授权页关闭动画
         */
        if (json.has("setNeedCloseAnim")) builder.setNeedCloseAnim(json.optBoolean("setNeedCloseAnim"));
        /*
         * 授权页弹窗模式，参数依次为四个整数和一个布尔值
         */
        if (json.has("setDialogTheme")) {
            // The array supplies four ints and one boolean in position order. Missing entries fall
            // back to 0 and false, so [300, 400] becomes (300, 400, 0, 0, false).
            JSONArray dialogTheme = json.optJSONArray("setDialogTheme");
            builder.setDialogTheme(dialogTheme.optInt(0), dialogTheme.optInt(1), dialogTheme.optInt(2), dialogTheme.optInt(3),
                    dialogTheme.optBoolean(4));
        }

        /*
         * 授权页添加的自定义控件，点击时回调其id
         */
        if (json.has("addCustomViews")) {
            // Each element describes one view, with a type, a size, an optional align rule,
            // margins, text and style fields, an id and a finishFlag.
            JSONArray array = json.optJSONArray("addCustomViews");
            JSONObject _param;
            for (int i = 0; i < array.length(); i++) {
                _param = array.optJSONObject(i);
                View customView = null;
                String type = _param.optString("type");
                int _w = _param.optInt("width");
                int _h = _param.optInt("height");
                // Width and height are in dp and converted to pixels. An absent size becomes 0 dp,
                // which gives 0 pixels.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dp2Pix(_w), dp2Pix(_h));
                if (_param.has("align")) {
                    // "align" must be a RelativeLayout rule constant, and -1 is
                    // RelativeLayout.TRUE, which turns that rule on relative to the parent.
                    lp.addRule(_param.optInt("align"), -1);
                }
                if (_param.has("margins")) {
                    JSONArray margins = _param.optJSONArray("margins");
                    // The four margins are in dp and applied as left, top, right, bottom. For
                    // example, [10,20,10,0] sets dipToPix of 10, 20, 10 and 0 in that order.
                    lp.setMargins(dp2Pix(margins.optInt(0)), dp2Pix(margins.optInt(1)), dp2Pix(margins.optInt(2)),
                            dp2Pix(margins.optInt(3)));
                }
                String id = _param.optString("id");
                String text = _param.optString("text");
                String textColor = _param.optString("textColor");
                int textSize = _param.optInt("textSize");
                String bgColor = _param.optString("bgColor");
                String bgImg = _param.optString("bgImgPath");
                // The type match is case-sensitive. Any type other than "text", "button" or
                // "image" leaves customView null, so that element is skipped.
                if (type.equals("text")) {
                    TextView textView = new TextView(context());
                    customView = textView;
                    textView.setText(text);
                    if (_param.has("textColor")) {
                        textView.setTextColor(UZUtility.parseCssColor(textColor));
                    }
                    if (_param.has("textSize")) {
                        // TextView.setTextSize(float) interprets the value in sp, unlike the
                        // width, height and margins, which are converted from dp by hand.
                        textView.setTextSize(textSize);
                    }
                    if (_param.has("bgColor")) {
                        textView.setBackgroundColor(UZUtility.parseCssColor(bgColor));
                    }
                    textView.setLayoutParams(lp);
                } else if (type.equals("button")) {
                    Button button = new Button(context());
                    customView = button;
                    button.setText(text);
                    if (_param.has("textColor")) {
                        button.setTextColor(UZUtility.parseCssColor(textColor));
                    }
                    if (_param.has("textSize")) {
                        button.setTextSize(textSize);
                    }
                    if (_param.has("bgColor")) {
                        button.setBackgroundColor(UZUtility.parseCssColor(bgColor));
                    }
                    if (_param.has("bgImgPath")) {
                        // When both bgColor and bgImgPath are given, the drawable is set last and
                        // replaces the color background.
                        button.setBackground(UZUtility.makeDrawable(bgImg, getWidgetInfo()));
                    }
                    button.setLayoutParams(lp);
                } else if (type.equals("image")) {
                    // An image entry without "bgImgPath" creates no view and is skipped like an
                    // unknown type.
                    if (_param.has("bgImgPath")) {
                        ImageView imageView = new ImageView(context());
                        customView = imageView;
                        imageView.setImageBitmap(UZUtility.getLocalImage(bgImg));
                        imageView.setLayoutParams(lp);
                    }
                }
                //不能为空，否则无法添加
                if (customView != null) {
                    // An absent finishFlag becomes false. It is passed unchanged as
                    // addCustomView's second argument.
                    boolean _f = _param.optBoolean("finishFlag");
                    // The id string is stored on the view under a resource key, so the click
                    // listener can read it back from the clicked view. An absent id is stored as
                    // "".
                    customView.setTag(R.id.tag_custom_id,id);
                    builder.addCustomView(customView, _f, new JVerifyUIClickCallback() {
                        @Override
                        public void onClicked(Context context, View view) {
                            String id = (String) view.getTag(R.id.tag_custom_id);
                            // The registered context is looked up at click time. If it was never
                            // set, the click is dropped and nothing reaches the script.
                            if (mCustomViewsClickCallback != null) {
                                JSONObject ret = new JSONObject();
                                try {
                                    ret.put("id", id);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Each click sends {"id": ...} with the flag false, so repeated
                                // clicks on any custom view go through the same stored context.
                                mCustomViewsClickCallback.success(ret,false);
                            }
                        }
                    });
                }
            }
        }
    }

}
