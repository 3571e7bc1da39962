/*
 * Exposes face-verification calls to uni-app JavaScript: init answers its callback with an empty
 * string, getMetaInfo installs ZIMFacade on the module's context and returns its meta-info string
 * synchronously, and verify starts a verification for a certifyId and reports the outcome later
 * through its callback. Only getMetaInfo calls ZIMFacade.install; verify does not call it.
 */
package com.example.rrz_facedetectplugin;

import android.content.Context;
import android.util.Base64;

import com.alibaba.fastjson.JSONObject;
import com.alipay.face.api.ZIMCallback;
import com.alipay.face.api.ZIMFacade;
import com.alipay.face.api.ZIMFacadeBuilder;
import com.alipay.face.api.ZIMResponse;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.HashMap;
import java.util.Map;

public class RRZFaceDetect extends UniModule {
    /**
     * 初始化
     */
    @UniJSMethod(uiThread = false)
    public void init(UniJSCallback uniJSCallback){
        System.out.println("init-------");
        uniJSCallback.invoke("");
    }

    /**
     * 获取认证参数
     */
    @UniJSMethod(uiThread = false)
    public String getMetaInfo(){
        Context context=mUniSDKInstance.getContext();
        ZIMFacade.install(context);
        String metaInfos = ZIMFacade.getMetaInfos(context);
        System.out.println("metaInfos："+metaInfos);
        return  metaInfos;
    }

    /**
     * 执行人脸认证
     */
    @UniJSMethod(uiThread = false)
    public void verify(JSONObject options, final UniJSCallback uniJSCallback) {
        // A missing certifyId key gives null, which is passed to the builder unchanged.
        String certifyId=options.getString("certifyId");
        // An empty config map, so no extra verification options are set.
        Map<String, String> certifyConfig = new HashMap<>();
        ZIMFacadeBuilder zimFacadeBuilder = ZIMFacadeBuilder.create(mUniSDKInstance.getContext());
        zimFacadeBuilder.verify(certifyId,true, certifyConfig, new ZIMCallback() {
            @Override
            public boolean response(ZIMResponse zimResponse) {
                // The callback always receives a code, plus face_base64 as a data URL or null.
                JSONObject obj=new JSONObject();
                obj.put("code",zimResponse.code);
                if (zimResponse.bitmap!=null){
                // The image bytes are encoded without line breaks and prefixed with a PNG data-URL
                // header, so the string can be used directly as an image source.
                obj.put("face_base64","data:image/png;base64,"+ Base64.encodeToString(zimResponse.bitmap, Base64.NO_WRAP));
                }else{
                    obj.put("face_base64",null);
                }
                System.out.println("插件调用----");
                uniJSCallback.invoke(obj);
                return true;
            }
        });
    }
}
