package com.fendazo.boardroom.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.Test;

/** What a screen capture must be before MyService uploads it: a whole PNG made by this command. */
public class RemoteScreenshotCaptureTest {
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    /** The capture of a command that leaves bytes (or none) in the file and exits with a code. */
    private static RemoteScreenshotCapture.CaptureResult capture(File file, byte[] bytes, int exit) {
        return RemoteScreenshotCapture.capture(file, path -> {
            if (bytes != null) Files.write(new File(path).toPath(), bytes);
            return new RemoteScreenshotCapture.CommandResult(exit, exit == 0 ? "" : "screencap-failed");
        });
    }

    @Test
    public void onlyAWholePngOfThisCaptureIsAccepted() throws Exception {
        File file = File.createTempFile("screenshot", ".png");
        try {
            RemoteScreenshotCapture.CaptureResult ok = capture(file, PNG, 0);
            assertTrue(ok.success);
            assertEquals(PNG.length, ok.length);
            assertEquals(12, ok.sha256Prefix.length());

            // a failed command; a command that wrote nothing over the last capture; a damaged PNG
            assertEquals("screencap-failed", capture(file, PNG, 1).failureType);
            Files.write(file.toPath(), PNG);
            assertEquals("file-empty", capture(file, null, 0).failureType);
            byte[] damaged = PNG.clone();
            damaged[20] ^= 1;
            assertEquals("invalid-png", capture(file, damaged, 0).failureType);
            assertFalse(file.exists());
        } finally {
            file.delete();
        }
    }
}
