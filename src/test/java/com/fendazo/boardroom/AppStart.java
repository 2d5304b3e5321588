package com.fendazo.boardroom;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/**
 * The app's start (README): starts the stand-in server on 127.0.0.1, points the app's settings at
 * it (or at what the command line gives), then starts the app from its launcher under Robolectric,
 * lets it run as on a device, prints the visible text of the screen it reaches and writes a PNG of
 * that screen. Run only by the README's command, not by `mvn test`.
 *
 * System properties: start.room (bind the device to this room of the server; unset: first run),
 * start.address (the booking server, default the stand-in), start.publish (the publish server,
 * default the stand-in), start.seconds (how long the app runs, default 15), start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(Integer.getInteger("start.port", 0));
        try {
            String base = server.baseUrl();
            System.out.println("stand-in server: " + base + " (socket.io " + server.socketUrl() + ")");
            Host.pointAt(System.getProperty("start.publish", base),
                    System.getProperty("start.address", base), System.getProperty("start.room"));

            // Native graphics set up their JNI class references on the thread that first needs
            // them, which fails on a background thread (an image loader's): do it here first.
            Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
            Host host = new Host();
            host.launch();
            host.run(Long.getLong("start.seconds", 15) * 1000);

            Activity screen = host.top();
            System.out.println("screen: " + (screen == null ? "none" : screen.getClass().getName()));
            System.out.println(host.visibleText());
            if (screen != null) {
                File png = new File(System.getProperty("start.png", "target/start/screen.png")).getAbsoluteFile();
                writePng(screen.getWindow().getDecorView(), png);
                System.out.println("picture: " + png);
            }
            host.shutdown();
        } finally {
            server.stop();
        }
    }

    static void writePng(View view, File file) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
