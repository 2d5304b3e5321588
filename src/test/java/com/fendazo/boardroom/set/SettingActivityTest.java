package com.fendazo.boardroom.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.fendazo.boardroom.Host;
import com.fendazo.boardroom.R;
import com.fendazo.boardroom.guide.AutoSettingActivity;
import com.fendazo.boardroom.guide.StartActivity;
import com.fendazo.boardroom.roomstatus.RoomStatusActivity3;
import com.fendazo.boardroom.utils.LoopDataCache;
import com.fendazo.boardroom.utils.NetStateCache;
import com.fendazo.boardroom.utils.network.NetworkHelper;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Manual binding and rebinding on SettingActivity, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class SettingActivityTest {
    private StubServer server;
    private Host host;
    private SharedPreferences setting;

    @Before
    public void setUp() throws Exception {
        // what a new process of the app starts without
        NetworkHelper.setRetrofitNull();
        NetStateCache.getInstance().clear();
        LoopDataCache.clearCache();
        server = StubServer.start(0);
        host = new Host();
        setting = host.app.getSharedPreferences("Setting", 0);
    }

    @After
    public void tearDown() {
        host.shutdown();
        server.stop();
    }

    /** Typed as the keyboard does it, through the field's input connection (and so its input type). */
    static void type(EditText field, String text) {
        field.requestFocus();
        field.onCreateInputConnection(new EditorInfo()).commitText(text, 1);
    }

    @Test
    public void theRebindPromptLeadsToSettingsWhereAGoodRoomBindsAndOpensItsScreen() {
        // bound to a room the server no longer has: it asks for a rebind
        Host.pointAt(server.baseUrl(), server.baseUrl(), "99");
        host.launch();
        assertTrue(host.runUntil(() -> ShadowDialog.getLatestDialog() != null, 10000));
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(host.app.getString(R.string.rebind_skip),
                ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        assertEquals("", setting.getString("roomId", null));
        ((AlertDialog) prompt).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        SettingActivity set = host.runUntilTop(SettingActivity.class, 2000);
        assertEquals(server.baseUrl(), ((EditText) set.findViewById(R.id.et_ip)).getText().toString());
        type(set.findViewById(R.id.et_activite_code), "2");
        set.findViewById(R.id.btn_submit).performClick();

        // room 2 ("二号会议室") is shown in style 3
        assertNotNull(host.top() + "", host.runUntilTop(RoomStatusActivity3.class, 15000));
        assertTrue(set.isDestroyed());
        assertEquals("2", setting.getString("roomId", ""));
        assertTrue(setting.getBoolean("onbind", false));
        assertFalse(setting.getBoolean("isFirst", true));
        synchronized (server.state()) {
            assertEquals(2, server.state().devices.values().iterator().next().roomId);
        }
    }

    @Test
    public void badInputAndRefusedRoomsAreToldAndAnUnreachableServerSavesOffline() throws Exception {
        int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        Host.pointAt(server.baseUrl(), server.baseUrl(), null);
        host.launch();
        host.runUntilTop(StartActivity.class, 2000).findViewById(R.id.rl_start).performClick();
        host.runUntilTop(AutoSettingActivity.class, 2000).findViewById(R.id.tv_config).performClick();
        SettingActivity set = host.runUntilTop(SettingActivity.class, 2000);
        EditText ip = set.findViewById(R.id.et_ip);
        EditText room = set.findViewById(R.id.et_activite_code);

        set.findViewById(R.id.btn_submit).performClick();
        assertEquals(set.getString(R.string.set_strInputError), ShadowToast.getTextOfLatestToast());
        // the room field takes digits only: letters leave it empty
        type(ip, "127.0.0.1:" + closed);
        type(room, "abc");
        assertEquals("", room.getText().toString());
        ShadowToast.reset();
        set.findViewById(R.id.btn_submit).performClick();
        assertEquals(set.getString(R.string.set_strInputError), ShadowToast.getTextOfLatestToast());
        // no scheme
        type(room, "99");
        set.findViewById(R.id.btn_submit).performClick();
        assertEquals(set.getString(R.string.set_strUrlError), ShadowToast.getTextOfLatestToast());
        // the server refuses a room it does not have, with its message
        ip.setText(server.baseUrl());
        set.findViewById(R.id.btn_submit).performClick();
        assertTrue(host.runUntil(() -> "会议室不存在".equals(ShadowToast.getTextOfLatestToast()), 5000));
        host.run(300);
        assertEquals(set, host.top());
        assertEquals("", setting.getString("roomId", ""));

        // unreachable: saved offline, then the router shows that the server can't be reached
        ip.setText("http://127.0.0.1:" + closed);
        room.setText("1");
        set.findViewById(R.id.btn_submit).performClick();
        assertTrue(host.runUntil(() -> set.getString(R.string.set_offline).equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals("http://127.0.0.1:" + closed + "/", setting.getString("address", ""));
        assertEquals("1", setting.getString("roomId", ""));
        assertFalse(setting.getBoolean("onbind", true));
        assertFalse(setting.getBoolean("isFirst", true));
        RouterActivity router = host.runUntilTop(RouterActivity.class, 5000);
        assertNotNull(router);
        assertTrue(host.runUntil(() -> host.visibleText().contains(set.getString(R.string.set_strUrlError3) + "(Error-102)"), 5000));
    }
}
