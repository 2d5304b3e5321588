/*
 * Puts a room status screen into a neutral loading state: the room name and state text show the
 * loading string, detail texts are blanked, the state and QR code areas are hidden and the
 * free-status area is shown. The change is then logged to PresetRecoveryDiagnostics. handle logs a
 * render exception first and then shows the same loading state.
 */
package com.fendazo.boardroom.utils;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.fendazo.boardroom.R;

public final class RoomStatusLoadingView {

    private RoomStatusLoadingView() {
    }

    /**
     * A null activity is a no-op. View ids missing from the current layout are skipped by the
     * helpers, so one method serves layouts that lack some of these views.
     */
    public static void show(Activity activity, String reason) {
        if (activity == null) {
            return;
        }
        setText(activity, R.id.tv_room_name, activity.getString(R.string.room_data_loading));
        setText(activity, R.id.tv_state_text, activity.getString(R.string.room_data_loading));
        int[] emptyTexts = new int[]{
                R.id.tv_address,
                R.id.tv_room_address,
                R.id.tv_status,
                R.id.tv_meet_time,
                R.id.tv_person,
                R.id.tv_sixfree,
                R.id.tv_meet_num,
        };
        for (int id : emptyTexts) {
            setText(activity, id, "");
        }
        setVisibility(activity, R.id.ll_state, View.GONE);
        setVisibility(activity, R.id.rl_qrcode, View.GONE);
        setVisibility(activity, R.id.rl_finishqrcode, View.GONE);
        setVisibility(activity, R.id.ll_free_status, View.VISIBLE);
        PresetRecoveryDiagnostics.lifecycle(activity, activity.getClass().getSimpleName(),
                "activity", "loading-" + reason);
    }

    public static void handle(Activity activity, String stage, Throwable throwable) {
        PresetRecoveryDiagnostics.exception(activity, stage, throwable);
        show(activity, "render-exception");
    }

    /**
     * Only TextView instances are written; a missing id or another view type is silently skipped.
     */
    private static void setText(Activity activity, int id, String value) {
        View view = activity.findViewById(id);
        if (view instanceof TextView) {
            ((TextView) view).setText(value);
        }
    }

    private static void setVisibility(Activity activity, int id, int visibility) {
        View view = activity.findViewById(id);
        if (view != null) {
            view.setVisibility(visibility);
        }
    }
}
