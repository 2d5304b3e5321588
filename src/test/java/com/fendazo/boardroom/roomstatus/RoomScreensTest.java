package com.fendazo.boardroom.roomstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendazo.boardroom.BoundDevice;
import com.fendazo.boardroom.R;
import com.fendazo.boardroom.allrooms.AllRoomStatusActivity;
import com.fendazo.boardroom.utils.DeviceUuidFactory;

import java.net.URLEncoder;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.State;

/**
 * The room screen of every style, from the app's start against the stand-in server, switched with
 * the operator's /op/resources?Style=N as the server pushes it (RouterUtil's mapping; 9 is the
 * all-rooms overview).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class RoomScreensTest {
    private static final List<Class<? extends Activity>> SCREENS = Arrays.asList(RoomStatusActivity.class,
            RoomStatusActivity2.class, RoomStatusActivity3.class, RoomStatusActivity4.class,
            RoomStatusActivity5.class, RoomStatusActivity6.class, RoomStatusActivity7.class,
            RoomStatusActivity8.class, AllRoomStatusActivity.class, RoomStatusActivity9.class,
            RoomStatusActivity10.class, RoomStatusActivity11.class, RoomStatusActivity12.class,
            RoomStatusActivity13.class, RoomStatusActivity14.class);
    /** the styles whose screens have the offline and not-in-service panels and the review badge */
    private static final List<Integer> PANELS = Arrays.asList(2, 4, 5, 7, 8, 11, 12, 13, 14);

    private BoundDevice device;
    private int room;

    @After
    public void tearDown() {
        if (device != null) device.close();
    }

    /** the operator sets the room's style; the screen of that style comes to the front */
    private Activity style(int style) throws Exception {
        device.op("resources?roomId=" + room + "&Style=" + style);
        return device.await(SCREENS.get(style - 1));
    }

    /**
     * Room 1: 张伟's 项目周会 runs now, 李娜's 客户演示 comes next (both set from now, so that they
     * fit in the day at any hour; the first runs to 23:59 at the latest). Each screen shows the
     * room, the running meeting with its organizer, the coming one (not the timeline-only 3, nor
     * 6, which shows the name alone), the clock and date, the finish QR panel the payload names,
     * and in the timeline styles 3, 10 and 15 the running meeting's first slot.
     */
    @Test
    public void everyStyleShowsTheRoomWithItsMeetings() throws Exception {
        room = 1;
        device = new BoundDevice("1");
        State state = device.server.state();
        synchronized (state) {
            int now = state.nowMinute(), next = Math.min(now + 30, 1439);
            state.meetings.removeIf(meeting -> meeting.roomId == 1);
            state.addMeeting(1, state.today(), now, next, "项目周会", state.users.get(1), 1);
            state.addMeeting(1, state.today(), next, Math.min(next + 30, 1440), "客户演示", state.users.get(2), 1);
        }
        device.launch(RoomStatusActivity.class);
        for (int style = 1; style <= 15; style++) {
            if (style == 9) continue;
            Activity screen = style(style);
            String what = "style " + style + ": ";
            device.awaitText("一号会议室\n");
            if (style == 6) continue;
            device.awaitText("项目周会");
            String text = device.host.visibleText();
            assertTrue(what + text, text.contains("张伟"));
            assertEquals(what + text, style != 3, text.contains("客户演示"));
            assertTrue(what + "finish QR", device.host.runUntil(() ->
                    screen.findViewById(R.id.rl_finishqrcode).isShown(), 5_000));
            String clock = clock(screen.getWindow().getDecorView());
            assertTrue(what + clock, shows(clock, "HH:mm") || shows(clock, "hh:mm"));
            assertTrue(what + text, shows(text, "MM-dd") || shows(text, "yyyy-MM") && shows(text, "dd"));
            if (style == 3 || style == 10 || style == 15) {
                View timeline = screen.findViewById(R.id.cl_bottom);
                assertTrue(what + "timeline", backgrounds(timeline, R.drawable.ic_time_begin) >= 1);
            }
        }
    }

    /**
     * Room 3 (no meetings, not in service at first): the screens with panels show not in service
     * with the review badge, then offline, then free with the badge gone; the others show free.
     */
    @Test
    public void everyStyleShowsARoomWithoutMeetingsOfflineOrNotInService() throws Exception {
        room = 3;
        device = BoundDevice.start("3", AllRoomStatusActivity.class);
        String closed = device.host.app.getString(R.string.roomstates_employing);
        String offline = device.host.app.getString(R.string.roomstates_offline);
        for (int style = 1; style <= 15; style++) {
            if (style == 9) continue;
            Activity screen = style(style);
            device.awaitText("培训室\n");
            if (PANELS.contains(style)) {
                device.awaitText(closed);
                assertTrue("style " + style, reviewed(screen.getWindow().getDecorView()));
                device.op("room?roomId=3&Online=false");
                device.awaitText(offline);
                device.op("room?roomId=3&Online=&IsEmploying=false&IsCheck=false");
                device.awaitNoText(offline);
                assertFalse("style " + style, reviewed(screen.getWindow().getDecorView()));
            }
            if (style != 6) {
                assertTrue("style " + style + ": " + device.host.visibleText(),
                        device.host.runUntil(() -> free(device.host.visibleText()), 5_000));
            }
            assertFalse(device.host.visibleText().contains(closed));
            device.op("room?roomId=3&IsEmploying=true&IsCheck=true");
        }
    }

    /**
     * Room 2 in its style 3: a meeting booked now elsewhere shows as running; the resources push
     * hides and shows again the book, all-rooms, extend and finish buttons; a style push hands over
     * to that style's screen.
     */
    @Test
    public void changesArriveLive() throws Exception {
        room = 2;
        device = BoundDevice.start("2", RoomStatusActivity3.class);
        device.awaitText("二号会议室\n");
        LocalDateTime now = LocalDateTime.now();
        int minute = now.getHour() * 60 + now.getMinute();
        device.call("controllerpad/roomreserve.aspx", "operate=Reserve&type=mobile&mobile=13800000001"
                + "&password=123456&startDate=" + now.toLocalDate() + "&startTime=" + hhmm(minute)
                + "&endTime=" + hhmm(Math.min(minute + 10, 1440)) + "&deviceId="
                + new DeviceUuidFactory(device.host.app).getDeviceUuid());
        device.awaitText("张伟的会议");

        int[] buttons = {R.id.ll_subscribe, R.id.ll_allrooms, R.id.ll_yanchang, R.id.ll_finish};
        device.op("resources?roomId=2&Reserve=false&Overview=false&EnableExtend=false&EnableRelease=false");
        assertTrue(device.host.runUntil(() -> shown(buttons) == 0, 5_000));
        device.op("resources?roomId=2&Reserve=true&Overview=true&EnableExtend=true&EnableRelease=true");
        assertTrue(device.host.runUntil(() -> shown(buttons) == buttons.length, 5_000));

        Activity before = device.host.top();
        style(5);
        assertTrue(before.isDestroyed());
        device.awaitText("张伟的会议");
    }

    /**
     * The notice ticker (DeviceUtil.setViewNotification) shows the pushed notices and, while the
     * room is not in service, its description; with none of them it hides.
     */
    @Test
    public void noticesFollowThePushes() throws Exception {
        room = 1;
        device = BoundDevice.start("1", RoomStatusActivity.class);
        View ticker = device.view(R.id.rl_notice);
        device.awaitText("一号会议室本周五下午检修");
        device.op("notice?content=" + URLEncoder.encode("今晚停电", "UTF-8"));
        device.awaitText("今晚停电");
        device.op("room?roomId=1&IsEmploying=true&Description=" + URLEncoder.encode("设备检修", "UTF-8"));
        device.awaitText("设备检修");
        device.op("room?roomId=1&IsEmploying=false");
        device.awaitNoText("设备检修");
        for (int id = 1; id <= 3; id++) device.op("notice?delete=" + id);
        assertTrue(device.host.runUntil(() -> ticker.getVisibility() == View.GONE, 5_000));
        device.op("notice?content=" + URLEncoder.encode("明天开放", "UTF-8"));
        device.awaitText("明天开放");
        assertTrue(ticker.isShown());
    }

    private int shown(int[] ids) {
        int shown = 0;
        for (int id : ids) if (device.view(id).isShown()) shown++;
        return shown;
    }

    private static String hhmm(int minute) {
        return String.format("%02d:%02d", minute / 60, minute % 60);
    }

    private boolean free(String text) {
        for (int id : new int[] {R.string.roomstates_nomeeting, R.string.roomstates_reserveable,
                R.string.roomstates_6hours_nomeeting}) {
            if (text.contains(device.host.app.getString(id))) return true;
        }
        return false;
    }

    private static boolean shows(String text, String pattern) {
        LocalDateTime now = LocalDateTime.now();
        DateTimeFormatter format = DateTimeFormatter.ofPattern(pattern);
        return text.contains(now.format(format)) || text.contains(now.minusMinutes(1).format(format));
    }

    /** the screen's clock: its tv_time outside the meeting list, whose rows use that id too */
    private static String clock(View view) {
        if (view instanceof AdapterView) return null;
        if (view.getId() == R.id.tv_time) return ((TextView) view).getText().toString();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String clock = clock(((ViewGroup) view).getChildAt(i));
                if (clock != null) return clock;
            }
        }
        return null;
    }

    /** how many views under view have a background made from the drawable */
    private static int backgrounds(View view, int drawable) {
        int n = view.getBackground() != null
                && shadowOf(view.getBackground()).getCreatedFromResId() == drawable ? 1 : 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                n += backgrounds(((ViewGroup) view).getChildAt(i), drawable);
            }
        }
        return n;
    }

    /** whether the review badge (ReviewUtil's ic_reviewed image) is shown */
    private static boolean reviewed(View view) {
        if (!view.isShown()) return false;
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null
                && shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId() == R.drawable.ic_reviewed) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (reviewed(((ViewGroup) view).getChildAt(i))) return true;
            }
        }
        return false;
    }
}
