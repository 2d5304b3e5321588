package com.fendazo.boardroom;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class ScreensTest {

    /** Each screen of the manifest opens from its intent, in landscape and portrait, and shows text. */
    @Test
    public void everyScreenOpensAndShowsItsContent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityInfo[] activities = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        List<String> failed = new ArrayList<>();
        for (String orientation : new String[] {"land", "port"}) {
            RuntimeEnvironment.setQualifiers("+" + orientation);
            for (ActivityInfo info : activities) {
                try {
                    Activity screen = Robolectric.buildActivity(
                            Class.forName(info.name).asSubclass(Activity.class)).setup().get();
                    View root = screen.findViewById(R.id.cl_parent);
                    String text = new Host().textOf(root);
                    if (text.isEmpty()) failed.add(orientation + " " + info.name + ": no text");
                } catch (Throwable e) {
                    failed.add(orientation + " " + info.name + ": " + e);
                }
            }
        }
        assertEquals("", String.join("\n", failed));
    }
}
