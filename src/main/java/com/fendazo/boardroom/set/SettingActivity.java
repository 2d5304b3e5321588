/*
 * Binds this device to a meeting room on a server. It prefills the server address and room number
 * from the "Setting" preferences and checks them on submit, then registers the device through an
 * asynchronous Retrofit call. On a usable reply, the face and room data go into LoopDataCache, the
 * preferences are marked bound, and message 49 leads to intoRouter. If the request fails, the
 * entered address and room are still saved, marked unbound, and the same hand-off follows two
 * seconds later. The isswitch flag makes a second tap do nothing while a registration is in
 * flight, and a background thread tries to obtain root through su at start-up.
 */
package com.fendazo.boardroom.set;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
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
import com.fendazo.boardroom.loopservice.MyService;
import com.fendazo.boardroom.utils.AndroidAdjustResizeBugFix;
import com.fendazo.boardroom.utils.AppUtil;
import com.fendazo.boardroom.utils.BaseActivity;
import com.fendazo.boardroom.utils.DeviceUtil;
import com.fendazo.boardroom.utils.DeviceUuidFactory;
import com.fendazo.boardroom.utils.ErrorPostUtil;
import com.fendazo.boardroom.utils.LoadImgUtil;
import com.fendazo.boardroom.utils.LogUtil;
import com.fendazo.boardroom.utils.LoopDataCache;
import com.fendazo.boardroom.utils.MyApplication;
import com.fendazo.boardroom.utils.RoomDataSnapshotStore;
import com.fendazo.boardroom.utils.StatusBar;
import com.fendazo.boardroom.utils.TimeUtil;
import com.fendazo.boardroom.utils.ToastUtil;
import com.fendazo.boardroom.utils.events.NewChangeBar;
import com.fendazo.boardroom.utils.events.NewLoadImageEvent;
import com.fendazo.boardroom.utils.network.NetworkHelper;
import com.fendazo.boardroom.utils.network.NetworkService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.DataOutputStream;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Settings screen for server address and room binding; mActivity, mHandler and initHideButton are
 * inherited, not declared here.
 */
public class SettingActivity extends BaseActivity {
    EditText etActiveeCode;
    EditText etIp;
    TextView tvCode;
    Button btnSubmit;
    Button btnBack;
    ImageView ivBackground;
    TextView tvDeviceIDTitle;
    /**
     * Error texts filled by initString, which onCreate calls right after setContentView and before
     * any listener can show them.
     */
    String strUrlError;
    String strUrlError2;
    String strRoomError;
    String strInputError;
    String strError3;

