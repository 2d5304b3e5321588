/*
 * Shows a QR code made from the device UUID and keeps asking the publish server which room this
 * device is bound to. onResume starts a request through getPadInFo. A reply without data posts
 * message 13062 one second later, and handleMessage turns that message into another getPadInFo
 * call; onPause and onDestroy drop any pending one. A reply with data hands the room's address and
 * id to configurePadBaseInfo, which builds a Retrofit client for that address and registers the
 * device there. On success it caches the room details, saves the binding to the "Setting"
 * preferences, starts MyService, opens RouterActivity and finishes.
 */
package com.fendazo.boardroom.guide;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.fendazo.boardroom.R;
import com.fendazo.boardroom.login.VerifyActivity;
import com.fendazo.boardroom.loopservice.MyService;
import com.fendazo.boardroom.set.RouterActivity;
import com.fendazo.boardroom.set.SettingActivity;
import com.fendazo.boardroom.utils.AppUtil;
import com.fendazo.boardroom.utils.BaseActivity;
import com.fendazo.boardroom.utils.BaseConfig;
import com.fendazo.boardroom.utils.DeviceUtil;
import com.fendazo.boardroom.utils.DeviceUuidFactory;
import com.fendazo.boardroom.utils.ErrorPostUtil;
import com.fendazo.boardroom.utils.LogUtil;
import com.fendazo.boardroom.utils.LoopDataCache;
import com.fendazo.boardroom.utils.MyApplication;
import com.fendazo.boardroom.utils.Qrcode;
import com.fendazo.boardroom.utils.RoomDataSnapshotStore;
import com.fendazo.boardroom.utils.StatusBar;
import com.fendazo.boardroom.utils.TimeUtil;
import com.fendazo.boardroom.utils.ToastUtil;
import com.fendazo.boardroom.utils.events.NewChangeBar;
import com.fendazo.boardroom.utils.network.NetworkHelper;
import com.fendazo.boardroom.utils.network.NetworkService;


