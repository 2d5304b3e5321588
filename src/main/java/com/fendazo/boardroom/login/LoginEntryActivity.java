/*
 * Runs a login entry screen built around QR-code login. Each onResume requests a QR payload and
 * starts a status poll; replies come back as messages through mHandler, where 13063 carries the QR
 * data and 13064 triggers the next poll a second later. The QR is drawn either as a bitmap or as a
 * page in the WebView, and the WebView's ssoMessage requests are answered with the payload's code.
 * A poll status of 1 or 3, the countdown, the back button or a closeActivity broadcast finishes
 * the screen, and onStop halts both the poll and the countdown.
 */
package com.fendazo.boardroom.login;

import android.Manifest;
import android.arch.lifecycle.Lifecycle;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fendazo.boardroom.R;
import com.fendazo.boardroom.utils.AndroidAdjustResizeBugFix;
import com.fendazo.boardroom.utils.AppUtil;
import com.fendazo.boardroom.utils.BaseActivity;
import com.fendazo.boardroom.utils.DeviceUuidFactory;
import com.fendazo.boardroom.utils.ErrorPostUtil;
import com.fendazo.boardroom.utils.LoadImgUtil;
import com.fendazo.boardroom.utils.LogUtil;
import com.fendazo.boardroom.utils.LoginDataCache;
import com.fendazo.boardroom.utils.LoopDataCache;
import com.fendazo.boardroom.utils.Qrcode;
import com.fendazo.boardroom.utils.StatusBar;
import com.fendazo.boardroom.utils.TimeUtil;
import com.fendazo.boardroom.utils.ToastUtil;
import com.fendazo.boardroom.utils.events.NewChangeBar;
import com.fendazo.boardroom.utils.events.NewLoadImageEvent;
import com.fendazo.boardroom.utils.network.NetworkHelper;
import com.fendazo.boardroom.utils.network.NetworkService;

import java.io.ByteArrayInputStream;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registered as the click listener for the key row, the face and QR images and the back button;
 * onClick decides what each one does.
 */
public class LoginEntryActivity extends BaseActivity implements View.OnClickListener{
    LinearLayout llFace;
    LinearLayout llbaiduface;
    LinearLayout llQrcode;
    LinearLayout llKey;
    ImageView imgKey;
    ImageView imgFace;
    ImageView imgQrcode;
    TextView tvTips;
    TextView tvTime;
    Button btnBack;
    ImageView ivBackground;
    ImageView imgCircleBG;
    ImageView imgSuccess;
    TextView tvAccountLogin;
    /**
     * Hidden when the payload asks for a bitmap QR, and shown for type 1, where the QR page is
     * loaded into it.
     */
    WebView wbQrWebView;

    String strUrlError2;
    String tips3;
    String tips4;
    String tips5;
    String strFace_permission;
    String strCamera_permission;

    StatusBar bar;

    protected final static int QRCODE_SUCCESSED = 0;        //获取到二维码
    protected final static int LOGIN_SUCCESSED = 1;         //扫码登录成功
    protected final static int LOGIN_FIALCED = 2;           //扫码登录失败
    protected final static int LOGIN_CANCELED = 3;          //扫码登录取消

    protected final static int QRCODE_WAIT = -1;            //代表二维码没获取到，等待

    public final static int EXTERNAL_STORAGE_REQ_CAMERA_CODE = 10;
    CountDownTimer timer;

    /**
     * Milliseconds the screen may stay open. It is read in initString and passed to a new
     * CountDownTimer on every onResume.
     */
    int countDownTime;      //页面停留时间
    /**
     * Overwritten by every message in handleMessage. Poll messages carry no data, so it becomes
     * null after each 13064.
     */
    public  String strQrUrl;        //相应的二维码URL链接
    /**
     * Taken from the QR payload's code field, or empty if the field is absent. It is served as the
     * whole body of any intercepted ssoMessage request.
     */
    String code; //校验码

