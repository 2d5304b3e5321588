/*
 * Assigns one click listener to any number of views; no views does nothing, and a null view throws
 * NullPointerException.
 */
package com.fendazo.boardroom.utils;

import android.view.View;

public class OnClickUtil {
    /**
     * 设置点击事件
     *
     * @param listener
     * @param views
     */
    public static void setOnclick(View.OnClickListener listener,View... views) {
        for (View view : views) {
            view.setOnClickListener(listener);
        }
    }
}
