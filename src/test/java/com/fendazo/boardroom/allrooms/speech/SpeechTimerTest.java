package com.fendazo.boardroom.allrooms.speech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.speech.tts.TextToSpeech;

import com.fendazo.boardroom.allrooms.ViewPagerBean;
import com.fendazo.boardroom.utils.SpeechUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SpeechTimerTest {

    private static ViewPagerBean meeting(String room, long start, long end) {
        ViewPagerBean bean = new ViewPagerBean();
        bean.setRoomName(room);
        bean.setState(1);
        bean.setStartTime(start);
        bean.setEndTime(end);
        return bean;
    }

    @Test
    public void theNextAnnouncementFollowsTheEndOfTheOneBefore() throws Exception {
        ReflectionHelpers.setStaticField(SpeechUtil.class, "offline", null);
        SpeechUtil.getInstance(RuntimeEnvironment.getApplication());
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);

        // Two meetings that began 10 s ago: each is announced as started at once.
        long now = System.currentTimeMillis() / 1000;
        SpeechTimer timer = new SpeechTimer(RuntimeEnvironment.getApplication());
        timer.setData(new ArrayList<>(Arrays.asList(meeting("A", now - 10, now + 3600),
                meeting("B", now - 10, now + 3600))));
        timer.shartSpeechService();
        long deadline = System.currentTimeMillis() + 10000;
        while (tts.getSpokenTextList().size() < 2 && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        timer.stopSpeechService();

        assertEquals(2, tts.getSpokenTextList().size());
        assertTrue(tts.getSpokenTextList().containsAll(Arrays.asList("A会议室的会议已开始", "B会议室的会议已开始")));
        assertTrue(tts.isStopped());
    }
}
