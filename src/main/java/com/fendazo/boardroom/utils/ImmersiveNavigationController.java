package com.fendazo.boardroom.utils;

import android.app.Activity;
import android.view.View;
import android.view.Window;

/**
 * Sticky immersive full screen: the status and navigation bars are hidden, a swipe shows them
 * for a moment only. While installed on an activity, any change that brings the bars back
 * (a dialog, the keyboard, the system) is undone at once; release stops that.
 */
public final class ImmersiveNavigationController {

    private static final int IMMERSIVE_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    private ImmersiveNavigationController() {
    }

    public static void install(Activity activity) {
        if (activity == null) {
            return;
        }
        final Window window = activity.getWindow();
        final View decorView = window.getDecorView();
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if ((visibility & (View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)) == 0) {
                    decorView.post(new Runnable() {
                        @Override
                        public void run() {
                            apply(window);
                        }
                    });
                }
            }
        });
        apply(window);
    }

    public static void apply(Activity activity) {
        if (activity != null) {
            apply(activity.getWindow());
        }
    }

    public static void apply(Window window) {
        if (window != null) {
            window.getDecorView().setSystemUiVisibility(IMMERSIVE_FLAGS);
        }
    }

    public static void release(Activity activity) {
        if (activity != null) {
            activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
        }
    }
}
