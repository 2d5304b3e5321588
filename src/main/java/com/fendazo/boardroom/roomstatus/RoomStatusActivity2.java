/*
 * Shows one meeting room's live status on a wall panel: room name, city and address, the current
 * meeting, upcoming meetings, a running clock, QR code panels, and tiles for finishing, extending,
 * signing in, booking and viewing all rooms. Each refresh reads the LoopDataCache singleton into
 * roomStatus and redraws through loadStatusData, both in onResume and whenever a NewLoopDataEvent
 * arrives over EventBus. Finishing and extending open LoginEntryActivity and record the pending
 * action in backState. The next onResume sends the matching Retrofit request only if a user id was
 * cached by that login. Handler messages drive the one-second clock and dismiss the loading dialog
 * that every request shows.
 */
package com.fendazo.boardroom.roomstatus;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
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
import retrofit2.Response;

/**
 * Acts as the click listener for the five action tiles registered in initViews. onClick picks the
 * action by view id.
 */
public class RoomStatusActivity2 extends BaseActivity implements View.OnClickListener {

    public int ViewStyle;

    /**
     * Set false in onStart and true in onStop. While true, the clock loop stops rescheduling
     * itself, and style and screen-saver events return early.
     */
    boolean activityStop;

    /**
     * Keeps the rebind dialog from stacking. isShowDailog and the NewResetEvent branch both check
     * and set it, and only the dialog's yes button clears it.
     */
    boolean isShowDialog = false;

    /**
     * Copy of the section list last handed to the adapter. loadStatusData compares it with the
     * fresh list so a new adapter is built only when the contents changed.
     */
    ArrayList<Section> showList;

    /**
     * Reassigned from LoopDataCache right before each loadStatusData call. The finish, extend and
     * sign-in requests take the current section from it.
     */
    RoomStatus roomStatus;

    TextView tvBook;
    TextView tvOver;
    TextView tvSignIn;
    MarqueTextView tvStatus;
    LinearLayout llFinish;
    LinearLayout llSignIn;
    LinearLayout llSubscribe;
    LinearLayout llYanchang;
    RelativeLayout rlNotice;
    ImageView ivIcon;
    LinearLayout llAllrooms;
    RelativeLayout rlQrcode;
    RelativeLayout rlFinshQrcode;
    ImageView ivFinishQRCode;
    ImageView ivFinishQRCodeBg;
    TextView tvRoomName;
    TextView tvPerson;
    TextView tvMeetTime;
    TextView tvTime;
    LinearLayout llMeetState;
    TextView tvWeek;
    ImageView ivBackground;
    ImageView ivQRCode;
    TextView tvQRCodeText;
    TextView tvExpandText;
    TextView tvDate;
    LinearLayout llState;
    LinearLayout llFunction;
    TextView tvLine;
    TextView tvAdress;
    ListView listView;
    RelativeLayout rlMeetstatus;
    LinearLayout llFreeStatus;
    TextView tvSixFree;
    TextView tvRoomAddress;
    ImageView ivStatePic;
    TextView tvStateText;
    LinearLayout llOutlook;
    LinearLayout llAddress;
    RelativeLayout layout;

    /**
     * exitWebView destroys it and sets it to null. controlAd reloads it only while it is non-null
     * and otherwise redraws the status.
     */
    NoScrollWebView webview;

    StatusBar bar;

    ImageView ivReviewed;

    /**
     * Localized texts filled once by initString, before initViews and the dialog builder use them.
     */
    String strIsChecked;
    String strMeetingChecked;
    String strExtend;
    String strmins;
    String strToast4;
    String strToast5;
    String strWarnFinish;
    String strWarnExtend;
    String strWarnCheckin;
    String strWarnFace;
    String strLoading;

    String strNoMeeting;
    String strOffLine;
    String strEmploying;

    /**
     * Loading dialog shown at the start of each request and dismissed through handler message
     * 209441, so both network callbacks and early returns close it the same way.
     */
    QMUITipDialog tipDialog;

    /**
     * Sets the BaseActivity flag mNeedScreenSaver before any lifecycle call runs.
     */
    public RoomStatusActivity2() {
        mNeedScreenSaver = true;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_status2);
        hideNavKey(mActivity);
        initString();

        SharedPreferences preferences = MyApplication.application.getSharedPreferences("Setting",Context.MODE_PRIVATE);

        boolean isBigScreen = preferences.getBoolean("isBigScreen", false);

        //判断是否是超大屏
        if (isBigScreen) {
            LogUtil.i("BigScreen", "isBigScreen");
            // The activity is not finished here, so it keeps initializing underneath the all-rooms
            // screen.
            startActivity(new Intent(mActivity, AllRoomStatusActivity.class));
        }

