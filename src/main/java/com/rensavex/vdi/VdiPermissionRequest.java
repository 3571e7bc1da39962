/*
 * Holds one WebView permission request with the resources and Android permissions asked for it,
 * and wraps granting or denying it with logging. getGrantedCameraPermissions maps the outcome of
 * an Android runtime permission request back to the web resources to grant.
 */
package com.rensavex.vdi;

import android.Manifest;
import android.content.pm.PackageManager;
import android.webkit.PermissionRequest;

import androidx.annotation.NonNull;

import com.rensavex.common.base.Logger;

import java.util.ArrayList;
import java.util.List;

public class VdiPermissionRequest {

    public String[] pendingResources;

    public String[] permissions;

    public PermissionRequest webRequest;

    public final void deny(PermissionRequest request) {
        Logger.d("VdiPermissionRequest", "onDeny:");
        request.deny();
    }

    /**
     * 授权
     *
     * @param request     请求
     * @param permissions 权限
     */
    public final void grant(@NonNull PermissionRequest request, String[] permissions) {
        Logger.d("VdiPermissionRequest", "onGrant:" + String.join(",", permissions));
        request.grant(permissions);
    }

    /**
     * The arrays match by index: grantResults[i] is the result for requestPermissions[i], which
     * was asked for web resource requestWebPermissions[i]. Example: CAMERA and RECORD_AUDIO both
     * granted for VIDEO_CAPTURE and AUDIO_CAPTURE gives {VIDEO_CAPTURE}, since only camera grants
     * count.
     */
    public final String[] getGrantedCameraPermissions(String[] requestPermissions, int[] grantResults, String[] requestWebPermissions) {
        // 判断请求结果，包含权限个数，顺序
        if (grantResults == null) {
            return null;
        }
        // A count mismatch gives null, while no granted camera permission gives an empty array.
        if (grantResults.length != requestWebPermissions.length) {
            return null;
        }
        List<String> result = new ArrayList<>();
        for (int i = 0; i < grantResults.length; ++i) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED && Manifest.permission.CAMERA.equals(requestPermissions[i])) {
                result.add(requestWebPermissions[i]);
            }
        }
        if (result.size() == 0) {
            return new String[0];
        }
        return result.toArray(new String[result.size()]);
    }
}
