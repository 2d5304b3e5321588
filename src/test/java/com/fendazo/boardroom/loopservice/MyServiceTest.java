package com.fendazo.boardroom.loopservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.fendazo.boardroom.Outside;
import com.fendazo.boardroom.loopservice.modle.DataParse;
import com.fendazo.boardroom.roomstatus.model.RoomStatus;
import com.fendazo.boardroom.roomstatus.model.Section;
import com.fendazo.boardroom.utils.DeviceUuidFactory;
import com.fendazo.boardroom.utils.LoopDataCache;
import com.fendazo.boardroom.utils.MyApplication;
import com.fendazo.boardroom.utils.NetStateCache;
import com.fendazo.boardroom.utils.TimeUtil;
import com.fendazo.boardroom.utils.events.NewLoopDataEvent;
import com.fendazo.boardroom.utils.network.NetworkHelper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import stubserver.StubServer;

/** MyService against the stand-in server, bound to its room 2 ("二号会议室", free now). */
@RunWith(RobolectricTestRunner.class)
public class MyServiceTest {
    private final TimeZone zone = TimeZone.getDefault();
    private StubServer server;
    private ServiceController<MyService> service;
    private int loopEvents;

    @Subscribe
    public void onEvent(NewLoopDataEvent event) {
        loopEvents++;
    }

    @Before
    public void setUp() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        // the host's clock is not the device's: no su date here
        DataParse.needSetTime = false;
        Outside.dayLeft();
        server = StubServer.start(0);
        MyApplication.application.getSharedPreferences("Setting", Context.MODE_PRIVATE).edit()
                .putString("address", server.baseUrl()).putString("roomId", "2").commit();
        NetworkHelper.setRetrofitNull();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        if (service != null) service.destroy();
        EventBus.getDefault().unregister(this);
        server.stop();
        NetStateCache.getInstance().clear();
        LoopDataCache.clearCache();
        DataParse.needSetTime = true;
        TimeZone.setDefault(zone);
    }

    @Test
    public void roomPushesReachTheCacheAndTheLedAndAFailedOneIsAskedAgain() throws Exception {
        service = Robolectric.buildService(MyService.class,
                new Intent().putExtra("name", "first")).create().startCommand(0, 1);
        waitFor("room 2 pushed, cached and announced", () -> room() != null
                && "二号会议室".equals(room().getName()) && loopEvents > 0);
        assertTrue(NetStateCache.getInstance().getBoolSocketStatus());
        waitFor("free colour", () -> logged("state=free configuredColor=05") > 0);

        // a meeting from a minute ago is booked: the room's push makes it busy
        while (TimeUtil.getDayRelativeMinute() < 1) Thread.sleep(1000);
        long now = TimeUtil.getDayRelativeMinute();
        assertTrue(post("operate=Reserve&type=mobile&mobile=13800000001&password=123456&startDate="
                + LocalDate.now(ZoneId.of("Asia/Shanghai")) + "&startTime=" + hhmm(now - 1)
                + "&endTime=" + hhmm(Math.min(now + 5, 1440))).contains("\"error\":0"));
        waitFor("busy colour", () -> logged("state=busy configuredColor=04") > 0);
        Section meeting = meeting();
        long frees = logged("state=free configuredColor=05");

        // it is finished, but the push that tells of it is invalid: asked again, the room is free
        synchronized (server.state()) {
            server.state().rooms.get(2).name = "";
        }
        assertTrue(post("operate=Finish&userID=1&id=" + meeting.getReserveId()).contains("\"error\":0"));
        waitFor("the bad push to fail", () -> ShadowLog.getLogsForTag("MyService").stream()
                .anyMatch(item -> item.msg.contains("ask again: UpdateMeetingRoom")));
        assertEquals(meeting.getEndMinutes(), meeting().getEndMinutes());
        synchronized (server.state()) {
            server.state().rooms.get(2).name = "二号会议室";
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MyService.ASK_AGAIN_DELAY_MS));
        waitFor("the room asked again", () -> meeting().getEndMinutes() < meeting.getEndMinutes());
        waitFor("free colour again", () -> logged("state=free configuredColor=05") > frees);
    }

    private static RoomStatus room() {
        return LoopDataCache.getInstance().getCacheRoom();
    }

    private static Section meeting() {
        for (Section s : room().getSections()) if ("张伟的会议".equals(s.getName())) return s;
        throw new AssertionError("no meeting booked");
    }

    private static long logged(String text) {
        return ShadowLog.getLogsForTag("OPM-LedControl").stream().filter(item -> item.msg.contains(text)).count();
    }

    private static String hhmm(long minute) {
        return String.format("%02d:%02d", minute / 60 % 24, minute % 60);
    }

    /** A form post to roomreserve.aspx as this device. */
    private String post(String form) throws Exception {
        form += "&deviceId=" + URLEncoder.encode(new DeviceUuidFactory(MyApplication.application).getDeviceUuid(), "UTF-8");
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "controllerpad/roomreserve.aspx").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Runs the main looper (Retrofit callbacks, socket.io events posted by the service) until done. */
    private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out: " + what);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
