/* Stand-in of the uni-app runtime (io.dcloud), which no registry serves: the base class of native modules. */
package io.dcloud.feature.uniapp.common;

import android.content.Intent;

import io.dcloud.feature.uniapp.UniSDKInstance;

public class UniModule {
    public UniSDKInstance mUniSDKInstance;

    /** The host hands its Activity's results to the module. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
