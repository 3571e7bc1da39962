/*
 * Calling register adds a factory named recordVdi to VdiControlRegistry, and each create call on
 * it builds a new RecordControl around the given ActivityCall.
 */
package com.rensavex.screenrecord;

import com.rensavex.common.vdi.ActivityCall;
import com.rensavex.common.vdi.VdiControl;
import com.rensavex.common.vdi.VdiControlFactory;
import com.rensavex.common.vdi.VdiControlRegistry;

public class RecordVdi {
    public static void register() {
        VdiControlRegistry.addVdiControlFactory(new VdiControlFactory() {
            @Override
            public String getName() {
                return "recordVdi";
            }

            @Override
            public VdiControl create(ActivityCall activityCall) {
                return new RecordControl(activityCall);
            }
        });
    }

    /**
     * Returns true unconditionally; doIsRsSupported sends this value to the page under the key
     * support.
     */
    public static boolean isSupportScreenRecord() {
        return true;
    }

    /**
     * Each setter returns the same instance, so calls can be chained.
     */
    public static class NotificationConfig {
        public NotificationConfig setChannelId(String id) {
            return this;
        }

        public NotificationConfig setNotificationId(int id) {
            return this;
        }
    }
}
