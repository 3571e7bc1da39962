/* Stand-in of the uni-app share host's WeChat callback activity (io.dcloud), which no registry serves: it has nothing to hand on, so it closes. */
package io.dcloud.share.mm;

import android.app.Activity;
import android.os.Bundle;

public class AbsWXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
