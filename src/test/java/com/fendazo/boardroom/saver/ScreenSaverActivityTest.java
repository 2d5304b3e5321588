package com.fendazo.boardroom.saver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendazo.boardroom.BoundDevice;
import com.fendazo.boardroom.R;
import com.fendazo.boardroom.roomstatus.RoomStatusActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class ScreenSaverActivityTest {
    private BoundDevice device;

    @After
    public void tearDown() {
        if (device != null) device.close();
    }

    /**
     * A saver-style push opens the saver at once with that style's layout, a tap closes it, the
     * room screen's idle time opens it again, another style re-lays it out, and style 0 closes it.
     * A push that leaves the saver style as it was opens nothing.
     */
    @Test
    public void saverOpensOnPushAndIdleAndClosesOnTapAndStyleZero() throws Exception {
        device = BoundDevice.start("1", RoomStatusActivity.class);
        device.op("resources?roomId=1&SaverStyle=2");
        ScreenSaverActivity saver = device.await(ScreenSaverActivity.class);
        device.awaitText("一号会议室");
        assertEquals("A座3层", text(R.id.tv_address));
        assertEquals(R.drawable.ic_saver_left, picture(saver.getWindow().getDecorView()));

        device.view(R.id.cl_parent).performClick();
        device.await(RoomStatusActivity.class);
        device.op("resources?roomId=1&Reserve=true");
        device.host.run(1_000);
        assertTrue(device.host.top() instanceof RoomStatusActivity);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        saver = device.await(ScreenSaverActivity.class);
        device.op("resources?roomId=1&SaverStyle=6");
        ScreenSaverActivity shown = saver;
        assertTrue(device.host.runUntil(() -> "一号会议室".equals(text(R.id.tv_address))
                && picture(shown.getWindow().getDecorView()) == R.drawable.ic_saver_right, 5_000));
        assertEquals("A座3层", text(R.id.tv_room_name));

        device.op("resources?roomId=1&SaverStyle=0");
        device.await(RoomStatusActivity.class);
        assertTrue(saver.isDestroyed());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        device.host.run(500);
        assertFalse(device.host.top() instanceof ScreenSaverActivity);
    }

    private String text(int id) {
        return ((TextView) device.view(id)).getText().toString();
    }

    /** the resource of the shown side picture (ic_saver_left or ic_saver_right), 0 for none */
    private static int picture(View view) {
        if (!view.isShown()) return 0;
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            int id = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
            if (id == R.drawable.ic_saver_left || id == R.drawable.ic_saver_right) return id;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                int id = picture(((ViewGroup) view).getChildAt(i));
                if (id != 0) return id;
            }
        }
        return 0;
    }
}
