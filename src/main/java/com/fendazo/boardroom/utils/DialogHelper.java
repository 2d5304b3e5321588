/*
 * Shows CommonDialogFragment with a message and a yes/no listener. The second overload also sets
 * the left and right button texts. Every field is set before show(), so the fragment has them when
 * it builds its view.
 */
package com.fendazo.boardroom.utils;

import android.support.v7.app.AppCompatActivity;

public class DialogHelper {
    public static void showDialog(String message, CustomDialogListener listener, AppCompatActivity activity) {
        CommonDialogFragment commonDialogFragment = new CommonDialogFragment();
        commonDialogFragment.listener = listener;
        commonDialogFragment.message = message;
        // Every dialog uses the tag "dialog" in the activity's support fragment manager.
        commonDialogFragment.show(activity.getSupportFragmentManager(), "dialog");
    }

    public static void showDialog(String message, CustomDialogListener listener, String strLeft, String strRight, AppCompatActivity activity) {
        CommonDialogFragment commonDialogFragment = new CommonDialogFragment();
        commonDialogFragment.strLeft = strLeft;
        commonDialogFragment.strRight = strRight;
        commonDialogFragment.listener = listener;
        commonDialogFragment.message = message;
        commonDialogFragment.show(activity.getSupportFragmentManager(), "dialog");
    }
}
