/*
 * Base activity that logs each lifecycle callback under a per-class tag and sets up the status bar
 * from a Config. It routes back presses first to the fragment in R.id.container, then to the
 * fragment back stack, then to the default behaviour. Subclasses customise it by overriding
 * initConfig, which onCreate calls before the tag and status bar are applied. All logging goes
 * through Logger.d, which by default prints only at ERROR level, so these lines appear only after
 * the log level is lowered or a proxy is set.
 */
package com.rensavex.common.base;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.rensavex.R;
import com.rensavex.common.ui.SystemUI;

public class BaseActivity extends AppCompatActivity {
    private static final String TAG = "BaseActivity";
    /**
     * Per-instance settings. Fill them in initConfig or before onCreate, because onCreate reads
     * them once.
     */
    public Config config = new Config();

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        Logger.d(TAG, "onAttachFragment:\t\t\t" + config.tag);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.d(TAG, "onConfigurationChanged:\t" + config.tag);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hook runs first so a subclass's tag and status bar choices are in place before they
        // are read below.
        initConfig();
        if (config.tag == null) {
            // With no tag set, the class's simple name is used, so each subclass logs under its
            // own name.
            config.tag = getClass().getSimpleName();
        }
        Logger.d(TAG, "onCreate:\t\t\t" + config.tag);
        SystemUI.Config statusBarConfig = new SystemUI.Config();
        statusBarConfig.lightStatusBar(config.lightStatusBar);
        statusBarConfig.statusBarColor(config.statusBarColor);
        // The status bar look is applied only here, once per onCreate; later changes to config do
        // not reach it.
        SystemUI.initStatusBar(this, statusBarConfig);
    }

    /**
     * Empty by default; override it to set config fields for this activity.
     */
    public void initConfig() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d(TAG, "onDestroy:\t\t\t\t" + config.tag);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Logger.d(TAG, "onLowMemory:\t\t\t\t" + config.tag);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        Logger.d(TAG, "onMultiWindowModeChanged:\t" + config.tag);
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.d(TAG, "onPause:\t\t\t\t" + config.tag);
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode);
        Logger.d(TAG, "onPictureInPictureModeChanged:\t" + config.tag);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        Logger.d(TAG, "onPostCreate:\t\t\t" + config.tag);
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        Logger.d(TAG, "onPostResume:\t\t\t" + config.tag);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        Logger.d(TAG, "onRestart:\t\t\t\t" + config.tag);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.d(TAG, "onResume:\t\t\t\t" + config.tag);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger.d(TAG, "onSaveInstanceState:\t" + config.tag);
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.d(TAG, "onStart:\t\t\t\t" + config.tag);
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.d(TAG, "onStop:\t\t\t\t" + config.tag);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Logger.d(TAG, "onTrimMemory:\t\t\t" + config.tag);
    }

    @Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();
        Logger.d(TAG, "onUserLeaveHint:\t\t" + config.tag);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Logger.d(TAG, "onWindowFocusChanged:\t" + config.tag);
    }

    @Override
    public void onBackPressed() {
        // System back is forwarded with BACK_TYPE_SYSTEM so the fragment can tell it apart from
        // other back sources.
        onBackPressed(BaseFragment.BACK_TYPE_SYSTEM);
    }

    /**
     * Handles back in this order. If any fragment sits in the window content view, default back
     * runs at once. Otherwise the BaseFragment in R.id.container gets a chance to consume the
     * press. Next the whole fragment back stack is popped, and if the stack is empty, default back
     * runs.
     */
    public void onBackPressed(int type) {
        Logger.d(TAG, "onBackPressed:" + type);

        if (getSupportFragmentManager().findFragmentById(Window.ID_ANDROID_CONTENT) != null) {
            Logger.d(TAG, "onBackPressed when content not null");
            super.onBackPressed();
            return;
        }

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        // A BaseFragment returning true stops all further handling. Fragments of other types are
        // skipped.
        if (fragment != null && fragment instanceof BaseFragment && ((BaseFragment) fragment).onBackPressed(type)) {
            Logger.d(TAG, "onBackPressed by BaseFragment");
            return;
        }

        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // Popping to the first entry inclusively empties the whole stack in one press. For
            // example, three stacked transactions all revert at once.
            FragmentManager.BackStackEntry entry = getSupportFragmentManager().getBackStackEntryAt(0);
            getSupportFragmentManager().popBackStackImmediate(entry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Settings read by BaseActivity.onCreate; the setters return this so calls can be chained.
     */
    public static class Config {
        public boolean lightStatusBar;
        public boolean log = false;
        public String tag;
        /**
         * White unless changed; it is passed to SystemUI together with the lightStatusBar flag.
         */
        public int statusBarColor = Color.WHITE;

        public Config lightStatusBar(boolean lightStatusBar) {
            this.lightStatusBar = lightStatusBar;
            return this;
        }

        public boolean lightStatusBar() {
            return lightStatusBar;
        }

        public Config log(boolean log) {
            this.log = log;
            return this;
        }

        public boolean log() {
            return log;
        }

        public int statusBarColor() {
            return statusBarColor;
        }

        public Config statusBarColor(int statusBarColor) {
            this.statusBarColor = statusBarColor;
            return this;
        }

        public Config tag(String tag) {
            this.tag = tag;
            return this;
        }

        public String tag() {
            return tag;
        }
    }
}
