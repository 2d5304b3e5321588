package com.fendazo.boardroom.allrooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fendazo.boardroom.BoundDevice;
import com.fendazo.boardroom.R;
import com.fendazo.boardroom.roomstatus.RoomStatusActivity;

import java.net.URLEncoder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.State;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class AllRoomStatusActivityTest {
    private BoundDevice device;

    @After
    public void tearDown() {
        if (device != null) device.close();
    }

    /**
     * With ten more meetings in room 3 the overview push holds 12 or 13 rows, two pages of ten in
     * landscape, turned every second (the push's duration). From the room screen's button it has a
     * back button; as style 9 it has none, its notice ticker follows the pushes and a style push
     * hands over to the room screen.
     */
    @Test
    public void overviewFromTheButtonAndAsStyleNinePagesOnItsTimer() throws Exception {
        device = new BoundDevice("1");
        State state = device.server.state();
        synchronized (state) {
            state.overviewDuration = 1;
            for (int i = 1; i <= 10; i++) {
                state.addMeeting(3, state.today(), i * 10 - 10, i * 10, "培训" + i, state.users.get(1), 1);
            }
        }
        device.launch(RoomStatusActivity.class);
        device.view(R.id.ll_allrooms).performClick();
        AllRoomStatusActivity fromButton = device.await(AllRoomStatusActivity.class);
        device.awaitText("项目周会");
        // a row the list hands back for another position shows that position's meeting
        ListView firstPage = fromButton.adapter.getArrayListView().get(0);
        View row = firstPage.getAdapter().getView(1, firstPage.getChildAt(0), firstPage);
        assertEquals(fromButton.adapter.beanList.get(0).get(1).getSubject(),
                ((TextView) row.findViewById(R.id.tv_subject)).getText().toString());
        assertEquals("3", text(R.id.tv_totalNum));
        assertEquals("2", text(R.id.tv_totalpagenum));
        assertTrue(device.view(R.id.rl_back).isShown());
        assertTrue(device.host.runUntil(() -> "2".equals(text(R.id.tv_pagenum)), 5_000));
        device.awaitText("培训10");
        assertTrue(device.host.runUntil(() -> "1".equals(text(R.id.tv_pagenum)), 5_000));
        device.awaitText("项目周会");

        device.view(R.id.rl_back).performClick();
        device.await(RoomStatusActivity.class);

        device.op("resources?roomId=1&Style=9");
        AllRoomStatusActivity overview = device.await(AllRoomStatusActivity.class);
        device.awaitText("项目周会");
        assertFalse(device.view(R.id.rl_back).isShown());
        assertTrue(device.host.runUntil(() -> "2".equals(text(R.id.tv_pagenum)), 5_000));

        // the notices down to one, none, then that one again: the ticker shows it again
        View ticker = device.view(R.id.rl_notice);
        for (int id = 1; id <= 2; id++) device.op("notice?delete=" + id);
        device.op("notice?content=" + URLEncoder.encode("今晚停电", "UTF-8"));
        assertTrue(device.host.runUntil(ticker::isShown, 5_000));
        device.op("notice?delete=3");
        assertTrue(device.host.runUntil(() -> !ticker.isShown(), 5_000));
        device.op("notice?content=" + URLEncoder.encode("今晚停电", "UTF-8"));
        assertTrue(device.host.runUntil(ticker::isShown, 5_000));

        device.op("resources?roomId=1&Style=1");
        device.await(RoomStatusActivity.class);
        assertTrue(overview.isDestroyed());
    }

    private String text(int id) {
        return ((TextView) device.view(id)).getText().toString().trim();
    }
}