    /**
     * 记录扫码登录状态，防止重复提示
     */
    int status = -2; //扫码登录状态

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both layouts must contain every ID looked up below, because most of the views found here
        // are used without null checks.
        if (getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.activity_loginentry_landscape);//横屏
        } else {
            setContentView(R.layout.activity_loginentry_portrait);//竖屏
        }

        //适配键盘遮挡布局
        AndroidAdjustResizeBugFix.assistActivity(this);

        // Loaded from the app's assets and applied only to the account-login label.
        Typeface mtf=Typeface.createFromAsset(getAssets(),"Arial.ttf");

        initString();
        imgKey = findViewById(R.id.img_key);
        imgFace = findViewById(R.id.img_face);
        imgQrcode = findViewById(R.id.img_qrcode);
        btnBack = findViewById(R.id.btn_back);
        ivBackground = findViewById(R.id.iv_background);
        llFace = findViewById(R.id.ll_face);
        llFace.setVisibility(View.GONE);
        llbaiduface=findViewById(R.id.ll_baiduface);
        llbaiduface.setVisibility(View.GONE);
        llQrcode= findViewById(R.id.ll_qrcode);
        llKey = findViewById(R.id.ll_key);
        imgSuccess = findViewById(R.id.img_success);
        llKey.setOnClickListener(this);

        tvTips = findViewById(R.id.tv_tips);
        tvTime = findViewById(R.id.tv_time);

        imgKey.setOnClickListener(this);
        imgFace.setOnClickListener(this);
        imgQrcode.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        tvAccountLogin=findViewById(R.id.tv_account_login);
        tvAccountLogin.setTypeface(mtf);
        // A long press on this hidden view opens VerifyActivity.
        View view = findViewById(R.id.view_hidebutton);

        wbQrWebView=findViewById(R.id.wv_qrcode);
        WebSettings webSettings = wbQrWebView.getSettings(); //调用Webview的对象得到它的设置对象
        // JavaScript runs in the QR page loaded from the payload URL.
        webSettings.setJavaScriptEnabled(true); //启用JavaScript
        WebViewClient wvcClient=new WebViewClient(){

            @Override  //强制在应用内跳转
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps every navigation inside this
                // WebView instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }

            //用校验码替换ssoMessage请求的返回内容
            private WebResourceResponse editResponse() {
                // A fresh stream is built on each call, so every intercepted request gets the full
                // code string as a JavaScript-typed body.
                ByteArrayInputStream localByteArrayInputStream = new ByteArrayInputStream(code.getBytes());
                return new WebResourceResponse("application/x-javascript", "utf-8", localByteArrayInputStream);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
                // On API 21 and later the request-based overload below runs instead, and its
                // default super call forwards to this method. This version check stops the same
                // URL from being intercepted twice.
                if (Build.VERSION.SDK_INT < 21) {
                    if (url.contains("ssoMessage")) {
                        return editResponse();
                    }
                }
                return super.shouldInterceptRequest(webView, url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view,
                                                              WebResourceRequest request) {
                if (Build.VERSION.SDK_INT >= 21) {
                    String url = request.getUrl().toString();
                    // Any URL that contains ssoMessage as a substring matches, including matches
                    // inside query strings or longer path names.
                    if (!TextUtils.isEmpty(url) && url.contains("ssoMessage")) {
                        return editResponse();
                    }
                }
                return super.shouldInterceptRequest(view, request);
            }

        };
        wbQrWebView.setWebViewClient(wvcClient);

        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Intent intent=new Intent(mActivity,VerifyActivity.class);
                startActivity(intent);
                return true;
            }
        });

        //旋转
        imgCircleBG = findViewById(R.id.img_bg);
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.anim_round_rotate);
        LinearInterpolator lin = new LinearInterpolator();
        // A linear interpolator keeps the rotation at a constant speed instead of easing in and
        // out.
        anim.setInterpolator(lin);
        if (anim != null) {
            imgCircleBG.startAnimation(anim);
        }

        RelativeLayout rl = findViewById(R.id.cl_parent);
        // The bar is applied here, again in onResume, and on each NewChangeBar event.
        bar = new StatusBar(this, rl);
        bar.setBottomStatus();

        //广播接收器，关闭所有页面
        IntentFilter filter = new IntentFilter();
        filter.addAction("closeActivity");
        // Registered here and unregistered in onDestroy. The two calls must stay paired, or
        // unregisterReceiver throws.
        registerReceiver(receiver, filter);

        // Also reloaded whenever a NewLoadImageEvent arrives.
        LoadImgUtil.loadBackgroundImg("", ivBackground);
        llFace.setVisibility(View.GONE);
    }


    /**
     * Loads the message strings and the countdown length once; the poll callbacks and
     * restartCountDown read them later.
     */
    void initString() {
        strUrlError2 = getResources().getString(R.string.set_strUrlError2);
        tips3 = getResources().getString(R.string.qrcode_login_success);
        tips4 = getResources().getString(R.string.qrcode_login_fail);
        tips5 = getResources().getString(R.string.qrcode_login_cancel);
        strFace_permission=getResources().getString(R.string.subscribe_face_permission);
        strCamera_permission=getResources().getString(R.string.subscribe_camera_permission);
        countDownTime=getResources().getInteger(R.integer.countDownTime);
    }

    /**
     * 实现页面切换
     */
    @Override
    public void onClick(View v) {
        // Only three IDs act. Back finishes with the bottom-out animation. The key row opens
        // LoginActivity without finishing, so this screen resumes afterwards and fetches a new QR.
        // The face image runs the permission check. The QR and key images fall through to default.
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.anim_bottom_out);
                break;
            case R.id.ll_key:
                startActivity(new Intent(this, LoginActivity.class));
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                break;
            case R.id.img_face:
                requestCameraPerm();
                break;
            default:
                break;
        }
    }

    /**
     * 请求相机权限，并检查人脸识别配置
     */
    private void requestCameraPerm() {
        // On Android 6.0 and later the camera permission is requested at runtime. When it is
        // already granted, or once onRequestPermissionsResult grants it, the stored face key,
        // secret and success flag are checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //判断是否有权限
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, EXTERNAL_STORAGE_REQ_CAMERA_CODE);

            } else {
                LoopDataCache cache = LoopDataCache.getInstance();
                String faceKey = cache.getFaceApiKey();
                String faceSecret = cache.getFaceApiSecret();

                // The toast appears if the key or the secret is null or empty, or if the face flag
                // is false. For example, a set key and secret with the flag false still show it.
                if (faceKey == null || faceSecret == null || faceKey.equals("") || faceSecret.equals("")
                        || LoopDataCache.getInstance().getFaceSuccess()==false) {
                    ToastUtil.showToastWithImg(strFace_permission);
                }

            }
        } else {
            //api < 23(Android 6.0)的处理方式
            LoopDataCache cache = LoopDataCache.getInstance();
            // Below API 23 camera access is granted at install, so the face settings are checked
            // straight away.
            String faceKey = cache.getFaceApiKey();
            String faceSecret = cache.getFaceApiSecret();

            if (faceKey == null || faceSecret == null || faceKey.equals("") || faceSecret.equals("")
                    || LoopDataCache.getInstance().getFaceSuccess()==false) {
                ToastUtil.showToastWithImg(strFace_permission);
            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults, as when the request is interrupted, falls to the else branch and
        // is treated as a denial.
        if (requestCode == EXTERNAL_STORAGE_REQ_CAMERA_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            LoopDataCache cache = LoopDataCache.getInstance();
            String faceKey = cache.getFaceApiKey();
            String faceSecret = cache.getFaceApiSecret();

            if (faceKey == null || faceSecret == null || faceKey.equals("") || faceSecret.equals("")
                    || LoopDataCache.getInstance().getFaceSuccess()==false) {
                ToastUtil.showToastWithImg(strFace_permission);
            }
        } else if (requestCode == EXTERNAL_STORAGE_REQ_CAMERA_CODE) {
            ToastUtil.showToastWithImg(strCamera_permission);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    @Override
    public void handleMessage(Message m) {
        strQrUrl = m.getData().getString("data");
        switch (m.what) {
            // 13063 is sent by getLoginQrCode with the payload string under data.
            case 13063: //显示二维码
                String qrCodeStr = m.getData().getString("data");
                setLoginQrCode(qrCodeStr);
                break;
            case 13064: //请求扫码登录状态
                // getQrLoginInfo posts 13064 itself one second after each reply, so handling it
                // here forms the polling loop.
                getQrLoginInfo();
                break;
            default:
                break;
        }
    }

    /**
     * Parses the QR payload. A missing type counts as 1 and loads url into the WebView; any other
     * type draws url as a 400 by 400 black-on-white bitmap. For {"type":2,"url":"u"} the WebView
     * is hidden and the bitmap goes into imgQrcode. A payload that is not JSON is only printed, so
     * the previous QR stays on screen.
     */
    public void setLoginQrCode(String str){
        try {
            JSONObject jsobj = new JSONObject(str);
            int controler_Show=jsobj.optInt("type",1); //二维码类型，默认1
            String urlQr=jsobj.optString("url");
            if (controler_Show!=1){
                wbQrWebView.setVisibility(View.GONE);
                Bitmap bitmap = Qrcode.createQRCodeBitmap(urlQr, 400, 400, "UTF-8", "H", "1", Color.BLACK, Color.WHITE);
                imgQrcode.setImageBitmap(bitmap);
            }
            else{
                // Stored before loadUrl so that ssoMessage requests made while the page loads find
                // it.
                code=jsobj.optString("code","");
                wbQrWebView.setVisibility(View.VISIBLE);
                wbQrWebView.loadUrl(urlQr);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 获取登录二维码
     */
    public void getLoginQrCode() {
        // The same device UUID is sent in both requests, tying the QR and its status to this
        // device.
        String deviceId = new DeviceUuidFactory(mActivity).getDeviceUuid();//deviceId
        String action = "qrcode";

        NetworkService service = NetworkHelper.getCommonRetrofit().create(NetworkService.class);
        Call<ResponseBody> service1 = service.getLoginQrCode(action, deviceId);  //device_id:该设备的唯一识别码
        // Mirrors the query for error reports only; the real request comes from NetworkService.
        final String request = "/controllerpad/otp.aspx?operate=" + action + "&deviceId=" + deviceId;
        service1.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String res = null;
                try {
                    // Retrofit returns a null body for non-2xx replies, so those throw here and
                    // are reported with code -1 below.
                    res = response.body().string().trim();
                    LogUtil.i("getLoginQrCode", res);

                    JSONObject jsobj = new JSONObject(res);
                    int code = jsobj.optInt("code");
                    ErrorPostUtil.checkErrorPost(code, LoginEntryActivity.this, request, res);
                    String sData = jsobj.optString("data", "");
                    // No message is sent when data is missing or empty, which leaves the previous
                    // QR in place.
                    if (!sData.equals("")) {
                        Message msg = LoginEntryActivity.this.mHandler.obtainMessage();
                        Bundle bundle = new Bundle();
                        bundle.putString("data", sData);
                        msg.setData(bundle);
                        msg.what = 13063;
                        LoginEntryActivity.this.mHandler.sendMessage(msg);
                    }

                    System.out.println(jsobj.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    ErrorPostUtil.checkErrorPost(-1, LoginEntryActivity.this.mActivity, request, res != null ? res : e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                ErrorPostUtil.checkErrorPost(-1, LoginEntryActivity.this, request, t.getMessage());
                // No retry follows; the QR is fetched again only on the next onResume.
                ToastUtil.showToastWithImg(strUrlError2);
            }
        });
    }

    @Override
    public void onResume() {
        // Each resume fetches a fresh QR, starts a poll and restarts the countdown. The QR and
        // poll requests start together, so the poll does not wait for a QR to be shown.
        super.onResume();

        //获取登录二维码
        getLoginQrCode();

        //获取扫码登录状态，开启定时器
        getQrLoginInfo();

        //重启页面停留计数器
        restartCountDown();

        AppUtil.controlBar(LoginEntryActivity.this, bar);
    }


    /**
     * 获取扫码登录状态
     */
    public void getQrLoginInfo() {
        // Fetches the scan status once. While the screen is at least STARTED, each reply schedules
        // 13064 to call this again after 1000 ms, which gives a one-second poll.
        String deviceId = new DeviceUuidFactory(mActivity).getDeviceUuid();//deviceId
        String action = "status";
        NetworkService service = NetworkHelper.getCommonRetrofit().create(NetworkService.class);
        Call<ResponseBody> service1 = service.getQrLoginInfo(action, deviceId);  //device_id:该设备的唯一识别码
        final String request = "/controllerpad/otp.aspx?operate=" + action + "&deviceId=" + deviceId;
        service1.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String res = null;
                try {
                    res = response.body().string().trim();
                    LogUtil.i("getQrLoginInfo", res);

                    JSONObject jsobj = new JSONObject(res);
                    int code = jsobj.optInt("code");
                    ErrorPostUtil.checkErrorPost(code, LoginEntryActivity.this, request, res);
                    JSONObject jsObjData = jsobj.optJSONObject("data");
                    // Only code 0 with a data object changes the screen, but the next poll is
                    // scheduled either way.
                    if (jsobj.optInt("code") == 0 && jsObjData != null) {
                        /**
                         * 首先记录之前的状态，判断与当前状态相同，只有不一样的时候才改变界面
                         */
                        if (status != jsObjData.optInt("status")) {
                            // status starts at -2, which no case uses, so the first reported
                            // status always applies; it is not reset on resume. Example: after a
                            // 2, the server repeats 2 and nothing happens; when it then sends 0,
                            // the success image replaces the QR.
                            status = jsObjData.optInt("status");
                            switch (status) {
                                case -1:
                                    // -1 shows the QR image again and leaves imgSuccess as it is.
                                    if(imgQrcode != null){
                                        imgQrcode.setVisibility(View.VISIBLE);
                                    }
                                    break;

                                case 0:
                                    if (imgQrcode != null && imgSuccess != null) {
                                        imgQrcode.setVisibility(View.GONE);
                                        imgSuccess.setVisibility(View.VISIBLE);
                                    }
                                    break;

                                case 1:
                                    // A missing userID is stored as "0".
                                    int userID = jsObjData.optInt("userID", 0);//用户id
                                    LoginDataCache.getInstance().setUsrId(userID + "");    //设置用户登录ID
                                    LoginDataCache.getInstance().setFromFlag(820);  //设置扫码登录标记
                                    //登录跳转
                                    ToastUtil.showToastWithImg(tips3);
                                    // The state stays STARTED after finish until onStop runs. The
                                    // poll below is therefore still scheduled, and onStop then
                                    // removes it.
                                    finish();
                                    overridePendingTransition(R.anim.fade_in, R.anim.anim_bottom_out);
                                    break;

                                case 2:
                                    if (imgQrcode != null && imgSuccess != null) {
                                        // 2 swaps back to the QR and shows the toast once. The
                                        // saved status keeps the toast from repeating on later
                                        // polls that also report 2.
                                        imgSuccess.setVisibility(View.GONE);
                                        imgQrcode.setVisibility(View.VISIBLE);
                                    }
                                    ToastUtil.showToastWithImg(tips4);
                                    break;

                                case 3:
                                    //提示登录取消
                                    ToastUtil.showToastWithImg(tips5);
                                    finish();
                                    overridePendingTransition(R.anim.fade_in, R.anim.anim_bottom_out);
                                    break;

                                default:
                                    break;
                            }
                        }
                    }

                    // onStop removes the next poll; a reply that comes after it starts none.
                    if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                        mHandler.sendEmptyMessageDelayed(13064, 1000);
                    }

                    System.out.println(jsobj.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    // A reply that throws skips the scheduling above, so polling stops until the
                    // next onResume starts it again.
                    ErrorPostUtil.checkErrorPost(-1, LoginEntryActivity.this.mActivity, request, res != null ? res : e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                ErrorPostUtil.checkErrorPost(-1, LoginEntryActivity.this, request, t.getMessage());
                // Network failures keep the poll going, showing the error toast about once a
                // second while they last.
                ToastUtil.showToastWithImg(strUrlError2);
                if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                    mHandler.sendEmptyMessageDelayed(13064, 1000);
                }
            }
        });
    }

    /**
     * 开启页面停留提示
     */
    private void restartCountDown() {
        // The old timer is cancelled first, so only one countdown ever runs.
        if (timer != null) {
            timer.cancel();
        }
        timer = new CountDownTimer(countDownTime, 1000) {
            public void onTick(long millisUntilFinished) {
                // On each tick, about once a second, the remaining time is shown as formatted by
                // TimeUtil.
                tvTime.setText(TimeUtil.getTimeString(millisUntilFinished));
            }

            public void onFinish() {
                Intent intent = new Intent();
                // Sends closeSubscribeActivity before finishing, so any receivers registered for
                // that action can close too.
                intent.setAction("closeSubscribeActivity");
                sendBroadcast(intent);
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.anim_bottom_out);
            }
        }.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clears the pending poll and the countdown; restartCountDown creates a new timer on the
        // next onResume.
        mHandler.removeMessages(13064);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Object obj) {
        // Runs on the main thread. NewChangeBar reapplies the status bar, NewLoadImageEvent
        // reloads the background, and other events are ignored.
        if (obj instanceof NewChangeBar) {
            AppUtil.controlBar(LoginEntryActivity.this, bar);
        } else if (obj instanceof NewLoadImageEvent) {
            LoadImgUtil.loadBackgroundImg("", ivBackground);
        }
    }

    /**
     * Any closeActivity broadcast finishes this screen, wherever it sits in the stack.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    /**
     * 屏蔽返回键
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

}
