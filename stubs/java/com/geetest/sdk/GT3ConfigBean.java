/* Stand-in of the Geetest captcha SDK (com.geetest.sdk), which no registry serves: the captcha's settings. */
package com.geetest.sdk;

import org.json.JSONObject;

public class GT3ConfigBean {
    public int pattern;
    public boolean canceledOnTouchOutside;
    public boolean debug;
    public String lang;
    public int timeout;
    public int webviewTimeout;
    public GT3Listener listener;
    public JSONObject api1Json;

    public void setPattern(int pattern) { this.pattern = pattern; }
    public void setCanceledOnTouchOutside(boolean cancel) { this.canceledOnTouchOutside = cancel; }
    public void setDebug(boolean debug) { this.debug = debug; }
    public void setLang(String lang) { this.lang = lang; }
    public void setTimeout(int timeout) { this.timeout = timeout; }
    public void setWebviewTimeout(int timeout) { this.webviewTimeout = timeout; }
    public void setListener(GT3Listener listener) { this.listener = listener; }
    public void setApi1Json(JSONObject api1Json) { this.api1Json = api1Json; }
}
