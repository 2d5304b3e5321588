package com.fendazo.boardroom.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.fendazo.boardroom.Host;
import com.fendazo.boardroom.R;
import com.fendazo.boardroom.login.VerifyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import stubserver.StubServer;

/** First run: the launcher shows the welcome screen, which leads to the admin check and the QR binding. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class StartActivityTest {

    @Test
    public void welcomeOpensTheAdminCheckAndTheQrBinding() throws Exception {
        StubServer server = StubServer.start(0);
        Host.pointAt(server.baseUrl(), server.baseUrl(), null);
        Host host = new Host();
        try {
            host.launch();
            StartActivity welcome = host.runUntilTop(StartActivity.class, 2000);
            assertNotNull(host.top() + "", welcome);
            assertTrue(host.visibleText(), host.visibleText().contains(welcome.getString(R.string.ui_start)));
            assertTrue(welcome.findViewById(R.id.img_bg).getAnimation().hasStarted());
            assertTrue(((GifImageView) welcome.findViewById(R.id.gifImageView)).getDrawable() instanceof GifDrawable);

            welcome.onBackPressed();
            welcome.findViewById(R.id.view_hidebutton).performLongClick();
            VerifyActivity verify = host.runUntilTop(VerifyActivity.class, 2000);
            assertNotNull(verify);
            verify.findViewById(R.id.btn_back).performClick();
            assertEquals(welcome, host.runUntilTop(StartActivity.class, 2000));

            welcome.findViewById(R.id.rl_start).performClick();
            assertNotNull(host.runUntilTop(AutoSettingActivity.class, 2000));
            assertTrue(welcome.isDestroyed());
        } finally {
            host.shutdown();
            server.stop();
        }
    }
}