import okhttp3.ResponseBody;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class AutoSettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Localized error texts loaded by initString in onCreate, before any network callback can show
     * them.
     */
    String strUrlError2,strRoomError;
    TextView tvConfig;
    ImageView imgQrcode;
    ImageView imgCircleBG;
    StatusBar bar;
    /**
     * Set when configurePadBaseInfo starts a registration and cleared on every way that attempt
     * ends, so repeated poll replies start at most one registration at a time.
     */
    Boolean isswitch=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is picked from the orientation at creation time; both layouts must contain
        // the same view ids looked up below.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.activity_autosetting_landscape);
        } else {
            setContentView(R.layout.activity_autosetting_portrait);

        }

        initString();

        imgCircleBG = findViewById(R.id.img_bg);
        imgQrcode = findViewById(R.id.img_qrcode);

        tvConfig = findViewById(R.id.tv_config);

        // The QR payload is BaseConfig.strQrCodeBaseUrl with the device UUID appended directly,
        // with no separator added here, drawn as an 800 by 800 bitmap in black on white.
        String strUUID = new DeviceUuidFactory(mActivity).getDeviceUuid();
        String strTmpboardroom_url = BaseConfig.strQrCodeBaseUrl + strUUID;

        Bitmap QRbitmap = Qrcode.createQRCodeBitmap(strTmpboardroom_url, 800, 800, "UTF-8", "H", "1",
                Color.BLACK, Color.WHITE);
        imgQrcode.setImageBitmap(QRbitmap);

        tvConfig.setOnClickListener(this);
        // A long press on the hidden view opens VerifyActivity; this gives a way off this screen
        // even though the back key is ignored.
        findViewById(R.id.view_hidebutton).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Intent intent=new Intent(mActivity,VerifyActivity.class);
                startActivity(intent);
                return true;
            }
        });
        // The linear interpolator keeps the background circle spinning at a constant speed instead
        // of easing at the start and end of each turn.
        Animation rotate = AnimationUtils.loadAnimation(this, R.anim.anim_round_rotate);
        LinearInterpolator lir = new LinearInterpolator();
        rotate.setInterpolator(lir);
        if (rotate != null) {
            imgCircleBG.startAnimation(rotate);
        }

        // The bottom status bar is attached to the root layout; onMessageEvent refreshes it later.
        RelativeLayout relativeLayout = findViewById(R.id.cl_parent);
        bar = new StatusBar(this, relativeLayout);
        bar.setBottomStatus();
    }

    void initString() {
        strUrlError2 = getResources().getString(R.string.set_strUrlError2);
        strRoomError = getResources().getString(R.string.set_strRoomError);


    }

    /**
     * 13062 is the retry message that getPadInFo's callback posts; messages with any other what
     * value are ignored.
     */
    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 13062) {
            getPadInFo();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getPadInFo();
    }

    @Override
    protected void onDestroy() {
        // Removing the retry message keeps a queued message from calling getPadInFo after the
        // activity is destroyed.
        super.onDestroy();
        mHandler.removeMessages(13062);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dropping the pending retry stops polling while another screen covers this one; the next
        // onResume starts polling again.
        mHandler.removeMessages(13062);
    }

    /**
     * The back key does nothing here, so the binding screen cannot be closed with back.
     */
    @Override
    public void onBackPressed() {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Object object) {
        if (object instanceof NewChangeBar) {
            AppUtil.controlBar(this, bar);
        }

    }


    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_config:
                Intent intent = new Intent(this, SettingActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                break;
        }
    }

    /**
     * Asks the publish server which room this device is bound to. A data object passes its IP (""
     * when missing) and roomId (-1 when missing) to configurePadBaseInfo. Any other reply retries
     * after one second while this screen is in front. A network failure only shows a toast and
     * does not reschedule, so the next try comes on the next onResume.
     */
    public void getPadInFo() {
        // The url string is built only for ErrorPostUtil reports; the real request goes through
        // getRoomBaseInfo with the same operate value and device id.
        String deviceUuid = new DeviceUuidFactory(mActivity).getDeviceUuid();
        NetworkService service=NetworkHelper.getCommonRetrofit2(BaseConfig.strPublishUrl).create(NetworkService.class);
        String url="/controllerpad/rooms.aspx?operate=GetBaseInfo&deviceId="+deviceUuid;
        Call<ResponseBody> call= service.getRoomBaseInfo("GetBaseInfo",deviceUuid);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // strRes starts empty, so the catch below reports an empty body when body() or
                // string() fails before anything is read.
                String strRes = "";
                try {
                    strRes = response.body().string().trim();
                    LogUtil.i("getPadInFo", strRes);
                    JSONObject ob = new JSONObject(strRes);
                    // optInt yields 0 when "error" is absent. Every parsed reply is reported with
                    // its code, whatever happens next.
                    int error = ob.optInt("error");
                    ErrorPostUtil.checkErrorPost(error,AutoSettingActivity.this,url,strRes);
                    JSONObject info = ob.optJSONObject("data");
                    if (info!=null) {
                        String ip = info.optString("IP","");
                        int roomID = info.optInt("roomId",-1);
                        configurePadBaseInfo(ip, roomID);
                    } else if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                        // A reply that comes after onPause starts no new poll.
                        mHandler.sendEmptyMessageDelayed(13062, 1000);
                    }

                    System.out.println(ob.toString());
                } catch (Exception e) {
                    // A body that is missing or is not JSON is reported with code -1, and no retry
                    // is posted from this path.
                    e.printStackTrace();

                    ErrorPostUtil.checkErrorPost(-1,mActivity,url,strRes);
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A transport failure only shows the toast and reports the throwable's message; it
                // posts no retry.
                ToastUtil.showToastWithImg(strUrlError2);
                ErrorPostUtil.checkErrorPost(-1,AutoSettingActivity.this,url,t.getMessage());
            }
        });
    }
   /**
    * Points the app's network client at ip and registers this device there as belonging to room
    * code, with the local IP address and the pad model. The outcome comes back asynchronously
    * through the callback below.
    */
   public void configurePadBaseInfo(String ip, int code){
        //防抖
        if(isswitch){
            return;
        }else{
            isswitch=true;
        }
       // NetworkHelper.setRetrofitNull runs before the new client is built, so it takes effect
       // even when building for ip then fails.
       NetworkHelper.setRetrofitNull();
       Retrofit commonRetrofit=null;
        // If building a client for ip throws, for example on an address Retrofit cannot use as a
        // base URL, the guard is cleared and a toast is shown. The null check below then ends the
        // call.
        try {
           commonRetrofit=NetworkHelper.getCommonRetrofit2(ip);
        }catch (Exception e){
            isswitch=false;

            ToastUtil.showToastWithImg(strUrlError2);
        }
        // This check also catches a getCommonRetrofit2 result that is null without throwing. The
        // guard is cleared before returning so a later poll reply can try again.
        if(commonRetrofit==null){
            isswitch=false;

            return;
        }
       NetworkService service= commonRetrofit.create(NetworkService.class);
       String deviceUuid = new DeviceUuidFactory(mActivity).getDeviceUuid();
       System.out.println("deviceUUID:"+deviceUuid);
       TimeUtil.get8HourTime();
        String url="controllerpad/rooms.aspx?operate=Activation&deviceId="+deviceUuid+"&roomID="+code+"&url="+ip+"&ip="+ DeviceUtil.getIPAddress(mActivity)+"&ScreenSize="+DeviceUtil.getPadModel();
       Call<ResponseBody> call=service.registerDevice("Activation",deviceUuid, code,ip,DeviceUtil.getIPAddress(mActivity),DeviceUtil.getPadModel());
       call.enqueue(new Callback<ResponseBody>() {
           @RequiresApi(api = Build.VERSION_CODES.N)
           @Override
           public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
               String strRes = "";
               try {
                   strRes = response.body().string().trim();
                   LogUtil.i("Response", strRes);

                   JSONObject ob = new JSONObject(strRes);
                   int error = ob.optInt("error");
                   String strMsg = ob.optString("msg");
                   ErrorPostUtil.checkErrorPost(error,AutoSettingActivity.this,url,strRes);
                   // An error code of 1 counts as a refusal: the server's msg is shown and the
                   // guard cleared, with no retry from here. Any other code, including 0 when the
                   // key is absent, goes on to read data.
                   if (error == 1) {
                       ToastUtil.showToastWithImg(strMsg);
                       isswitch=false;
                   } else {



                       // A reply without data shows the server's msg; a data object without Room
                       // shows strRoomError. Both clear the guard and stop.
                       JSONObject data = ob.optJSONObject("data");
                       if(data==null){
                           ToastUtil.showToastWithImg(strMsg);
                           isswitch=false;
                       }else{
                           JSONObject room = data.optJSONObject("Room");

                           if (room == null) {
                               ToastUtil.showToastWithImg(strRoomError);
                               isswitch=false;

                           } else {
                               // Logo, Background, ID and Name from Room go into the LoopDataCache
                               // singleton before RouterActivity is started.
                               String strLogo = room.optString("Logo");
                               String strBackground = room.optString("Background");
                               if (strBackground != null) {
                                   LoopDataCache.getInstance().setBackground(strBackground);
                               }

                               if (strLogo != null) {
                                   LoopDataCache.getInstance().setLogo(strLogo);
                               }

                               String strRoomID = room.optString("ID");
                               LoopDataCache.getInstance().setID(strRoomID);

                               String strRoomName = room.optString("Name");
                               LoopDataCache.getInstance().setName(strRoomName);

                               Intent intent = new Intent(mActivity, RouterActivity.class);

                               startActivity(intent);
                               SharedPreferences mySharedPreferences = MyApplication.application.getSharedPreferences("Setting", Activity.MODE_PRIVATE);
                               SharedPreferences.Editor editor = mySharedPreferences.edit();
                               editor.putBoolean("isFirst", false);
                               editor.putString("address", ip + "/");
                               editor.putString("roomId", code + "");
                               editor.putBoolean("onbind", true);
                               editor.commit();
                               // The room data snapshot is invalidated only after the new binding
                               // is saved, tagged with the reason string "auto-setting-saved".
                               RoomDataSnapshotStore.invalidateForBindingChange(AutoSettingActivity.this, "auto-setting-saved");
                               // From API 26 a background start of this service must use
                               // startForegroundService. The "first" extra travels to MyService.
                               Intent it = new Intent(AutoSettingActivity.this, MyService.class);
                               it.putExtra("name", "first");
                               if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                   startForegroundService(it);
                               } else {
                                   startService(it);
                               }
                               // The guard is cleared and any pending retry removed before finish,
                               // so no queued poll calls getPadInFo once this screen is gone.
                               isswitch=false;
                               mHandler.removeMessages(13062);
                               finish();
                           }
                       }

                   }
               } catch (Exception e) {
                   // Any parse or read failure, including a null body, clears the guard, shows
                   // strRoomError and reports code -1.
                   e.printStackTrace();
                   isswitch=false;

                   ToastUtil.showToastWithImg(strRoomError);
                   ErrorPostUtil.checkErrorPost(-1,mActivity,url,strRes);
               }
           }

           @Override
           public void onFailure(Call<ResponseBody> call, Throwable t) {
               // On a transport failure the guard is cleared and the pending retry dropped, so
               // nothing retries until the next onResume; the toast shows the throwable's message.
               isswitch=false;
               mHandler.removeMessages(13062);
               ToastUtil.showToastWithImg(t.getMessage());
               ErrorPostUtil.checkErrorPost(-1,AutoSettingActivity.this,url,t.getMessage());

           }
       });


   }





}
