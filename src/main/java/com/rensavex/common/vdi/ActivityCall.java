/*
 * Contract through which VDI code drives its Activity or Fragment host: starting screens and
 * fragments, returning results, finishing, and receiving the environment config, the login token
 * and exit notices. Because it extends LifecycleOwner and ViewModelStoreOwner, every implementer
 * also supplies a lifecycle and a ViewModel store. Callers register an ActivityCallback and a
 * WebViewListener to hear host lifecycle and web view events.
 */
package com.rensavex.common.vdi;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelStoreOwner;

import com.rensavex.vdi.VdiEnvConfig;

/**
 * ActivityCall是对Activity的相关操作进行封装
 */
public interface ActivityCall extends LifecycleOwner, ViewModelStoreOwner {
    public void setResult(Intent data);

    public void startActivityForResult(Intent intent, int requestCode);

    public void startFragment(Fragment fragment, String tag, boolean addToBackStack);

    public Context getContext();

    public Point getVdiScreenSize();

    public void finishActivity();

    public void setBackTypeClose(boolean setAsClose);

    public void onGetEnvConfig(VdiEnvConfig config);

    public void onGetLoginToken(String loginToken);

    public void onExitVdi(VdiControl.CloseType closeType);

    public boolean isVdiAvailable();

    public boolean goBack(boolean isByPhone);

    public void registerActivityCallback(ActivityCallback callback);

    public void registerWebViewListener(WebViewListener listener);

}
