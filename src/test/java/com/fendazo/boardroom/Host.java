package com.fendazo.boardroom;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fendazo.boardroom.utils.BaseConfig;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

/**
 * Android's part under Robolectric, for the start command and the tests: it starts the manifest's
 * launcher, then whatever the app asks the system to start (activities, with their results, and
 * services), destroys what finishes or stops, and runs the main looper in step with real time so
 * that network replies, timers and delayed messages arrive as on a device. It creates none of the
 * app's own objects.
 */
public final class Host {
    private static final long STEP_MS = 20;

    public final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication system = shadowOf(app);
    private final List<Screen> screens = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int startId;

    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    /**
     * The device's settings, as an installer or admin leaves them: its time zone, the publish
     * server and, when room is not null, the binding to a room of the booking server at address.
     */
    public static void pointAt(String publish, String address, String room) {
        // The device's own zone: meetings are minutes of the day in Asia/Shanghai.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        publish = publish.endsWith("/") ? publish.substring(0, publish.length() - 1) : publish;
        BaseConfig.strPublishUrl = publish;
        BaseConfig.strQrCodeBaseUrl = publish + "/m/reg?deviceId=";
        BaseConfig.strLoginQrCodeUrl = publish + "//m/qrLogin";
        if (room != null) {
            RuntimeEnvironment.getApplication().getSharedPreferences("Setting", Context.MODE_PRIVATE).edit()
                    .putString("address", address.endsWith("/") ? address : address + "/")
                    .putString("roomId", room)
                    .putBoolean("isFirst", false)
                    .commit();
        }
    }

    /** Starts the manifest's MAIN/LAUNCHER activity, as the device's launcher does. */
    public Activity launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        start(launcher, -1);
        step();
        return top();
    }

    /** The activity in front, or null. */
    public Activity top() {
        return screens.isEmpty() ? null : screens.get(screens.size() - 1).controller.get();
    }

    /** The running instance of a service class, or null. */
    public Service service(Class<? extends Service> type) {
        ServiceController<? extends Service> controller = services.get(type.getName());
        return controller == null ? null : controller.get();
    }

    /** Runs for the given time. */
    public void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) step();
    }

    /** Runs until the condition holds; false if it still doesn't after the timeout. */
    public boolean runUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            step();
        }
        return true;
    }

    /** Runs until an activity of the given class is in front, and returns it (null on timeout). */
    public <T extends Activity> T runUntilTop(Class<T> type, long timeoutMillis) {
        return runUntil(() -> type.isInstance(top()), timeoutMillis) ? type.cast(top()) : null;
    }

    private void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
        try {
            Thread.sleep(STEP_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        Intent intent;
        while ((intent = system.getNextStoppedService()) != null) stopService(intent);
        while ((intent = system.getNextStartedService()) != null) startService(intent);
        for (ServiceController<? extends Service> controller : new ArrayList<>(services.values())) {
            if (shadowOf(controller.get()).isStoppedBySelf()) stopService(new Intent(app, controller.get().getClass()));
        }
        while ((intent = system.getNextStartedActivity()) != null) {
            Activity caller = top();
            ShadowActivity.IntentForResult forResult =
                    caller == null ? null : shadowOf(caller).getNextStartedActivityForResult();
            start(intent, forResult != null ? forResult.requestCode : -1);
        }
        closeFinished();
    }

    private void start(Intent intent, int requestCode) {
        Activity caller = top();
        if (intent.getComponent() == null) {
            // An implicit intent: started only when one of the app's own screens takes it.
            android.content.pm.ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            System.out.println("host: implicit " + intent + " -> " + (info == null ? "none" : info.activityInfo.name));
            if (info == null || !app.getPackageName().equals(info.activityInfo.packageName)) return;
            intent.setClassName(app, info.activityInfo.name);
        }
        try {
            Class<? extends Activity> type =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            if (caller != null) screens.get(screens.size() - 1).controller.pause();
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            screens.add(new Screen(controller, intent, requestCode));
            if (caller != null && !caller.isFinishing()) screens.get(screens.size() - 2).controller.stop();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void closeFinished() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            Screen screen = screens.get(i);
            Activity activity = screen.controller.get();
            if (!activity.isFinishing() && !activity.isDestroyed()) continue;
            boolean wasTop = i == screens.size() - 1;
            screens.remove(i);
            if (!activity.isDestroyed()) screen.controller.pause().stop().destroy();
            if (wasTop && !screens.isEmpty()) {
                Screen back = screens.get(screens.size() - 1);
                if (screen.requestCode >= 0) {
                    ShadowActivity finished = shadowOf(activity);
                    shadowOf(back.controller.get()).callOnActivityResult(
                            screen.requestCode, finished.getResultCode(), finished.getResultIntent());
                }
                if (!back.controller.get().isFinishing()) back.controller.restart().resume();
            }
        }
    }

    private void startService(Intent intent) {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> controller = services.get(name);
        try {
            if (controller == null) {
                controller = Robolectric.buildService(
                        Class.forName(name).asSubclass(Service.class), intent).create();
                services.put(name, controller);
            }
            controller.withIntent(intent).startCommand(0, ++startId);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void stopService(Intent intent) {
        ServiceController<? extends Service> controller = services.remove(intent.getComponent().getClassName());
        if (controller != null) controller.destroy();
    }

    /** Ends every screen and service, as the system does when the app's process goes. */
    public void shutdown() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            Activity activity = screens.get(i).controller.get();
            if (!activity.isDestroyed()) {
                activity.finish();
                screens.get(i).controller.pause().stop().destroy();
            }
        }
        screens.clear();
        for (ServiceController<? extends Service> controller : services.values()) controller.destroy();
        services.clear();
    }

    /** The texts a user sees on the screen in front, one per line. */
    public String visibleText() {
        return top() == null ? "" : textOf(top().getWindow().getDecorView());
    }

    /** The texts a user sees in a view, one per line. */
    public String textOf(View view) {
        StringBuilder text = new StringBuilder();
        if (view != null) collectText(view, text);
        return text.toString();
    }

    private static void collectText(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence value = ((TextView) view).getText();
            if (value != null && value.toString().trim().length() > 0) {
                text.append(value.toString().trim()).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectText(group.getChildAt(i), text);
        }
    }
}
