package com.fendazo.boardroom.subscribe;

import static com.fendazo.boardroom.RoomJob.assertContains;
import static com.fendazo.boardroom.RoomJob.assertShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.fendazo.boardroom.R;
import com.fendazo.boardroom.RoomJob;
import com.fendazo.boardroom.login.LoginActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.State;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w1280dp-h800dp-land-mdpi")
public class SubscribeActivityTest {

    /**
     * Room 2 (login type 1: the account login directly), shown in style 1: the current quarter and
     * the next are booked from now with the mobile and password, and the room's screen shows the
     * meeting after the push; a slot of tomorrow that another device books meanwhile is refused
     * with the server's message and then shown as taken; a range chosen across it stops before it.
     * The days offered are today to today + 3. The room's seeded meeting (half an hour after the
     * server's start) is dropped: a quarter begun since then would run into it.
     */
    @Test
    public void bookFromNowThenAnOverlapIsRefused() throws Exception {
        try (RoomJob job = new RoomJob(2, s -> {
            s.rooms.get(2).resources.put("Style", 1);
            s.meetings.removeIf(m -> m.roomId == 2);
        })) {
            job.click(job.room, R.id.ll_subscribe);
            SubscribeActivity subscribe = job.await(SubscribeActivity.class);
            job.showDay(subscribe, null);
            assertFalse(subscribe.findViewById(R.id.btn_time_left).isEnabled());
            int from = job.state(State::nowMinute), quarter = from / 15;
            job.click(subscribe, R.id.btn_submit);
            job.awaitToast(job.string(R.string.subscribe_strChooseTime));
            job.slot(subscribe, quarter).performClick();
            if (quarter < 95) job.slot(subscribe, quarter + 1).performClick();
            job.click(subscribe, R.id.btn_submit);

            // logged in, the booking is made and the day shown again
            job.showDay(subscribe, () -> job.login(job.await(LoginActivity.class), "13800000001", "123456"));
            job.awaitToast(job.string(R.string.subscribe_strResult));
            assertSame(subscribe, job.host.top());
            List<State.Meeting> mine = job.state(s -> s.meetings(2, s.today()));
            mine.removeIf(m -> m.userId != 1);
            assertEquals(1, mine.size());
            assertTrue(mine.get(0).start >= from && mine.get(0).start <= job.state(State::nowMinute));
            assertEquals(Math.min(quarter + 2, 96) * 15, mine.get(0).end);

            // tomorrow 14:00-14:15 is free, then another device books it before the submit
            job.showDay(subscribe, () -> job.click(subscribe, R.id.btn_time_right));
            View slot = job.slot(subscribe, 56);
            assertTrue(slot.isEnabled());
            slot.performClick();
            String tomorrow = job.state(s -> s.today().plusDays(1).toString());
            assertContains(job.post("controllerpad/roomreserve.aspx", "demo-device-2", "operate=Reserve&type=mobile"
                    + "&mobile=lina&password=654321&startDate=" + tomorrow + "&startTime=14:00&endTime=14:15"), "\"error\":0");
            job.showDay(subscribe, () -> job.click(subscribe, R.id.btn_submit));
            job.awaitToast("该时段已被预定");
            assertFalse(job.slot(subscribe, 56).isEnabled());
            assertEquals(1, (int) job.state(s -> s.meetings(2, s.today().plusDays(1)).size()));

            // a range across the taken slot stops before it; still logged in, it is booked at once
            job.slot(subscribe, 54).performClick();
            job.slot(subscribe, 58).performClick();
            job.awaitToast(job.string(R.string.subscribe_strToasr));
            assertShown(job.slot(subscribe, 55).findViewById(R.id.iv_choose), true);
            assertShown(job.slot(subscribe, 57).findViewById(R.id.iv_choose), false);
            job.showDay(subscribe, () -> job.click(subscribe, R.id.btn_submit));
            job.awaitToast(job.string(R.string.subscribe_strResult));
            State.Meeting second = job.state(s -> s.meetings(2, s.today().plusDays(1)).get(0));
            assertEquals("张伟的会议 810-840", second.name + " " + second.start + "-" + second.end);

            // the days go from today to today + 3
            assertTrue(subscribe.findViewById(R.id.btn_time_left).isEnabled());
            job.showDay(subscribe, () -> job.click(subscribe, R.id.btn_time_right));
            assertTrue(subscribe.findViewById(R.id.btn_time_right).isEnabled());
            job.showDay(subscribe, () -> job.click(subscribe, R.id.btn_time_right));
            assertFalse(subscribe.findViewById(R.id.btn_time_right).isEnabled());

            job.click(subscribe, R.id.btn_return);
            job.await("the room screen", () -> job.host.top() == job.room);
            job.await("the booking on the room screen", () -> job.host.visibleText().contains("张伟的会议"));
            assertShown(job.room.findViewById(R.id.tv_busy), true);
        }
    }
}
