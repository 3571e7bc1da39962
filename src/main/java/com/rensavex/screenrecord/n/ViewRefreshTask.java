/*
 * Hides the controller's tip layout with GONE. When the view is in a window, it then pushes the
 * view's layoutParams through updateViewLayout so the window follows the smaller content.
 */
package com.rensavex.screenrecord.n;

import android.view.View;

/**
 * Folds the tip once it has been shown for its time.
 */
public class ViewRefreshTask implements Runnable {
    public final FloatingViewController controller;

    public ViewRefreshTask(FloatingViewController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        FloatingView view = controller.floatingView;
        // Before a view exists this does nothing.
        if (view == null || view.tipLayout == null) {
            return;
        }
        view.tipLayout.setVisibility(View.GONE);
        if (view.added && view.windowManager != null) {
            view.windowManager.updateViewLayout(view, view.layoutParams);
        }
    }
}
