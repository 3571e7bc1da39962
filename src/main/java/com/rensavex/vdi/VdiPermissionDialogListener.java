/*
 * Handles the two buttons of a permission dialog shown from a fragment for a pending WebView
 * permission request. The left button dismisses the dialog and denies the web request held by the
 * VdiPermissionRequest. The right button dismisses it and opens this app's system settings page so
 * the user can allow the permission there.
 */
package com.rensavex.vdi;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.fragment.app.Fragment;

import com.rensavex.common.base.Logger;
import com.rensavex.common.base.PermissionDialog;

public class VdiPermissionDialogListener implements PermissionDialog.OnDialogClickListener {

    public final VdiPermissionRequest handler;

    public final PermissionDialog dialog;

    public final Fragment fragment;

    public VdiPermissionDialogListener(VdiPermissionRequest handler, PermissionDialog dialog, Fragment fragment) {
        this.handler = handler;
        this.dialog = dialog;
        this.fragment = fragment;
    }

    @Override
    public void onDialogLeftClick() {
        Logger.d("VdiPermissionRequest", "user deny to settings");
        dialog.dismiss();
        // 拒绝
        handler.deny(handler.webRequest);
    }

    @Override
    public void onDialogRightClick() {
        Logger.d("VdiPermissionRequest", "user to settings");
        dialog.dismiss();
        // 去设置
        Context context = fragment.getContext();
        // Without an attached context the package name cannot be read, so nothing opens, and this
        // method neither grants nor denies the web request.
        if (context == null) {
            return;
        }
        Uri uri = Uri.fromParts("package", context.getApplicationContext().getPackageName(), null);
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
        try {
            // The fragment receives request code 1122 back in onActivityResult; a failed launch is
            // only logged.
            fragment.startActivityForResult(intent, 1122);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
