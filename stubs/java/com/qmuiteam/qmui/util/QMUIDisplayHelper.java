/*
 * Stand-in for QMUI Android (com.qmuiteam.qmui, 1.x): the support-library line of QMUI is not
 * served, and the served 2.x needs AndroidX, which clashes with the support library this app is
 * written for. Only the member the app calls.
 */
package com.qmuiteam.qmui.util;

import android.content.Context;

public class QMUIDisplayHelper {

    /** dp to pixels at the screen's density, rounded. */
    public static int dp2px(Context context, int dp) {
        return (int) (context.getResources().getDisplayMetrics().density * dp + 0.5f);
    }
}
