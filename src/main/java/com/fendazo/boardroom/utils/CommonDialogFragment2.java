package com.fendazo.boardroom.utils;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

/**
 * One-button dialog of DialogHelper2: the message and an "OK" button that calls the listener and
 * closes the dialog. It cannot be cancelled: the callers clear their prompt flag only in
 * onYesClicked.
 */
public class CommonDialogFragment2 extends DialogFragment {
    public String message;
    private CustomDialogListener2 listener;

    public void setListener(CustomDialogListener2 listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(false);
        return new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onYesClicked();
                        }
                    }
                })
                .create();
    }
}
