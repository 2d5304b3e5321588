/*
 * Single-button callback whose default onYesClicked does nothing.
 */
package com.fendazo.boardroom.utils;

public class CustomDialogListener2 {
    public void onYesClicked() {
    }

}
