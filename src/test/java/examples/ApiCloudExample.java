package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.uzmap.pkg.uzcore.ApiCloudHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The APICloud host's part: creates a module with a UZWebView on an Activity, calls
 * jsmethod_<method> with a JSON argument and prints each success or error the module sends back.
 * -Dmodule, -Dmethod and -Dargs choose the call (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class ApiCloudExample {
    @Test
    public void run() throws Exception {
        String module = System.getProperty("module", "com.syverio.acmodule_jg_jverification.Hs_JG_JVerification");
        String method = System.getProperty("method", "init");
        String args = System.getProperty("args", "{}");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ApiCloudHost host = new ApiCloudHost(activity);
        host.call(host.createModule(module), method, args, (success, ret, err, delete) ->
                System.out.println((success ? "success: " + ret : "error: " + ret + " " + err)));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
