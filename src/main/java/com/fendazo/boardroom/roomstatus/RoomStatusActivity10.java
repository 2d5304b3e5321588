/*
 * Drives one meeting room's status screen: room name, city and address, a clock, the current
 * meeting, upcoming sections, a review badge, finish and check-in QR codes, and buttons for
 * booking, all rooms, extending and finishing. All displayed data is read from the LoopDataCache
 * singleton; onResume and each NewLoopDataEvent copy the cached room into roomStatus and then call
 * loadStatusData, which decides every panel's visibility. The clock runs on handler message
 * 0x55221, which re-posts itself every second until onStop sets activityStop. Extend and finish
 * first open LoginEntryActivity and record the pending action in backState, and the next onResume
 * sends the request. Network calls show tipDialog, and message 0x33221 dismisses it.
 */
package com.fendazo.boardroom.roomstatus;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fendazo.boardroom.R;
import com.fendazo.boardroom.allrooms.AllRoomStatusActivity;
import com.fendazo.boardroom.allrooms.MarqueTextView;
import com.fendazo.boardroom.login.LoginEntryActivity;
import com.fendazo.boardroom.roomstatus.adapter.MeetListAdapter;
import com.fendazo.boardroom.roomstatus.model.RoomStatus;
import com.fendazo.boardroom.roomstatus.model.Section;
import com.fendazo.boardroom.roomstatus.view.NoScrollWebView;
import com.fendazo.boardroom.saver.ScreenSaverActivity;
import com.fendazo.boardroom.set.SettingActivity;
import com.fendazo.boardroom.subscribe.SubscribeActivity;
import com.fendazo.boardroom.utils.AppUtil;
import com.fendazo.boardroom.utils.ArrayListUtil;
import com.fendazo.boardroom.utils.BaseActivity;
import com.fendazo.boardroom.utils.CustomDialogListener;
import com.fendazo.boardroom.utils.CustomDialogListener2;
import com.fendazo.boardroom.utils.DensityUtil;
import com.fendazo.boardroom.utils.DeviceUtil;
import com.fendazo.boardroom.utils.DeviceUuidFactory;
import com.fendazo.boardroom.utils.DialogHelper;
import com.fendazo.boardroom.utils.DialogHelper2;
import com.fendazo.boardroom.utils.ErrorPostUtil;
import com.fendazo.boardroom.utils.LoadImgUtil;
import com.fendazo.boardroom.utils.LogUtil;
import com.fendazo.boardroom.utils.LoginDataCache;
import com.fendazo.boardroom.utils.LoopDataCache;
import com.fendazo.boardroom.utils.MyApplication;
import com.fendazo.boardroom.utils.PresetRecoveryDiagnostics;
import com.fendazo.boardroom.utils.ReviewUtil;
import com.fendazo.boardroom.utils.RoomStatusLoadingView;
import com.fendazo.boardroom.utils.RoomStatusUtil;
import com.fendazo.boardroom.utils.RouterUtil;
import com.fendazo.boardroom.utils.StatusBar;
import com.fendazo.boardroom.utils.TimeUtil;
import com.fendazo.boardroom.utils.ToastUtil;
import com.fendazo.boardroom.utils.events.NewChangeBar;
import com.fendazo.boardroom.utils.events.NewChangeSaverStyleEvent;
import com.fendazo.boardroom.utils.events.NewChangeStyleEvent;
import com.fendazo.boardroom.utils.events.NewLoadImageEvent;
import com.fendazo.boardroom.utils.events.NewLoopDataEvent;
import com.fendazo.boardroom.utils.events.NewNotifacationEvent;
import com.fendazo.boardroom.utils.events.NewResetEvent;
import com.fendazo.boardroom.utils.events.NewShowMediaEvent;
import com.fendazo.boardroom.utils.network.NetworkHelper;
import com.fendazo.boardroom.utils.network.NetworkService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RoomStatusActivity10 extends BaseActivity implements View.OnClickListener{

    /**
     * Snapshot of the cached room, replaced before each loadStatusData call and read again by the
     * extend, finish and check-in requests to find the current section.
     */
    RoomStatus roomStatus;
    /**
     * True between onStop and the next onStart; it stops the clock from re-posting and makes style
     * and screen-saver events be ignored.
     */
    boolean activityStop;
    StatusBar bar;
    /**
     * Last notification list drawn, kept as a copy so that an identical list arriving later
     * returns early without resetting the marquee.
     */
    ArrayList<String> tmpNotification;

    TextView tvBook;

    TextView tvOver;

    TextView tvSignIn;

    /**
     * Selected in initViews so that it scrolls as a marquee; loadStatusData sets its text only
     * when the meeting name changes.
     */
    MarqueTextView tvStatus;


    LinearLayout llSignIn, llYanchang, llFinish,llOutlook;
    /**
     * Loading spinner shown by each network request and hidden through message 0x33221 posted to
     * mHandler.
     */
    QMUITipDialog tipDialog;

    TextView tvRoomName, tvMeetTime, tvPerson, tvTime, tvDate;
    RelativeLayout rlNotice,rlQrcode,rlFinshQrcode;
    ImageView ivIcon,ivQRCode,ivFinishQRCode,ivFinishQRCodeBg;

    LinearLayout llSubscribe, llAllrooms, llState;
    LinearLayout llMeetState, llFunction,llAddress;
    LinearLayout  llFreeStatus;
    TextView tvWeek, tvAdress, tvRoomAddress, tvSixFree,tvQRCodeText,tvExpandText;
    ImageView ivReviewed;
    ImageView ivBackground;
    TextView tvLine;
    RelativeLayout layout,rlMeetstatus;
    TextView tvStateText;
    ImageView ivStatePic;

    NoScrollWebView webview;

    /**
     * Sets the inherited mNeedScreenSaver flag to true at construction, before onCreate runs.
     */
    public RoomStatusActivity10() {
        this.mNeedScreenSaver = true;
    }

    ListView listView;

    /**
     * Copy of the section list bound to listView, compared on each refresh so the adapter is
     * rebuilt only when the sections change.
     */
    ArrayList<Section> showList;
    /**
     * Guards against stacking rebind dialogs; the reset event and isShowDailog both check and set
     * it, and only the dialog's Yes button clears it.
     */
    boolean isShowDialog = false;
    String strIsChecked,strMeetingChecked,strExtend,strmins;
    String strToast4,strToast5,strLoading,strWarnFinish,strWarnExtend,strWarnCheckin;

    String strOffLine,strNoMeeting,strEmploying;
    /**
     * Loads the strings before anything else, because tipDialog is built from strLoading. When the
     * isBigScreen setting is on, it also starts AllRoomStatusActivity but keeps building this
     * screen. initViews must run before onResume, which writes to the views it looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status10);
        hideNavKey(mActivity);
        initString();
        // "Setting" is opened with mode 0 (private); the same preference file supplies the server
        // address and roomId elsewhere in this class.
        SharedPreferences pref = MyApplication.application.getSharedPreferences("Setting", 0);
        boolean isBig = pref.getBoolean("isBigScreen", false);
        if (isBig == true) {
            LogUtil.i("BigScreen", "isBigScreen");
            Intent intent = new Intent(mActivity, AllRoomStatusActivity.class);
            startActivity(intent);

        }
        initViews();


        tipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(strLoading)
                .create();



    }

    /**
     * Pending action after a login: 0 none, 1 extend, 2 finish. onClick sets it before starting
     * LoginEntryActivity, and onResume consumes it and resets it to 0.
     */
    public int backState = 0;

    /**
     * Resolves every localized label once so that later refreshes and callbacks reuse the same
     * strings.
     */
    void initString(){
        strIsChecked = getResources().getString(R.string.roomstates_checkined);
        strMeetingChecked = getResources().getString(R.string.roomstates_checkin);
        strExtend = getResources().getString(R.string.extend);
        strmins = getResources().getString(R.string.minutes);

        strToast4 = getResources().getString(R.string.checkin_skip);
        strToast5 = getResources().getString(R.string.rebind_skip);
        strLoading = getResources().getString(R.string.loading_skip);
        strWarnFinish = getResources().getString(R.string.finish_warn);
        strWarnExtend = getResources().getString(R.string.extend_warn);
        strWarnCheckin = getResources().getString(R.string.checkin_warn);

        strOffLine = getResources().getString(R.string.roomstates_offline);
        strNoMeeting = getResources().getString(R.string.roomstates_nomeeting);
        strEmploying = getResources().getString(R.string.roomstates_employing);
    }

    /**
     * Rebuilds the marquee text from the cached notifications. An empty or null list hides the
     * bar, and a list equal to the one last drawn leaves the view untouched.
     */
    void loadNotification() {
        ArrayList<String> list = LoopDataCache.getInstance().getNotifications();
        if (list == null || list.size() == 0) {
            rlNotice.setVisibility(View.GONE);
            return;
        } else {
            if (!ArrayListUtil.isListStringEqual(list, tmpNotification)) {
                tmpNotification = new ArrayList<String>(list);
            } else {
                return;
            }
        }
        rlNotice.setVisibility(View.VISIBLE);
        MarqueTextView infoView = (MarqueTextView) findViewById(R.id.marquee_text);
        infoView.setSelected(true);
        // Number of padding spaces that fill about one screen width, given that each space is
        // counted at 1.25 times its measured width. For example, a width of 1920 and a space width
        // of 8 give 1920 / 10 = 192, so the loop below adds 196 spaces.
        int suffix = (int) ((float) DeviceUtil.getScreenWidth(this) / (float) (DeviceUtil.getFontWidth(" ", this) * 1.25));
        String space = "";
        for (int i = 0; i < suffix + 4; i++) {
            space += " ";
        }
        String news = space;

        // Each item is prefixed with a spaced bar, so ["A","B"] becomes padding followed by "   |
        // A   |   B".
        for (String item : tmpNotification) {
            news += "   |   " + item;
        }
        infoView.setText(news);
    }


    /**
     * Redraws the whole status screen from roomStatus and LoopDataCache. The room header and
     * review badge are set first. Offline and "employing" states then replace the meeting area and
     * return early, with offline checked first. Otherwise it fills the upcoming list and either
     * the idle panel or the current meeting with its QR codes and action buttons. Callers wrap it
     * in try/catch, so any exception aborts the rest of the refresh.
     */
    void loadStatusData() {
        Section current = RoomStatusUtil.getRoomCurrentSection(roomStatus);
        Section next = RoomStatusUtil.getRoomNextSection(roomStatus);
        ArrayList<Section> sectionArrayList = RoomStatusUtil.getRoomSectionList(roomStatus);
        LoopDataCache loopDataCache = LoopDataCache.getInstance();
        if(loopDataCache==null)
            return;

        // The result is discarded. The call throws if the cached room or its name is null, which
        // ends the refresh before any view changes.
        loopDataCache.getCacheRoom().getName().length();

        // The text is compared first, so an unchanged name does not reset the marquee on this
        // selected TextView.
        if (!tvRoomName.getText().toString().equals(loopDataCache.getCacheRoom().getName()))
            tvRoomName.setText(loopDataCache.getCacheRoom().getName());

        // A null city never equals the TextView's text, so this branch runs on every refresh in
        // that case and keeps the address row hidden.
        if (!tvAdress.getText().toString().equals(roomStatus.getCityName())) {
            if (roomStatus.getCityName()==null||roomStatus.getCityName().equals("")){
                llAddress.setVisibility(View.GONE);
                tvAdress.setText("");
            }else {
                llAddress.setVisibility(View.VISIBLE);
                tvAdress.setText(roomStatus.getCityName());
            }
        }

        if (!tvRoomAddress.getText().toString().equals(loopDataCache.getRoomAddress())) {
            tvRoomAddress.setText(loopDataCache.getRoomAddress());
        }

        if (LoopDataCache.getInstance().getCheck()){
            // measure(0,0) uses UNSPECIFIED specs, so the width is the address text's natural
            // width. The badge is offset by that width plus the y57 dimension: for example, a 300
            // px address with a 57 px dimension puts it at 357.
            tvRoomAddress.measure(0,0);
            int spec=tvRoomAddress.getMeasuredWidth();
            ReviewUtil.setReview(this,ivReviewed,getResources().getDimension(R.dimen.y57)+spec,getResources().getDimension(R.dimen.y200));
            ivReviewed.setVisibility(View.VISIBLE);
        }else {
            ivReviewed.setVisibility(View.GONE);
        }


        // Offline is tested before employing, so a room that is both shows the offline text.
        if (!loopDataCache.isOnLine) { //脱网
            setOffLine();
            return;
        }
        if (loopDataCache.getEmploying()) {
            setEmploying();
            return;
        }
        SharedPreferences pref = MyApplication.application.getSharedPreferences("Setting", 0);
        // Runs only past the early returns, because setOffLine and setEmploying make these two
        // buttons INVISIBLE.
        AppUtil.setShow(llAllrooms, llSubscribe);
        // With no next section, the free-time text replaces the list. Otherwise the adapter is
        // rebuilt only when the section list differs from showList.
        if (next == null) {
            tvSixFree.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            tvSixFree.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            if (!ArrayListUtil.isListEqual(showList, sectionArrayList)) {
                showList = new ArrayList<Section>(sectionArrayList);
                MeetListAdapter adapter = new MeetListAdapter(showList,4);
                listView.setAdapter(adapter);
            }
        }
        // Idle layout: the action buttons become INVISIBLE, which keeps their space, and both QR
        // panels are hidden.
        if (current == null) {
            llState.setVisibility(View.INVISIBLE);
            llFreeStatus.setVisibility(View.VISIBLE);
            rlMeetstatus.setVisibility(View.GONE);
            llYanchang.setVisibility(View.INVISIBLE);
            llSignIn.setVisibility(View.INVISIBLE);
            llFinish.setVisibility(View.INVISIBLE);
            ivStatePic.setImageResource(R.drawable.ic_cup2);
            tvStateText.setText(strNoMeeting);
            rlQrcode.setVisibility(View.GONE);
            rlFinshQrcode.setVisibility(View.GONE);

        } else {
            // The start and end minutes of the current section are formatted by TimeUtil and shown
            // as "start-end".
            String currentStart = TimeUtil.getHourString(current.getStartMinutes());
            String currentEnd = TimeUtil.getHourString(current.getEndMinutes());
            rlMeetstatus.setVisibility(View.VISIBLE);
            llState.setVisibility(View.VISIBLE);
            llFreeStatus.setVisibility(View.GONE);
            tvMeetTime.setText(currentStart + "-" + currentEnd);
            tvPerson.setText(current.getReserve().getUserName());
            if (!tvStatus.getText().toString().equals(current.getName()))
                tvStatus.setText(current.getName());
            //显示二维码
            if (loopDataCache.getQrSign() == 1) {
                // Every branch here leaves rlQrcode GONE. The member-sign branch also loads the
                // image at the server address plus the section's member-check path into ivQRCode,
                // with no reset before loading and a white placeholder on failure.
                if (current.getIsMemberSign() == true) {
                    rlQrcode.setVisibility(View.GONE);
                    DisplayImageOptions options = new DisplayImageOptions.Builder()  //设置图片元素
                            .showImageOnFail(R.drawable.white_btn_bg) //加载失败显示图片
                            .resetViewBeforeLoading(false)
                            .cacheInMemory(true)
                            .bitmapConfig(Bitmap.Config.ARGB_8888)  //设置图片是被格式
                            .build();
                    String address = pref.getString("address", "");
                    String qrCodePicUrl = current.getMemberCheck();
                    final String url = address + qrCodePicUrl;
                    ImageLoader.getInstance().displayImage(url, ivQRCode, options);
                } else {
                    rlQrcode.setVisibility(View.GONE);
                }
            } else {
                rlQrcode.setVisibility(View.GONE);
            }

            // The finish QR panel needs both a QR path and a background path. The background is
            // loaded first, the QR image is requested from its completion callback, and the panel
            // becomes VISIBLE only after the QR finishes. If either load fails, the completion
            // callbacks do not run, and the panel keeps its previous visibility.
            if(!loopDataCache.getCacheRoom().getFinishQrCode().isEmpty()&&!loopDataCache.getCacheRoom().getFinishBackground().isEmpty()){
                DisplayImageOptions options = new DisplayImageOptions.Builder()  //设置图片元素
                        .showImageOnFail(R.drawable.white_btn_bg) //加载失败显示图片
                        .resetViewBeforeLoading(false)
                        .cacheInMemory(true)
                        .bitmapConfig(Bitmap.Config.ARGB_8888)  //设置图片是被格式
                        .build();
                String address = pref.getString("address", "");
                final String qrCodeUrl = address + loopDataCache.getCacheRoom().getFinishQrCode();
                String bgUrl = address + loopDataCache.getCacheRoom().getFinishBackground();
                ImageLoader.getInstance().displayImage(bgUrl, ivFinishQRCodeBg, options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        ImageLoader.getInstance().displayImage(qrCodeUrl, ivFinishQRCode, options, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view, loadedImage);
                                rlFinshQrcode.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                });


            }else {
                rlFinshQrcode.setVisibility(View.GONE);
            }

            // Reservations of type 2 show the llOutlook row in place of all three action buttons.
            if (current.getReserveType() == 2) {
                llOutlook.setVisibility(View.VISIBLE);
                llSignIn.setVisibility(View.GONE);
                llYanchang.setVisibility(View.GONE);
                llFinish.setVisibility(View.GONE);
            } else {
                llOutlook.setVisibility(View.GONE);
                // Check-in is always hidden on this screen. Extend and finish depend on the two
                // feature flags in the cache.
                llSignIn.setVisibility(View.GONE);
                if(LoopDataCache.getInstance().getEnableExtend()){
                    llYanchang.setVisibility(View.VISIBLE);
                }else{
                    llYanchang.setVisibility(View.GONE);
                }
                if(LoopDataCache.getInstance().getEnableRelease()){
                    llFinish.setVisibility(View.VISIBLE);
                }else{
                    llFinish.setVisibility(View.GONE);
                }
            }
        }
    }


    /**
     * 0x33221 hides the loading dialog and re-hides the navigation keys. 0x55221 redraws time,
     * weekday and date, then schedules itself one second later unless the activity is stopped.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0x33221://取消loading
                tipDialog.dismiss();
                hideNavKey(mActivity);
                break;

            case 0x55221:
                String cusTime = TimeUtil.getTimeString(1);
                tvTime.setText(cusTime);
                String cusWeek = TimeUtil.getWeekStr();
                String cusDate = TimeUtil.getCurrentDateString();
                tvWeek.setText(cusWeek);
                tvDate.setText(cusDate);
                if (!activityStop)
                    mHandler.sendEmptyMessageDelayed(0x55221, 1000);
                break;
        }
    }


    /**
     * Looks up every view and attaches this class as click listener to the finish, check-in,
     * booking, extend and all-rooms buttons. It loads Arial from assets for the meeting time,
     * clock and date. The extend label combines strExtend, the cached expand time and strmins, and
     * is built only here, so a later change to the expand time shows after the activity is
     * recreated.
     */
    private void initViews() {
        Typeface mTypeface =
                Typeface.createFromAsset(getAssets(), "Arial.ttf");
        tvBook = (TextView) findViewById(R.id.tv_book);
        tvOver = (TextView) findViewById(R.id.tv_over);
        tvSignIn = (TextView) findViewById(R.id.tv_signin);
        tvStatus = (MarqueTextView) findViewById(R.id.tv_status);
        llFinish = (LinearLayout) findViewById(R.id.ll_finish);
        llFinish.setOnClickListener(this);
        llSignIn = (LinearLayout) findViewById(R.id.ll_signin);
        llSignIn.setOnClickListener(this);
        llSubscribe = (LinearLayout) findViewById(R.id.ll_subscribe);
        llSubscribe.setOnClickListener(this);
        llYanchang = (LinearLayout) findViewById(R.id.ll_yanchang);
        llYanchang.setOnClickListener(this);
        rlNotice = (RelativeLayout) findViewById(R.id.rl_notice);
        ivIcon = (ImageView) findViewById(R.id.iv_icon);
        llAllrooms = (LinearLayout) findViewById(R.id.ll_allrooms);
        llAllrooms.setOnClickListener(this);
        rlQrcode = (RelativeLayout)findViewById(R.id.rl_qrcode);
        rlFinshQrcode = (RelativeLayout)findViewById(R.id.rl_finishqrcode);
        ivFinishQRCode =(ImageView)findViewById(R.id.iv_finishqrcode);
        ivFinishQRCodeBg = (ImageView)findViewById(R.id.iv_finishqrcodebg);
        tvRoomName = (TextView) findViewById(R.id.tv_room_name);
        tvPerson = (TextView) findViewById(R.id.tv_person);
        tvMeetTime = (TextView) findViewById(R.id.tv_meet_time);
        tvMeetTime.setTypeface(mTypeface);
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvTime.setTypeface(mTypeface);
        llMeetState = (LinearLayout) findViewById(R.id.ll_meet_state);
        tvWeek = (TextView) findViewById(R.id.tv_week);
        ivBackground = (ImageView) findViewById(R.id.iv_background);
        ivQRCode = (ImageView)findViewById(R.id.iv_qrcode);
        tvQRCodeText = (TextView)findViewById(R.id.qrcode_text);
        tvExpandText=(TextView)findViewById(R.id.expandText) ;
        tvDate = (TextView) findViewById(R.id.tv_date);
        tvDate.setTypeface(mTypeface);
        llState = (LinearLayout) findViewById(R.id.ll_state);
        tvStatus.setSelected(true);
        tvRoomName.setSelected(true);
        llFunction = (LinearLayout) findViewById(R.id.ll_function);
        tvLine = (TextView)findViewById(R.id.tv_line);
        tvAdress = (TextView)findViewById(R.id.tv_room_address);
        listView = (ListView) findViewById(R.id.lv_meet_list);
        rlMeetstatus = (RelativeLayout)findViewById(R.id.rl_meet_status);
        llFreeStatus = (LinearLayout) findViewById(R.id.ll_free_status);
        tvSixFree = (TextView)findViewById(R.id.tv_sixfree);
        tvRoomAddress = (TextView)findViewById(R.id.tv_address);
        tvRoomAddress.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        ivStatePic = (ImageView)findViewById(R.id.iv_state_pic);
        tvStateText = (TextView)findViewById(R.id.tv_state_text);
        llOutlook = (LinearLayout)findViewById(R.id.ll_outlook);
        llAddress = (LinearLayout)findViewById(R.id.ll_address);
        layout = (RelativeLayout)findViewById(R.id.cl_parent);
        // The status bar wraps the root layout, and the review badge is also created inside it, so
        // both depend on cl_parent being found.
        bar = new StatusBar(this, layout);
        bar.setBottomStatus(Color.BLACK);
        ivReviewed = ReviewUtil.initReview(this,layout);

        //隐藏按钮
        initHideButton();


        //加载延长时间
        String extend = strExtend + LoopDataCache.getInstance().getExpandTime() + strmins;
        tvExpandText.setText(extend);
        initImageLoader();
    }


    /**
     * Configures webview for autoplaying web content (JavaScript, DOM storage, app cache, no user
     * gesture for media), clears its cache and makes it visible before loading the URL.
     */
    private void loadWebView(String url) {
        webview.getSettings().setPluginState(WebSettings.PluginState.ON);
        webview.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webview.clearCache(true);
        webview.setVisibility(View.VISIBLE);
        WebSettings settings = webview.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webview.loadUrl(url);
    }

    /**
     * Detaches and destroys the web view, then nulls the field. Later calls therefore do nothing,
     * and controlAd falls back to loadStatusData.
     */
    private void exitWebView(){
        if(webview!=null){
            layout.removeView(webview);
            webview.destroy();
            webview=null;
        }
    }

    /**
     * Reports a diagnostic entry on every call and returns early if ImageLoader is not
     * initialized. Background and logo URLs are the stored server address plus the cached relative
     * paths.
     */
    private void loadImages() {
        ErrorPostUtil.postErrorInfo(this,getClass().getSimpleName()+"执行loadImages：loadImages");
        if(!ImageLoader.getInstance().isInited()) {
            ErrorPostUtil.postErrorInfo(this,getClass().getSimpleName()+"执行loadImagesImageLoader：未初始化");
            return;
        }
        SharedPreferences pref = MyApplication.application.getSharedPreferences("Setting", 0);
        String address = pref.getString("address", "");
        LoadImgUtil.loadBackgroundImg(address + LoopDataCache.getInstance().getBackground(), ivBackground);
        LoadImgUtil.loadLogoImg(address + LoopDataCache.getInstance().getLogo(), ivIcon);
    }


    /**
     * Delay 0 starts the one-second clock chain through handleMessage.
     */
    private void startTimeRefresh() {
        mHandler.sendEmptyMessageDelayed(0x55221, 0);
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * On each return to the screen, it first prompts for a room binding if none is stored. Any
     * style other than 11 is handed to RouterUtil, but this screen still fills itself below. The
     * clock is drawn at once and then started. A failure in loadStatusData is routed to
     * RoomStatusLoadingView, so images and notifications still load.
     */
    @Override
    public void onResume() {
        super.onResume();
        hideNavKey(mActivity);
        isShowDailog();
        int style = LoopDataCache.getInstance().getStyle();
        if (style != 11) {
            RouterUtil.router(this, style);
        }
        AppUtil.controlBar(this, bar);

        AppUtil.setShow(llAllrooms, llSubscribe);

        String cusTime = TimeUtil.getTimeString(1);
        tvTime.setText(cusTime);
        String cusWeek = TimeUtil.getWeekStr();
        String cusDate = TimeUtil.getCurrentYearMonth();
        tvWeek.setText(cusWeek);
        tvDate.setText(cusDate);
        startTimeRefresh();

        roomStatus = LoopDataCache.getInstance().getCacheRoom();
        try {
            loadStatusData();
        } catch (Exception e) {
            RoomStatusLoadingView.handle(this, "status-onResume", e);
        }
        loadImages();
        DeviceUtil.setViewNotification(this, rlNotice);


        // Sends the extend or finish request chosen before the login screen, but only when a
        // non-blank user id was cached. backState is reset either way, so an abandoned login does
        // not fire later.
        if (backState != 0){
            String userId = LoginDataCache.getInstance().getUsrId();
            if (userId != null && !userId.trim().equals("")) {
                if (backState == 1) {
                    ExtendRequest();
                } else if (backState == 2) {
                    finishRequest();
                }
            }
            backState = 0;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        activityStop = false;
    }

    /**
     * Stopping also tears down the web view, so media does not keep running while the screen is
     * hidden.
     */
    @Override
    protected void onStop() {
        super.onStop();
        activityStop = true;
        exitWebView();
    }

    /**
     * The body is empty, so the back key does nothing on this screen.
     */
    @Override
    public void onBackPressed() {
        return;
    }

    /**
     * Receives bus events on the main thread and dispatches by type. Data events refresh the
     * screen only when a cached room exists. A reset event clears the stored room id and raises
     * the rebind dialog once. Style and screen-saver events are ignored while stopped. A media
     * event re-evaluates ads and cancels the inherited timer.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Object event) {
        if (event instanceof NewLoopDataEvent) {
            if (LoopDataCache.getInstance().getCacheRoom() != null) {
                roomStatus = LoopDataCache.getInstance().getCacheRoom();
                try {
                    loadStatusData();
                } catch (Exception e) {
                    RoomStatusLoadingView.handle(this, "status-event", e);
                }
            }
        } else if (event instanceof NewNotifacationEvent) {
            //消息显示
            DeviceUtil.setViewNotification(this, rlNotice);
        } else if (event instanceof NewLoadImageEvent) {
            loadImages();
        } else if (event instanceof NewResetEvent) {
            // The preferences are cleared before the dialog, so even if the dialog is dismissed
            // the next onResume finds an empty roomId and prompts again.
            clearIdAndFirst();
            if (!isShowDialog) {
                isShowDialog = true;
                DialogHelper2.showDialog(strToast5, new CustomDialogListener2() {
                    @Override
                    public void onYesClicked() {
                        super.onYesClicked();
                        Intent intent = new Intent(mActivity, SettingActivity.class);
                        startActivity(intent);
                        isShowDialog = false;
                    }
                }, mActivity);
            }


        } else if (event instanceof NewChangeStyleEvent) {
            if (!activityStop) {
                int style = ((NewChangeStyleEvent) event).getStyle();
                if (style != 11) {
                    RouterUtil.router(this, style);
                }
            }
        } else if (event instanceof NewChangeBar) {
            AppUtil.controlBar(this, bar);
        } else if (event instanceof NewChangeSaverStyleEvent) {
            // A non-zero saver style opens the screen saver. Zero cancels and drops the inherited
            // timer.
            int saverType = ((NewChangeSaverStyleEvent) event).getSaverStyle();
            if (!activityStop) {
                if (saverType != 0) {
                    startActivity(new Intent(this, ScreenSaverActivity.class));
                    overridePendingTransition(R.anim.anim_top_in, R.anim.fade_out);
                } else {
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                }
            }
        } else if (event instanceof NewShowMediaEvent) {
            controlAd();
            if (timer != null) {
                timer.cancel();
                timer = null;
            }


        }
    }

    /**
     * Offline layout: the meeting area and all action, booking and all-rooms buttons are hidden,
     * and the offline icon and text are shown. setEmploying differs only in the text.
     */
    private void setOffLine() {
        llState.setVisibility(View.INVISIBLE);
        llFreeStatus.setVisibility(View.VISIBLE);
        rlMeetstatus.setVisibility(View.GONE);
        llYanchang.setVisibility(View.INVISIBLE);
        llSignIn.setVisibility(View.INVISIBLE);
        llFinish.setVisibility(View.INVISIBLE);
        llSubscribe.setVisibility(View.INVISIBLE);
        llAllrooms.setVisibility(View.INVISIBLE);
        tvSixFree.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        ivStatePic.setImageResource(R.drawable.ic_offline2);
        tvStateText.setText(strOffLine);
        rlQrcode.setVisibility(View.GONE);
        rlFinshQrcode.setVisibility(View.GONE);
    }

    /**
     * Same layout as setOffLine, including the offline icon, but with the "employing" label.
     */
    private void setEmploying() {
        llState.setVisibility(View.INVISIBLE);
        llFreeStatus.setVisibility(View.VISIBLE);
        rlMeetstatus.setVisibility(View.GONE);
        llYanchang.setVisibility(View.INVISIBLE);
        llSignIn.setVisibility(View.INVISIBLE);
        llFinish.setVisibility(View.INVISIBLE);
        llSubscribe.setVisibility(View.INVISIBLE);
        llAllrooms.setVisibility(View.INVISIBLE);
        tvSixFree.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        ivStatePic.setImageResource(R.drawable.ic_offline2);
        tvStateText.setText(strEmploying);
        rlQrcode.setVisibility(View.GONE);
        rlFinshQrcode.setVisibility(View.GONE);
    }


    /**
     * Booking and btn_more share one branch. Check-in asks for confirmation first. Extend and
     * finish go to the login screen and leave the request to onResume through backState.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_more:
            case R.id.ll_subscribe:
                Intent intent4More = new Intent(mActivity, SubscribeActivity.class);
                startActivity(intent4More);
                overridePendingTransition(R.anim.anim_bottom_in, R.anim.fade_out);
                break;
            case R.id.ll_signin:
                DialogHelper.showDialog(strToast4, new CustomDialogListener() {
                    @Override
                    public void onYesClicked() {
                        super.onYesClicked();
                        // The navigation keys are re-hidden after either answer before the
                        // check-in request is sent.
                        hideNavKey(mActivity);
                        signInRequest("SignIn");
                    }

                    @Override
                    public void onNoClicked() {
                        super.onNoClicked();
                        hideNavKey(mActivity);
                    }
                }, mActivity);
                break;
            case R.id.ll_yanchang:
                Intent intent3 = new Intent(mActivity, LoginEntryActivity.class);
                startActivity(intent3);
                overridePendingTransition(R.anim.anim_top_in, R.anim.fade_out);
                // Set after startActivity; it is read when this activity resumes after the login
                // screen closes.
                backState = 1;
                break;

            case R.id.ll_allrooms:
                Intent intentAllRooms = new Intent(mActivity, AllRoomStatusActivity.class);
                startActivity(intentAllRooms);
                overridePendingTransition(R.anim.anim_top_in, R.anim.fade_out);
                break;

            case R.id.ll_finish:
                Intent intent2 = new Intent(mActivity, LoginEntryActivity.class);
                startActivity(intent2);
                overridePendingTransition(R.anim.anim_bottom_in, R.anim.fade_out);
                backState = 2;
                break;

        }
    }

    /**
     * Sends the finish request for the section that roomStatus currently marks as running,
     * identified by device UUID, reservation id and cached user id. With no current section, it
     * warns and hides the spinner without calling the server.
     */
    private void finishRequest() {
        tipDialog.show();
        NetworkService apiService =
                NetworkHelper.getCommonRetrofit().create(NetworkService.class);
        String deviceUUID = new DeviceUuidFactory(this).getDeviceUuid();
        String userId = LoginDataCache.getInstance().getUsrId();
        System.out.println("deviceUUID:" + deviceUUID);
        TimeUtil.get8HourTime();
        Section current = RoomStatusUtil.getRoomCurrentSection(roomStatus);
        if (current == null) {
            ToastUtil.showToastWithImg(strWarnFinish);
            mHandler.sendEmptyMessage(0x33221);
            return;
        }
        // Used only as context in error reports; the actual call goes through the Retrofit service
        // below.
        final String request = "controllerpad/roomreserve.aspx?operate=Finish"+"&deviceId="+deviceUUID+"&id="+current.getReserveId()+"&userID="+userId;
        Call<ResponseBody> finishBack = apiService.doFinish("Finish",
                deviceUUID, current.getReserveId(), userId);
        finishBack.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The body is parsed as JSON, and an "error" of 0 means success. On a non-2xx
                // reply, body() is null, so the catch reports it with code -1. A from-flag of 820
                // also triggers qrExit after success.
                mHandler.sendEmptyMessage(0x33221);
                String result = "";
                try {
                    result = response.body().string().trim();
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("error");
                    ErrorPostUtil.checkErrorPost(code,RoomStatusActivity10.this,request,result);
                    String msg = jsonObject.optString("msg");
                    if (code == 0) {
                        if (LoginDataCache.getInstance().getFromFlag() == 820) {
                            qrExit();
                        }
                        LoginDataCache.getInstance().cleanCache();
                    }
                    ToastUtil.showToastWithImg(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(0x33221);
                    ErrorPostUtil.checkErrorPost(-1, mActivity, request , result);
                }
                // The login cache is cleared after every response, success or not, so each extend
                // or finish needs a fresh login.
                LoginDataCache.getInstance().cleanCache();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                mHandler.sendEmptyMessage(0x33221);
                ToastUtil.showToastWithImg(t.getMessage());
                LoginDataCache.getInstance().cleanCache();
                ErrorPostUtil.checkErrorPost(-1,RoomStatusActivity10.this,request,t.getMessage());
            }
        });
    }

    /**
     * Same flow as finishRequest but with the Extend operation: spinner, current-section check,
     * the call, then clearing the login cache in every outcome.
     */
    private void ExtendRequest() {
        tipDialog.show();
        NetworkService apiService =
                NetworkHelper.getCommonRetrofit().create(NetworkService.class);
        String deviceUUID = new DeviceUuidFactory(this).getDeviceUuid();
        System.out.println("deviceUUID:" + deviceUUID);
        String userId = LoginDataCache.getInstance().getUsrId();
        TimeUtil.get8HourTime();
        Section current = RoomStatusUtil.getRoomCurrentSection(roomStatus);
        if (current == null) {
            ToastUtil.showToastWithImg(strWarnExtend);
            mHandler.sendEmptyMessage(0x33221);
            return;
        }
        final String request = "controllerpad/roomreserve.aspx?operate=Extend"+"&deviceId="+deviceUUID+"&id="+current.getReserveId()+"&userID="+userId;
        Call<ResponseBody> extendBack = apiService.doEntend("Extend",
                deviceUUID, current.getReserveId(), userId);
        extendBack.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // As in finishRequest, "error" 0 is success, a null body falls into the catch with
                // code -1, and the server's msg is shown as a toast.
                mHandler.sendEmptyMessage(0x33221);
                String result = "";
                try {
                    result = response.body().string().trim();
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("error");
                    ErrorPostUtil.checkErrorPost(code,RoomStatusActivity10.this,request,result);
                    String msg = jsonObject.optString("msg");
                    if (code == 0) {
                        if (LoginDataCache.getInstance().getFromFlag() == 820) {
                            qrExit();
                        }
                        LoginDataCache.getInstance().cleanCache();
                    }
                    ToastUtil.showToastWithImg(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(0x33221);
                    ErrorPostUtil.checkErrorPost(-1, mActivity, request , result);
                }
                LoginDataCache.getInstance().cleanCache();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                mHandler.sendEmptyMessage(0x33221);
                ToastUtil.showToastWithImg(t.getMessage());
                LoginDataCache.getInstance().cleanCache();
                ErrorPostUtil.checkErrorPost(-1,RoomStatusActivity10.this,request,t.getMessage());
            }
        });
    }

    /**
     * Sends the check-in for the current section with the given type and no user id. Unlike extend
     * and finish, it leaves the login cache alone.
     */
    private void signInRequest(final String type) {
        tipDialog.show();
        NetworkService apiService =
                NetworkHelper.getCommonRetrofit().create(NetworkService.class);
        String deviceUUID = new DeviceUuidFactory(this).getDeviceUuid();
        System.out.println("deviceUUID:" + deviceUUID);
        TimeUtil.get8HourTime();
        Section current = RoomStatusUtil.getRoomCurrentSection(roomStatus);
        if (current == null) {
            mHandler.sendEmptyMessage(0x33221);
            ToastUtil.showToastWithImg(strWarnCheckin);
            return;
        }
        final String request = "controllerpad/roomreserve.aspx?operate=Sign"+"&deviceId="+deviceUUID+"&id="+current.getReserveId()+"&type="+type;
        Call<ResponseBody> signInBack = apiService.doSignIn("Sign",
                deviceUUID, current.getReserveId(), type);
        signInBack.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                mHandler.sendEmptyMessage(0x33221);
                String result = "";
                try {
                    result = response.body().string().trim();
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("error");
                    ErrorPostUtil.checkErrorPost(code,RoomStatusActivity10.this,request,result);
                    String msg = jsonObject.optString("msg");
                    // After a successful "SignIn", check-in is hidden and extend and finish appear
                    // at once, until the next loadStatusData applies the feature flags again.
                    if (code == 0) {
                        if (type.equals("SignIn")) {
                            llSignIn.setVisibility(View.GONE);
                            llYanchang.setVisibility(View.VISIBLE);
                            llFinish.setVisibility(View.VISIBLE);
                        }
                    }
                    ToastUtil.showToastWithImg(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(0x33221);
                    ErrorPostUtil.checkErrorPost(-1, mActivity, request , result);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                mHandler.sendEmptyMessage(0x33221);
                ToastUtil.showToastWithImg(t.getMessage());
                ErrorPostUtil.checkErrorPost(-1, RoomStatusActivity10.this, request , t.getMessage());
            }
        });
    }


    /**
     * Moves rlQrcode for room layout 2 only: movePlace 0 pins it bottom-left, and any other value
     * pins it top-right. Each dimension is divided by density and converted back by dip2px, so it
     * stays about the same in pixels; for example, 76 px at density 2 becomes 38 dp, then 76 px
     * again. Opposite anchor rules are removed first, because keeping both top and bottom, or left
     * and right, would stretch the view.
     */
    private void moveView(int room, int movePlace) {
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        float density = outMetrics.density;
        if (room == 2) {
            if (movePlace == 0) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rlQrcode.getLayoutParams();
                params.bottomMargin = DensityUtil.dip2px(mActivity, getResources().getDimension(R.dimen.y38) / density);
                params.leftMargin = DensityUtil.dip2px(mActivity, getResources().getDimension(R.dimen.x53) / density);
                params.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                rlQrcode.setLayoutParams(params);
            } else {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rlQrcode.getLayoutParams();
                params.topMargin = DensityUtil.dip2px(mActivity, getResources().getDimension(R.dimen.y35) / density);
                params.rightMargin = DensityUtil.dip2px(mActivity, getResources().getDimension(R.dimen.x450) / density);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
                rlQrcode.setLayoutParams(params);
            }
        }
    }

    /**
     * Logs the device out of the OTP session without showing the spinner. Unlike the reservation
     * calls, this reply reports status in "code", defaulting to -1.
     */
    public void qrExit() {
        NetworkService apiService =
                NetworkHelper.getCommonRetrofit().create(NetworkService.class);
        String deviceUUID = new DeviceUuidFactory(this).getDeviceUuid();
        final String request = "/controllerpad/otp.aspx?operate=logout&deviceId="+deviceUUID;
        Call<ResponseBody> exitBack = apiService.getQrExit("logout",
                deviceUUID);
        exitBack.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String result = "";
                try {
                    result = response.body().string().trim();
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code", -1);
                    ErrorPostUtil.checkErrorPost(code, RoomStatusActivity10.this, request, result);
                    String msg = jsonObject.optString("msg");
                    // A missing "data" object makes optJSONObject return null, which throws into
                    // the catch and is reported as -1.
                    int isExit = jsonObject.optJSONObject("data").optInt("userID", -1);
                    LogUtil.i("RoomStatusActivity", isExit + " " + code);
                    // The toast stays silent only when both values are 0. For example, code 0 with
                    // userID 0 shows nothing, while code 0 with userID 5 shows msg.
                    if (isExit != 0 || code != 0) {
                        ToastUtil.showToastWithImg(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ErrorPostUtil.checkErrorPost(-1, mActivity, request , result);

                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                ToastUtil.showToastWithImg(t.getMessage());
                ErrorPostUtil.checkErrorPost(-1, RoomStatusActivity10.this, request, t.getMessage());
            }
        });
    }
    /**
     * A non-empty ad list marks ads as shown and reloads the web view if one exists, otherwise it
     * redraws the status. An empty list clears the flag and redraws. Any exception, such as a null
     * list, goes to PresetRecoveryDiagnostics instead of reaching the event bus.
     */
    private void controlAd() {
        try {
            LoopDataCache loopDataCache = LoopDataCache.getInstance();
            if (loopDataCache.getAdList().size() > 0) {
                loopDataCache.setAdShow(true);
                if (webview != null)
                    webview.reload();
                else
                    loadStatusData();
            } else {
                loopDataCache.setAdShow(false);
                loadStatusData();
            }
        }catch (Exception e){
            PresetRecoveryDiagnostics.exception(this, "status-operation", e);
        }
    }

    /**
     * An empty stored roomId means the device is not bound to a room. The dialog's only action
     * opens SettingActivity, and isShowDialog keeps repeated resumes from stacking dialogs.
     */
    private void isShowDailog(){
        SharedPreferences pref = MyApplication.application.getSharedPreferences("Setting", 0);
        String id = pref.getString("roomId", "");
        if(id.equals("")) {
            if (!isShowDialog) {
                isShowDialog = true;
                DialogHelper2.showDialog(strToast5, new CustomDialogListener2() {
                    @Override
                    public void onYesClicked() {
                        super.onYesClicked();
                        Intent intent = new Intent(mActivity, SettingActivity.class);
                        startActivity(intent);
                        isShowDialog = false;
                    }
                }, mActivity);
            }
        }
    }

    /**
     * Marks the app as first-run and erases the room binding. commit writes synchronously, so the
     * next read of "roomId" already sees the empty value.
     */
    private void clearIdAndFirst(){
        SharedPreferences pref = MyApplication.application.getSharedPreferences("Setting", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("isFirst", true);
        editor.putString("roomId", "");
        editor.commit();
    }

}
