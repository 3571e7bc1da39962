/* Stand-in of the uni-app runtime (io.dcloud), which no registry serves: the host's page Activity, which hands its results to the modules. */
package io.dcloud.feature.uniapp;

import android.app.Activity;
import android.content.Intent;

public class UniHostActivity extends Activity {
    public UniAppHost host;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (host != null) {
            host.onActivityResult(requestCode, resultCode, data);
        }
    }
}
