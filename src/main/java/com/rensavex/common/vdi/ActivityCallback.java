/*
 * Base class for host lifecycle hooks such as start, stop, results, permission answers and new
 * intents. Every method is an empty default, so a subclass overrides only the events it needs.
 */
package com.rensavex.common.vdi;

import android.content.Intent;

/**
 * Activity接口回调
 */
public abstract class ActivityCallback {
    public void onActivityStart(){}
    public void onActivityStop(){}
    public void onActivityDestroyed(){}
    public void onActivityResult(int requestCode, int resultCode, Intent data){}

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){}
    public void onNewIntent(Intent intent){}
}
