/*
 * Callback base with empty yes and no handlers, so callers override only the buttons they care
 * about.
 */
package com.fendazo.boardroom.utils;

public class CustomDialogListener {
    public void onYesClicked() {
    }

    public void onNoClicked() {
    }
}
