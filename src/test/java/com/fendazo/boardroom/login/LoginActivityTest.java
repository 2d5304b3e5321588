package com.fendazo.boardroom.login;

import static com.fendazo.boardroom.RoomJob.assertShown;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.fendazo.boardroom.R;
import com.fendazo.boardroom.RoomJob;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w1280dp-h800dp-land-mdpi")
public class LoginActivityTest {

    /**
     * Room 1's meeting is ended early by an account login from LoginEntryActivity's key button: an
     * empty field and a wrong password keep the login screen with its toast; the right account
     * closes both login screens and the room's meeting ends on the server and on the screen.
     */
    @Test
    public void accountLoginEndsTheMeeting() throws Exception {
        try (RoomJob job = new RoomJob(1, s -> { })) {
            job.click(job.room, R.id.ll_finish);
            job.click(job.await(LoginEntryActivity.class), R.id.ll_key);
            LoginActivity login = job.await(LoginActivity.class);

            job.login(login, "zhangwei", " ");
            job.awaitToast(job.string(R.string.login_skip));
            job.login(login, "zhangwei", "12345");
            job.awaitToast(job.string(R.string.login_skip));
            assertSame(login, job.host.top());

            job.login(login, "zhangwei", "123456");
            job.awaitToast("会议已结束");
            assertSame(job.room, job.host.top());
            assertNull(job.state(s -> s.current(1)));
            job.await("the room free after the push", () -> job.room.findViewById(R.id.tv_free).isShown());
            assertShown(job.room.findViewById(R.id.ll_finish), false);
        }
    }
}
