package com.fendazo.boardroom.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.fendazo.boardroom.Host;
import com.fendazo.boardroom.R;
import com.fendazo.boardroom.loopservice.MyService;
import com.fendazo.boardroom.roomstatus.RoomStatusActivity;
import com.fendazo.boardroom.utils.LoopDataCache;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.net.ServerSocket;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** First run, QR binding: the phone side of the stand-in binds the device the screen shows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class AutoSettingActivityTest {

    @Test
    public void aPhoneBindsTheShownQrCodeAndTheRoomScreenOpens() throws Exception {
        StubServer server = StubServer.start(0);
        Host.pointAt(server.baseUrl(), server.baseUrl(), null);
        Host host = new Host();
        try {
            host.launch();
            host.runUntilTop(StartActivity.class, 2000).findViewById(R.id.rl_start).performClick();
            AutoSettingActivity qrScreen = host.runUntilTop(AutoSettingActivity.class, 2000);
            host.run(1500); // it polls, unbound

            // the phone reads the QR code and binds the device to room 1 ("一号会议室", style 1)
            Bitmap qr = ((BitmapDrawable) ((ImageView) qrScreen.findViewById(R.id.img_qrcode)).getDrawable()).getBitmap();
            int[] pixels = new int[qr.getWidth() * qr.getHeight()];
            qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
            String page = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
            assertTrue(page, page.startsWith(server.baseUrl() + "m/reg?deviceId="));
            new URL(page + "&roomId=1").openStream().close();

            assertNotNull(host.top() + "", host.runUntilTop(RoomStatusActivity.class, 15000));
            assertTrue(host.runUntil(() -> host.visibleText().contains("一号会议室"), 5000));
            assertTrue(qrScreen.isDestroyed());
            assertNotNull(host.service(MyService.class));
            SharedPreferences setting = host.app.getSharedPreferences("Setting", 0);
            assertEquals(server.baseUrl(), setting.getString("address", ""));
            assertEquals("1", setting.getString("roomId", ""));
            assertEquals(false, setting.getBoolean("isFirst", true));
            assertEquals("1", LoopDataCache.getInstance().getID());
            assertEquals("一号会议室", LoopDataCache.getInstance().getName());
            String device = page.substring(page.indexOf('=') + 1);
            synchronized (server.state()) {
                assertEquals(1, server.state().devices.get(device).roomId);
                assertNotNull(server.state().devices.get(device).screenSize); // activated
            }
        } finally {
            host.shutdown();
            server.stop();
        }
    }

    @Test
    public void anUnreachablePublishServerIsToldAndNotAskedAgain() throws Exception {
        int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        Host.pointAt("http://127.0.0.1:" + closed, "http://127.0.0.1:" + closed, null);
        Host host = new Host();
        try {
            host.launch();
            host.runUntilTop(StartActivity.class, 2000).findViewById(R.id.rl_start).performClick();
            AutoSettingActivity qrScreen = host.runUntilTop(AutoSettingActivity.class, 2000);
            String noNetwork = qrScreen.getString(R.string.set_strUrlError2);
            assertTrue(host.runUntil(() -> noNetwork.equals(ShadowToast.getTextOfLatestToast()), 5000));
            host.run(100);
            assertFalse(qrScreen.mHandler.hasMessages(13062));
            assertEquals(qrScreen, host.top());
        } finally {
            host.shutdown();
        }
    }
}
