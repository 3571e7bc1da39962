/* Stand-in of the Geetest captcha SDK (com.geetest.sdk), which no registry serves: what the captcha tells the app. */
package com.geetest.sdk;

public abstract class GT3Listener {
    /** The captcha was solved; result is the JSON for the second check. */
    public abstract void onDialogResult(String result);

    public abstract void onStatistics(String result);

    /** 1 closed by the back key or a touch outside, 3 closed by the dialog's close button. */
    public abstract void onClosed(int status);

    public abstract void onSuccess(String result);

    public abstract void onFailed(GT3ErrorBean error);

    /** The flow started: the app fetches api1 and hands it over through setApi1Json. */
    public abstract void onButtonClick();

    public abstract void onDialogReady(String result);

    public abstract void onApi1Result(String result);

    public abstract void onApi2Result(String result);
}
