/*
 * Stand-in of the Geetest captcha SDK (com.geetest.sdk), which no registry serves; it checks no
 * human. Its dialog shows the api1 challenge with a button that solves it and one that closes it.
 */
package com.geetest.sdk;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class GT3GeetestUtils {
    private final Context context;
    private GT3ConfigBean config;
    public Dialog dialog;
    public Button solveButton;
    public Button closeButton;

    public GT3GeetestUtils(Context context) {
        this.context = context;
    }

    public void init(GT3ConfigBean config) {
        this.config = config;
    }

    public void startCustomFlow() {
        config.listener.onButtonClick();
    }

    /** Shows the captcha for the api1 JSON given through setApi1Json. */
    public void getGeetest() {
        JSONObject api1 = config.api1Json;
        if (api1 == null || api1.optString("challenge").isEmpty()) {
            config.listener.onFailed(new GT3ErrorBean("-1", "api1 result has no challenge"));
            return;
        }
        config.listener.onApi1Result(api1.toString());
        dialog = new Dialog(context);
        dialog.setCanceledOnTouchOutside(config.canceledOnTouchOutside);
        dialog.setOnCancelListener(d -> config.listener.onClosed(1));
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView challenge = new TextView(context);
        challenge.setText(api1.optString("challenge"));
        solveButton = new Button(context);
        solveButton.setText("验证");
        solveButton.setOnClickListener(v -> config.listener.onDialogResult(solve(api1)));
        closeButton = new Button(context);
        closeButton.setText("关闭");
        closeButton.setOnClickListener(v -> {
            dialog.dismiss();
            config.listener.onClosed(3);
        });
        layout.addView(challenge);
        layout.addView(solveButton);
        layout.addView(closeButton);
        dialog.setContentView(layout);
        dialog.show();
        config.listener.onDialogReady(api1.toString());
    }

    private static String solve(JSONObject api1) {
        String challenge = api1.optString("challenge");
        // The validate value is only a local hash of challenge plus gt, so every click on the
        // solve button passes; the real Geetest SDK has its captcha answer checked by Geetest's
        // servers.
        String validate = Integer.toHexString((challenge + api1.optString("gt")).hashCode());
        JSONObject result = new JSONObject();
        try {
            result.put("geetest_challenge", challenge);
            result.put("geetest_validate", validate);
            result.put("geetest_seccode", validate + "|jordan");
        } catch (JSONException e) {
            return "{}";
        }
        return result.toString();
    }

    public void showSuccessDialog() {
        dismissGeetestDialog();
        config.listener.onSuccess("");
    }

    public void showFailedDialog() {
        config.listener.onFailed(new GT3ErrorBean("-2", "second check failed"));
    }

    public void dismissGeetestDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void destory() {
        dismissGeetestDialog();
        dialog = null;
    }
}
