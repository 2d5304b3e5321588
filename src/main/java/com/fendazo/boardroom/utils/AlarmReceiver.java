/*
 * Handles the broadcast sent when this app's package is replaced: if a server address is stored
 * under "address" in the "Setting" preferences, it reports status 2 through the network service,
 * and in either case it starts RouterActivity. The report is sent asynchronously through Retrofit;
 * its response or failure goes to ErrorPostUtil and is shown as a toast.
 */
package com.fendazo.boardroom.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.fendazo.boardroom.set.RouterActivity;
import com.fendazo.boardroom.utils.network.NetworkHelper;
import com.fendazo.boardroom.utils.network.NetworkService;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AlarmReceiver extends BroadcastReceiver {

    public static int UPDATE_SUCCESSED = 2;
    /**
     * Stored in onReceive so the asynchronous callbacks in sendStatus can still use it after
     * onReceive returns.
     */
    Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        if (intent.getAction().equals(Intent.ACTION_MY_PACKAGE_REPLACED)) {
            SharedPreferences settings = MyApplication.application.getSharedPreferences("Setting", Context.MODE_PRIVATE);
            String server = settings.getString("address", "");
            if (!server.equals("")){
                sendStatus(UPDATE_SUCCESSED);
            }
            Intent mainIntent = new Intent(context, RouterActivity.class);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  //启动到新的任务栈
            context.startActivity(mainIntent);
        }
    }

    void sendStatus(int ststus){
        NetworkService apiService = NetworkHelper.getCommonRetrofit().create(NetworkService.class);

        DeviceUuidFactory deviceUuidFactory = new DeviceUuidFactory(context);
        String uuid = deviceUuidFactory.getDeviceUuid();
        // This string is only a label passed to ErrorPostUtil; the request itself is made by
        // apiService.sendStatus with the same three values.
        final String request = "controllerpad/roomreserve.aspx?operate=SetStatus&deviceId=" + uuid + "&status=" + ststus;

        apiService.sendStatus("SetStatus", uuid, ststus).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // 响应体只能读取一次，异常时复用已读取的内容
                String json = null;
                try {
                    json = response.body().string().trim();
                    JSONObject jsonObject = new JSONObject(json);
                    // optInt gives 0 when errorcode is absent, which is treated as success and
                    // shows no toast.
                    int errorcode = jsonObject.optInt("errorcode");
                    ErrorPostUtil.checkErrorPost(errorcode, context, request, json);
                    if (errorcode != 0) {
                        ToastUtil.showToastWithImg(jsonObject.optString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showToastWithImg("数据返回异常...");
                    // If reading the body itself failed, json is still null here and is passed on
                    // as null.
                    ErrorPostUtil.checkErrorPost(-1, context, request, json);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                ToastUtil.showToastWithImg("网络请求失败...");
                ErrorPostUtil.checkErrorPost(-1, context, request, t.getMessage());
            }
        });
    }
}
