package examples;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.dcloud.feature.uniapp.UniAppHost;
import io.dcloud.feature.uniapp.UniHostActivity;
import io.dcloud.feature.uniapp.common.UniModule;

/**
 * The uni-app host's part: starts the app with its hook, creates a module by class name on the
 * host's Activity, calls one @UniJSMethod with a JSON argument and prints what comes back.
 * -Dmodule, -Dmethod and -Dargs choose the call (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class UniAppExample {
    @Test
    public void run() throws Exception {
        String module = System.getProperty("module", "com.example.vdi_sdk.index");
        String method = System.getProperty("method", "getVdiScreenSize");
        String args = System.getProperty("args", "{}");
        UniAppHost.startApp(RuntimeEnvironment.getApplication(), "com.example.vdi_sdk.VdiAppProxy");
        UniHostActivity activity = Robolectric.buildActivity(UniHostActivity.class).setup().get();
        UniAppHost host = new UniAppHost(activity);
        UniModule instance = host.createModule(module);
        Object returned = host.call(instance, method, args, data -> System.out.println("callback: " + data));
        shadowOf(Looper.getMainLooper()).idle();
        if (returned != null) {
            System.out.println("returned: " + returned);
        }
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (started != null) {
            System.out.println("started: " + started.getComponent().getClassName() + " " + started.getExtras());
        }
    }
}
