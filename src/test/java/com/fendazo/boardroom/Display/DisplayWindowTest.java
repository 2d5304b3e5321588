package com.fendazo.boardroom.Display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.fendazo.boardroom.BoundDevice;
import com.fendazo.boardroom.allrooms.NoScrollViewPager;
import com.fendazo.boardroom.roomstatus.RoomStatusActivity;
import com.fendazo.boardroom.roomstatus.RoomStatusActivity6;
import com.fendazo.boardroom.roomstatus.RoomStatusActivity7;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVideoView;

/** The media window of styles 7 and 6 (DisplayWindow), fed by the server's showMedia push. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class DisplayWindowTest {
    private BoundDevice device;

    @After
    public void tearDown() {
        if (device != null) device.close();
    }

    /**
     * A video, a web page and a picture are pushed: the files land in the Download folder, the
     * video plays first and, when it ends, the window turns to the web page with the picture next;
     * the same list pushed again leaves the window as it is, an empty one removes it; style 6 shows
     * the list full screen.
     */
    @Test
    public void pushedMediaIsDownloadedShownAndRotates() throws Exception {
        device = BoundDevice.start("1", RoomStatusActivity.class);
        device.op("resources?roomId=1&Style=7");
        device.await(RoomStatusActivity7.class);
        device.call("op/file?name=clip.mp4", "a short video");
        String page = device.server.baseUrl() + "m/reg?deviceId=lobby";
        String media = "[{\"Type\":\"video\",\"Url\":\"files/clip.mp4\"},{\"Type\":\"Web\",\"Url\":\"" + page
                + "\"},{\"Type\":\"pic\",\"Url\":\"images/background2.png\"}]";
        device.call("op/media?roomId=1", media);

        NoScrollViewPager window = awaitWindow();
        File downloads = new File(Environment.getExternalStorageDirectory(), "Download");
        assertEquals("a short video", new String(Files.readAllBytes(new File(downloads, "clip.mp4").toPath())));
        assertTrue(new File(downloads, "background2.png").length() > 0);
        assertEquals(3, window.getAdapter().getCount());
        VideoView video = (VideoView) content(window, 0);
        assertTrue(device.host.runUntil(() -> shadowOf(video).getCurrentVideoState() == ShadowVideoView.START, 5_000));
        assertEquals(new File(downloads, "clip.mp4").getPath(), shadowOf(video).getVideoPath());

        // the device's player reaches the end of the video
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertTrue(device.host.runUntil(() -> window.getCurrentItem() == 1, 5_000));
        WebView web = (WebView) content(window, 1);
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        ImageView picture = (ImageView) content(window, 2);
        assertTrue(device.host.runUntil(() -> picture.getDrawable() != null, 5_000));

        PagerAdapter adapter = window.getAdapter();
        device.call("op/media?roomId=1", media);
        device.host.run(1_000);
        assertSame(adapter, window.getAdapter());
        assertEquals(1, window.getCurrentItem());

        // an empty list takes the rotating window away, its timer with it: the screen lives on
        RoomStatusActivity7 screen = (RoomStatusActivity7) device.host.top();
        device.call("op/media?roomId=1", "[]");
        assertTrue(device.host.runUntil(() -> find(screen.getWindow().getDecorView()) == null, 5_000));
        device.host.run(11_000);
        assertSame(screen, device.host.top());

        device.call("op/media?roomId=1", media);
        device.op("resources?roomId=1&Style=6");
        device.await(RoomStatusActivity6.class);
        assertEquals(3, awaitWindow().getAdapter().getCount());
    }

    private NoScrollViewPager awaitWindow() {
        NoScrollViewPager[] window = new NoScrollViewPager[1];
        device.host.runUntil(() -> (window[0] = find(device.host.top().getWindow().getDecorView())) != null
                && window[0].getAdapter() != null, 10_000);
        assertNotNull("no media window", window[0]);
        return window[0];
    }

    private static NoScrollViewPager find(View view) {
        if (view instanceof NoScrollViewPager && view.isShown()) return (NoScrollViewPager) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                NoScrollViewPager found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** the content view of the window's page at position (DisplayWindowAdapter wraps each) */
    private static View content(NoScrollViewPager window, int position) {
        for (int i = 0; i < window.getChildCount(); i++) {
            RelativeLayout page = (RelativeLayout) window.getChildAt(i);
            View content = page.getChildAt(0);
            boolean match = position == 0 ? content instanceof VideoView
                    : position == 1 ? content instanceof WebView : content instanceof ImageView;
            if (match) return content;
        }
        throw new AssertionError("no page " + position);
    }
}
