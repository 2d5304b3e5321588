/*
 * Keeps a target view visible above the on-screen keyboard by listening for layout changes on a
 * container view. When the container's bottom edge rises by more than one pixel, a posted task
 * scrolls the ScrollView by exactly the amount the target's lower edge sits below that new bottom.
 * When the bottom edge drops by more than one pixel, the ScrollView returns to the top. The three
 * ids must name views in the activity's current layout, and the container must be a ViewGroup and
 * the scroller a ScrollView, or the casts fail.
 */
package com.fendazo.boardroom.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ScrollView;

public class KeyWordUtils {
    public static void pullKeywordTop(final Activity activity, final int pullId, final int getId, final int scrollerId){
        ViewGroup pullView = (ViewGroup) activity.findViewById(pullId);
        int screenHeight = ((WindowManager)activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
        pullView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The new bottom is copied into a final local so the posted Runnable can read the
                // value from this layout pass.
                final int bottom2 = bottom;
                // old.bottom - bottom - 是键盘挤占View的高度
                int keyboardHeight = oldBottom - bottom;
                ScrollView myscrollview =(ScrollView)activity.findViewById(scrollerId);
                // 键盘高度大于1，即显示了键盘
                if (keyboardHeight > 1) {
                    // Posting defers the measurement until after the current layout pass, so
                    // getLocationOnScreen sees the shrunken layout rather than the old one.
                    myscrollview.post(new Runnable() {
                        @Override
                        public void run() {
                            ScrollView myscrollview =(ScrollView)activity.findViewById(scrollerId);
                            View mKeyword = activity.findViewById(getId);
                            // 获取控件在屏幕上的位置
                            int[] location = new int[2];
                            mKeyword.getLocationOnScreen(location);
                            // 获取状态栏高度
                            Rect rect = new Rect();
                            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                            int mState = rect.top;
                            // Screen y of the target's lower edge, minus the container's new
                            // bottom, minus the visible frame's top; for example 900 + 100 - 800 -
                            // 50 = 150 scrolls down 150 pixels, while zero or less means the
                            // target is already visible.
                            int ivMarginBottom = location[1] + mKeyword.getHeight() - bottom2 - mState;
                            if (ivMarginBottom > 0) {
                                myscrollview.scrollBy(0, ivMarginBottom);
                            }
                        }
                    });

                } else if(-keyboardHeight > 1) {
                    myscrollview.scrollTo(0, 0);
                }
            }
        });
    }
}
