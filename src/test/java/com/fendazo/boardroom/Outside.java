package com.fendazo.boardroom;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.ZoneId;
import java.time.ZonedDateTime;

import stubserver.StubServer;

/** What the job tests see from outside the app: the root shell stand-in's record and the server's HTTP side. */
public final class Outside {
    private Outside() {
    }

    /**
     * The jobs' meetings and dates are days of the device's zone (Asia/Shanghai): in the last two
     * minutes of a day this waits for the next one, so that no job's day ends while it runs.
     */
    public static void dayLeft() throws InterruptedException {
        ZonedDateTime now = ZonedDateTime.now(ZoneId.of("Asia/Shanghai"));
        long left = Duration.between(now, now.toLocalDate().plusDays(1).atStartOfDay(now.getZone())).toMillis();
        if (left < 120_000) Thread.sleep(left + 1_000);
    }

    /** What the root shell stand-in (stubs/bin/su) recorded, from a given length on. */
    public static String suLog(int from) throws Exception {
        Path log = Paths.get(System.getenv().getOrDefault("SU_LOG", "target/su.log"));
        return Files.exists(log) ? new String(Files.readAllBytes(log), StandardCharsets.UTF_8).substring(from) : "";
    }

    /** A GET (operator call, file, a phone's page) to the server, by path or full URL; the reply's text. */
    public static String get(StubServer server, String url) throws Exception {
        String full = url.startsWith("http") ? url : server.baseUrl() + url;
        return new String(new URL(full).openStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /**
     * A POST to the server: an operator call's body (op/...) as it is, else a form, as another
     * device or a phone sends it; the reply's text.
     */
    public static String post(StubServer server, String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", path.startsWith("op/")
                ? "application/json" : "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
