package com.fendazo.boardroom.loopservice;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import com.fendazo.boardroom.R;
import com.fendazo.boardroom.loopservice.modle.DataParse;
import com.fendazo.boardroom.utils.AdbTransportPolicy;
import com.fendazo.boardroom.utils.DeviceUtil;
import com.fendazo.boardroom.utils.DeviceUuidFactory;
import com.fendazo.boardroom.utils.LightUtil;
import com.fendazo.boardroom.utils.LogUtil;
import com.fendazo.boardroom.utils.LoopDataCache;
import com.fendazo.boardroom.utils.MyApplication;
import com.fendazo.boardroom.utils.NetStateCache;
import com.fendazo.boardroom.utils.PresetRecoveryDiagnostics;
import com.fendazo.boardroom.utils.RemoteScreenshotCapture;
import com.fendazo.boardroom.utils.RoomDataSnapshotStore;
import com.fendazo.boardroom.utils.RoomStatusUtil;
import com.fendazo.boardroom.utils.TimeUtil;
import com.fendazo.boardroom.utils.VerifyUtil;
import com.fendazo.boardroom.utils.events.NewChangeBar;
import com.fendazo.boardroom.utils.events.NewShowMediaEvent;
import com.fendazo.boardroom.utils.hardware.HardwareProfile;
import com.fendazo.boardroom.utils.hardware.StartupLightTakeoverController;
import com.fendazo.boardroom.utils.hardware.V1ResourceConvergenceController;
import com.fendazo.boardroom.utils.network.DownloadUtil;
import com.fendazo.boardroom.utils.network.JWebSocketClient;
import com.fendazo.boardroom.utils.network.NetworkHelper;
import com.fendazo.boardroom.utils.network.NetworkService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Background service: keeps the socket.io connection to the server, hands every push to DataParse
 * on the main thread, runs the heartbeat (time sync, server reachability), drives the LED from the
 * room's state, downloads the media the server shows and answers screenshot commands. Started with
 * name=first by RouterActivity and AutoSettingActivity, and with RECOVER_NETWORK by
 * NetWorkStateReceiver; repeated starts keep the one connection, heartbeat and receiver.
 * Socket events, Retrofit answers and timer ticks come as messages to the main thread's handler,
 * so all the service keeps is touched there only.
 */
public class MyService extends Service {
    private static final String TAG = DataParse.TAG;
    private static final String CHANNEL_ID = "MyService";
    private static final int NOTIFICATION_ID = 1;
    private static final long HEARTBEAT_PERIOD_MS = 60_000L;
    /** A payload that failed is asked again (by joining again) after this delay. */
    static final long ASK_AGAIN_DELAY_MS = 2_000L;
    /** The folder the media screens (DisplayWindow, DisplayWindowAdapter) read the files from. */
    private final String MEDIA_DIR = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + File.separator + "Download";

    // 0x3300 and 53 come from DataParse; the others are this service's own.
    private static final int MSG_FAILED = 0x3300;
    private static final int MSG_COLOURS = 53;
    private static final int MSG_CONNECTED = 0x3401;
    private static final int MSG_DISCONNECTED = 0x3402;
    private static final int MSG_ROOM = 0x3403;
    private static final int MSG_RESOURCES = 0x3404;
    private static final int MSG_NOTIFICATION = 0x3405;
    private static final int MSG_OVERVIEW = 0x3406;
    private static final int MSG_SOFTWARE = 0x3407;
    private static final int MSG_MEDIA = 0x3408;
    private static final int MSG_COMMAND = 0x3409;
    private static final int MSG_MEDIA_READY = 0x340A;
    private static final int MSG_HEARTBEAT = 0x340B;
    private static final int MSG_TIME_SET = 0x340C;
    private static final int MSG_JOIN = 0x340D;
    private static final int MSG_SOCKET_URL = 0x340E;
    private static final int MSG_SERVER_TIME = 0x340F;

