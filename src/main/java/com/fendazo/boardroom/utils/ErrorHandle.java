/*
 * Handles an uncaught crash in a fixed order. It builds the crash report, queues an upload,
 * appends the report to a daily file on external storage, stops MyService, and then either
 * restarts the app or hands the crash to the previous handler. The restart sends the exit
 * broadcast that BaseActivity listens for, launches RouterActivity and kills the process. A
 * timestamp in the shared "Setting" preferences limits restarts to one per ten seconds.
 */
package com.fendazo.boardroom.utils;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;

import com.fendazo.boardroom.R;
import com.fendazo.boardroom.loopservice.MyService;
import com.fendazo.boardroom.set.RouterActivity;
import com.fendazo.boardroom.utils.network.NetworkHelper;
import com.fendazo.boardroom.utils.network.NetworkService;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ErrorHandle {
    private File crashFile;
    CrashInforMationDetail crashInforMationDetail = new CrashInforMationDetail();
    private Thread.UncaughtExceptionHandler uncaughtExceptionHandler;
    private Context context;

    public ErrorHandle(Application applicationContext,Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler){

        this.context = applicationContext;
        this.uncaughtExceptionHandler = defaultUncaughtExceptionHandler;

        // 仅在外部存储可用时创建crash日志文件
        if (Environment.MEDIA_MOUNTED.equals(
                Environment.getExternalStorageState())) {
            // crashFile stays null when external storage is not mounted.
            File dir = new File(Environment.getExternalStorageDirectory(), "crashCollection");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            crashFile = new File(dir, getCrashFileName());
            if (!crashFile.exists()) {
                try {
                    crashFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void excute(final Thread t, final Throwable e) {
        // produce fills crashInfor, and both the upload and the file write use it, so it must run
        // first.
        crashInforMationDetail.produce(e,t,context);
        this.postCrashInfo(crashInforMationDetail.crashInfor,t,e);
        crashInforMationDetail.writeToFile(crashFile);
        this.signOut(t,e);
    }

    public void signOut(Thread t,Throwable e) {
        DeviceUtil.showBar(context);
        SharedPreferences share = MyApplication.application.getSharedPreferences("Setting",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        // The default of 0 means the first crash ever always passes the ten-second check and
        // restarts.
        long crashTime = share.getLong("crashtime", 0);// 上次崩溃时间
        long currentTime = System.currentTimeMillis();

        stopService();
        // Example: the last crash was at 95000 and this one is at 100000; the gap of 5000 is not
        // over 10000, so the previous handler takes the crash instead of another restart. This
        // stops repeated restarts.
        if (currentTime - crashTime > 10000) {
            // The timestamp is committed synchronously because the process is killed right after.
            editor.putLong("crashtime", currentTime);
            editor.commit();
            restartAPP();
        } else {
            uncaughtExceptionHandler.uncaughtException(t, e);
        }
    }

    public void stopService(){
        Intent stopMyService = new Intent(context, MyService.class);
        context.stopService(stopMyService);
    }
    public void restartAPP() {

        Intent i = new Intent();
        //把BroadcastReceiver的action置为exit
        i.setAction("action.exit");
        // Matches BaseActivity.EXITACTION, so every registered activity finishes.
        context.sendBroadcast(i);

        Intent intent = new Intent();
        intent.setClass(context, RouterActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

        //通过闹钟定时重启应用
        PendingIntent restartIntent = PendingIntent.getActivity(context,0 , intent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager mgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        mgr.set (AlarmManager.RTC, System.currentTimeMillis() + 10, restartIntent);

        //退出程序
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    private String getCrashFileName() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);

        // Calendar.MONTH counts from 0, so the name holds the index that Calendar returns. There
        // is one file per day, named crash_year-month-day.txt.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        StringBuilder stringBuilder = new StringBuilder("crash_");
        stringBuilder.append(year).append("-");
        stringBuilder.append(month).append("-");
        stringBuilder.append(day).append(".txt");
        return stringBuilder.toString();
    }

    //崩溃信息上传
    public void postCrashInfo(String errorDetail, final Thread t, final Throwable e) {

        String uuid = new DeviceUuidFactory(context).getDeviceUuid();

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(TimeUtil.getCurrentDateString());
        stringBuilder.append(" ");
        stringBuilder.append(TimeUtil.getTimeString(2));
        // Timestamp in the form "date time", built from TimeUtil's current date and its time
        // string format 2.
        final String nowTime = stringBuilder.toString();

        NetworkService remote = NetworkHelper.getCommonRetrofit().create(NetworkService.class);

        // The final argument 2 marks crash reports; ErrorPostUtil sends 1 for request errors.
        Call<ResponseBody> call = remote.postInfo("SetLog",uuid,errorDetail,nowTime,DeviceUtil.packageName(context),2);

            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    String ipBody;
                    try {
                        ipBody = response.body().string().trim();
                        JSONObject object = new JSONObject(ipBody);
                        // optDouble gives NaN when "error" is absent, and NaN is never equal to
                        // 0.0, so a missing field shows msg, which is "" if that is absent too.
                        double error = object.optDouble("error");
                        String msg = object.optString("msg");
                        if (error==0.0){
                            ToastUtil.showToastWithImg(context.getResources().getString(R.string.post_successed));
                        }else {
                            ToastUtil.showToastWithImg(msg);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    ToastUtil.showToastWithImg(context.getResources().getString(R.string.post_failed));
                }
           });
    }
}
