package com.fendazo.boardroom.loopservice.modle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.fendazo.boardroom.BoundDevice;
import com.fendazo.boardroom.Host;
import com.fendazo.boardroom.Outside;
import com.fendazo.boardroom.roomstatus.RoomStatusActivity;
import com.fendazo.boardroom.utils.DeviceUuidFactory;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/** The updateSoftware push, the package download, its reports to the server, and the restart after the package is replaced. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class SelfUpdateTest {
    private static final String BANNER = "系统正在升级中";
    private BoundDevice device;
    private StubServer server;
    private Host host;

    @Before
    public void setUp() throws Exception {
        device = new BoundDevice("1");
        server = device.server;
        host = device.host;
        host.launch();
        assertTrue(host.runUntil(() -> host.top() instanceof RoomStatusActivity
                && host.visibleText().contains("请爱护会议室设施"), 15000));
    }

    @After
    public void tearDown() {
        // the host the package replacement started, if any
        host.shutdown();
        device.close();
    }

    private int status() {
        synchronized (server.state()) {
            return server.state().devices.get(new DeviceUuidFactory(host.app).getDeviceUuid()).status;
        }
    }

    private File downloaded() {
        return new File(host.app.getExternalCacheDir(), "update.apk");
    }

    @Test
    public void anotherVersionIsInstalledAndReportedTheSameIsIgnored() throws Exception {
        // the app's own version (2.51): nothing is fetched, no banner, no report
        Outside.get(server, "op/software?version=2.51");
        host.run(1000);
        assertFalse(host.visibleText().contains(BANNER));
        assertFalse(downloaded().exists());
        assertEquals(0, status());

        // another version: the banner, the package downloaded and handed to the installer, status 1
        Outside.get(server, "op/software?version=2.60");
        assertTrue(host.runUntil(() -> host.visibleText().contains(BANNER), 5000));
        assertTrue(host.runUntil(() -> status() == 1, 5000));
        byte[] offered;
        synchronized (server.state()) {
            offered = server.state().files.get("files/boardroom-2.60.apk").data;
        }
        assertArrayEquals(offered, Files.readAllBytes(downloaded().toPath()));

        // the package is replaced: the old process is gone, the system tells the app, which reports 2 and opens again
        host.shutdown();
        host = new Host();
        host.app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        assertTrue(host.runUntil(() -> status() == 2, 5000));
        assertNotNull(host.runUntilTop(RoomStatusActivity.class, 10000));
    }

    /** A file that is no package is not installed: the fault is logged to the server and the banner goes. */
    @Test
    public void aFileThatIsNoPackageIsReported() throws Exception {
        Outside.post(server, "op/software?version=2.70", "not a package");
        assertTrue(host.runUntil(() -> {
            synchronized (server.state()) {
                return server.state().logs.stream().anyMatch(log -> "升级文件异常".equals(log.get("content")));
            }
        }, 5000));
        host.run(200);
        assertFalse(host.visibleText().contains(BANNER));
        assertFalse(downloaded().exists());
        assertEquals(0, status());
    }
}
