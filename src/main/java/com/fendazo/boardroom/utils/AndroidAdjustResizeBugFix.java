package com.fendazo.boardroom.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * A full-screen window is not resized for the soft keyboard even with adjustResize. This keeps
 * the activity's content as high as the visible part of the window, so the input fields stay
 * above the keyboard, and gives it its full height back when the keyboard closes.
 */
public class AndroidAdjustResizeBugFix {

    private final View content;
    private final ViewGroup.LayoutParams params;
    private int previousHeight;

    /**
     * Call after setContentView.
     */
    public static void assistActivity(Activity activity) {
        ViewGroup frame = (ViewGroup) activity.findViewById(android.R.id.content);
        if (frame != null && frame.getChildCount() > 0) {
            new AndroidAdjustResizeBugFix(frame.getChildAt(0));
        }
    }

    private AndroidAdjustResizeBugFix(View content) {
        this.content = content;
        this.params = content.getLayoutParams();
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                resize();
            }
        });
    }

    private void resize() {
        Rect visible = new Rect();
        content.getWindowVisibleDisplayFrame(visible);
        int usableHeight = visible.bottom;
        if (usableHeight <= 0 || usableHeight == previousHeight) {
            return;
        }
        int fullHeight = content.getRootView().getHeight();
        // More than a quarter of the screen hidden: the keyboard is up.
        if (fullHeight - usableHeight > fullHeight / 4) {
            params.height = usableHeight;
        } else {
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        content.requestLayout();
        previousHeight = usableHeight;
    }
}
