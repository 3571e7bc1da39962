/*
 * Base fragment that logs each lifecycle callback under a per-class tag and makes subclasses
 * decide how a back press is handled. onAttach builds a fresh Config and calls the initConfig
 * hook, so the tag is set before later callbacks log. BaseActivity asks the fragment in its
 * R.id.container through onBackPressed(int) before it touches the back stack.
 */
package com.rensavex.common.base;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {
    /**
     * Back-press sources passed to onBackPressed(int); BaseActivity's system back uses
     * BACK_TYPE_SYSTEM.
     */
    public static final int BACK_TYPE_SYSTEM = 0;
    public static final int BACK_TYPE_BTN = 1;
    /**
     * Replaced in onAttach, so values set on this instance before the fragment is attached are
     * lost. Set them in initConfig instead.
     */
    public Config config = new Config();
    private static final String TAG = "BaseFragment";
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.d(TAG, "onActivityCreated:\t\t" + config.tag);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A new Config on each attach drops settings made during an earlier attach or before
        // attaching.
        config = new Config();
        initConfig();
        if (config.tag == null) {
            // Falls back to the subclass's simple name when initConfig leaves the tag null.
            config.tag = getClass().getSimpleName();
        }
        Logger.d(TAG, "onAttach:\t\t\t\t" + config.tag);
    }

    /**
     * Empty by default; override it to set config fields. It runs again on every attach.
     */
    public void initConfig() {

    }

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
        Logger.d(TAG, "onCreate:\t\t\t\t" + config.tag);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d(TAG, "onDestroy:\t\t\t\t" + config.tag);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.d(TAG, "onDestroyView:\t\t\t" + config.tag);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.d(TAG, "onDetach:\t\t\t\t" + config.tag);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger.d(TAG, "onHiddenChanged:\t\t\t" + config.tag);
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

    /**
     * Return true when the fragment handled the press itself. Returning false lets BaseActivity
     * pop its back stack or fall back to default back.
     */
    public abstract boolean onBackPressed(int type);

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger.d(TAG, "onViewCreated:\t\t\t" + config.tag);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        Logger.d(TAG, "onViewStateRestored:\t" + config.tag);
    }

    /**
     * Settings for one attach of the fragment; the setters return this for chaining. The lifecycle
     * logging reads only tag.
     */
    public static class Config {
        public boolean log = false;
        public String tag;

        public Config log(boolean log) {
            this.log = log;
            return this;
        }

        public boolean log() {
            return log;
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
