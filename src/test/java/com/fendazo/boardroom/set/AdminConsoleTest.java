package com.fendazo.boardroom.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fendazo.boardroom.BoundDevice;
import com.fendazo.boardroom.Host;
import com.fendazo.boardroom.Outside;
import com.fendazo.boardroom.R;
import com.fendazo.boardroom.allrooms.AllRoomStatusActivity;
import com.fendazo.boardroom.guide.StartActivity;
import com.fendazo.boardroom.login.VerifyActivity;
import com.fendazo.boardroom.loopservice.MyService;
import com.fendazo.boardroom.roomstatus.RoomStatusActivity;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The admin console, reached as an admin does: a long press on the hidden view, then the password. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class AdminConsoleTest {
    private final Locale locale = Locale.getDefault();
    private BoundDevice device;
    private StubServer server;
    private Host host;

    /** The server and the app bound to room (null: none yet), started from the launcher. */
    private void launch(String room) throws Exception {
        device = new BoundDevice(room);
        server = device.server;
        host = device.host;
        host.launch();
    }

    @After
    public void tearDown() {
        if (device != null) device.close();
        Locale.setDefault(locale);
    }

    /** Long press on the hidden view of the screen in front, then the password; the screen it leads to. */
    private Activity login(String password) {
        host.top().findViewById(R.id.view_hidebutton).performLongClick();
        VerifyActivity verify = host.runUntilTop(VerifyActivity.class, 3000);
        assertNotNull(verify);
        ((EditText) verify.findViewById(R.id.et_password)).setText(password);
        verify.findViewById(R.id.btn_login).performClick();
        host.run(100);
        return host.top();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void consoleOfABoundDevice() throws Exception {
        launch("1");
        assertTrue(host.runUntil(() -> host.top() instanceof RoomStatusActivity
                && host.visibleText().contains("一号会议室"), 15000));
        int suStart = Outside.suLog(0).length();

        // the room's password from the server (888888), not the default, opens the console
        for (String wrong : new String[] {"", "123456"}) {
            assertTrue(login(wrong) instanceof VerifyActivity);
            assertEquals("Enter a valid user name and password", ShadowToast.getTextOfLatestToast());
            host.top().findViewById(R.id.btn_back).performClick();
            host.run(100);
        }
        AdminLoginActivity admin = (AdminLoginActivity) login("888888");
        String deviceId;
        synchronized (server.state()) {
            deviceId = server.state().devices.keySet().stream().filter(id -> !id.startsWith("demo")).findFirst().get();
        }
        assertEquals(deviceId, text(admin, R.id.tv_code));
        assertTrue(text(admin, R.id.tv_ip).matches("\\d+\\.\\d+\\.\\d+\\.\\d+"));
        assertTrue(text(admin, R.id.tv_mac).matches("([0-9A-F]{2}:){5}[0-9A-F]{2}"));
        assertEquals("Network up", text(admin, R.id.tv_net));

        // settings, and back
        admin.findViewById(R.id.btn_set).performClick();
        assertNotNull(host.runUntilTop(SettingActivity.class, 3000));
        host.top().findViewById(R.id.btn_back).performClick();
        assertEquals(admin, host.runUntilTop(AdminLoginActivity.class, 3000));

        // light settings: the pushed codes are marked; another free and busy colour, submitted,
        // are stored and lead the next LED decision; back without submit keeps them
        admin.findViewById(R.id.btn_setLight).performClick();
        Activity light = host.runUntilTop(SetLightActivityMore.class, 3000);
        assertEquals(View.VISIBLE, light.findViewById(R.id.iv_busy6).getVisibility()); // "04"
        light.findViewById(R.id.bt_free2).performClick(); // "14"
        light.findViewById(R.id.bt_busy12).performClick(); // "0A"
        assertEquals(View.INVISIBLE, light.findViewById(R.id.iv_busy6).getVisibility());
        light.findViewById(R.id.btn_submit).performClick();
        assertEquals(admin, host.runUntilTop(AdminLoginActivity.class, 3000));
        SharedPreferences setting = admin.getSharedPreferences("Setting", Context.MODE_PRIVATE);
        assertEquals("14 0A", setting.getString("freecolor", "") + " " + setting.getString("busycolor", ""));
        host.app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        assertTrue(host.runUntil(() -> ShadowLog.getLogsForTag("OPM-LedControl").stream().anyMatch(item ->
                item.msg.contains("source=time-tick") && item.msg.contains("configuredColor=0A")), 5000));
        admin.findViewById(R.id.btn_setLight).performClick();
        light = host.runUntilTop(SetLightActivityMore.class, 3000);
        assertEquals(View.VISIBLE, light.findViewById(R.id.iv_busy12).getVisibility());
        light.findViewById(R.id.bt_busy1).performClick();
        light.findViewById(R.id.btn_back).performClick();
        assertEquals(admin, host.runUntilTop(AdminLoginActivity.class, 3000));
        assertEquals("0A", setting.getString("busycolor", ""));

        // reboot asks first: "no" does nothing, "yes" reboots through the PowerManager, not the root shell
        PowerManager power = (PowerManager) admin.getSystemService(android.content.Context.POWER_SERVICE);
        for (int button : new int[] {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            admin.findViewById(R.id.ll_reboot).performClick();
            host.run(100);
            DialogFragment ask = (DialogFragment) admin.getSupportFragmentManager().findFragmentByTag("dialog");
            assertEquals("Reboot the device?", host.textOf(ask.getDialog().getWindow().getDecorView()).split("\n")[0]);
            ((android.support.v7.app.AlertDialog) ask.getDialog()).getButton(button).performClick();
            host.run(100);
        }
        assertEquals(1, shadowOf(power).getTimesRebooted());
        assertFalse(Outside.suLog(suStart).contains("reboot"));

        // exit: reported to the server, the service stopped, the light off, the system bars back
        assertNotNull(host.service(MyService.class));
        assertEquals(0, lightsOff());
        admin.findViewById(R.id.btn_exit).performClick();
        host.run(300);
        assertTrue(host.runUntil(() -> logs(deviceId, "退出OPM") > 0, 5000));
        assertEquals(null, host.service(MyService.class));
        assertTrue(admin.isFinishing());
        assertEquals(View.SYSTEM_UI_FLAG_VISIBLE, admin.getWindow().getDecorView().getSystemUiVisibility());
        assertEquals(0, admin.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertEquals(1, lightsOff());
    }

    /** LightUtil's power decisions (only the exit's "off" here), a no-op on this host's profile. */
    private static long lightsOff() {
        return ShadowLog.getLogsForTag("OPM-LedControl").stream()
                .filter(item -> item.msg.contains("state=power") && item.msg.contains("result=no-op")).count();
    }

    @Test
    public void bigScreenAndLanguage() throws Exception {
        launch("1");
        RoomStatusActivity room = host.runUntilTop(RoomStatusActivity.class, 15000);
        assertTrue(host.runUntil(() -> host.visibleText().contains("一号会议室"), 10000));

        // the big-screen switch (shown only while "isShow" is set, which no switch sets now) is
        // kept, and back leads to all rooms
        AdminLoginActivity admin = (AdminLoginActivity) login("888888");
        CheckBox bigScreen = admin.findViewById(R.id.isBigScreen);
        assertEquals(View.GONE, bigScreen.getVisibility());
        bigScreen.performClick();
        admin.findViewById(R.id.btn_back).performClick();
        Activity all = host.runUntilTop(AllRoomStatusActivity.class, 3000);
        assertNotNull(all);
        admin = (AdminLoginActivity) login("888888");
        assertTrue(((CheckBox) admin.findViewById(R.id.isBigScreen)).isChecked());

        // the language switch restarts the app into the chosen language; the room screen it opens
        // puts all rooms on top
        assertTrue(host.visibleText().contains("Admin console"));
        admin.findViewById(R.id.btn_language).performClick();
        AlertDialog languages = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(languages).clickOnItem(0);
        assertTrue(host.runUntil(() -> host.top() instanceof AllRoomStatusActivity && host.top() != all, 10000));
        assertTrue(room.isDestroyed() && admin.isDestroyed() && all.isDestroyed());
        admin = (AdminLoginActivity) login("888888");
        assertTrue(host.visibleText().contains("管理控制台"));
        admin.findViewById(R.id.btn_back).performClick();
        assertNotNull(host.runUntilTop(AllRoomStatusActivity.class, 3000));
    }

    /** Before any room is pushed (first run) the default password opens the console. */
    @Test
    public void defaultPasswordBeforeAnyRoom() throws Exception {
        launch(null);
        assertNotNull(host.runUntilTop(StartActivity.class, 5000));
        assertTrue(login("888888") instanceof VerifyActivity);
        host.top().findViewById(R.id.btn_back).performClick();
        host.run(100);
        assertTrue(login("123456") instanceof AdminLoginActivity);
    }

    private long logs(String deviceId, String content) {
        synchronized (server.state()) {
            return server.state().logs.stream()
                    .filter(log -> deviceId.equals(log.get("deviceId")) && content.equals(log.get("content"))).count();
        }
    }
}
