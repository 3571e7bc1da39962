/*
 * Hooks the uni-app application lifecycle so RecordVdi.register() runs when the main process's
 * Application is created; sub-processes register nothing.
 */
package com.example.vdi_sdk;

import android.app.Application;
import android.util.Log;

import com.rensavex.screenrecord.RecordVdi;

import io.dcloud.feature.uniapp.UniAppHookProxy;

public class VdiAppProxy implements UniAppHookProxy {
    @Override
    public void onCreate(Application application) {
        Log.d("VdiAppProxy", "RecordVdi.register() called");
        // SDK 初始化
        RecordVdi.register();
    }

    @Override
    public void onSubProcessCreate(Application application) {

    }
}
