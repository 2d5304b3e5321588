/*
 * Uploads request-failure details as a "SetLog" record with type 1. It does so only when the
 * "address" setting in the shared "Setting" preferences is non-empty. checkErrorPost filters the
 * calls and builds the text, then postErrorInfo sends it asynchronously and ignores the result
 * apart from a log line.
 */
package com.fendazo.boardroom.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.fendazo.boardroom.utils.network.NetworkHelper;
import com.fendazo.boardroom.utils.network.NetworkService;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ErrorPostUtil {

    //上传请求和请求返回信息
    public static void postErrorInfo(Context c,String info){

        LogUtil.i("postErrorInfo--","run");
        SharedPreferences share = MyApplication.application.getSharedPreferences("Setting",Context.MODE_PRIVATE);
        String address = share.getString("address", "");


        // The device id and timestamp are computed before the address check, even when nothing is
        // then sent.
        String uuid = new DeviceUuidFactory(c).getDeviceUuid();

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(TimeUtil.getCurrentDateString());
        stringBuilder.append(" ");
        stringBuilder.append(TimeUtil.getTimeString(2));
        final String nowTime = stringBuilder.toString();

        // An empty or missing "address" means no upload.
        if (address.equals("")){
            return;
        }
        LogUtil.i("Netconnect","postErrorInfo");

        //实例化NetworkService
        NetworkService remote = NetworkHelper.getCommonRetrofit().create(NetworkService.class);
        //返回值为ResponseBody
        Call<ResponseBody> call = remote.postInfo("SetLog",uuid,info,nowTime,DeviceUtil.packageName(c),1);
        //在call接收信息
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                LogUtil.i("postErrorInfo--","success");

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    //当onResponse的error 不是 0时上传 参数，error值，请求名，请求返回
    public static void checkErrorPost(int error,Context context,String request,String response){
        // An error of 0 or a null response posts nothing. Example: error 3 for request "GetRoom"
        // posts "Request:GetRoom", then the response, then the epoch milliseconds, on separate
        // lines.
        if (error != 0 && response != null){
            LogUtil.i("checkErrorPost--","run");
            String info = "Request:"+request+"\n Response:"+response +"\n Time:"+System.currentTimeMillis();
            ErrorPostUtil.postErrorInfo(context,info);
        }
    }
}
