package com.fendazo.boardroom.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogHelperTest {
    private final List<String> calls = new ArrayList<>();

    private Button button(AppCompatActivity activity, int which) {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        assertFalse(fragment.isCancelable());
        return ((AlertDialog) fragment.getDialog()).getButton(which);
    }

    private void click(AppCompatActivity activity, Button button) {
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    @Test
    public void eachButtonReachesItsListenerAndClosesTheDialog() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        CustomDialogListener listener = new CustomDialogListener() {
            @Override
            public void onYesClicked() {
                calls.add("yes");
            }

            @Override
            public void onNoClicked() {
                calls.add("no");
            }
        };
        DialogHelper.showDialog("sign in?", listener, activity);
        click(activity, button(activity, DialogInterface.BUTTON_POSITIVE));

        DialogHelper.showDialog("reboot?", listener, "Later", "Now", activity);
        Button left = button(activity, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Later", left.getText().toString());
        click(activity, left);

        DialogHelper2.showDialog("bind again", new CustomDialogListener2() {
            @Override
            public void onYesClicked() {
                calls.add("yes2");
            }
        }, activity);
        click(activity, button(activity, DialogInterface.BUTTON_POSITIVE));

        assertEquals(Arrays.asList("yes", "no", "yes2"), calls);
    }
}