    final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (!destroyed) {
                dispatch(msg);
            }
        }
    };
    private boolean destroyed;
    private Socket socket;
    private boolean connecting;
    private HeartbeatTimerController heartbeat;
    /** Root shell work (LED writes, clock, screen capture), one at a time, off the main thread. */
    private ScheduledExecutorService rootExecutor;
    private V1ResourceConvergenceController convergence;
    private StartupLightTakeoverController takeover;
    private int ledState = -1;
    private int mediaGeneration;
    private final BroadcastReceiver timeTick = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Meetings begin and end with the clock, not only with a push.
            lightsFollow("time-tick");
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        PresetRecoveryDiagnostics.lifecycle(this, "MyService", String.valueOf(hashCode()), "create");
        rootExecutor = Executors.newSingleThreadScheduledExecutor();
        convergence = new V1ResourceConvergenceController(
                new V1ResourceConvergenceController.ExecutorScheduler(rootExecutor));
        takeover = new StartupLightTakeoverController();
        heartbeat = new HeartbeatTimerController(0L, HEARTBEAT_PERIOD_MS);
        registerReceiver(timeTick, new IntentFilter(Intent.ACTION_TIME_TICK));
        AdbTransportPolicy.scheduleApply(this);
        // The screens can show the last good data before the first push; a restored resources
        // payload sends 53, which sets the LED.
        RoomDataSnapshotStore.restoreIfNeeded(this, handler, "service-start");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startInForeground();
        String address = MyApplication.application.getSharedPreferences("Setting", MODE_PRIVATE)
                .getString("address", "");
        if (address.equals("")) {
            // Not bound yet (e.g. started by NetWorkStateReceiver on the first run).
            stopSelf();
            return START_NOT_STICKY;
        }
        LogUtil.i(TAG, "start " + (intent == null ? "" : intent.getAction() + " " + intent.getStringExtra("name")));
        if (socket == null) {
            if (!connecting) {
                connect();
            }
        } else if (!socket.connected()) {
            socket.connect();
        }
        heartbeat.start(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(MSG_HEARTBEAT);
            }
        });
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        heartbeat.stop();
        handler.removeCallbacksAndMessages(null);
        unregisterReceiver(timeTick);
        closeSocket();
        convergence.stop();
        LightUtil.getInstance().cancelV1ResourceConvergence();
        takeover.stop();
        rootExecutor.shutdownNow();
        mediaGeneration++;
        stopForeground(true);
        PresetRecoveryDiagnostics.lifecycle(this, "MyService", String.valueOf(hashCode()), "destroy");
        super.onDestroy();
    }

    private void startInForeground() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_sync)
                .setContentTitle(getString(R.string.app_name))
                .setOngoing(true)
                .build());
    }

    private void dispatch(Message msg) {
        String payload = msg.obj instanceof String ? (String) msg.obj : "";
        switch (msg.what) {
            case MSG_FAILED:
                LogUtil.i(TAG, "ask again: " + msg.getData().getString("interfaceName"));
                if (!handler.hasMessages(MSG_JOIN)) {
                    handler.sendEmptyMessageDelayed(MSG_JOIN, ASK_AGAIN_DELAY_MS);
                }
                break;
            case MSG_COLOURS:
                coloursSaved();
                break;
            case MSG_CONNECTED:
                setSocketStatus(true);
                join();
                break;
            case MSG_DISCONNECTED:
                setSocketStatus(false);
                break;
            case MSG_JOIN:
                join();
                break;
            case MSG_ROOM:
                DataParse.updateRoomStatus(this, payload, handler);
                lightsFollow("room-updated");
                break;
            case MSG_RESOURCES:
                DataParse.updatePadInfo(this, payload, handler);
                break;
            case MSG_NOTIFICATION:
                DataParse.updateNotification(this, payload, handler);
                break;
            case MSG_OVERVIEW:
                DataParse.updateOverviewRoomStatus(this, payload, handler);
                break;
            case MSG_SOFTWARE:
                DataParse.updateApk(this, payload, handler);
                break;
            case MSG_MEDIA:
                showMedia(payload);
                break;
            case MSG_MEDIA_READY:
                if (msg.arg1 == mediaGeneration) {
                    LoopDataCache.getInstance().setAdList((ArrayList<Map>) msg.obj);
                    EventBus.getDefault().post(new NewShowMediaEvent());
                }
                break;
            case MSG_COMMAND:
                command(payload);
                break;
            case MSG_SOCKET_URL:
                connecting = false;
                setServiceStatus(!payload.equals(""));
                if (!payload.equals("")) {
                    openSocket(payload);
                }
                break;
            case MSG_HEARTBEAT:
                beat();
                break;
            case MSG_SERVER_TIME:
                serverTime((String) msg.obj);
                break;
            case MSG_TIME_SET:
                if (msg.arg1 == 1) {
                    DataParse.needSetTime = false;
                }
                setTimeStatus(msg.arg1 == 1);
                break;
            default:
                break;
        }
    }

    // ---- connection ----

    private static NetworkService server() {
        return NetworkHelper.getCommonRetrofit().create(NetworkService.class);
    }

    /**
     * Asks the server for its socket.io address; the answer ("" if none) goes to the main thread,
     * which opens the socket.
     */
    private void connect() {
        connecting = true;
        server().getWebSocketUrl().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String url = "";
                try {
                    JSONObject reply = new JSONObject(response.body().string().trim());
                    if (reply.optInt("errorcode") == 0) {
                        url = reply.getJSONObject("data").optString("url");
                    }
                } catch (Exception e) {
                    LogUtil.e(TAG, "opmsettings: " + e);
                }
                handler.obtainMessage(MSG_SOCKET_URL, url).sendToTarget();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                handler.obtainMessage(MSG_SOCKET_URL, "").sendToTarget();
            }
        });
    }

    private void openSocket(String url) {
        socket = JWebSocketClient.getInstance(url);
        if (socket == null) {
            setSocketStatus(false);
            return;
        }
        listen(Socket.EVENT_CONNECT, MSG_CONNECTED);
        listen(Socket.EVENT_DISCONNECT, MSG_DISCONNECTED);
        listen(Socket.EVENT_CONNECT_ERROR, MSG_DISCONNECTED);
        listen(JWebSocketClient.UpdateMeetingRoom, MSG_ROOM);
        listen(JWebSocketClient.UpdateResources, MSG_RESOURCES);
        listen(JWebSocketClient.UpdateNotification, MSG_NOTIFICATION);
        listen(JWebSocketClient.ShowNotification, MSG_NOTIFICATION);
        listen(JWebSocketClient.UpdateOverview, MSG_OVERVIEW);
        listen(JWebSocketClient.UpdateSoftware, MSG_SOFTWARE);
        listen(JWebSocketClient.ShowMedia, MSG_MEDIA);
        listen(JWebSocketClient.Command, MSG_COMMAND);
        socket.connect();
    }

    /** Events come on the socket's own thread: each is handed to the main thread as text. */
    private void listen(String event, final int what) {
        socket.on(event, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                String payload = args.length > 0 && args[0] != null ? args[0].toString() : "";
                handler.obtainMessage(what, payload).sendToTarget();
            }
        });
    }

    private void join() {
        if (socket == null || !socket.connected()) {
            return;
        }
        try {
            JSONObject join = new JSONObject();
            join.put("deviceId", new DeviceUuidFactory(this).getDeviceUuid());
            join.put("roomId", MyApplication.application.getSharedPreferences("Setting", MODE_PRIVATE)
                    .getString("roomId", ""));
            socket.emit(JWebSocketClient.Join, join);
        } catch (Exception e) {
            LogUtil.e(TAG, "join: " + e);
        }
    }

    private void closeSocket() {
        if (socket != null) {
            socket.off();
            socket.disconnect();
            socket = null;
        }
        setSocketStatus(false);
    }

    private void setSocketStatus(boolean on) {
        NetStateCache cache = NetStateCache.getInstance();
        if (cache.getBoolSocketStatus() != on) {
            cache.setBoolSocketStatus(on);
            EventBus.getDefault().post(new NewChangeBar());
        }
    }

    private void setServiceStatus(boolean on) {
        NetStateCache cache = NetStateCache.getInstance();
        if (cache.getBooleSrviceStatus() != on) {
            cache.setBooleSrviceStatus(on);
            EventBus.getDefault().post(new NewChangeBar());
        }
    }

    private void setTimeStatus(boolean on) {
        NetStateCache cache = NetStateCache.getInstance();
        if (cache.getBooltimeStatus() != on) {
            cache.setBooltimeStatus(on);
            EventBus.getDefault().post(new NewChangeBar());
        }
    }

    // ---- heartbeat ----

    /**
     * The server's time (its "data", or null without an answer) goes to the main thread: it
     * answers for the server's reachability and, until set once, sets the clock.
     */
    private void beat() {
        if (socket == null && !connecting) {
            connect();
        }
        server().getSystemTime("SystemTime").enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String time = null;
                try {
                    time = new JSONObject(response.body().string().trim()).getJSONObject("data").toString();
                } catch (Exception e) {
                    LogUtil.e(TAG, "SystemTime: " + e);
                }
                handler.obtainMessage(MSG_SERVER_TIME, time).sendToTarget();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                handler.obtainMessage(MSG_SERVER_TIME, null).sendToTarget();
            }
        });
    }

    private void serverTime(final String time) {
        setServiceStatus(time != null);
        if (time != null && DataParse.needSetTime) {
            rootExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    boolean set = TimeUtil.setTime(MyService.this, time);
                    handler.obtainMessage(MSG_TIME_SET, set ? 1 : 0, 0).sendToTarget();
                }
            });
        }
    }

    // ---- LED ----

    /** Offline, in use, busy or free; -1 while no room is known. */
    private int roomState() {
        LoopDataCache cache = LoopDataCache.getInstance();
        if (cache.getCacheRoom() == null || cache.getCacheRoom().getSections() == null) {
            return -1;
        }
        if (!Boolean.TRUE.equals(cache.getOnLine())) {
            return LightUtil.OFFLINE;
        }
        if (Boolean.TRUE.equals(cache.getEmploying())) {
            return LightUtil.EMPLOYING;
        }
        return RoomStatusUtil.getRoomStatus(cache.getCacheRoom()) == 1 ? LightUtil.BUSY : LightUtil.FREE;
    }

    private static boolean isV1() {
        return V1ResourceConvergenceController.supports(HardwareProfile.current().getLedControllerType());
    }

    /** Sets the LED to the room's state; a V1 light waits for the startup takeover, then converges on changes. */
    private void lightsFollow(final String source) {
        final int state = roomState();
        if (state < 0) {
            return;
        }
        String before = ledState < 0 ? null : String.valueOf(ledState);
        ledState = state;
        if (isV1()) {
            if (!takeover.hasStarted()) {
                takeOverIfReady();
            } else if (V1ResourceConvergenceController.shouldRestartForState(
                    HardwareProfile.current().getLedControllerType(), before, String.valueOf(state), source)) {
                converge("state-convergence-");
            } else {
                setLed(state, source);
            }
        } else {
            setLed(state, source);
        }
    }

    /** DataParse saved the colours of a resources push. */
    private void coloursSaved() {
        int state = roomState();
        if (state < 0) {
            return;
        }
        ledState = state;
        if (isV1()) {
            if (!takeover.hasStarted()) {
                takeOverIfReady();
            } else {
                converge("resources-convergence-");
            }
        } else {
            setLed(state, "resources-updated");
        }
    }

    private void takeOverIfReady() {
        boolean snapshotReady = RoomDataSnapshotStore.isReady(this);
        boolean lightDataReady = roomState() >= 0 && MyApplication.application
                .getSharedPreferences("Setting", MODE_PRIVATE).contains("busycolor");
        takeover.requestIfNeeded(HardwareProfile.current().getLedControllerType(), snapshotReady,
                lightDataReady, new StartupLightTakeoverController.Request() {
                    @Override
                    public boolean request() {
                        converge("startup-snapshot-ready-convergence-");
                        return true;
                    }
                });
    }

    private void setLed(final int state, final String source) {
        rootExecutor.execute(new Runnable() {
            @Override
            public void run() {
                LightUtil.getInstance().setLed(state, source);
            }
        });
    }

    /** A burst of writes of the current state to a V1 light, which can't be read back. */
    private void converge(final String sourcePrefix) {
        final int state = roomState();
        convergence.restart(new V1ResourceConvergenceController.Callback() {
            @Override
            public void onStarted(long generation, int totalAttempts) {
                LightUtil.getInstance().beginV1ResourceConvergence(generation);
            }

            @Override
            public void onAttempt(long generation, int attemptIndex, int totalAttempts) {
                LightUtil.getInstance().setLed(state, sourcePrefix + attemptIndex);
                if (attemptIndex == totalAttempts - 1) {
                    LightUtil.getInstance().finishV1ResourceConvergence(generation);
                }
            }
        });
    }

    // ---- media ----

    /**
     * A list of {Type pic|Web|video, Url}: pictures and videos are downloaded into MEDIA_DIR under
     * the Url's last segment (the name the media screens read); once all are done the list, less
     * the files that failed, goes to LoopDataCache and NewShowMediaEvent is posted. A newer list
     * supersedes one still downloading.
     */
    private void showMedia(String payload) {
        final int generation = ++mediaGeneration;
        final ArrayList<Map> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(payload);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                Map<String, String> media = new HashMap<>();
                media.put("Type", item.optString("Type"));
                media.put("Url", item.optString("Url"));
                list.add(media);
            }
        } catch (Exception e) {
            VerifyUtil.sendMessage(handler, "ShowMedia");
            return;
        }
        final ArrayList<Map> files = new ArrayList<>();
        for (Map media : list) {
            if ("pic".equals(media.get("Type")) || "video".equals(media.get("Type"))) {
                files.add(media);
            }
        }
        if (files.isEmpty()) {
            handler.obtainMessage(MSG_MEDIA_READY, generation, 0, list).sendToTarget();
            return;
        }
        final AtomicInteger left = new AtomicInteger(files.size());
        for (final Map media : files) {
            String url = media.get("Url").toString();
            String[] parts = url.split("/");
            DownloadUtil.OnDownloadListener listener = new DownloadUtil.OnDownloadListener() {
                @Override
                public void onDownloadSuccess(File file) {
                    done();
                }

                @Override
                public void onDownloading(int progress) {
                }

                @Override
                public void onDownloadFailed(Exception e) {
                    LogUtil.e(TAG, "media download failed: " + e);
                    synchronized (list) {
                        list.remove(media);
                    }
                    done();
                }

                private void done() {
                    if (left.decrementAndGet() == 0) {
                        handler.obtainMessage(MSG_MEDIA_READY, generation, 0, list).sendToTarget();
                    }
                }
            };
            try {
                DownloadUtil.get().download(url, MEDIA_DIR, parts[parts.length - 1], listener);
            } catch (Exception e) {
                listener.onDownloadFailed(e);
            }
        }
    }

    // ---- remote commands ----

    /**
     * {"command":"screenshot","id":..}: captures the screen as root, uploads the PNG with
     * uploadOneFile and deletes it.
     */
    private void command(String payload) {
        String name;
        try {
            name = new JSONObject(payload).optString("command");
        } catch (Exception e) {
            VerifyUtil.sendMessage(handler, "NewCommand");
            return;
        }
        if (!"screenshot".equals(name)) {
            return;
        }
        final File file = new File(getCacheDir(), "screenshot.png");
        rootExecutor.execute(new Runnable() {
            @Override
            public void run() {
                RemoteScreenshotCapture.CaptureResult result = RemoteScreenshotCapture.capture(file,
                        new RemoteScreenshotCapture.CommandExecutor() {
                            @Override
                            public RemoteScreenshotCapture.CommandResult execute(String outputPath) {
                                boolean done = DeviceUtil.exeCmdByRootChecked("screencap -p " + outputPath);
                                return new RemoteScreenshotCapture.CommandResult(done ? 0 : 1,
                                        done ? "" : "screencap-failed");
                            }
                        });
                LogUtil.i(TAG, "screenshot success=" + result.success + " failure=" + result.failureType
                        + " length=" + result.length + " sha256=" + result.sha256Prefix);
                if (result.success) {
                    upload(file);
                }
            }
        });
    }

    private void upload(final File file) {
        MediaType text = MediaType.parse("text/plain");
        server().uploadOneFile(RequestBody.create(text, "upload"),
                RequestBody.create(text, new DeviceUuidFactory(this).getDeviceUuid()),
                MultipartBody.Part.createFormData("file", file.getName(),
                        RequestBody.create(MediaType.parse("image/png"), file)))
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        boolean uploaded = false;
                        try {
                            uploaded = new JSONObject(response.body().string().trim()).optInt("error", -1) == 0;
                        } catch (Exception e) {
                            LogUtil.e(TAG, "screenshot upload: " + e);
                        }
                        RemoteScreenshotCapture.finishUpload(file, uploaded);
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        RemoteScreenshotCapture.finishUpload(file, false);
                    }
                });
    }
}
