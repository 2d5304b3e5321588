/*
 * Shows the single-button CommonDialogFragment2 with a message and a listener, under the fragment
 * tag "dialog".
 */
package com.fendazo.boardroom.utils;

import android.support.v7.app.AppCompatActivity;

public class DialogHelper2 {
    public static void showDialog(String message, CustomDialogListener2 listener, AppCompatActivity activity) {
        CommonDialogFragment2 commonDialogFragment = new CommonDialogFragment2();
        commonDialogFragment.setListener(listener);
        commonDialogFragment.message = message;
        commonDialogFragment.show(activity.getSupportFragmentManager(), "dialog");
    }
}
