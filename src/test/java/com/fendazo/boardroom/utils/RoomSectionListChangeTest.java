package com.fendazo.boardroom.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.fendazo.boardroom.roomstatus.model.RoomStatus;
import com.fendazo.boardroom.roomstatus.model.Section;

import java.util.ArrayList;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A room screen parses each pushed "meetingRoom" into a RoomStatus (as DataParse does), takes its
 * coming meetings with RoomStatusUtil.getRoomSectionList and rebuilds its meeting list only when
 * ArrayListUtil.isListEqual says the list changed.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomSectionListChangeTest {

    private static final long DAY = 24 * 60 * 60 * 1000L;
    private TimeZone zone;

    /**
     * The list holds today's meetings still to come: a zone where it is now 06:00 keeps the 10:00
     * and 11:00 meetings of the payload in it whenever the test runs.
     */
    @Before
    public void sixInTheMorning() {
        zone = TimeZone.getDefault();
        long offset = 6 * 60 * 60 * 1000L - System.currentTimeMillis() % DAY;
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "six-am"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    private static String meetingRoom(String organizer, int end, boolean second) {
        long today = TimeUtil.getToday0Time();
        String sections = "{\"Name\":\"Weekly\",\"StartMinutes\":540,\"EndMinutes\":" + end
                + ",\"ReserveDate\":" + today + ",\"ReserveType\":1,\"ReserveId\":7"
                + ",\"Reserve\":{\"UserName\":\"" + organizer + "\"}}";
        if (second) {
            sections += ",{\"Name\":\"Review\",\"StartMinutes\":660,\"EndMinutes\":720,\"ReserveDate\":"
                    + today + ",\"ReserveType\":2,\"ReserveId\":8,\"Reserve\":{\"UserName\":\"Li\"}}";
        }
        return "{\"ID\":12,\"Name\":\"Room A\",\"CityName\":\"Shanghai\",\"Sections\":[" + sections + "]}";
    }

    private static ArrayList<Section> shown(String payload) {
        RoomStatus room = JSON.parseObject(payload, RoomStatus.class);
        return RoomStatusUtil.getRoomSectionList(room);
    }

    @Test
    public void parsedRoomKeepsItsFieldsAndFinishImagesDefaultToEmpty() {
        RoomStatus room = JSON.parseObject(meetingRoom("Wang", 600, true), RoomStatus.class);
        assertEquals(Integer.valueOf(12), room.getID());
        assertEquals("Room A", room.getName());
        assertEquals("Shanghai", room.getCityName());
        assertEquals("", room.getFinishQrCode());
        assertEquals("", room.getFinishBackground());
        assertEquals(2, room.getSections().size());
        assertEquals("Wang", room.getSections().get(0).getReserve().getUserName());
        assertEquals(Integer.valueOf(7), room.getSections().get(0).getReserveId());
    }

    @Test
    public void sameMeetingsPushedAgainKeepTheListAndAnyShownChangeRebuildsIt() {
        ArrayList<Section> showList = shown(meetingRoom("Wang", 600, true));
        assertEquals(2, showList.size());
        // the first push: nothing shown yet
        assertFalse(ArrayListUtil.isListEqual(null, showList));
        assertTrue(ArrayListUtil.isListEqual(showList, shown(meetingRoom("Wang", 600, true))));
        assertFalse(ArrayListUtil.isListEqual(showList, shown(meetingRoom("Zhao", 600, true))));
        assertFalse(ArrayListUtil.isListEqual(showList, shown(meetingRoom("Wang", 630, true))));
        assertFalse(ArrayListUtil.isListEqual(showList, shown(meetingRoom("Wang", 600, false))));
    }
}
