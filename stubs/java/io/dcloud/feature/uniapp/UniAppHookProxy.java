/* Stand-in of the uni-app runtime (io.dcloud), which no registry serves: the app hook it calls at start. */
package io.dcloud.feature.uniapp;

import android.app.Application;

public interface UniAppHookProxy {
    void onCreate(Application application);

    void onSubProcessCreate(Application application);
}
