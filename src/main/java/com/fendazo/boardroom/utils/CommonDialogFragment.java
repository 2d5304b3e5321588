package com.fendazo.boardroom.utils;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

/**
 * Two-button confirm dialog of DialogHelper: message, strLeft (no, defaults to the system's
 * "Cancel") and strRight (yes, defaults to "OK"). A button calls the listener and closes the
 * dialog; there is no other way out, so every close reaches the listener.
 */
public class CommonDialogFragment extends DialogFragment {
    public CustomDialogListener listener;
    public String message;
    public String strLeft;
    public String strRight;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(false);
        return new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setNegativeButton(strLeft != null ? strLeft : getString(android.R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (listener != null) {
                                    listener.onNoClicked();
                                }
                            }
                        })
                .setPositiveButton(strRight != null ? strRight : getString(android.R.string.ok),
                        new DialogInterface.OnClickListener() {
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
