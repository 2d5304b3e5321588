package com.fendazo.boardroom.login;

import static com.fendazo.boardroom.RoomJob.assertShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageView;

import com.fendazo.boardroom.R;
import com.fendazo.boardroom.RoomJob;
import com.fendazo.boardroom.subscribe.SubscribeActivity;
import com.fendazo.boardroom.utils.DeviceUuidFactory;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.State;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w1280dp-h800dp-land-mdpi")
public class LoginEntryActivityTest {

    /**
     * Booking in room 1 (login type 0: LoginEntryActivity; bookings awaiting approval) with a QR
     * login: the phone scans the server's code, a refused login shows its toast, the confirmed one
     * books with the QR user's id and logs out on the way back; left alone, the login screen closes
     * itself and the booking screen after its countdown; a cancel on the phone closes it.
     */
    @Test
    public void qrLoginBooksAndLogsOutCountdownAndCancelClose() throws Exception {
        try (RoomJob job = new RoomJob(1, s -> s.rooms.get(1).isCheck = true)) {
            String device = new DeviceUuidFactory(job.host.app).getDeviceUuid();
            job.click(job.room, R.id.ll_subscribe);
            SubscribeActivity subscribe = job.await(SubscribeActivity.class);
            job.showDay(subscribe, null);
            job.showDay(subscribe, () -> job.click(subscribe, R.id.btn_time_right));
            job.slot(subscribe, 56).performClick(); // tomorrow 14:00-14:30
            job.slot(subscribe, 57).performClick();
            job.click(subscribe, R.id.btn_submit);

            LoginEntryActivity entry = job.await(LoginEntryActivity.class);
            ImageView qr = entry.findViewById(R.id.img_qrcode);
            job.await("the QR code", () -> qr.getDrawable() != null);
            String url = RoomJob.scan(qr);
            String code = job.state(s -> s.qrLogins.get(device).code);
            assertEquals(job.server.baseUrl() + "m/qrLogin?deviceId=" + device + "&code=" + code, url);

            job.phone(url); // scanned: the app shows the tick instead of the code
            job.await("scanned", () -> entry.findViewById(R.id.img_success).isShown() && !qr.isShown());
            job.phone(url + "&account=lina&password=123456");
            job.awaitToast(job.string(R.string.qrcode_login_fail));
            assertShown(qr, true);
            job.phone(url + "&account=lina&password=654321");
            job.awaitToast(job.string(R.string.qrcode_login_success), job.string(R.string.subscribe_strResult2));
            assertSame(subscribe, job.host.top());
            State.Meeting booked = job.state(s -> s.meetings.get(s.meetings.size() - 1));
            assertEquals("李娜的会议 2 1 840-870", booked.name + " " + booked.userId + " " + booked.roomId
                    + " " + booked.start + "-" + booked.end);
            assertEquals(job.state(s -> s.today().plusDays(1)), booked.date);

            job.click(subscribe, R.id.btn_return); // a QR login is logged out before closing
            job.await("the room screen", () -> job.host.top() == job.room);
            assertFalse(job.state(s -> s.qrLogins.containsKey(device)));

            // the countdown: the login screen and the booking screen behind it close
            job.click(job.room, R.id.ll_subscribe);
            SubscribeActivity other = job.await(SubscribeActivity.class);
            job.showDay(other, null);
            job.showDay(other, () -> job.click(other, R.id.btn_time_right));
            job.slot(other, 60).performClick();
            job.click(other, R.id.btn_submit);
            job.await(LoginEntryActivity.class);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(
                    job.host.app.getResources().getInteger(R.integer.countDownTime)));
            job.await("the room screen", () -> job.host.top() == job.room);
            assertTrue(other.isDestroyed());

            // a cancel on the phone: no login, so no finish
            job.click(job.room, R.id.ll_finish);
            LoginEntryActivity again = job.await(LoginEntryActivity.class);
            ImageView code2 = again.findViewById(R.id.img_qrcode);
            job.await("the QR code", () -> code2.getDrawable() != null);
            job.phone(RoomJob.scan(code2) + "&cancel=1");
            job.awaitToast(job.string(R.string.qrcode_login_cancel));
            job.await("the room screen", () -> job.host.top() == job.room);
            assertTrue(job.state(s -> s.current(1) != null));
        }
    }
}
