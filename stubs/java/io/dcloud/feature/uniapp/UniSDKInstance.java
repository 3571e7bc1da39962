/* Stand-in of the uni-app runtime (io.dcloud), which no registry serves: the page instance a module belongs to. */
package io.dcloud.feature.uniapp;

import android.content.Context;

public class UniSDKInstance {
    private final Context context;

    public UniSDKInstance(Context context) {
        this.context = context;
    }

    /** The host's Activity. */
    public Context getContext() {
        return context;
    }
}
