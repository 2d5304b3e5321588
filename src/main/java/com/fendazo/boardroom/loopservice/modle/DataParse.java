/*
 * Turns JSON payloads for notifications, room status, pad resources, software updates and overview
 * data into state on the LoopDataCache singleton. It stores parts of that state in the "Setting"
 * preferences or through DataUtil, and posts EventBus events so screens refresh. Room and pad
 * payloads go through RoomDataSnapshotStore in a fixed order: validate, prepare, write the cache,
 * accept, then publishIfReady, returning true only when that whole path ran. Failures are reported
 * through VerifyUtil.sendMessage with an operation name and through ErrorPostUtil. The update path
 * downloads with AutoInstaller and reports progress through sendStatus, sendException and
 * sendUpdateInfo.
 */
package com.fendazo.boardroom.loopservice.modle;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.fendazo.boardroom.R;
import com.fendazo.boardroom.roomstatus.model.RoomStatus;
import com.fendazo.boardroom.utils.DataUtil;
import com.fendazo.boardroom.utils.DeviceUtil;
import com.fendazo.boardroom.utils.DeviceUuidFactory;
import com.fendazo.boardroom.utils.ErrorPostUtil;
import com.fendazo.boardroom.utils.LoadImgUtil;
import com.fendazo.boardroom.utils.LogUtil;
import com.fendazo.boardroom.utils.LoopDataCache;
import com.fendazo.boardroom.utils.MyApplication;
import com.fendazo.boardroom.utils.OverviewDataCache;
import com.fendazo.boardroom.utils.PresetRecoveryDiagnostics;
import com.fendazo.boardroom.utils.ResourceImageDiagnostics;
import com.fendazo.boardroom.utils.ResourceImagePolicy;
import com.fendazo.boardroom.utils.ResourceImageRevisionTracker;
import com.fendazo.boardroom.utils.RoomDataSnapshotStore;
import com.fendazo.boardroom.utils.TimeUtil;
import com.fendazo.boardroom.utils.ToastUtil;
import com.fendazo.boardroom.utils.VerifyUtil;
import com.fendazo.boardroom.utils.events.NewChangeSaverStyleEvent;
import com.fendazo.boardroom.utils.events.NewLoadImageEvent;
import com.fendazo.boardroom.utils.events.NewNotifacationEvent;
import com.fendazo.boardroom.utils.events.NewOverviewEvent;
import com.fendazo.boardroom.utils.events.NewResetEvent;
import com.fendazo.boardroom.utils.network.NetworkHelper;
import com.fendazo.boardroom.utils.network.NetworkService;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import top.wuhaojie.installerlibrary.AutoInstaller;

public class DataParse {
    public static final String TAG = "MyService";
    public static boolean needSetTime = true;
    /**
     * Status value that updateApk's onComplete callback sends to the server.
     */
    public static int UPDATE_START = 1;
    /**
     * Shared by every call for the lifetime of the process, so revision state for Background and
     * Logo carries over from one payload to the next.
     */
    private static final ResourceImageRevisionTracker IMAGE_REVISIONS =
            new ResourceImageRevisionTracker(60_000L);

