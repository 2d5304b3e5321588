package com.fendazo.boardroom.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.example.elcapi.jnielc;
import com.fendazo.boardroom.BoundDevice;
import com.fendazo.boardroom.Host;
import com.fendazo.boardroom.Outside;

import java.time.LocalDate;
import java.time.ZoneId;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import stubserver.StubServer;

/**
 * The LED follows the room's state and the pushed colours. This host's build (Build.DISPLAY
 * "robolectric ...") names none of HardwareProfile's devices: its profile is UNKNOWN, with no LED
 * controller, so LightUtil decides each colour and logs it as a no-op, and nothing reaches a
 * controller (no root command, no node, no jnielc call).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class LedLightTest {
    private BoundDevice device;

    @After
    public void tearDown() {
        if (device != null) device.close();
    }

    @Test
    public void roomStateAndPushedColoursDriveTheLight() throws Exception {
        int suStart = Outside.suLog(0).length();
        device = new BoundDevice("2");
        StubServer server = device.server;
        Host host = device.host;
        host.launch();
        assertTrue(host.runUntil(() -> host.visibleText().contains("二号会议室"), 15000));

        // the resources push brings another free colour
        Outside.get(server, "op/resources?roomId=2&FreeColor=0A");
        assertTrue(host.runUntil(() -> decided("source=resources-updated profile=UNKNOWN controller=NONE state=free configuredColor=0A"), 5000));

        // the room is in use, then offline, as the server's room pushes tell
        synchronized (server.state()) {
            server.state().rooms.get(2).employing = true;
        }
        book(20);
        assertTrue(host.runUntil(() -> decided("source=room-updated profile=UNKNOWN controller=NONE state=employing configuredColor=06"), 5000));
        synchronized (server.state()) {
            server.state().rooms.get(2).employing = false;
            server.state().devices.values().forEach(d -> d.online = false);
        }
        book(22);
        assertTrue(host.runUntil(() -> decided("state=offline configuredColor=07"), 5000));

        // nothing reached a controller: no root command, no jnielc call
        String su = Outside.suLog(suStart);
        assertFalse(su, su.contains("zigbee") || su.contains("oem_gpio"));
        assertTrue(jnielc.levels().isEmpty());
        assertFalse(jnielc.isStarted());
    }

    private static boolean decided(String text) {
        return ShadowLog.getLogsForTag("OPM-LedControl").stream()
                .anyMatch(item -> item.msg.contains(text) && item.msg.contains("result=no-op reason=unknown-hardware"));
    }

    /** A meeting booked on the server for tomorrow at the given hour: the room's meetings change and are pushed. */
    private void book(int hour) throws Exception {
        assertTrue(Outside.post(device.server, "controllerpad/roomreserve.aspx", "operate=Reserve&type=mobile&mobile=13800000001"
                + "&password=123456&deviceId=demo-device-2&startDate=" + LocalDate.now(ZoneId.of("Asia/Shanghai")).plusDays(1)
                + "&startTime=" + hour + ":00&endTime=" + hour + ":30").contains("\"error\":0"));
    }
}