        initViews();

        tipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(strLoading)
                .create();
    }


    @Override
    public void onBackPressed() {
        //设置不允许返回
    }

    void initString() {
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
     * Redraws in a fixed order. Room name, review badge, city and address are always updated. An
     * offline or in-use room then ends the refresh through setOffLine or setEmploying. Otherwise
     * the meeting list and the current-meeting panel are rebuilt. Null data throws from here, and
     * each caller catches it with its own handler.
     */
    void loadStatusData() {
        Section current = RoomStatusUtil.getRoomCurrentSection(roomStatus);
        Section next = RoomStatusUtil.getRoomNextSection(roomStatus);
        ArrayList<Section> sectionList = RoomStatusUtil.getRoomSectionList(roomStatus);
        LoopDataCache loopDataCache = LoopDataCache.getInstance();
        // A null cache returns before any view is touched.
        if (loopDataCache == null) return;
        loopDataCache.getCacheRoom().getName().length();
        // Text is written only when it differs, so an unchanged name does not reset the selected,
        // scrolling title on every refresh.
        if (!tvRoomName.getText().toString().equals(loopDataCache.getCacheRoom().getName())) {
            tvRoomName.setText(loopDataCache.getCacheRoom().getName());
        }

        if (LoopDataCache.getInstance().getCheck()) {
            // measure(0, 0) uses unspecified size specs, so the result is the title's natural
            // width. That width plus the y57 dimension, together with the y180 dimension, goes to
            // ReviewUtil.setReview to place the badge.
            tvRoomName.measure(0, 0);
            int width = tvRoomName.getMeasuredWidth();
            ReviewUtil.setReview(this,ivReviewed,width + getResources().getDimension(R.dimen.y57),getResources().getDimension(R.dimen.y180));
            ivReviewed.setVisibility(View.VISIBLE);
        } else {
            ivReviewed.setVisibility(View.GONE);
        }
        // A null or empty city hides the whole address row and clears its text, rather than
        // leaving an empty label visible.
        if (!tvAdress.getText().toString().equals(roomStatus.getCityName())) {
            if (roomStatus.getCityName() != null && !roomStatus.getCityName().equals("")) {
                llAddress.setVisibility(View.VISIBLE);
                tvAdress.setText(roomStatus.getCityName());
            } else {
                llAddress.setVisibility(View.GONE);
                tvAdress.setText("");
            }

        }
        if (!tvRoomAddress.getText().toString().equals(loopDataCache.getRoomAddress())) {
            tvRoomAddress.setText(loopDataCache.getRoomAddress());
        }

        // Offline is checked before in-use, so a room that is both shows the offline text. Either
        // way the list and meeting panel below are not touched.
        if (!loopDataCache.isOnLine) {
            setOffLine();
            return;
        }

        if (loopDataCache.getEmploying()) {
            setEmploying();
            return;
        }

        // The "address" preference is a prefix that each relative image path from the cache is
        // appended to, to form the image URLs below.
        SharedPreferences preferences = MyApplication.application.getSharedPreferences("Setting",Context.MODE_PRIVATE);
        // setOffLine and setEmploying make the all-rooms and subscribe tiles INVISIBLE. Calling
        // this again here restores them once the room is back to normal.
        AppUtil.setShow(llAllrooms, llSubscribe);
        MeetListAdapter meetListAdapter;
        // The list depends on whether a next section exists. With no next section the free text is
        // shown, even if the section list still has entries.
        if (next == null) {
            tvSixFree.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            tvSixFree.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            // Equal contents keep the existing adapter untouched.
            if (ArrayListUtil.isListEqual(showList, sectionList)) {

            } else {
                // Copying the list means later changes to sectionList cannot alter showList, so
                // the next comparison stays meaningful.
                showList = new ArrayList(sectionList);
                meetListAdapter = new MeetListAdapter(showList, 2);
                listView.setAdapter(meetListAdapter);
            }
        }
        // No current meeting: the free panel with the cup icon is shown. The action tiles become
        // INVISIBLE, keeping their layout space, and both QR panels are hidden.
        if (current == null) {
            llState.setVisibility(View.INVISIBLE);
            llFreeStatus.setVisibility(View.VISIBLE);
            rlMeetstatus.setVisibility(View.GONE);
            llYanchang.setVisibility(View.INVISIBLE);
            llSignIn.setVisibility(View.INVISIBLE);
            llFinish.setVisibility(View.INVISIBLE);

            ivStatePic.setImageResource(R.drawable.ic_cup);
            tvStateText.setText(strNoMeeting);
            rlQrcode.setVisibility(View.GONE);
            rlFinshQrcode.setVisibility(View.GONE);
        } else {
            // The start and end minutes are each formatted by TimeUtil.getHourString and joined
            // with a hyphen into the meeting time label.
            String startString = TimeUtil.getHourString(current.getStartMinutes());
            String endString = TimeUtil.getHourString(current.getEndMinutes());
            rlMeetstatus.setVisibility(View.VISIBLE);
            llState.setVisibility(View.VISIBLE);
            llFreeStatus.setVisibility(View.GONE);
            tvMeetTime.setText(startString + "-" + endString);
            tvPerson.setText(current.getReserve().getUserName());
            if (!tvStatus.getText().toString().equals(current.getName())) {
                tvStatus.setText(current.getName());
            }

            // The member-check image is loaded only when the cache's qrSign is 1 and the current
            // section has member sign enabled. Its URL is the address prefix followed by
            // getMemberCheck.
            if (loopDataCache.getQrSign() == 1) {
                if (current.getIsMemberSign()) {
                    rlQrcode.setVisibility(View.GONE);
                    DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.white_btn_bg).resetViewBeforeLoading(false)  // default
                            .cacheInMemory(true).bitmapConfig(Bitmap.Config.ARGB_8888).build();
                    String string = preferences.getString("address", "");
                    String address=string +current.getMemberCheck();
                    ImageLoader.getInstance().displayImage(address, ivQRCode, options);
                } else {
                    rlQrcode.setVisibility(View.GONE);
                }
            } else {
                rlQrcode.setVisibility(View.GONE);
            }
            // The finish QR panel needs both the QR path and the background path to be non-empty.
            // Both getters must return non-null, or this line throws.
            if(!LoopDataCache.getInstance().getCacheRoom().getFinishQrCode().isEmpty()&&!LoopDataCache.getInstance().getCacheRoom().getFinishBackground().isEmpty()){
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showImageOnFail(R.drawable.white_btn_bg)
                        .resetViewBeforeLoading(false)
                        .cacheInMemory(true)
                        .bitmapConfig(Bitmap.Config.ARGB_8888).build();
                String string = preferences.getString("address", "");
                String qrCodeUrl = string + LoopDataCache.getInstance().getCacheRoom().getFinishQrCode();
                String bgUrl = string + LoopDataCache.getInstance().getCacheRoom().getFinishBackground();
                // The background is loaded first and the QR code in its completion callback, and
                // the panel becomes visible only after the QR finishes. It therefore never shows
                // half drawn. A failed load leaves the panel's earlier visibility as it was.
                ImageLoader.getInstance().displayImage(bgUrl, ivFinishQRCodeBg, options, new SimpleImageLoadingListener(){
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        ImageLoader.getInstance().displayImage(qrCodeUrl, ivFinishQRCode, options, new SimpleImageLoadingListener(){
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

            // Reserve type 2 shows the outlook marker and removes all three action tiles. Other
            // types always hide sign-in, and the cache's extend and release flags decide the other
            // two tiles.
            if (current.getReserveType() == 2) {
                llOutlook.setVisibility(View.VISIBLE);
                llSignIn.setVisibility(View.GONE);
                llYanchang.setVisibility(View.GONE);
                llFinish.setVisibility(View.GONE);
            } else {
                llOutlook.setVisibility(View.GONE);
                llSignIn.setVisibility(View.GONE);
                if (LoopDataCache.getInstance().getEnableExtend()) {
                    llYanchang.setVisibility(View.VISIBLE);
                } else {
                    llYanchang.setVisibility(View.GONE);

                }
                if(LoopDataCache.getInstance().getEnableRelease()){
                    llFinish.setVisibility(View.VISIBLE);
                } else {
                    llFinish.setVisibility(View.GONE);
                }
            }

        }
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 209441) {
            tipDialog.dismiss();
            hideNavKey(this.mActivity);
        }
        if (msg.what == 348705) {
            String time = TimeUtil.getTimeString(1);
            tvTime.setText(time);
            String week = TimeUtil.getWeekStr();
            // The first tick after onResume replaces the getCurrentYearMonth text set there with
            // getCurrentDateString.
            String date = TimeUtil.getCurrentDateString();
            tvWeek.setText(week);
            tvDate.setText(date);
            if (!activityStop) {
                mHandler.sendEmptyMessageDelayed(348705, 1000);
            }

        }
    }

    /**
     * Binds every view and registers the five clickable tiles. Arial.ttf from assets is applied to
     * the meeting time, clock and date. The status and room-name labels are selected, because a
     * TextView scrolls its marquee only while selected. The status bar and review badge are
     * attached to the root layout.
     */
    private void initViews() {
        Typeface mFaceTime = Typeface.createFromAsset(getAssets(), "Arial.ttf");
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
        rlQrcode = (RelativeLayout) findViewById(R.id.rl_qrcode);
        rlFinshQrcode = (RelativeLayout) findViewById(R.id.rl_finishqrcode);
        ivFinishQRCode = (ImageView) findViewById(R.id.iv_finishqrcode);
        ivFinishQRCodeBg = (ImageView) findViewById(R.id.iv_finishqrcodebg);
        tvRoomName = (TextView) findViewById(R.id.tv_room_name);
        tvPerson = (TextView) findViewById(R.id.tv_person);
        tvMeetTime = (TextView) findViewById(R.id.tv_meet_time);
        tvMeetTime.setTypeface(mFaceTime);
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvTime.setTypeface(mFaceTime);
        llMeetState = (LinearLayout) findViewById(R.id.ll_meet_state);
        tvWeek = (TextView) findViewById(R.id.tv_week);
        ivBackground = (ImageView) findViewById(R.id.iv_background);
        ivQRCode = (ImageView) findViewById(R.id.iv_qrcode);
        tvQRCodeText = (TextView) findViewById(R.id.qrcode_text);
        tvExpandText = (TextView) findViewById(R.id.expandText);
        tvDate = (TextView) findViewById(R.id.tv_date);
        tvDate.setTypeface(mFaceTime);
        llState = (LinearLayout) findViewById(R.id.ll_state);
        tvStatus.setSelected(true);
        tvRoomName.setSelected(true);
        llFunction = (LinearLayout) findViewById(R.id.ll_function);
        tvLine = (TextView) findViewById(R.id.tv_line);
        tvAdress = (TextView) findViewById(R.id.tv_room_address);
        listView = (ListView) findViewById(R.id.lv_meet_list);
        rlMeetstatus = (RelativeLayout) findViewById(R.id.rl_meet_status);
        llFreeStatus = (LinearLayout) findViewById(R.id.ll_free_status);
        tvSixFree = (TextView) findViewById(R.id.tv_sixfree);
        tvRoomAddress = (TextView) findViewById(R.id.tv_address);
        ivStatePic = (ImageView) findViewById(R.id.iv_state_pic);
        tvStateText = (TextView) findViewById(R.id.tv_state_text);
        llOutlook = (LinearLayout) findViewById(R.id.ll_outlook);
        llAddress = (LinearLayout) findViewById(R.id.ll_address);
        layout = (RelativeLayout) findViewById(R.id.cl_parent);
        bar = new StatusBar(this, layout);
        bar.setBottomStatus();

        ivReviewed = ReviewUtil.initReview(this,layout);


        initHideButton();
        // Built once at creation from strExtend, the cache's expand time and strmins, joined with
        // no added spaces. A later change to the expand time shows only when the activity is
        // recreated.
        String time = strExtend + LoopDataCache.getInstance().getExpandTime() + strmins;
        tvExpandText.setText(time);
        initImageLoader();

    }

    /**
     * Sets up the web view for unattended media playback: plugins on, a hardware layer,
     * JavaScript, autoplay without a user gesture, DOM storage and app cache. clearCache(true)
     * runs first and drops disk-cached files as well, so the page is fetched again.
     */
    private void loadWebView(final String adUrl) {
        webview.getSettings().setPluginState(WebSettings.PluginState.ON);
        webview.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webview.clearCache(true);
        webview.setVisibility(View.VISIBLE);
        WebSettings webSetting = webview.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setMediaPlaybackRequiresUserGesture(false);
        webSetting.setDomStorageEnabled(true);
        // 启用应用缓存
        webSetting.setAppCacheEnabled(true);
        // 设置缓存模式
        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
        webview.loadUrl(adUrl);
    }

    /**
     * The null check and the reset to null make repeat calls harmless. Both onStop and onDestroy
     * call this method.
     */
    private void exitWebView() {
        if(webview != null){
            layout.removeView(webview);
            webview.destroy();
            webview = null;
        }
    }

    /**
     * Posts a diagnostic note on every call. It stops early, with a second note, when ImageLoader
     * has not been initialized. Background and logo URLs are the address prefix plus the cache's
     * paths.
     */
    private void loadImages() {
        ErrorPostUtil.postErrorInfo(this,getClass().getSimpleName() + "执行loadImages：loadImages");
        if (!ImageLoader.getInstance().isInited()) {
            ErrorPostUtil.postErrorInfo(this,getClass().getSimpleName() + "执行loadImagesImageLoader：未初始化");
            return;
        }
        SharedPreferences preferences = MyApplication.application.getSharedPreferences("Setting",Context.MODE_PRIVATE);
        String string = preferences.getString("address", "");
        LoadImgUtil.loadBackgroundImg(string + LoopDataCache.getInstance().getBackground(), ivBackground);
        LoadImgUtil.loadLogoImg(string + LoopDataCache.getInstance().getLogo(), ivIcon);
    }

    private void startTimeRefresh() {
        // A zero delay runs the first clock tick on the next pass of the handler's queue.
        mHandler.sendEmptyMessageDelayed(348705, 0);
    }

    @Override
    public void onPause() {

        super.onPause();
    }
    /**
     * Pending action set by onClick before opening the login screen: 1 for extend, 2 for finish.
     * onResume consumes it and sets it back to 0.
     */
    public int backState = 0;
    @Override
    public void onResume() {

        super.onResume();
        isShowDailog();
        int style = LoopDataCache.getInstance().getStyle();
        if (style != 2) {
            RouterUtil.router(this, style);
        }

        AppUtil.controlBar(this, bar);

            AppUtil.setShow(llAllrooms, llSubscribe);

        String time = TimeUtil.getTimeString(1);
        tvTime.setText(time);
        String week = TimeUtil.getWeekStr();
        String date = TimeUtil.getCurrentYearMonth();
        tvWeek.setText(week);
        tvDate.setText(date);
        startTimeRefresh();
        roomStatus = LoopDataCache.getInstance().getCacheRoom();
        // Exceptions from the redraw, for example from null cache fields, go to
        // RoomStatusLoadingView.handle instead of crashing the resume.
        try {
            loadStatusData();
        } catch (Exception e) {

            RoomStatusLoadingView.handle(this, "status-onResume", e);
        }
        loadImages();
        DeviceUtil.setViewNotification(this, rlNotice);

        // 1: back from extend login, 2: back from finish login
        if(backState != 0){
            String userId = LoginDataCache.getInstance().getUsrId();
            if(null!=userId && !userId.trim().equals("")){//操作人不为空
                if(backState == 1){
                    ExtendRequest();
                }else if (backState == 2){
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

    @Override
    protected void onStop() {

        super.onStop();
        // Setting the flag before exitWebView stops the clock loop at its next tick and makes
        // style and saver events ignored while hidden.
        activityStop = true;
        exitWebView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        exitWebView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Object message) {
        if (message instanceof NewLoopDataEvent) {
            if(LoopDataCache.getInstance().getCacheRoom()!=null){
                roomStatus = LoopDataCache.getInstance().getCacheRoom();
                try {
                    loadStatusData();
                } catch (Exception e) {

                    RoomStatusLoadingView.handle(this, "status-event", e);
                }
            }
        } else if (message instanceof NewNotifacationEvent) {
            DeviceUtil.setViewNotification(this, rlNotice);
        } else if (message instanceof NewLoadImageEvent) {
            loadImages();
        } else if (message instanceof NewResetEvent) {
            // Clearing the room id first means the next onResume check also sees an unbound
            // device.
            clearIdAndFirst();
            if(!isShowDialog){
                isShowDialog = true;
                DialogHelper2.showDialog(strToast5, new CustomDialogListener2() {
                    @Override
                    public void onYesClicked() {
                        super.onYesClicked();
                        Intent intent = new Intent(mActivity,SettingActivity.class);
                        startActivity(intent);
                        isShowDialog = false;
                    }
                }, mActivity);
            }

        } else if (message instanceof NewChangeStyleEvent) {
            if (activityStop) {
                return;
            }
            int style = ((NewChangeStyleEvent) message).getStyle();
            if (style != 2) {
                RouterUtil.router(this, style);
            }

        } else if (message instanceof NewChangeBar) {
            AppUtil.controlBar(this, bar);
        } else if (message instanceof NewChangeSaverStyleEvent) {
            int saverStyle = ((NewChangeSaverStyleEvent) message).getSaverStyle();
            if (activityStop) {
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                return;
            }
            if (saverStyle != 0) {

                Intent intent = new Intent(this, ScreenSaverActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_top_in, R.anim.fade_out);
            } else {

                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
            }
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        } else if (message instanceof NewShowMediaEvent) {
            controlAd();
        }

    }

    /**
     * A non-empty ad list marks ads shown and reloads the existing web view, or redraws the status
     * when there is none. An empty list marks ads hidden and redraws. A null list or a redraw
     * failure is caught and reported through PresetRecoveryDiagnostics.
     */
    private void controlAd() {
        try {
            if (LoopDataCache.getInstance().getAdList().size() > 0) {

                LoopDataCache.getInstance().setAdShow(true);
                if(webview !=null){
                    webview.reload();
                }else {
                    loadStatusData();
                }
            } else {

                LoopDataCache.getInstance().setAdShow(false);
                loadStatusData();
            }
        } catch (Exception e) {

            PresetRecoveryDiagnostics.exception(this, "status-operation", e);
        }
    }

    /**
     * Offline layout. The state and action tiles become INVISIBLE so the layout keeps its shape,
     * the list gives way to the free text, and the offline icon and text fill the free panel.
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
        ivStatePic.setImageResource(R.drawable.ic_offline);
        tvStateText.setText(strOffLine);
        rlQrcode.setVisibility(View.GONE);
        rlFinshQrcode.setVisibility(View.GONE);
    }
    /**
     * Same layout as setOffLine, including the offline icon. Only the state text differs, using
     * strEmploying.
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
        ivStatePic.setImageResource(R.drawable.ic_offline);
        tvStateText.setText(strEmploying);
        rlQrcode.setVisibility(View.GONE);
        rlFinshQrcode.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_finish:
                Intent intent = new Intent(mActivity, LoginEntryActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_bottom_in, R.anim.fade_out);
                backState = 2;
                break;
            case R.id.ll_signin:
                DialogHelper.showDialog(strToast4, new CustomDialogListener() {
                    @Override
                    public void onYesClicked() {
                        super.onYesClicked();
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
            case R.id.ll_allrooms:
                startActivity(new Intent(mActivity, AllRoomStatusActivity.class));
                overridePendingTransition(R.anim.anim_top_in, R.anim.fade_out);
                break;
            case R.id.ll_subscribe:
            case R.id.btn_more:
                startActivity(new Intent(mActivity, SubscribeActivity.class));
                overridePendingTransition(R.anim.anim_bottom_in, R.anim.fade_out);
                break;
            case R.id.ll_yanchang:
                Intent intent2 = new Intent(mActivity, LoginEntryActivity.class);
                startActivity(intent2);
                overridePendingTransition(R.anim.anim_top_in, R.anim.fade_out);
                backState = 1;
                break;
            default:

        }
    }

    /**
     * Shows the loading dialog, then stops with the finish warning if no meeting is current. The
     * request string is built only for error reports; the real call goes through doFinish. A
     * missing "error" key reads as 0 through optInt and counts as success. An HTTP error gives a
     * null body, whose exception is reported as -1. The login cache is cleaned on every outcome,
     * so each finish needs a fresh login.
     */
    private void finishRequest() {
        tipDialog.show();
        NetworkService networkService = NetworkHelper.getCommonRetrofit().create(NetworkService.class);
        DeviceUuidFactory factory = new DeviceUuidFactory(this);
        final String uuid = factory.getDeviceUuid();
        final String userId = LoginDataCache.getInstance().getUsrId();
        System.out.println("deviceUUID:" + uuid);
        TimeUtil.get8HourTime();
        Section roomCurrentSection = RoomStatusUtil.getRoomCurrentSection(roomStatus);
        if (roomCurrentSection == null) {
            ToastUtil.showToastWithImg(strWarnFinish);
            mHandler.sendEmptyMessage(209441);
            return;
        }

        final String request = "controllerpad/roomreserve.aspx?operate=Finish&deviceId=" + uuid + "&id=" + roomCurrentSection.getReserveId() + "&userID=" + userId;
        networkService.doFinish("Finish", uuid, roomCurrentSection.getReserveId(), userId).enqueue(new retrofit2.Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                mHandler.sendEmptyMessage(209441);
                try {
                    String resultStr = response.body().string().trim();
                    JSONObject jsonObject = new JSONObject(resultStr);
                    int error = jsonObject.optInt("error");

                    ErrorPostUtil.checkErrorPost(error, RoomStatusActivity2.this, request, resultStr);
                    String msg = jsonObject.optString("msg");
                    if (error == 0) {
                        LoginDataCache instance = LoginDataCache.getInstance();
                        int fromFlag = instance.getFromFlag();
                        // Only when the login cache's from-flag is 820 is a logout call also sent
                        // through qrExit.
                        if (fromFlag == 820) {
                            qrExit();
                        }
                        instance.cleanCache();
                    }
                    ToastUtil.showToastWithImg(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(209441);
                    ErrorPostUtil.checkErrorPost(-1, RoomStatusActivity2.this.mActivity, request, e.toString());
                }

                LoginDataCache.getInstance().cleanCache();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                mHandler.sendEmptyMessage(209441);
                ToastUtil.showToastWithImg(t.getMessage());
                LoginDataCache.getInstance().cleanCache();
                ErrorPostUtil.checkErrorPost(-1, RoomStatusActivity2.this, request, t.getMessage());
            }
        });
    }

    /**
     * Same flow as finishRequest, using doEntend, the extend warning and the Extend operation. It
     * likewise clears the login cache on every outcome and calls qrExit on success when the
     * from-flag is 820.
     */
    private void ExtendRequest() {
        tipDialog.show();
        NetworkService networkService = NetworkHelper.getCommonRetrofit().create(NetworkService.class);
        DeviceUuidFactory factory = new DeviceUuidFactory(this);
        final String uuid = factory.getDeviceUuid();
        System.out.println("deviceUUID:" + uuid);
        final String userId = LoginDataCache.getInstance().getUsrId();
        TimeUtil.get8HourTime();
        Section roomCurrentSection = RoomStatusUtil.getRoomCurrentSection(roomStatus);
        if (roomCurrentSection == null) {
            ToastUtil.showToastWithImg(strWarnExtend);
            mHandler.sendEmptyMessage(209441);
            return;
        }

        final String request = "controllerpad/roomreserve.aspx?operate=Extend&deviceId=" + uuid + "&id=" + roomCurrentSection.getReserveId() + "&userID=" + userId;
        networkService.doEntend("Extend", uuid, roomCurrentSection.getReserveId(), userId).enqueue(new retrofit2.Callback<ResponseBody>() {

            @Override
            public void onResponse(retrofit2.Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                mHandler.sendEmptyMessage(209441);
                try {
                    String resultStr = response.body().string().trim();
                    JSONObject jsonObject = new JSONObject(resultStr);
                    int error = jsonObject.optInt("error");

                    ErrorPostUtil.checkErrorPost(error, RoomStatusActivity2.this, request, resultStr);
                    String msg = jsonObject.optString("msg");
                    if (error == 0) {
                        LoginDataCache instance = LoginDataCache.getInstance();
                        int fromFlag = instance.getFromFlag();
                        if (fromFlag == 820) {
                            qrExit();
                        }
                        instance.cleanCache();
                    }
                    ToastUtil.showToastWithImg(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(209441);
                    ErrorPostUtil.checkErrorPost(-1, RoomStatusActivity2.this.mActivity, request, e.toString());
                }
                LoginDataCache.getInstance().cleanCache();

            }

            @Override
            public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
                mHandler.sendEmptyMessage(209441);
                ToastUtil.showToastWithImg(t.getMessage());
                LoginDataCache.getInstance().cleanCache();
                ErrorPostUtil.checkErrorPost(-1, RoomStatusActivity2.this, request, t.getMessage());
            }
        });
    }

    /**
     * Sign-in needs no logged-in user and leaves the login cache alone. On success of a "SignIn"
     * type it flips the tiles directly: sign-in hidden, extend and finish shown. That holds until
     * the next loadStatusData recomputes them from the cache flags.
     */
    private void signInRequest(final String check_in) {
        tipDialog.show();
        NetworkService networkService = NetworkHelper.getCommonRetrofit().create(NetworkService.class);
        DeviceUuidFactory factory = new DeviceUuidFactory(this);
        final String uuid = factory.getDeviceUuid();
        System.out.println("deviceUUID:" + uuid);
        TimeUtil.get8HourTime();
        Section roomCurrentSection = RoomStatusUtil.getRoomCurrentSection(roomStatus);
        if (roomCurrentSection == null) {
            mHandler.sendEmptyMessage(209441);
            ToastUtil.showToastWithImg(strWarnCheckin);
            return;
        }

        final String request = "controllerpad/roomreserve.aspx?operate=Sign&deviceId=" + uuid + "&id=" + roomCurrentSection.getReserveId() + "&type=" + check_in;
        networkService.doSignIn("Sign", uuid, roomCurrentSection.getReserveId(), check_in).enqueue(new retrofit2.Callback<ResponseBody>() {

            @Override
            public void onResponse(retrofit2.Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                mHandler.sendEmptyMessage(209441);
                try {
                    String resultStr = response.body().string().trim();
                    JSONObject jsonObject = new JSONObject(resultStr);
                    int error = jsonObject.optInt("error");

                    ErrorPostUtil.checkErrorPost(error, RoomStatusActivity2.this, request, resultStr);
                    String msg = jsonObject.optString("msg");
                    if (error == 0) {
                        if (check_in.equals("SignIn")) {
                            llSignIn.setVisibility(View.GONE);
                            llYanchang.setVisibility(View.VISIBLE);
                            llFinish.setVisibility(View.VISIBLE);
                        }
                    }
                    ToastUtil.showToastWithImg(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(209441);
                    ErrorPostUtil.checkErrorPost(-1, RoomStatusActivity2.this.mActivity, request, e.toString());
                }
            }

            @Override
            public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
                mHandler.sendEmptyMessage(209441);
                ToastUtil.showToastWithImg(t.getMessage());
                ErrorPostUtil.checkErrorPost(-1, RoomStatusActivity2.this, request, t.getMessage());
            }
        });
    }


    /**
     * Only orientation 2 moves the QR container. Position 0 pins it bottom-left with y38 and x53
     * margins; any other position pins it top-right with y35 and x450 margins. Each pixel
     * dimension is divided by the display density before going to DensityUtil.dip2px. For example,
     * 57 px at density 1.5 passes 38. The opposite alignment rules are removed so the two pins
     * never combine.
     */
    private void moveView(int orientation, int position) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        if (orientation == 2) {
            // 左下
            if (position == 0) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rlQrcode.getLayoutParams();
                layoutParams.bottomMargin = DensityUtil.dip2px(mActivity, getResources().getDimension(R.dimen.y38) / density);
                layoutParams.leftMargin = DensityUtil.dip2px(mActivity, getResources().getDimension(R.dimen.x53) / density);
                layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                rlQrcode.setLayoutParams(layoutParams);
            } else {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rlQrcode.getLayoutParams();
                layoutParams.topMargin = DensityUtil.dip2px(mActivity, getResources().getDimension(R.dimen.y35) / density);
                layoutParams.rightMargin = DensityUtil.dip2px(mActivity, getResources().getDimension(R.dimen.x450) / density);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
                rlQrcode.setLayoutParams(layoutParams);
            }
        }
    }
    /**
     * Sends a logout for this device's id with no loading dialog. Unlike the reservation calls it
     * reads "code" with a default of -1. The toast is skipped only when code is 0 and data.userID
     * is 0. A missing userID reads as -1 and shows the message. A missing data object throws and
     * is reported as -1.
     */
    public void qrExit() {

        NetworkService networkService = NetworkHelper.getCommonRetrofit().create(NetworkService.class);
        DeviceUuidFactory factory = new DeviceUuidFactory(this);
        final String uuid = factory.getDeviceUuid();
        String request = "/controllerpad/otp.aspx?operate=logout"
                + "&deviceId=" + uuid;
        networkService.getQrExit("logout", uuid).enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String resultStr = response.body().string().trim();
                    JSONObject jsonObject = new JSONObject(resultStr);
                    int code = jsonObject.optInt("code", -1);
                    ErrorPostUtil.checkErrorPost(code, RoomStatusActivity2.this, request, resultStr);
                    String msg = jsonObject.optString("msg");
                    String data = jsonObject.optJSONObject("data").optInt("userID", -1) + "";
                    LogUtil.i("RoomStatusActivity", data + " " + code);
                    if (!data.equals("0") || code != 0) {
                        ToastUtil.showToastWithImg(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ErrorPostUtil.checkErrorPost(-1, RoomStatusActivity2.this.mActivity, request, e.toString());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                ToastUtil.showToastWithImg(t.getMessage());
                ErrorPostUtil.checkErrorPost(-1, RoomStatusActivity2.this, request, t.getMessage());
            }
        });

    }


    /**
     * An empty or absent roomId in the settings means the device is not bound to a room. The
     * rebind dialog then leads to SettingActivity. Because it runs on every resume, isShowDialog
     * keeps a second dialog from opening over an unanswered one.
     */
    private void isShowDailog(){
        SharedPreferences preferences = MyApplication.application.getSharedPreferences("Setting",Context.MODE_PRIVATE);
        String roomId = preferences.getString("roomId", "");
        if(roomId.equals("")&&!isShowDialog) {
            isShowDialog = true;
            DialogHelper2.showDialog(strToast5, new CustomDialogListener2() {
                @Override
                public void onYesClicked() {
                    super.onYesClicked();
                    Intent intent = new Intent(mActivity,SettingActivity.class);
                    startActivity(intent);
                    isShowDialog = false;
                }
            }, mActivity);
        }
    }

    /**
     * commit writes synchronously, so any later read of roomId already sees the empty value,
     * unlike the deferred write that apply would do.
     */
    private void clearIdAndFirst(){
        SharedPreferences preferences = MyApplication.application.getSharedPreferences("Setting",Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean("isFirst", true);
        edit.putString("roomId", "");
        edit.commit();
    }



}
