/* Stand-in of the one-tap sign-in SDK (cn.jiguang.verifysdk), which no registry serves: a click on a custom view of the login page. */
package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.view.View;

public interface JVerifyUIClickCallback {
    void onClicked(Context context, View view);
}
