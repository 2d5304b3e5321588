/*
 * Lets an operator enter a server base URL and a numeric room code, registers the device with that
 * server, and then routes to RouterActivity. onCreate picks a layout by orientation, fills the
 * fields from the "Setting" preferences, shows a cached or previously loaded background, and wires
 * the buttons. Submitting validates the input, builds a Retrofit client for the entered URL and
 * enqueues registerDevice, while the isswitch flag blocks a second submit until an exit path
 * clears it. A successful reply and a network failure both save the address and room code and post
 * message 49, which handleMessage turns into intoRouter. A background thread also runs chmod
 * through su and logs whether su is available.
 */
package com.fendazo.boardroom.set;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fendazo.boardroom.R;
import com.fendazo.boardroom.login.VerifyActivity;
import com.fendazo.boardroom.loopservice.MyService;
import com.fendazo.boardroom.utils.AndroidAdjustResizeBugFix;
import com.fendazo.boardroom.utils.BaseActivity;
import com.fendazo.boardroom.utils.DeviceUtil;
import com.fendazo.boardroom.utils.DeviceUuidFactory;
import com.fendazo.boardroom.utils.LogUtil;
import com.fendazo.boardroom.utils.LoopDataCache;
import com.fendazo.boardroom.utils.MyApplication;
import com.fendazo.boardroom.utils.StatusBar;
import com.fendazo.boardroom.utils.TimeUtil;
import com.fendazo.boardroom.utils.ToastUtil;
import com.fendazo.boardroom.utils.events.NewChangeBar;
import com.fendazo.boardroom.utils.events.NewFaceConfigEvent;
import com.fendazo.boardroom.utils.network.NetworkHelper;
import com.fendazo.boardroom.utils.network.NetworkService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.DataOutputStream;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Extends BaseActivity, which supplies the mActivity and mHandler fields used below.
 */
public class SettingActivitybak extends BaseActivity {
    EditText etActiveeCode, etIp;
    TextView tvCode, tvDeviceIDTitle;

    Button btnSubmit;
    Button btnBack;
    ImageView ivBackground;
    /**
     * Toast texts loaded by initString in onCreate, before any listener that shows them can run.
     */
    String strUrlError, strUrlError2, strRoomError, strInputError, strError3;
    StatusBar bar;
    /**
     * True while a submit is in progress; the submit handler sets it first and its early returns
     * and callbacks set it back to false.
     */
    Boolean isswitch = false;
    TextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both layouts must contain every view id looked up below, or findViewById returns null
        // and the later calls fail.
        Configuration mConfiguration = this.getResources().getConfiguration(); //获取设置的配置信息
        int ori = mConfiguration.orientation; //获取屏幕方向
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {

            setContentView(R.layout.activity_set_landscape);
        } else {
            setContentView(R.layout.activity_set_portrait);
        }
        AndroidAdjustResizeBugFix.assistActivity(this);
        initString();

        etActiveeCode =  findViewById(R.id.et_activite_code);
        tvCode =  findViewById(R.id.tv_code);
        etIp =  findViewById(R.id.et_ip);
        btnSubmit =  findViewById(R.id.btn_submit);
        ivBackground =  findViewById(R.id.iv_background);
        tvDeviceIDTitle =  findViewById(R.id.tv_deviceidtitle);
        btnBack = findViewById(R.id.btn_back);
        RelativeLayout parent = findViewById(R.id.cl_parent);
        bar = new StatusBar(this, parent);
        bar.setBottomStatus();

