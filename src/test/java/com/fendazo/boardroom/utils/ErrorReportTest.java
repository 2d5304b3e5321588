package com.fendazo.boardroom.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.os.Environment;
import android.widget.EditText;

import com.fendazo.boardroom.BoundDevice;
import com.fendazo.boardroom.Host;
import com.fendazo.boardroom.R;
import com.fendazo.boardroom.login.VerifyActivity;
import com.fendazo.boardroom.roomstatus.RoomStatusActivity;
import com.fendazo.boardroom.set.AdminLoginActivity;
import com.fendazo.boardroom.set.RouterActivity;
import com.fendazo.boardroom.set.SettingActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;

import stubserver.StubServer;

/** Replies with an error are logged back to the server; a crash is written, posted and restarts the app. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class ErrorReportTest {
    private BoundDevice device;
    private StubServer server;
    private Host host;

    @Before
    public void setUp() throws Exception {
        device = new BoundDevice("1");
        server = device.server;
        host = device.host;
        // the tablet's storage, where the crash file goes
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        host.launch();
        assertTrue(host.runUntil(() -> host.top() instanceof RoomStatusActivity
                && host.visibleText().contains("一号会议室"), 15000));
    }

    @After
    public void tearDown() {
        device.close();
    }

    /** The server's logs of a type whose content holds the text. */
    private List<Map<String, Object>> logs(String type, String text) {
        List<Map<String, Object>> found = new ArrayList<>();
        synchronized (server.state()) {
            for (Map<String, Object> log : server.state().logs) {
                if (type.equals(log.get("type")) && String.valueOf(log.get("content")).contains(text)) found.add(log);
            }
        }
        return found;
    }

    @Test
    public void aReplyWithAnErrorIsLoggedBack() {
        // the admin binds the device to a room the server doesn't have
        host.top().findViewById(R.id.view_hidebutton).performLongClick();
        VerifyActivity verify = host.runUntilTop(VerifyActivity.class, 3000);
        ((EditText) verify.findViewById(R.id.et_password)).setText("888888");
        verify.findViewById(R.id.btn_login).performClick();
        host.runUntilTop(AdminLoginActivity.class, 3000).findViewById(R.id.btn_set).performClick();
        Activity settings = host.runUntilTop(SettingActivity.class, 3000);
        ((EditText) settings.findViewById(R.id.et_activite_code)).setText("99");
        settings.findViewById(R.id.btn_submit).performClick();
        assertTrue(host.runUntil(() -> !logs("1", "operate=Activation").isEmpty(), 5000));
        String content = (String) logs("1", "operate=Activation").get(0).get("content");
        assertTrue(content, content.contains("roomID=99") && content.contains("Response:{") && content.contains("\"error\":1"));
        assertEquals(settings, host.top());
    }

    /** System.exit, which ends the restart, is refused while the crash is handled: the test JVM goes on. */
    private static final class ExitRefused extends SecurityException {
        final int status;

        ExitRefused(int status) {
            this.status = status;
        }
    }

    @Test
    public void aCrashIsWrittenPostedAndRestartsTheAppExceptWithinTheWindow() throws Exception {
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> passedOn = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(e));
        SecurityManager refuseExit = new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new ExitRefused(status);
            }
        };
        Activity room = host.top();
        IllegalStateException crash = new IllegalStateException("crash " + System.nanoTime());
        IllegalStateException again = new IllegalStateException("again " + System.nanoTime());
        try {
            // installed as MyApplication installs it, over the handler before it
            new ErrorCaught(host.app);
            Thread.UncaughtExceptionHandler caught = Thread.getDefaultUncaughtExceptionHandler();
            System.setSecurityManager(refuseExit);
            try {
                caught.uncaughtException(Thread.currentThread(), crash);
                fail("no restart");
            } catch (ExitRefused exit) {
                assertEquals(0, exit.status);
            }
            // a second crash within the short window goes to the handler before, with no restart
            caught.uncaughtException(Thread.currentThread(), again);
        } finally {
            System.setSecurityManager(null);
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
        assertEquals(List.of(again), passedOn);
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        AlarmManager alarms = (AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(RouterActivity.class.getName(), shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation)
                .getSavedIntent().getComponent().getClassName());

        // the crash file holds both, the server gets both, the app restarts into the room screen
        File[] files = new File(Environment.getExternalStorageDirectory(), "crashCollection").listFiles();
        assertEquals(1, files.length);
        String written = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(written.contains(crash.getMessage()) && written.contains(again.getMessage()));
        assertTrue(host.runUntil(() -> logs("2", crash.getMessage()).size() == 1 && logs("2", again.getMessage()).size() == 1, 5000));
        assertTrue(host.runUntil(() -> host.top() instanceof RoomStatusActivity && host.top() != room, 10000));
        assertTrue(room.isDestroyed());
        assertNotNull(host.top());
    }
}
