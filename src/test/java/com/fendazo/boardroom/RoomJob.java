package com.fendazo.boardroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.fendazo.boardroom.login.LoginActivity;
import com.fendazo.boardroom.roomstatus.RoomStatusActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.Collections;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.robolectric.shadows.ShadowToast;

import stubserver.State;
import stubserver.StubServer;

/**
 * A job of the job tests: the stand-in server (its seed, arranged by the test), the app started
 * from its launcher on a device bound to one of its rooms, up to the room's screen, and what a
 * user (clicks, fields) and the phone side (the server's pages) do. Close it after the test.
 */
public final class RoomJob implements AutoCloseable {
    private final BoundDevice device;
    public final StubServer server;
    public final Host host;
    public final RoomStatusActivity room;

    /** Starts the server, lets arrange change its seeded state, and the app bound to roomId. */
    public RoomJob(int roomId, Consumer<State> arrange) throws Exception {
        device = new BoundDevice(String.valueOf(roomId));
        server = device.server;
        host = device.host;
        synchronized (server.state()) {
            arrange.accept(server.state());
        }
        host.launch();
        room = await(RoomStatusActivity.class);
        String name = state(s -> s.rooms.get(roomId).name);
        await("the room's push on its screen", () -> host.visibleText().contains(name));
    }

    public interface Read<T> {
        T of(State state);
    }

    /** Reads the server's state under its lock. */
    public <T> T state(Read<T> read) {
        synchronized (server.state()) {
            return read.of(server.state());
        }
    }

    /** Runs the app until the condition holds (20 s at most). */
    public void await(String what, BooleanSupplier condition) {
        if (!host.runUntil(condition, 20_000)) fail("timed out: " + what + "\nscreen: " + host.top() + "\n" + host.visibleText());
    }

    /** Runs the app until a screen of this class is in front. */
    public <T extends Activity> T await(Class<T> type) {
        await(type.getSimpleName() + " in front", () -> type.isInstance(host.top()));
        return type.cast(host.top());
    }

    /** Runs the app until these toasts have shown (one step may show two), then forgets them. */
    public void awaitToast(String... texts) {
        for (String text : texts) await("toast " + text, () -> ShadowToast.showedToast(text));
        ShadowToast.reset();
    }

    public void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        host.run(100);
    }

    /** Fills LoginActivity's fields and presses its button. */
    public void login(LoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.et_username)).setText(user);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        click(login, R.id.btn_login);
    }

    /** Does what shows another day on SubscribeActivity (null: its first) and waits for its slots. */
    public void showDay(Activity subscribe, Runnable action) {
        RecyclerView list = subscribe.findViewById(R.id.rv_right);
        Object before = action == null ? null : list.getAdapter();
        if (action != null) action.run();
        await("the day's slots", () -> list.getAdapter() != null && list.getAdapter() != before);
    }

    /** A booking slot (0-95, 15 minutes each) of SubscribeActivity's two lists, scrolled to. */
    public View slot(Activity subscribe, int index) {
        RecyclerView list = subscribe.findViewById(index < 48 ? R.id.rv_left : R.id.rv_right);
        list.scrollToPosition(index % 48);
        host.run(100);
        return list.findViewHolderForAdapterPosition(index % 48).itemView.findViewById(R.id.fl_action);
    }

    /** What the phone reads from the QR code an ImageView shows. */
    public static String scan(ImageView image) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, true)).getText();
    }

    /** The phone side: opens a page of the server (a full URL, or a path of it). */
    public String phone(String url) throws Exception {
        return Outside.get(server, url);
    }

    /** Another device of the room: a form post to the server as deviceId. */
    public String post(String path, String deviceId, String form) throws Exception {
        return Outside.post(server, path, form + "&deviceId=" + deviceId);
    }

    public String string(int id) {
        return host.app.getString(id);
    }

    public static void assertShown(View view, boolean shown) {
        assertEquals(shown, view.isShown());
    }

    public static void assertContains(String text, String part) {
        assertTrue("\"" + part + "\" in:\n" + text, text.contains(part));
    }

    @Override
    public void close() {
        device.close();
    }
}