        // The URL field takes focus, and SOFT_INPUT_STATE_ALWAYS_VISIBLE opens the keyboard as
        // soon as the window shows.
        etIp.setFocusable(true);
        etIp.setFocusableInTouchMode(true);
        etIp.requestFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        // A long press on this view opens VerifyActivity; returning true consumes the long press
        // so no ordinary click follows it.
        findViewById(R.id.view_hidebutton).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Intent intent = new Intent(mActivity, VerifyActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_top_in,R.anim.fade_out);
                return true;
            }
        });

        // Prefills the fields from the values that the submit callbacks saved; getString falls
        // back to "" when a key is absent, so a first run leaves both fields blank.
        SharedPreferences sharedPreferences = MyApplication.application.getSharedPreferences("Setting",
                Context.MODE_PRIVATE);
        String strIp = sharedPreferences.getString("address", "");
        String strActiveCode = sharedPreferences.getString("roomId", "");
        if (!(strIp == null || strIp.equals(""))) {
            etIp.setText(strIp);
        }
        if (!(strActiveCode == null || strActiveCode.equals(""))) {
            etActiveeCode.setText(strActiveCode);
        }

        DisplayImageOptions options;
        ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(this);
        // Universal Image Loader ignores a second init call while it is already initialized, so
        // running onCreate again keeps the first configuration.
        ImageLoader.getInstance().init(configuration);
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.logo)
                .showImageForEmptyUri(R.drawable.logo)
                .showImageOnFail(R.drawable.logo)
                .resetViewBeforeLoading(false)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();
        String strIVLogo = LoopDataCache.getInstance().getLogo();
        DisplayImageOptions bgoptions;
        bgoptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.bg)
                .showImageForEmptyUri(R.drawable.bg)
                .showImageOnFail(R.drawable.bg)
                .resetViewBeforeLoading(false)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();
        String strIVBackground = LoopDataCache.getInstance().getBackground();
        if (strIVBackground == null) {
            strIVBackground = sharedPreferences.getString("bgAddress", "");
        } else {
            strIVBackground = strIp + strIVBackground;
        }
        // After a bitmap loads, the listener compares its URI with the stored bgAddress. A new URI
        // fades in over 500 ms and is saved as the fallback for later launches, and the same URI
        // is shown without the fade.
        ImageLoader.getInstance().displayImage(strIVBackground, ivBackground, bgoptions, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                SharedPreferences sharedPreferences = MyApplication.application.getSharedPreferences("Setting",
                        Context.MODE_PRIVATE);
                String bgAddress = sharedPreferences.getString("bgAddress", "");
                SharedPreferences.Editor editor = sharedPreferences.edit();
                super.onLoadingComplete(imageUri, view, loadedImage);
                if (loadedImage != null) {
                    ImageView imageView = (ImageView) view;
                    if (!bgAddress.equals(imageUri)) {
                        FadeInBitmapDisplayer.animate(imageView, 500);
                        editor.putString("bgAddress", imageUri);
                        editor.commit();
                    }
                }
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard before finish, because the window keeps it forced visible.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                finish();
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                // Drops taps while an earlier submit is still pending.
                if (isswitch) {
                    return;
                }
                isswitch = true;
                String strIp = etIp.getText().toString();
                String strRoomID = etActiveeCode.getText().toString();
                // The trimmed checks reject input that is only spaces, such as "   ", which the
                // plain equals("") test would let through.
                Boolean aBoolean = strRoomID.trim().equals("");
                Boolean aBoolean1 = false;
                aBoolean1 = strIp.trim().equals("");
                if (strIp.equals("") || aBoolean1 || strRoomID.equals("") || aBoolean) {
                    isswitch = false;
                    ToastUtil.showToastWithImg(strInputError);
                    return;
                }
                if (Pattern.matches("(http|ftp|https):\\/\\/[\\w\\-_]+(\\.[\\w\\-_]+)+([\\w\\-\\.,@?^=%&:/~\\+#]*[\\w\\-\\@?^=%&/~\\+#])?", etIp.getText()) == false) {

                    ToastUtil.showToastWithImg(strUrlError);
                    isswitch = false;
                    return;
                }

                SharedPreferences.Editor editor = MyApplication.application.getSharedPreferences("Setting",
                        Context.MODE_PRIVATE).edit();


                Retrofit retrofit = null;
                strIp = etIp.getText() + "";
                String substring = strIp.substring(strIp.length() - 1, strIp.length() - 0);
                if (!substring.equals("/")) {
                    strIp = strIp + "/";
                }
                NetworkHelper.setRetrofitNull();
                // If getCommonRetrofit2 throws, retrofit stays null and the check below ends the
                // submit.
                try {
                    retrofit = NetworkHelper.getCommonRetrofit2(strIp);
                } catch (Exception e) {

                    ToastUtil.showToastWithImg(strUrlError2);
                    isswitch = false;
                }
                if (retrofit == null) {
                    isswitch = false;
                    return;
                }
                final NetworkService apiInterface = retrofit.create(NetworkService.class);

                DeviceUuidFactory duuf = new DeviceUuidFactory(mActivity);
                String deviceUUID = duuf.getDeviceUuid();
                System.out.println("deviceUUID:" + deviceUUID);
                TimeUtil.get8HourTime();
                Integer roomId;
                try {
                    // parseInt does not trim, so " 12" fails like "12a" and shows the input error,
                    // while "12" gives 12.
                    roomId = Integer.parseInt(etActiveeCode.getText().toString());
                } catch (NumberFormatException e) {
                    ToastUtil.showToastWithImg(strInputError);
                    isswitch = false;
                    return;
                }
                // The call runs asynchronously; Retrofit on Android delivers onResponse and
                // onFailure on the main thread, so they can touch the views and the isswitch flag.
                Call<ResponseBody> call = apiInterface.registerDevice("Activation", deviceUUID, roomId, strIp, DeviceUtil.getIPAddress(mActivity), DeviceUtil.getPadModel());
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        String jsonStr;

                        try {
                            // A null body throws here, and the catch below shows the room error
                            // and clears isswitch.
                            jsonStr = response.body().string();
                            jsonStr = jsonStr.trim();
                            JSONObject rootJson = new JSONObject(jsonStr);
                            JSONObject faceJson;
                            JSONObject roomJson;

                            // optInt returns 0 when "error" is missing, so only an explicit value
                            // of 1 is treated as a server-reported failure, and its "msg" is
                            // shown.
                            int error = rootJson.optInt("error");
                            String strMsg = rootJson.optString("msg");

                            if (error == 1) {
                                ToastUtil.showToastWithImg(strMsg);
                                isswitch = false;
                                return;
                            }
                            JSONObject dataJson = rootJson.optJSONObject("data");
                            if (dataJson == null) {
                                ToastUtil.showToastWithImg(strMsg);
                                isswitch = false;
                                return;
                            }

                            faceJson = dataJson.optJSONObject("Face");
                            roomJson = dataJson.optJSONObject("Room");

                            if (faceJson == null) {
                                ToastUtil.showToastWithImg(strError3);
                            }
                            // Face credentials go into LoopDataCache, with optString falling back
                            // to "" for any missing key.
                            LoopDataCache.getInstance().setFacesetToken(faceJson.optString("FacesetToken", ""));
                            LoopDataCache.getInstance().setFaceApiKey(faceJson.optString("FaceApiKey", ""));
                            LoopDataCache.getInstance().setFaceApiSecret(faceJson.optString("FaceApiSecret", ""));

                            // optString without a fallback returns "" for a missing key, so an
                            // absent Logo or Background is stored as an empty string.
                            String logo = roomJson.optString("Logo");
                            String strBg = roomJson.optString("Background");
                            if (strBg != null) {
                                LoopDataCache.getInstance().setBackground(strBg);
                            }
                            if (logo != null) {
                                LoopDataCache.getInstance().setLogo(logo);
                            }
                            LoopDataCache.getInstance().setID(roomJson.optString("ID"));
                            LoopDataCache.getInstance().setName(roomJson.optString("Name"));

                            if (roomJson == null) {

                                ToastUtil.showToastWithImg(strRoomError);
                                isswitch = false;
                                return;
                            }


                            // MyService is stopped before the new address and room code are
                            // written.
                            Intent intent = new Intent(SettingActivitybak.this, MyService.class);
                            stopService(intent);

                            SharedPreferences.Editor editor = MyApplication.application.getSharedPreferences("Setting",
                                    Context.MODE_PRIVATE).edit();
                            // onbind true marks a confirmed registration; the failure path writes
                            // the same keys with onbind false. commit writes synchronously, so the
                            // values are stored before routing starts.
                            editor.putBoolean("isFirst", false);
                            String strIp = etIp.getText() + "";
                            String substring = strIp.substring(strIp.length() - 1, strIp.length() - 0);
                            if (!substring.equals("/")) {
                                strIp = strIp + "/";
                            }
                            editor.putString("address", strIp);
                            editor.putString("roomId", etActiveeCode.getText().toString());
                            editor.putBoolean("onbind", true);
                            editor.commit();
                            LoopDataCache.clearCache();
                            NetworkHelper.setRetrofitNull();

                            // 通知重新加载人脸配置
                            EventBus.getDefault().post(new NewFaceConfigEvent());
                            isswitch = false;
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                            // Routes to RouterActivity at once through handleMessage.
                            mHandler.sendEmptyMessage(49);

                        } catch (Exception e) {
                            e.printStackTrace();
                            isswitch = false;
                            ToastUtil.showToastWithImg(strRoomError);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        System.out.println("请求失败");
                        System.out.println(t.getMessage());
                        isswitch = false;
                        NetworkHelper.setRetrofitNull();
                        SharedPreferences.Editor editor = MyApplication.application.getSharedPreferences("Setting",
                                Context.MODE_PRIVATE).edit();


                        Intent intent = new Intent(SettingActivitybak.this, MyService.class);

                        stopService(intent);
                        String strIp = etIp.getText() + "";
                        String substring = strIp.substring(strIp.length() - 1, strIp.length() - 0);
                        if (!substring.equals("/")) {
                            strIp = strIp + "/";
                        }
                        editor.putString("address", strIp);

                        editor.putString("roomId", etActiveeCode.getText().toString());
                        editor.putBoolean("onbind", false);
                        editor.putBoolean("isFirst", false);
                        editor.commit();

                        NetworkHelper.setRetrofitNull();
                        ToastUtil.showToastWithImg(getResources().getString(R.string.set_offline));

                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                        // Unlike success, routing waits 2000 ms after the offline toast is shown.
                        mHandler.sendEmptyMessageDelayed(49, 2000);


                    }
                });

            }
        });

        // Shows the device UUID from DeviceUuidFactory, the same value sent as the device id in
        // registerDevice.
        tvCode.setText(new DeviceUuidFactory(mActivity).getDeviceUuid().toString());
        // su may prompt or wait, so both calls run off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                upgradeRootPermission(getPackageCodePath());

                // getRootAhth runs only after upgradeRootPermission returns, because the thread
                // calls them in order.
                LogUtil.i("mtg", "是否获取root权限成功？" + getRootAhth());
            }
        }).start();
    }

    /**
     * With Object as the parameter type and EventBus's default event inheritance, every posted
     * event reaches this method on the main thread while the activity is registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)//在ui线程执行
    public void onMessageEvent(Object object) {
        boolean isChangeBar = object instanceof NewChangeBar;
    }

    /**
     * Sends a broadcast with action "action.exit" to any registered receivers, then starts
     * RouterActivity with a fade transition.
     */
    public void intoRouter() {

        Intent intent = new Intent();
        intent.setAction("action.exit");
        sendBroadcast(intent);
        startActivity(new Intent(mActivity, RouterActivity.class));
        overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
    }

    /**
     * Only what == 49, which the submit callbacks post to mHandler, is acted on; other values fall
     * through.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 49:
                intoRouter();
                break;
        }
    }

    /**
     * Registering in onStart and unregistering in onStop keeps the calls paired; EventBus throws
     * if the same subscriber registers twice.
     */
    @Override
    protected void onStart() {
        // 注册Eventbus
        EventBus.getDefault().register(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        // 反注册Eventbus
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Reads the toast texts once from resources, so they follow the current locale when the
     * activity is created.
     */
    void initString() {
        strUrlError = getResources().getString(R.string.set_strUrlError);
        strUrlError2 = getResources().getString(R.string.set_strUrlError2);
        strRoomError = getResources().getString(R.string.set_strRoomError);
        strInputError = getResources().getString(R.string.set_strInputError);
        strError3 = getResources().getString(R.string.set_unable);
    }

    // 通过su修改应用包文件权限，返回命令是否执行完成
    public static boolean upgradeRootPermission(String pkgCodePath) {
        Process process = null;
        DataOutputStream os = null;
        try {
            String cmd = "chmod 755 " + pkgCodePath;
            process = Runtime.getRuntime().exec("su"); // 切换到root帐号
            os = new DataOutputStream(process.getOutputStream());
            os.writeBytes(cmd + "\n");
            os.writeBytes("exit\n");
            os.flush();
            // This blocks the calling thread until the su shell exits. The exit code is not read,
            // so true means the shell ran to the end, not that chmod succeeded.
            process.waitFor();
        } catch (Exception e) {
            return false;
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                process.destroy();
            } catch (Exception e) {
                // nothing
            }
        }
        return true;
    }

    /**
     * Starts su and sends only "exit"; the result is true only when the shell exits with code 0,
     * so a denied or failed su gives false. synchronized lets only one caller at a time run this
     * check on the same activity.
     */
    public synchronized boolean getRootAhth() {
        Process process = null;
        DataOutputStream os = null;

        try {
            process = Runtime.getRuntime().exec("su");
            os = new DataOutputStream(process.getOutputStream());
            os.writeBytes("exit\n");
            os.flush();
            int exitValue = process.waitFor();
            if (exitValue == 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            Log.d("*** DEBUG ***", "Unexpected error - Here is what I know: "
                    + e.getMessage());
            return false;
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                process.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 屏蔽返回键
    @Override
    public void onBackPressed() {}
}
