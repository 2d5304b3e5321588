package com.fendazo.boardroom.set;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

import com.fendazo.boardroom.Host;
import com.fendazo.boardroom.R;
import com.fendazo.boardroom.roomstatus.RoomStatusActivity;
import com.fendazo.boardroom.utils.LoopDataCache;
import com.fendazo.boardroom.utils.NetStateCache;
import com.fendazo.boardroom.utils.network.NetworkHelper;

import java.io.IOException;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/** The connection status: RouterActivity's tips and the status bar of the screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class RouterActivityTest {

    @Test
    public void tipsAndBarFollowTheNetworkTheServerAndTheSocket() throws Exception {
        // what a new process of the app starts without
        NetworkHelper.setRetrofitNull();
        NetStateCache.getInstance().clear();
        LoopDataCache.clearCache();
        int port = freePortPair();
        String address = "http://127.0.0.1:" + port + "/";
        Host.pointAt(address, address, "1");
        Host host = new Host();
        StubServer server = null;
        try {
            // the server is down
            host.launch();
            RouterActivity router = host.runUntilTop(RouterActivity.class, 2000);
            assertNotNull(router);
            String serverDown = router.getString(R.string.set_strUrlError3) + "(Error-102)";
            assertTrue(host.visibleText(), host.runUntil(() -> host.visibleText().contains(serverDown)
                    && host.visibleText().contains("v2.51  Error-102"), 5000));
            // the network goes
            network(host, NetworkInfo.State.DISCONNECTED);
            String noNetwork = router.getString(R.string.set_strUrlError2);
            assertTrue(host.visibleText(), host.runUntil(() -> host.visibleText().contains(noNetwork)
                    && host.visibleText().contains("Error-101") && host.visibleText().contains("网络状态:未连接"), 2000));
            // the server is up and the network comes back: the room's screen, all well, no bar
            server = StubServer.start(port);
            network(host, NetworkInfo.State.CONNECTED);
            assertNotNull(host.top() + "", host.runUntilTop(RoomStatusActivity.class, 10000));
            host.run(500);
            assertFalse(host.visibleText(), host.visibleText().contains("v2.51"));
            // the server goes: the socket is lost, while the service has not failed a request yet
            server.stop();
            server = null;
            assertTrue(host.visibleText(), host.runUntil(() -> host.visibleText().contains("v2.51  Error-103")
                    && host.visibleText().contains("服务连接状态:已连接"), 5000));
        } finally {
            host.shutdown();
            if (server != null) server.stop();
        }
    }

    /** Every network the device has gets this state, and the system tells of the change. */
    private static void network(Host host, NetworkInfo.State state) {
        ConnectivityManager cm = host.app.getSystemService(ConnectivityManager.class);
        for (Network n : cm.getAllNetworks()) shadowOf(cm.getNetworkInfo(n)).setConnectionStatus(state);
        host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** A free port whose next one is free too (the stand-in's socket.io port). */
    private static int freePortPair() {
        while (true) {
            try (ServerSocket http = new ServerSocket(0); ServerSocket sio = new ServerSocket(http.getLocalPort() + 1)) {
                return http.getLocalPort();
            } catch (IOException e) {
                // taken: try another
            }
        }
    }
}
