package com.fendazo.boardroom.roomstatus;

import static com.fendazo.boardroom.RoomJob.assertShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;

import com.fendazo.boardroom.R;
import com.fendazo.boardroom.RoomJob;
import com.fendazo.boardroom.login.LoginActivity;
import com.fendazo.boardroom.login.LoginEntryActivity;
import com.fendazo.boardroom.utils.LoopDataCache;
import com.fendazo.boardroom.utils.RoomStatusUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w1280dp-h800dp-land-mdpi")
public class RoomStatusActivityTest {

    /**
     * Room 1's running meeting is extended after an account login and shown with its new end
     * after the push (past 23:00 the server refuses, the day ending at midnight, and its message
     * shows). Ended meanwhile from the phone's finish page, it can't be finished after a QR login
     * (the QR user's id): the warning shows.
     */
    @Test
    public void extendThenFinishWhenTheMeetingIsOver() throws Exception {
        try (RoomJob job = new RoomJob(1, s -> { })) {
            int id = job.state(s -> s.current(1).id), end = job.state(s -> s.current(1).end);
            boolean fits = end + 15 <= 1440;
            String newEnd = String.format("%02d:%02d", (end + 15) / 60, (end + 15) % 60);

            job.click(job.room, R.id.ll_yanchang);
            job.click(job.await(LoginEntryActivity.class), R.id.ll_key);
            job.login(job.await(LoginActivity.class), "zhangwei", "123456");
            job.awaitToast(fits ? "会议已延长至" + newEnd : "会议已到当天结束，无法延长");
            assertEquals(fits ? end + 15 : end, (int) job.state(s -> s.meeting(id).end));
            if (fits) job.await("the new end on the screen", () -> job.host.visibleText().contains("-" + newEnd));

            job.click(job.room, R.id.ll_finish);
            ImageView qr = job.await(LoginEntryActivity.class).findViewById(R.id.img_qrcode);
            job.phone("m/finish?roomId=1&account=lina&password=654321");
            job.await("the ended meeting's push", () ->
                    RoomStatusUtil.getRoomCurrentSection(LoopDataCache.getInstance().getCacheRoom()) == null);
            job.await("the QR code", () -> qr.getDrawable() != null);
            job.phone(RoomJob.scan(qr) + "&account=lina&password=654321");
            job.awaitToast(job.string(R.string.qrcode_login_success), job.string(R.string.finish_warn));
            assertShown(job.room.findViewById(R.id.ll_finish), false);
        }
    }

    /**
     * No room screen shows the sign-in button (ll_signin); its click asks for a confirmation and
     * signs the running meeting in on the server.
     */
    @Test
    public void signInConfirmedSignsTheMeetingIn() throws Exception {
        try (RoomJob job = new RoomJob(1, s -> { })) {
            int id = job.state(s -> s.current(1).id);
            assertShown(job.room.findViewById(R.id.ll_signin), false);
            job.click(job.room, R.id.ll_signin);
            AlertDialog dialog = (AlertDialog) ((DialogFragment) job.room.getSupportFragmentManager()
                    .findFragmentByTag("dialog")).getDialog();
            assertTrue(job.host.textOf(dialog.getWindow().getDecorView()).contains(job.string(R.string.checkin_skip)));
            assertFalse(job.state(s -> s.meeting(id).signed));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            job.awaitToast("签到成功");
            assertTrue(job.state(s -> s.meeting(id).signed));
        }
    }
}
