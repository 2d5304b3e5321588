package com.fendazo.boardroom.loopservice;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fendazo.boardroom.BoundDevice;
import com.fendazo.boardroom.Host;
import com.fendazo.boardroom.Outside;
import com.fendazo.boardroom.roomstatus.RoomStatusActivity3;
import com.fendazo.boardroom.utils.DeviceUuidFactory;
import com.fendazo.boardroom.utils.RemoteScreenshotCapture;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/** The server's screenshot command: the device captures its screen as root, checks the PNG and uploads it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class RemoteScreenshotTest {
    private BoundDevice device;

    @After
    public void tearDown() {
        if (device != null) device.close();
    }

    @Test
    public void theServerGetsTheScreen() throws Exception {
        int suStart = Outside.suLog(0).length();
        device = new BoundDevice("2");
        StubServer server = device.server;
        Host host = device.host;
        host.launch();
        assertTrue(host.runUntil(() -> host.top() instanceof RoomStatusActivity3
                && host.visibleText().contains("二号会议室"), 15000));
        String device = new DeviceUuidFactory(host.app).getDeviceUuid();

        assertTrue(Outside.get(server, "op/command?command=screenshot&deviceId=" + URLEncoder.encode(device, "UTF-8"))
                .contains("\"sent\":1"));
        assertTrue(host.runUntil(() -> {
            synchronized (server.state()) {
                return server.state().commands.get(0).file != null;
            }
        }, 5000));
        File kept = File.createTempFile("screen", ".png");
        synchronized (server.state()) {
            String path = server.state().commands.get(0).file;
            assertTrue(path, path.startsWith("uploads/" + device));
            Files.write(kept.toPath(), server.state().files.get(path).data);
        }
        assertTrue(RemoteScreenshotCapture.isStructurallyValidPng(kept));
        kept.delete();
        String capture = Outside.suLog(suStart);
        assertTrue(capture, capture.contains("screencap -p " + host.app.getCacheDir() + "/screenshot.png"));
        // the device keeps no copy
        host.run(200);
        assertFalse(new File(host.app.getCacheDir(), "screenshot.png").exists());
    }
}
