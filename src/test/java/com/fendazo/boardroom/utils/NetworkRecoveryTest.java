package com.fendazo.boardroom.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

import com.fendazo.boardroom.BoundDevice;
import com.fendazo.boardroom.Host;
import com.fendazo.boardroom.Outside;
import com.fendazo.boardroom.loopservice.MyService;
import com.fendazo.boardroom.roomstatus.RoomStatusActivity;

import java.net.URLEncoder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLog;


/** The network goes and comes back: NetWorkStateReceiver starts the service again, which reconnects and reloads. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class NetworkRecoveryTest {
    private BoundDevice device;

    @After
    public void tearDown() {
        if (device != null) device.close();
    }

    private static long recoveries() {
        return ShadowLog.getLogsForTag("MyService").stream()
                .filter(item -> item.msg.contains("RECOVER_NETWORK network-recovered")).count();
    }

    @Test
    public void theServiceComesBackWithTheNetwork() throws Exception {
        device = new BoundDevice("1");
        Host host = device.host;
        host.launch();
        assertTrue(host.runUntil(() -> host.top() instanceof RoomStatusActivity
                && host.visibleText().contains("请爱护会议室设施"), 15000));

        // the network goes (the system's broadcast), and the system ends the service meanwhile
        ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager connectivity = shadowOf(cm);
        Network[] networks = cm.getAllNetworks();
        NetworkInfo[] infos = new NetworkInfo[networks.length];
        for (int i = 0; i < networks.length; i++) infos[i] = cm.getNetworkInfo(networks[i]);
        NetworkInfo active = cm.getActiveNetworkInfo();
        connectivity.clearAllNetworks();
        connectivity.setActiveNetworkInfo(null);
        host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.app.stopService(new Intent(host.app, MyService.class));
        assertTrue(host.runUntil(() -> host.visibleText().contains("Error-101"), 3000));
        assertNull(host.service(MyService.class));
        assertFalse(NetStateCache.getInstance().getBoolSocketStatus());

        // a notice is posted while the device is away
        Outside.get(device.server, "op/notice?content=" + URLEncoder.encode("网络恢复后的通知", "UTF-8"));
        host.run(500);
        assertFalse(host.visibleText().contains("网络恢复后的通知"));

        // the network comes back: the service is started again, reconnects and reloads
        for (int i = 0; i < networks.length; i++) connectivity.addNetwork(networks[i], infos[i]);
        connectivity.setActiveNetworkInfo(active);
        host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(host.runUntil(() -> host.visibleText().contains("网络恢复后的通知"), 10000));
        assertNotNull(host.service(MyService.class));
        assertTrue(NetStateCache.getInstance().getBoolSocketStatus());
        assertFalse(host.visibleText().contains("Error-101"));
        assertEquals(1, recoveries());

        // a connected broadcast with no change starts nothing again
        host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.run(300);
        assertEquals(1, recoveries());
    }
}
