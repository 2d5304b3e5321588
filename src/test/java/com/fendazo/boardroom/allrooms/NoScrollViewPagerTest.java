package com.fendazo.boardroom.allrooms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.fendazo.boardroom.Display.DisplayWindowAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NoScrollViewPagerTest {

    private static void swipeLeft(NoScrollViewPager pager) {
        long t = SystemClock.uptimeMillis();
        float from = pager.getWidth() - 10;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 100, 0));
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, from - (from - 10) * i / 10, 100, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 10, 100, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** DisplayWindow turns no-scroll on: its pages change by its timer, never by a swipe. */
    @Test
    public void swipesTurnPagesOnlyWhileNoScrollIsOff() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<Map> pages = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            Map<String, String> page = new HashMap<>();
            page.put("Type", "Web");
            page.put("Url", "http://localhost/" + i);
            pages.add(page);
        }
        NoScrollViewPager pager = new NoScrollViewPager(activity);
        pager.setNoScroll(true);
        activity.setContentView(pager, new ViewGroup.LayoutParams(-1, -1));
        pager.setAdapter(new DisplayWindowAdapter(activity, pages));
        shadowOf(Looper.getMainLooper()).idle();

        swipeLeft(pager);
        assertEquals(0, pager.getCurrentItem());

        pager.setNoScroll(false);
        swipeLeft(pager);
        assertEquals(1, pager.getCurrentItem());
    }
}