    /**
     * Replaces the cached notification list with each element's Content field (an empty string
     * when absent), plus the room description while the room is in use. Null or empty input
     * returns without touching the cache. An element that is not a JSON object makes dataObject
     * null, and the exception that follows lands in the catch block, so no part of that payload is
     * applied or saved.
     */
    public static void updateNotification(Context context, String response, Handler handler) {
        try {
            if (response == null || response.isEmpty()) return;
            JSONArray array = new JSONArray(response);
            ArrayList<String> notifications = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject dataObject = array.optJSONObject(i);
                notifications.add(dataObject.optString("Content"));
            }
            LoopDataCache cache = LoopDataCache.getInstance();
            // getEmploying returns a Boolean that can still be null before any room status has
            // been applied.
            if (cache.getEmploying() != null && cache.getEmploying()) {
                if (!cache.getDescription().equals("")) {
                    notifications.add(cache.getDescription());
                }
            }
            cache.setNotifications(notifications);
            EventBus.getDefault().post(new NewNotifacationEvent());
            // The raw payload is saved only after a successful apply; applyRoomStatus reads it
            // back to rebuild the list.
            DataUtil.saveData("updateNotification", response, context);
        } catch (final Exception e) {
            ErrorPostUtil.checkErrorPost(-1, context, "websocket:updateNotification", response);
            VerifyUtil.sendMessage(handler, "ShowNotification");
            e.printStackTrace();
        }
    }

    public static void updateRoomStatus(final Context context, String response, Handler handler) {
        applyRoomStatus(context, response, handler, "LIVE");
    }

    /**
     * Applies a room-status payload and returns true only when it reached acceptRoom. cachedSource
     * is passed to acceptRoom unchanged, and updateRoomStatus passes "LIVE".
     */
    public static boolean applyRoomStatus(final Context context, String response, Handler handler,
                                   String cachedSource) {
        try {
            JSONObject jsonobject = new JSONObject(response);
            JSONObject meetingRoom = jsonobject.optJSONObject("meetingRoom");
            if (meetingRoom == null) {
                PresetRecoveryDiagnostics.snapshot(
                        context, false, "meetingRoom-missing-or-invalid");
                return false;
            } else if (meetingRoom.optBoolean("shouldRebind")) {
                EventBus.getDefault().post(new NewResetEvent());
                return false;
            } else {
                RoomDataSnapshotStore.Validation validation =
                        RoomDataSnapshotStore.validateRoomPayload(response);
                if (!validation.valid) {
                    PresetRecoveryDiagnostics.snapshot(
                            context, false, validation.reason);
                    VerifyUtil.sendMessage(handler, "UpdateMeetingRoom");
                    return false;
                }
                // prepare runs only after validation passes, so a rejected payload never starts a
                // snapshot.
                RoomDataSnapshotStore.prepare(context, "room-input");
                LoopDataCache cache = LoopDataCache.getInstance();
                SharedPreferences sharedPreferences = MyApplication.application.getSharedPreferences(
                        "Setting", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                jsonobject.optLong("time");
                // Falls back to the app's default password resource when the payload has no
                // Password. commit writes synchronously before the cache is touched.
                String password = meetingRoom.optString("Password", context.getResources().getString(R.string.password));
                editor.putString("Password", password);
                editor.commit();

                ArrayList<Long> searchTimes = TimeUtil.get8HourTime();
                RoomStatus roomStatus = JSON.parseObject(meetingRoom.toString(), RoomStatus.class);
                // Every parsed room gets the search times from TimeUtil.get8HourTime.
                roomStatus.setSearchTimes(searchTimes);
                cache.setCacheRoom(roomStatus);
                cache.setStatusCode(meetingRoom.optInt("StatusCode", 0));
                cache.setQrSign(meetingRoom.optInt("QrSign", 0));
                cache.setOnLine(meetingRoom.optBoolean("Online", false));
                cache.setEmploying(meetingRoom.optBoolean("IsEmploying", false));
                cache.setDescription(meetingRoom.optString("Description", ""));
                cache.setPeoples(meetingRoom.optInt("Peoples", 0));
                cache.setRemindTime(meetingRoom.optInt("RemindTime", 0));
                // Runs after IsEmploying and Description are stored, so replaying the saved
                // notification payload picks up the new description. If nothing was saved,
                // updateNotification returns early and the old list stays.
                updateNotification(context, DataUtil.getData("updateNotification", context),
                        handler);
                // Stored as a string; a payload without expandTime gives "15".
                cache.setExpandTime(jsonobject.optInt("expandTime", 15) + "");
                cache.setRoomAddress(meetingRoom.optString("RoomAddress", "暂无"));

                cache.setCheck(meetingRoom.optBoolean("IsCheck", false));
                cache.setLogintype(meetingRoom.optInt("logintype", 0));
                // Both this path and applyPadInfo call publishIfReady right after their own accept
                // step.
                RoomDataSnapshotStore.acceptRoom(context, response, cachedSource);
                RoomDataSnapshotStore.publishIfReady(context);
                return true;
            }
        } catch (Exception e) {
            // Any parse or cache error ends here. Only the tag "invalid-payload" is reported, not
            // the raw payload, and the method returns false.
            VerifyUtil.sendMessage(handler, "UpdateMeetingRoom");
            PresetRecoveryDiagnostics.exception(context, "UpdateMeetingRoom", e);
            ErrorPostUtil.checkErrorPost(-1, context, "websocket:UpdateMeetingRoom",
                    "invalid-payload");
        }
        return false;
    }

    public static void updatePadInfo(Context context, String response, Handler handler) {
        applyPadInfo(context, response, handler, "LIVE");
    }

    /**
     * Applies a pad-resources payload (images, feature flags, LED colours, style and screen-saver
     * style) and returns true only when acceptPad ran. The payload is validated before it is
     * parsed, so a rejected one changes nothing.
     */
    public static boolean applyPadInfo(final Context context, String response, Handler handler,
                                String cachedSource) {
        try {
            RoomDataSnapshotStore.Validation validation =
                    RoomDataSnapshotStore.validatePadPayload(response);
            if (!validation.valid) {
                PresetRecoveryDiagnostics.snapshot(context, false, validation.reason);
                VerifyUtil.sendMessage(handler, "UpdateResources");
                return false;
            }
            RoomDataSnapshotStore.prepare(context, "resources-input");
            JSONObject jsonobject = new JSONObject(response);
            LoopDataCache cache = LoopDataCache.getInstance();
            // ResourceImagePolicy judges each image field from four inputs: the cached value,
            // whether the key is present, whether it is null or not a string, and its string
            // value. For example, "Background": 5 is passed as present and non-string.
            ResourceImagePolicy.Selection backgroundSelection =
                    ResourceImagePolicy.select(
                            cache.getBackground(),
                            jsonobject.has("Background"),
                            jsonobject.isNull("Background")
                                    || !(jsonobject.opt("Background") instanceof String),
                            jsonobject.optString("Background", ""));
            ResourceImagePolicy.Selection logoSelection =
                    ResourceImagePolicy.select(
                            cache.getLogo(),
                            jsonobject.has("Logo"),
                            jsonobject.isNull("Logo")
                                    || !(jsonobject.opt("Logo") instanceof String),
                            jsonobject.optString("Logo", ""));
            // Computed before any cache write from the saved address and roomId, and used to tag
            // every diagnostic record in this call.
            String imageBindingKey = currentResourceBindingKey(context);
            // The selected values are written whether or not they were accepted; only an accepted
            // field also gets a new revision.
            cache.setBackground(backgroundSelection.value);
            cache.setLogo(logoSelection.value);
            if (backgroundSelection.accepted) {
                cache.setBackgroundRevision(
                        resourceRevision(jsonobject, "Background", cachedSource));
                ResourceImageDiagnostics.record(
                        "background", "field-accepted", imageBindingKey,
                        backgroundSelection.value, cache.getBackgroundRevision(),
                        backgroundSelection.value.length(), "none");
            } else {
                // Reads the cache after the write above, so it logs the value just stored together
                // with its unchanged revision.
                ResourceImageDiagnostics.record(
                        "background", "field-retained", imageBindingKey,
                        cache.getBackground(), cache.getBackgroundRevision(),
                        cache.getBackground().length(), backgroundSelection.reason);
            }
            if (logoSelection.accepted) {
                cache.setLogoRevision(resourceRevision(jsonobject, "Logo", cachedSource));
                ResourceImageDiagnostics.record(
                        "logo", "field-accepted", imageBindingKey, logoSelection.value,
                        cache.getLogoRevision(), logoSelection.value.length(), "none");
            } else {
                ResourceImageDiagnostics.record(
                        "logo", "field-retained", imageBindingKey, cache.getLogo(),
                        cache.getLogoRevision(), cache.getLogo().length(),
                        logoSelection.reason);
            }
            // One error post covers a rejection of either image field or both.
            if (!backgroundSelection.accepted || !logoSelection.accepted) {
                ErrorPostUtil.checkErrorPost(-1, context,
                        "websocket:UpdateResources", "invalid-image-field-retained");
            }
            // Images are refreshed before NewLoadImageEvent is posted, and the two postErrorInfo
            // calls come just before and after the post.
            LoadImgUtil.refreshCurrentImages();
            ErrorPostUtil.postErrorInfo(context, context.getClass().getSimpleName() + "通知：NewLoadImageEvent");
            EventBus.getDefault().post(new NewLoadImageEvent());
            ErrorPostUtil.postErrorInfo(context, context.getClass().getSimpleName() + "完成通知：NewLoadImageEvent");

            boolean reserve = jsonobject.optBoolean("Reserve", false);
            boolean overview = jsonobject.optBoolean("Overview", false);
            boolean enablerelese = jsonobject.optBoolean("EnableRelease", false);
            boolean enableextend = jsonobject.optBoolean("EnableExtend", false);


            // The four flags are written together, and only when at least one differs from the
            // cache; an absent key counts as false.
            if (reserve != cache.getReserve() || overview != cache.getOverview() || enablerelese != cache.getEnableRelease()
                    || enableextend != cache.getEnableExtend()) {
                cache.setReserve(reserve);
                cache.setOverview(overview);
                cache.setEnableRelease(enablerelese);
                cache.setEnableExtend(enableextend);
            }
            // Defaults when a key is absent: Switch "02", the colours empty, Style 2.
            String strSwitch = jsonobject.optString("Switch", "02").toString();
            String busyColor = jsonobject.optString("BusyColor", "");
            String freeColor = jsonobject.optString("FreeColor", "");
            String employingColor = jsonobject.optString("EmployingColor", "");
            String offlineColor = jsonobject.optString("OfflineColor", "");
            int style = jsonobject.optInt("Style", 2);
            String openTime = jsonobject.optString("WorkingStartTime", "");
            String closeTime = jsonobject.optString("WorkingEndTime", "");

            cache.setLightOpenTime(openTime);
            cache.setLightCloseTime(closeTime);
            cache.setStrSwitch(strSwitch);
            SharedPreferences sharedPreferences = MyApplication.application.getSharedPreferences("Setting", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor;
            try {
                editor = sharedPreferences.edit();
                editor.putString("busycolor", busyColor);
                editor.putString("freecolor", freeColor);
                editor.putString("employingColor", employingColor);
                editor.putString("offlineColor", offlineColor);
                // commit's result is only logged; the handler message below is sent either way.
                boolean stored = editor.commit();
                LogUtil.i("OPM-LedConfig", "source=socket-resources switch="
                        + strSwitch + " freeColor=" + freeColor
                        + " busyColor=" + busyColor
                        + " employingColor=" + employingColor
                        + " offlineColor=" + offlineColor
                        + " workingStart=" + openTime
                        + " workingEnd=" + closeTime
                        + " style=" + validation.style
                        + " persistence=" + (stored ? "committed" : "failed"));
                if (handler != null) {
                    handler.sendEmptyMessage(53);
                }
            } catch (Exception e) {
                VerifyUtil.sendMessage(handler, "UpdateResources");
                PresetRecoveryDiagnostics.exception(context, "UpdateResources", e);
                ErrorPostUtil.checkErrorPost(-1, context, "websocket:UpdateResources", "invalid-payload");
                return false;
            }
            // The cache takes Style straight from the payload, while the log line above and
            // acceptPad use validation.style.
            cache.setStyle(style);
            // NewChangeSaverStyleEvent is posted only on a change. A payload without SaverStyle
            // counts as 0, so it switches a non-zero cached saver style to 0.
            if (cache.getSaverStyle() != jsonobject.optInt("SaverStyle", 0)) {
                NewChangeSaverStyleEvent newChangeSaverStyleEvent = new NewChangeSaverStyleEvent();
                cache.setSaverStyle(jsonobject.optInt("SaverStyle", 0));
                newChangeSaverStyleEvent.setSaverStyle(jsonobject.optInt("SaverStyle", 0));
                EventBus.getDefault().post(newChangeSaverStyleEvent);
            }

            Boolean TimedOnAndOff = false;
            String offTime = jsonobject.optString("CloseTime", "");
            openTime = jsonobject.optString("OpenTime", "");
            if (TimedOnAndOff) {
                DeviceUtil.TimedOnAndOff(offTime, openTime, TimedOnAndOff);
            }
            RoomDataSnapshotStore.acceptPad(
                    context, response, cachedSource, validation.style);
            RoomDataSnapshotStore.publishIfReady(context);
            return true;
        } catch (Exception e) {
            VerifyUtil.sendMessage(handler, "UpdateResources");
            PresetRecoveryDiagnostics.exception(context, "UpdateResources", e);
            ErrorPostUtil.checkErrorPost(-1, context, "websocket:UpdateResources", "invalid-payload");
        }
        return false;
    }

    /**
     * Picks the revision text in this order: the field's Revision key, then its Hash key, then
     * ResourcesRevision, treating whitespace-only text as missing. For example,
     * {"Logo":"a.png","LogoHash":"x"} gives "x". The tracker then gets that text, the field value,
     * the field name, whether the source is "LIVE" and the current time.
     */
    private static String resourceRevision(
            JSONObject payload, String field, String cachedSource) {
        String revision = payload.optString(field + "Revision", "");
        if (revision.trim().length() == 0) {
            revision = payload.optString(field + "Hash", "");
        }
        if (revision.trim().length() == 0) {
            revision = payload.optString("ResourcesRevision", "");
        }
        return IMAGE_REVISIONS.revision(
                revision,
                payload.optString(field, ""),
                field,
                "LIVE".equals(cachedSource),
                System.currentTimeMillis());
    }

    /**
     * Reads the same "Setting" preferences through the application context. Missing address or
     * roomId entries become empty strings before they are passed to
     * ResourceImagePolicy.bindingKey.
     */
    private static String currentResourceBindingKey(Context context) {
        SharedPreferences settings = context.getApplicationContext()
                .getSharedPreferences("Setting", Context.MODE_PRIVATE);
        return ResourceImagePolicy.bindingKey(
                settings.getString("address", ""),
                settings.getString("roomId", ""));
    }

    /**
     * Starts a download and install only when versioncode and url are both non-empty and
     * versioncode differs from the value DeviceUtil.packageName returns. Any difference starts it,
     * not only a higher number.
     */
    public static void updateApk(final Context context, String response, Handler handler) {
        try {
            LogUtil.i("updateApk", response);
            JSONObject jsonobject = new JSONObject(response);
            final String versionCode = jsonobject.optString("versioncode");
            if (versionCode.equals("") || jsonobject.optString("url").equals(""))
                return;
            if (!versionCode.equals(DeviceUtil.packageName(MyApplication.application.getApplicationContext()))) {

                String url = jsonobject.optString("url");
                SharedPreferences sharedPreferences = MyApplication.application.getSharedPreferences("Setting", Context.MODE_PRIVATE);
                String address = sharedPreferences.getString("address", "");

                // A URL pointing at localhost is rewritten to the saved address, keeping the path
                // after the host; both http and https forms are checked.
                url = url.replace("https://localhost/", address);
                url = url.replace("http://localhost/", address);
                final AutoInstaller installer = AutoInstaller.getDefault(context.getApplicationContext());

                // The upgrade notice is added before the download starts. Each failure callback
                // removes it with sendUpdateInfo(-1), while onComplete sends UPDATE_START to the
                // server instead.
                sendUpdateInfo(1);
                installer.installFromUrl(url);
                installer.setOnStateChangedListener(new AutoInstaller.OnStateChangedListener() {
                    @Override
                    public void onStart() {
                        ToastUtil.showToastWithImg(context.getResources().getString(R.string.download));
                    }

                    @Override
                    public void onComplete() {
                        ToastUtil.showToastWithImg(context.getResources().getString(R.string.update));
                        sendStatus(DataParse.UPDATE_START, context);
                    }

                    @Override
                    public void onNeed2OpenService() {
                        ToastUtil.showToastWithImg(context.getResources().getString(R.string.help));
                        sendUpdateInfo(-1);
                    }

                    @Override
                    public void needPermission() {
                        ToastUtil.showToastWithImg(context.getResources().getString(R.string.storage));
                        sendException(context, "设备存储权限异常");
                        sendUpdateInfo(-1);
                    }

                    @Override
                    public void fileDownloadError() {
                        ToastUtil.showToastWithImg(context.getResources().getString(R.string.fileDownloadError));
                        sendException(context, "文件下载异常");
                        sendUpdateInfo(-1);
                    }

                    @Override
                    public void fileError() {
                        ToastUtil.showToastWithImg(context.getResources().getString(R.string.fileError));
                        sendException(context, "升级文件异常");
                        sendUpdateInfo(-1);
                    }

                    @Override
                    public void installError() {
                        ToastUtil.showToastWithImg(context.getResources().getString(R.string.installError));
                        sendException(context, "升级安装异常");
                        sendUpdateInfo(-1);
                    }
                });

            }
        } catch (Exception e) {
            // Reached when parsing or any step before the listener is set throws; later download
            // and install problems arrive through the listener callbacks.
            VerifyUtil.sendMessage(handler, "UpdateSoftware");
            ErrorPostUtil.checkErrorPost(-1, context, "websocket:UpdateSoftware", response);
            e.printStackTrace();
        }
    }

    /**
     * Replaces the overview data with the payload parsed by fastjson. The raw text is saved only
     * after NewOverviewEvent is posted, so a payload that fails to parse is neither applied nor
     * saved.
     */
    public static void updateOverviewRoomStatus(Context context, String roomInfo, Handler handler) {
        try {
            OverviewDataCache dataCache = JSON.parseObject(roomInfo, OverviewDataCache.class);
            LoopDataCache dataCache1 = LoopDataCache.getInstance();
            dataCache1.setDataCache(dataCache);
            EventBus.getDefault().post(new NewOverviewEvent());
            DataUtil.saveData("updateOverviewRoomStatus", roomInfo, context);
        } catch (Exception e) {
            VerifyUtil.sendMessage(handler, "UpdateOverview");
            ErrorPostUtil.checkErrorPost(-1, context, "websocket:UpdateOverview", roomInfo);
            e.printStackTrace();
        }

    }

    /**
     * Sends a status code for this device to the server asynchronously. request copies the query
     * only for error reports and is never sent itself.
     */
    public static void sendStatus(int status, final Context context) {

        NetworkService networkService = NetworkHelper.getCommonRetrofit().create(NetworkService.class);
        DeviceUuidFactory uuidFactory = new DeviceUuidFactory(context);
        String deviceUuid = uuidFactory.getDeviceUuid();
        final String requestType = "SetStatus";
        final String request = "controllerpad/roomreserve.aspx?operate=" + requestType + "&deviceId=" + deviceUuid + "&status=" + status;
        networkService.sendStatus(requestType, deviceUuid, status).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String string = null;
                try {
                    // A null body, which Retrofit gives for HTTP error codes, throws here and goes
                    // to the catch, which reports string as null.
                    string = response.body().string().trim();
                    JSONObject jsonObject = new JSONObject(string);
                    // A missing errorcode reads as 0 and counts as success; checkErrorPost still
                    // receives every code, including 0.
                    int errorCode = jsonObject.optInt("errorcode");
                    ErrorPostUtil.checkErrorPost(errorCode, context, request, string);
                    if (errorCode != 0)
                        ToastUtil.showToastWithImg(jsonObject.optString("msg"));
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showToastWithImg("数据返回异常...");
                    ErrorPostUtil.checkErrorPost(-1, context, request, string);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                ToastUtil.showToastWithImg(t.getMessage());
                ErrorPostUtil.checkErrorPost(-1, context, request, t.getMessage());
            }
        });
    }

    /**
     * Posts a log entry with the device id, the message, a timestamp made of the date, a space and
     * the time, and the value DeviceUtil.packageName returns.
     */
    public static void sendException(Context context, String data) {
        NetworkService networkService = NetworkHelper.getCommonRetrofit().create(NetworkService.class);
        DeviceUuidFactory uuidFactory = new DeviceUuidFactory(context);
        String deviceUuid = uuidFactory.getDeviceUuid();
        String currentDate = TimeUtil.getCurrentDateString();
        String currentTimeString = TimeUtil.getTimeString(2);
        currentDate += " " + currentTimeString;
        String verCode = DeviceUtil.packageName(context);

        networkService.postInfo("SetLog", deviceUuid, data, currentDate, verCode, 1).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String string = response.body().string().trim();
                    JSONObject jsonObject = new JSONObject(string);
                    // optDouble gives NaN when "error" is absent, and NaN != 0 is true, so such a
                    // response also shows msg.
                    double error_code = jsonObject.optDouble("error");
                    String msg = jsonObject.optString("msg");
                    if (error_code != 0) {
                        ToastUtil.showToastWithImg(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Network failures are dropped without a toast or a report.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    /**
     * Adds the fixed upgrade notice when status is 1 and removes it for any other status, then
     * always posts NewNotifacationEvent. Each call with 1 appends another copy. remove drops only
     * the first equal entry, and a null list or an absent notice is left as it is.
     */
    public static void sendUpdateInfo(int status) {
        LoopDataCache cache = LoopDataCache.getInstance();
        ArrayList<String> notifications = cache.getNotifications();
        if (status == 1) {
            if (notifications == null) {
                notifications = new ArrayList<>();
                cache.setNotifications(notifications);
            }
            notifications.add("OPM用户请注意：系统正在升级中，请升级完成后再进行会议操作");
        } else {
            if ((notifications != null)) {
                notifications.remove("OPM用户请注意：系统正在升级中，请升级完成后再进行会议操作");
            }
        }
        EventBus.getDefault().post(new NewNotifacationEvent());
    }
}
