package com.fendazo.boardroom;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.fendazo.boardroom.utils.LoginDataCache;
import com.fendazo.boardroom.utils.LoopDataCache;
import com.fendazo.boardroom.utils.NetStateCache;
import com.fendazo.boardroom.utils.network.NetworkHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;

import stubserver.StubServer;

/**
 * For the job tests: the stand-in server and a device bound to one of its rooms, started from the
 * launcher (Host), with the server's operator calls and the host's waits. close() ends both and
 * drops what the app keeps in static caches, as a new process would.
 */
public final class BoundDevice implements AutoCloseable {
    public final StubServer server;
    public final Host host;
    private final TimeZone zone = TimeZone.getDefault();

    /** Starts the server (seed stubs/server/seed.json) and sets the device's settings for room. */
    public BoundDevice(String room) throws Exception {
        fresh();
        Outside.dayLeft();
        server = StubServer.start(0);
        Host.pointAt(server.baseUrl(), server.baseUrl(), room);
        host = new Host();
    }

    /** Starts the app from the launcher; waits for the first screen of the type. */
    public BoundDevice launch(Class<? extends Activity> first) {
        host.launch();
        await(first);
        return this;
    }

    /** The server and the app bound to room, up to its first screen of the type. */
    public static BoundDevice start(String room, Class<? extends Activity> first) throws Exception {
        return new BoundDevice(room).launch(first);
    }

    /** Runs until a screen of the type is in front; fails after 10 s. */
    public <T extends Activity> T await(Class<T> type) {
        T screen = host.runUntilTop(type, 10_000);
        assertNotNull("no " + type.getSimpleName() + " in front but " + host.top(), screen);
        return screen;
    }

    /** Runs until the screen in front shows text; fails after 10 s. */
    public void awaitText(String text) {
        assertTrue("not shown: " + text + " in\n" + host.visibleText(),
                host.runUntil(() -> host.visibleText().contains(text), 10_000));
    }

    /** Runs until the screen in front no longer shows text; fails after 10 s. */
    public void awaitNoText(String text) {
        assertTrue("still shown: " + text + " in\n" + host.visibleText(),
                host.runUntil(() -> !host.visibleText().contains(text), 10_000));
    }

    /** The view of the screen in front, by id. */
    public View view(int id) {
        return host.top().findViewById(id);
    }

    /** An operator call or request to the server (GET, or POST with a body); its reply. */
    public String call(String path, String body) throws Exception {
        String reply = body == null ? Outside.get(server, path) : Outside.post(server, path, body);
        assertTrue(path + ": " + reply, reply.contains("\"error\":0"));
        return reply;
    }

    public String op(String pathAndQuery) throws Exception {
        return call("op/" + pathAndQuery, null);
    }

    @Override
    public void close() {
        host.shutdown();
        server.stop();
        fresh();
        TimeZone.setDefault(zone);
    }

    /**
     * What a new process starts without: the app's caches, its Retrofit (built on an earlier
     * server's address) and bus subscribers that other tests' screens left registered (screens
     * never stopped would act on this app's pushes).
     */
    @SuppressWarnings("unchecked")
    private static void fresh() {
        LoopDataCache.clearCache();
        LoginDataCache.getInstance().cleanCache();
        NetworkHelper.setRetrofitNull();
        NetStateCache.getInstance().clear();
        EventBus bus = EventBus.getDefault();
        try {
            Field subscribers = EventBus.class.getDeclaredField("typesBySubscriber");
            subscribers.setAccessible(true);
            for (Object subscriber : new ArrayList<>(((Map<Object, ?>) subscribers.get(bus)).keySet())) {
                bus.unregister(subscriber);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