    /**
     * Created in onCreate and passed to AppUtil.controlBar whenever a NewChangeBar event arrives.
     */
    StatusBar bar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is picked once, from the orientation at creation time, and both layouts must
        // supply every view id looked up below.
        if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
            setContentView(R.layout.activity_set_landscape);
        }else{
            setContentView(R.layout.activity_set_portrait);
        }
        AndroidAdjustResizeBugFix.assistActivity(this);
        initString();
        etActiveeCode = (EditText) findViewById(R.id.et_activite_code);
        tvCode = (TextView) findViewById(R.id.tv_code);
        etIp = (EditText) findViewById(R.id.et_ip);
        btnSubmit = (Button) findViewById(R.id.btn_submit);
        ivBackground = (ImageView)findViewById(R.id.iv_background);
        tvDeviceIDTitle = (TextView)findViewById(R.id.tv_deviceidtitle);
        btnBack = (Button)findViewById(R.id.btn_back);
        RelativeLayout cl_parent=findViewById(R.id.cl_parent);
        //状态栏
        bar=new StatusBar(SettingActivity.this,cl_parent);
        //控制状态栏
        bar.setBottomStatus();
        // Focuses the server address field and forces the soft keyboard visible, so typing can
        // start at once.
        etIp.setFocusable(true);
        etIp.setFocusableInTouchMode(true);
        etIp.requestFocus();
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        initHideButton();

        SharedPreferences sp = MyApplication.application.getSharedPreferences("Setting", MODE_PRIVATE);
        String ip = sp.getString("address", "");
        String roomId = sp.getString("roomId", "");
        // Only non-empty stored values replace the field text, so an unbound device shows the
        // fields as laid out.
        if(ip!=null&&!ip.equals("")){
            etIp.setText(ip);
        }
        if(roomId!=null&&!roomId.equals("")){
            etActiveeCode.setText(roomId);
        }




        // The image loader is initialised before LoadImgUtil loads the background into
        // ivBackground.
        ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(this);
        ImageLoader.getInstance().init(config);
        LoadImgUtil.loadBackgroundImg("",ivBackground);


        // Back first hides the keyboard that the window forces visible, then finishes this
        // activity.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //隐藏软键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(),0);
                finish();
            }
        });


        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Re-entry guard for submit: every early return below resets isswitch to false,
                // and so do both callbacks, otherwise the button would stay dead.
                if (isswitch) {
                    return;
                } else {
                    isswitch = true;
                }
                final String ip = etIp.getText().toString();
                String enstr = etActiveeCode.getText().toString();
                // Trimming rejects whitespace-only input, so "   " in either field gives the
                // input-error toast just like an empty field.
                boolean isCodeEnable = !enstr.trim().equals("");
                boolean isUrlEmable = !ip.trim().equals("");

                if (ip.equals("") || !isUrlEmable || enstr.equals("") || !isCodeEnable) {
                    isswitch = false;
                    ToastUtil.showToastWithImg(strInputError);
                    return;
                }

                String param = "(http|ftp|https):\\/\\/[\\w\\-_]+(\\.[\\w\\-_]+)+([\\w\\-\\.,@?^=%&:/~\\+#]*[\\w\\-\\@?^=%&/~\\+#])?";
                Boolean matches = Pattern.matches(param, etIp.getText());
                if (!matches) {
                    ToastUtil.showToastWithImg(strUrlError);
                    isswitch = false;
                    return;
                }
                SharedPreferences sp = MyApplication.application.getSharedPreferences("Setting", MODE_PRIVATE);
                SharedPreferences.Editor ed = sp.edit();
                //地址统一以/结尾
                String url = etIp.getText() + "";
                url = url.substring(url.length() - 1, url.length() - 0).equals("/") ? url : url + "/";
                NetworkHelper.setRetrofitNull();
                Retrofit retrofit = null;
                // If building the client throws, the toast is shown and retrofit stays null, so
                // the null check right after returns.
                try {
                    retrofit = NetworkHelper.getCommonRetrofit2(url);
                } catch (Exception e) {
                    ToastUtil.showToastWithImg(strUrlError2);
                    isswitch = false;
                }
                if (retrofit == null) {
                    isswitch = false;
                    return;
                }
                NetworkService service = retrofit.create(NetworkService.class);
                // The same device UUID is sent to the server and shown in tvCode at the end of
                // onCreate.
                DeviceUuidFactory deviceId = new DeviceUuidFactory(mActivity);
                String deviceUUID = deviceId.getDeviceUuid();
                System.out.println("deviceUUID:" + deviceUUID);
                TimeUtil.get8HourTime();
                Integer roomId;
                // The room text must parse as an int: "12a" or a value beyond int range such as
                // "99999999999" throws and is rejected with the input error.
                try {
                    roomId = Integer.parseInt(etActiveeCode.getText().toString());
                } catch (NumberFormatException e) {
                    ToastUtil.showToastWithImg(strInputError);
                    isswitch = false;
                    return;
                }
                final String operate = "Activation";
                final String url1 = url;
                // Mirrors the registerDevice parameters as a query string. It is used only as the
                // request text handed to ErrorPostUtil for reports.
                final String request = "controllerpad/rooms.aspx?operate=" + operate + "&deviceId=" + deviceUUID + "&roomID=" + roomId + "&url=" + url1 + "&ip=" + DeviceUtil.getIPAddress(mActivity)+"&ScreenSize="+DeviceUtil.getPadModel();
                Call<ResponseBody> call =service.registerDevice(
                        operate,
                        deviceUUID,
                        roomId,
                        url1,
                        DeviceUtil.getIPAddress(mActivity),
                        DeviceUtil.getPadModel()
                );
                // Asynchronous; the callbacks touch views, toasts and isswitch, and Retrofit on
                // Android delivers them on the main thread by default.
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        String success = null;
                        try {
                            // Reads and trims the body once and parses it as JSON; a missing body
                            // or invalid JSON throws into the catch below.
                            success = response.body().string().trim();
                            System.out.print(success);
                            JSONObject res = new JSONObject(success);
                            // optInt gives 0 when "error" is absent, so a reply without it is not
                            // treated as error 1. Every parsed reply is passed to checkErrorPost
                            // before branching.
                            int error = res.optInt("error");
                            String msg = res.optString("msg");
                            ErrorPostUtil.checkErrorPost(error, SettingActivity.this,request, success);
                            if (error == 1) {
                                ToastUtil.showToastWithImg(msg);
                                isswitch = false;
                                return;
                            }if (res.optJSONObject("data") == null) {
                                ToastUtil.showToastWithImg(msg);
                                isswitch = false;
                                return;
                            }
                            JSONObject FACE = res.optJSONObject("data").optJSONObject("Face");
                            JSONObject room = res.optJSONObject("data").optJSONObject("Room");
                            if (FACE == null) {
                                ToastUtil.showToastWithImg(strError3);
                                isswitch = false;
                                return;
                            }
                            // Missing Face keys are stored as empty strings because of the ""
                            // defaults.
                            LoopDataCache.getInstance().setFacesetToken(FACE.optString("FacesetToken",""));
                            String value = FACE.optString("FaceApiKey","");
                            LoopDataCache.getInstance().setFaceApiKey(value);
                            value = FACE.optString("FaceApiSecret","");
                            LoopDataCache.getInstance().setFaceApiSecret(value);

                            if (room == null) {
                                ToastUtil.showToastWithImg(strRoomError);
                                isswitch = false;
                                return;
                            }
                            //换企业logo
                            String logo = room.optString("Logo");
                            // Room fields are copied into LoopDataCache; optString turns missing
                            // keys into empty strings.
                            value = room.optString("Background");
                            if (value != null) {
                                LoopDataCache.getInstance().setBackground(value);
                            }
                            if (logo != null) {
                                LoopDataCache.getInstance().setLogo(logo);
                            }
                            LoopDataCache.getInstance().setID(room.optString("ID"));

                            LoopDataCache.getInstance().setName(room.optString("Name"));

                            //关闭轮询
                            Intent intent =new Intent(SettingActivity.this, MyService.class);
                            // MyService is stopped before the binding preferences are rewritten.
                            SettingActivity.this.stopService(intent);

                            SharedPreferences sp = MyApplication.application.getSharedPreferences("Setting", MODE_PRIVATE);
                            SharedPreferences.Editor ed = sp.edit();
                            // On success the address and room are saved with onbind true, and
                            // isFirst is cleared. The address is recomputed from the field with
                            // the same trailing-slash rule used before the call.
                            ed.putBoolean("isFirst",false);
                            String url = etIp.getText() + "";
                            url = url.substring(url.length() - 1, url.length() - 0).equals("/") ? url : url + "/";
                            ed.putString("address", url);
                            ed.putString("roomId", etActiveeCode.getText().toString());
                            ed.putBoolean("onbind", true);
                            // commit writes synchronously, so the binding is stored before message
                            // 49 opens the router.
                            ed.commit();
                            // The reason tag separates this online save from the
                            // "offline-setting-saved" path in onFailure.
                            RoomDataSnapshotStore.invalidateForBindingChange(
                                    SettingActivity.this,
                                    "online-setting-saved"
                            );
                            LoopDataCache.clearCache();
                            NetworkHelper.setRetrofitNull();
                            isswitch = false;
                            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(view.getWindowToken(),0);
                            // Handled by handleMessage, which calls intoRouter right away.
                            mHandler.sendEmptyMessage(49);
                        } catch (Exception e) {
                            e.printStackTrace();
                            isswitch = false;
                            ToastUtil.showToastWithImg(strRoomError);
                            if(success != null) {
                                ErrorPostUtil.checkErrorPost(-1, SettingActivity.this.mActivity, request, success);
                            }
                        }
                    }
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        System.out.println("请求失败");
                        System.out.println(t.getMessage());
                        isswitch = false;
                        NetworkHelper.setRetrofitNull();
                        SharedPreferences sp = MyApplication.application.getSharedPreferences("Setting", MODE_PRIVATE);
                        SharedPreferences.Editor ed = sp.edit();
                        Intent intent =new Intent(SettingActivity.this, MyService.class);
                        SettingActivity.this.stopService(intent);
                        String url = etIp.getText() + "";
                        url = url.substring(url.length() - 1, url.length() - 0).equals("/") ? url : url + "/";
                        ed.putString("address", url);
                        ed.putString("roomId", etActiveeCode.getText().toString());
                        ed.putBoolean("onbind", false);
                        ed.putBoolean("isFirst",false);
                        ed.commit();
                        RoomDataSnapshotStore.invalidateForBindingChange(
                                SettingActivity.this,
                                "offline-setting-saved"
                        );
                        NetworkHelper.setRetrofitNull();
                        isswitch = false;
                        ToastUtil.showToastWithImg(getResources().getString(R.string.set_offline));
                        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(),0);
                        mHandler.sendEmptyMessageDelayed(49,2000);
                        // Reports the failure with code -1, using the throwable message in place
                        // of a response body.
                        ErrorPostUtil.checkErrorPost(-1, SettingActivity.this.mActivity,request, t.getMessage());
                    }
                });
            }
        });

        // Displays the device UUID, the same value that is sent as deviceId on activation.
        tvCode.setText(new DeviceUuidFactory(mActivity).getDeviceUuid().toString());

        // Both su calls wait for the process to finish, and su may prompt, so they run off the
        // main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The chmod result is ignored; only the later su check is logged.
                upgradeRootPermission(getPackageCodePath());
                LogUtil.i("mtg","是否获取root权限成功？"+getRootAhth());
            }
        }).start();
    }


    /**
     * Accepts any EventBus event on the main thread and reacts only to NewChangeBar, which
     * refreshes the status bar, and NewLoadImageEvent, which reloads the background.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Object event) {
        if (event instanceof NewChangeBar) {
            AppUtil.controlBar(this,bar);
        }
        if (event instanceof NewLoadImageEvent) {
            LoadImgUtil.loadBackgroundImg("",ivBackground);
        }
    }



    //跳转到路由页
    public void intoRouter() {
        // Broadcasts "action.exit" before starting RouterActivity with a fade; this activity does
        // not call finish itself here.
        Intent intent = new Intent();
        intent.setAction("action.exit");
        //发送一条广播，用于关闭
        sendBroadcast(intent);
        startActivity(new Intent(mActivity, RouterActivity.class));
        overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
    }

    @Override
    public void handleMessage(Message msg) {
        // Only what == 49 is acted on; any other message is ignored.
        switch (msg.what) {
            case 49:
                intoRouter();
                break;
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Back is swallowed, so btn_back is the only way out of this screen.
     */
    @Override
    public void onBackPressed() {
        /*nothing*/
    }

    /**
     * Read and written by the submit listener and the Retrofit callbacks, all on the main thread.
     */
    Boolean isswitch = false;

    /**
     * Resolves the error messages once from resources so the callbacks can show them directly.
     */
    void initString() {
        strUrlError = getResources().getString(R.string.set_strUrlError);
        strUrlError2 = getResources().getString(R.string.set_strUrlError2);
        strRoomError = getResources().getString(R.string.set_strRoomError);
        strInputError = getResources().getString(R.string.set_strInputError);
        strError3 = getResources().getString(R.string.set_unable);
    }

    /**
     * Runs chmod 755 on the given path through su. Returns true whenever no exception is thrown,
     * because the exit status of su is not checked.
     */
    public static boolean upgradeRootPermission(String pkgCodePath) {

        Process process = null;
        DataOutputStream os = null;
        try {
            // getPackageCodePath supplies the path; the command is written to su's standard input
            // followed by exit.
            String cmd = "chmod 755 " + pkgCodePath;
            process = Runtime.getRuntime().exec("su"); //切换到root帐号
            os = new DataOutputStream(process.getOutputStream());
            os.writeBytes(cmd + "\n");
            os.writeBytes("exit\n");
            os.flush();
            // Blocks until su exits; the exit value is discarded, which is why success means only
            // that nothing threw.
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
            }
        }
        return true;
    }


     /**
      * Starts su and tells it to exit at once. An exit value of 0 is taken as root granted, while
      * a non-zero value or any exception gives false. It is synchronized so concurrent checks on
      * one instance run one at a time.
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
             Log.d("*** DEBUG ***", "Unexpected error - Here is what I know: "+e.getMessage());
             return false;
         } finally {
             try {
                 if (os != null) {
                     os.close();
                 }
                 // The process is destroyed on every path, after the stream is closed; cleanup
                 // errors are only printed.
                 process.destroy();
             } catch (Exception e) {
                 e.printStackTrace();
             }
        }
     }



}
