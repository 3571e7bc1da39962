/* Stand-in of the one-tap sign-in SDK (cn.jiguang.verifysdk), which no registry serves: its login page, with the configured custom views and a login button. */
package cn.jiguang.verifysdk.api;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;
import java.util.UUID;

public class LoginAuthActivity extends Activity {
    public Button loginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JVerificationInterface.loginPage = new WeakReference<>(this);
        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        JVerifyUIConfig config = landscape && JVerificationInterface.landscapeConfig != null
                ? JVerificationInterface.landscapeConfig : JVerificationInterface.portraitConfig;
        RelativeLayout page = new RelativeLayout(this);
        loginButton = new Button(this);
        loginButton.setText("一键登录");
        loginButton.setOnClickListener(v -> {
            event(6, "login button clicked");
            // Reports code 6000 with a random UUID as the token and contacts no carrier, whereas
            // the real SDK's login page obtains a real login token from the mobile operator before
            // calling back.
            JVerificationInterface.loginListener.onResult(6000, UUID.randomUUID().toString(),
                    JVerificationInterface.operator(this));
            if (JVerificationInterface.loginSettings.autoFinish) {
                finish();
            }
        });
        page.addView(loginButton);
        if (config != null) {
            for (JVerifyUIConfig.CustomView custom : config.customViews) {
                View view = custom.view;
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                view.setOnClickListener(v -> {
                    event(10, "custom view clicked");
                    custom.callback.onClicked(this, v);
                    if (custom.finishFlag) {
                        finish();
                    }
                });
                page.addView(view);
            }
        }
        setContentView(page);
        event(1, "login page shown");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        event(2, "login page closed");
    }

    private static void event(int code, String content) {
        LoginSettings settings = JVerificationInterface.loginSettings;
        if (settings != null && settings.authPageEventListener != null) {
            settings.authPageEventListener.onEvent(code, content);
        }
    }
}
