/*
 * Starts the VDI screen and the file manager screen, clears cached files for a token, and works
 * out the size of the VDI content in dp. showVDI throttles repeat calls and checks its input. It
 * takes a base URL from the redirect URL and stores it in BaseUrlConfig, launches VdiActivity with
 * the parameter as an extra, and then reports the launch to WeReporter. The static lastShowTime is
 * the only state the calls share.
 */
package com.rensavex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;

import androidx.fragment.app.Fragment;

import com.rensavex.common.base.Logger;
import com.rensavex.common.report.WeReporter;
import com.rensavex.common.utils.ValueUtils;
import com.rensavex.fm.FileManagerActivity;
import com.rensavex.fm.loader.FileLoader;
import com.rensavex.vdi.BaseUrlConfig;
import com.rensavex.vdi.VdiActivity;

import java.io.File;

public class VdiSdk {

    /**
     * Wall-clock time in ms of the last showVDI call that passed the throttle. It is set before
     * validation, so a call that then throws still blocks calls for the next 500 ms.
     */
    public static long lastShowTime;

    /**
     * 展示VDI，加载VDI
     */
    public static void showVDI(Object ctx, VDIParam param, int requestCode) {
        // A call less than 500 ms after the previous accepted call returns silently. For example,
        // calls at 1000 and 1300 ms launch only once.
        if (System.currentTimeMillis() - lastShowTime < 500) {
            Logger.w("VdiSdk", "showGuideThenVdi too fast,ignore");
            return;
        }
        lastShowTime = System.currentTimeMillis();
        if (ctx == null) {
            throw new IllegalArgumentException("ctx is null");
        }
        if (param == null) {
            throw new IllegalArgumentException("param is null");
        }
        if (!param.isValid()) {
            throw new IllegalArgumentException("param is invalid");
        }
        Uri uri = Uri.parse(param.getRedirectUrl());

        // Only the scheme and host are kept; the port, path and query of the redirect URL are
        // dropped.
        String baseUrl = uri.getScheme() + "://" + uri.getHost();
        BaseUrlConfig.setBaseUrl(baseUrl);
        if (TextUtils.isEmpty(BaseUrlConfig.baseUrl)) {
            throw new IllegalStateException("baseUrl is null");
        }
        Context appContext;
        // An androidx Fragment supplies its Context and a platform Fragment supplies its Activity.
        // Anything else must itself be a Context, or the cast fails.
        if (ctx instanceof Fragment) {
            appContext = ((Fragment) ctx).getContext();
        } else if (ctx instanceof android.app.Fragment) {
            appContext = ((android.app.Fragment) ctx).getActivity();
        } else {
            appContext = (Context) ctx;
        }
        Intent intent = new Intent(appContext, VdiActivity.class);
        intent.putExtra("vdiParam", param);
        Logger.i("VdiSdk", "startVdi:" + System.currentTimeMillis());
        // The result comes back with requestCode to onActivityResult of whichever Activity or
        // Fragment started it. Any other Context starts it in a new task, with no result.
        if (ctx instanceof Activity) {
            ((Activity) ctx).startActivityForResult(intent, requestCode);
        } else if (ctx instanceof Fragment) {
            ((Fragment) ctx).startActivityForResult(intent, requestCode);
        } else if (ctx instanceof android.app.Fragment) {
            ((android.app.Fragment) ctx).startActivityForResult(intent, requestCode);
        } else {
            appContext.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }

        WeReporter.showVdi(appContext, param);
    }

    /**
     * 清除VDI相关缓存文件
     *
     * @param context Context
     * @param token   VDI token
     */
    public static void clearCache(Context context, String token) {
        File sdkCacheDir = FileLoader.getSdkCacheDir(context, token);
        // Only plain files directly inside the cache dir are removed. Subdirectories and their
        // contents stay, and failed deletes are ignored.
        if (sdkCacheDir.isDirectory() && sdkCacheDir.exists()) {
            File[] files = sdkCacheDir.listFiles(child -> child.isFile());
            for (File file : files) {
                file.delete();
            }
        }
    }

    // 获取 VDI的展示大小
    public static Size getVdiScreenSize(Context context) {
        // Without a Context, a fixed default of 360 by 698 dp is returned.
        if (context == null) {
            return new Size(360, 698);
        }
        // The 44 dp toolbar height is converted to pixels for the current density and passed to
        // ValueUtils.getScreenSize along with 0.
        int toolbarHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, context.getResources().getDisplayMetrics());
        Logger.d("VdiSdk", "toolbarHeight：" + toolbarHeight);
        Size size = ValueUtils.getScreenSize(context, 0, toolbarHeight);
        Logger.d("VdiSdk", "vdiScreenSize:" + size);
        Logger.d("VdiSdk", "densityDpi:%s", context.getResources().getDisplayMetrics().density);
        // Pixels are turned back into dp by dividing by density and rounding. For example, 1080 by
        // 2094 px at density 3.0 gives 360 by 698.
        return new Size(Math.round(size.getWidth() / context.getResources().getDisplayMetrics().density), Math.round(size.getHeight() / context.getResources().getDisplayMetrics().density));
    }

    /**
     * 打开文件管理
     *
     * @param context Context
     */
    public static void openFileManager(Context context,FileManagerParam param) {
        Logger.i("VdiSdk", "openFileManager:" + System.currentTimeMillis());
        // Started with plain startActivity and no new-task flag, unlike the fallback in showVDI;
        // the report is sent after the start.
        Intent intent = new Intent(context, FileManagerActivity.class);
        intent.putExtra("param",param);
        context.startActivity(intent);

        WeReporter.clickFileManager(context,param);
    }

}
