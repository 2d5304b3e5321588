/*
 * Drives one meeting room's status screen: it reads the room held in LoopDataCache, renders the
 * current meeting, upcoming meetings, clock, notices, images and action buttons, and keeps them
 * current from lifecycle callbacks and EventBus events. onCreate loads strings and binds views,
 * onResume re-reads the room and re-renders it, and a self-posting mHandler message ticks the
 * clock every second until onStop sets activityStop. Extend and finish first open
 * LoginEntryActivity and record the intent in backState; the request is only sent from onResume
 * once a user id is cached. Each network request shows tipDialog and hides it again by posting a
 * message to mHandler.
 */
package com.fendazo.boardroom.roomstatus;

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
 * A screen activity built on BaseActivity, from which it takes mActivity, mHandler, timer,
 * mNeedScreenSaver, hideNavKey, initHideButton and initImageLoader; the codes handleMessage checks
 * are exactly those this class posts to mHandler.
 */
public class RoomStatusActivity8 extends BaseActivity implements View.OnClickListener {
    /**
     * Overriding without calling super makes the back key do nothing on this screen.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Room snapshot taken from LoopDataCache.getCacheRoom() in onResume and on NewLoopDataEvent;
     * loadStatusData and the request methods read the current section from it, so it must be set
     * before either runs.
     */
    RoomStatus roomStatus;
    /**
     * Views bound in initViews; loadStatusData, setOffLine, setEmploying and the sign-in success
     * path switch their visibility between VISIBLE, INVISIBLE and GONE.
     */
    LinearLayout llAllrooms, llSubscribe, llYanchang, llSignIn, llFinish,llAddress, llState, llFreeStatus,llMeetState, llOutlook, llFunction;
    RelativeLayout layout, rlMeetstatus, rlNotice,rlQrcode,rlFinshQrcode;
    TextView tvPerson,tvBook, tvExpandText,tvLine,tvAdress,tvMeetTime, tvTime, tvDate, tvWeek, tvSixFree, tvOver, tvSignIn, tvRoomName, tvRoomAddress, tvQRCodeText, tvStateText;
    MarqueTextView tvStatus;
    ImageView ivFinishQRCode,ivFinishQRCodeBg,ivReviewed,ivBackground, ivIcon, ivQRCode, ivStatePic;
    /**
     * Filled by initString in onCreate before initViews and the tip dialog use strExtend, strmins
     * and strLoading.
     */
    String strExtend, strmins, strOffLine, strIsChecked, strMeetingChecked, strNoMeeting, strEmploying, strLoading, strWarnCheckin, strWarnExtend,
            strWarnFinish, strToast4, strToast5;
    /**
     * Keeps a second rebind dialog from stacking on the first; set true by isShowDailog and the
     * NewResetEvent branch, and reset only when the dialog's yes button is pressed.
     */
    boolean isShowDialog = false;
    /**
     * Loading spinner created once in onCreate; each request method shows it and every request
     * path hides it by posting 209441 to mHandler.
     */
    QMUITipDialog tipDialog;
    ListView listView;
    /**
     * Copy of the section list last handed to the list adapter, compared against fresh data so the
     * adapter is only rebuilt when the list changes.
     */
    ArrayList<Section> showList;
    /**
     * exitWebView and controlAd both null-check this field before use.
     */
    NoScrollWebView webview;
    /**
     * True from onStop until the next onStart; while set, the clock stops rescheduling itself and
     * style and screen-saver change events are ignored.
     */
    boolean activityStop;
    /**
     * Copy of the notice list last written into the marquee, so unchanged notices don't rebuild
     * the text.
     */
    ArrayList<String> tmpNotification;

    /**
     * Created over the root layout in initViews; AppUtil.controlBar adjusts it on every resume and
     * on each NewChangeBar event.
     */
    StatusBar bar;

    /**
     * 回到本页面时要执行的操作
     * 0 表示无操作
     * 1 表示延长操作
     * 2 表示结束退出操作
     */
    public int backState = 0;

    /**
     * Sets the inherited mNeedScreenSaver flag to true when the activity is constructed, before
     * onCreate runs.
     */
    public RoomStatusActivity8() {
        mNeedScreenSaver = true;
    }

    /**
     * Setup order matters here: strings come before initViews because the expand text is built
     * from them, and the tip dialog needs strLoading.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status8);
        hideNavKey(mActivity);
        initString();
        SharedPreferences p = MyApplication.application.getSharedPreferences("Setting", MODE_PRIVATE);
        boolean isBigScreen = p.getBoolean("isBigScreen", false);
        // With the big-screen setting on, the all-rooms screen is launched, but nothing returns or
        // finishes here, so this activity still binds its views and stays beneath it in the back
        // stack.
        if (isBigScreen) {
            LogUtil.i("BigScreen", "isBigScreen");
            Intent intent = new Intent(mActivity, AllRoomStatusActivity.class);
            startActivity(intent);
        }
        initViews();



        // Built once and reused by finishRequest, ExtendRequest and signInRequest.
        tipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(strLoading)
                .create();
    }
    /**
     * Reads every localized label once; the fields are plain strings afterwards, so a locale
     * change needs the activity recreated to take effect.
     */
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
     * Rebuilds the scrolling notice bar only when the cached notice list differs from the last one
     * shown; a null or empty list hides the bar instead.
     */
    void loadNotification() {
        ArrayList<String> notifications = LoopDataCache.getInstance().getNotifications();
        if (notifications != null && notifications.size() != 0) {//有公告信息
            if (!ArrayListUtil.isListStringEqual(notifications, tmpNotification)) {
                tmpNotification = new ArrayList<>(notifications);
                rlNotice.setVisibility(View.VISIBLE);
                MarqueTextView tv = (MarqueTextView) findViewById(R.id.marquee_text);
                // Selecting the view is what lets a marquee TextView start scrolling, as is also
                // done for tvStatus and tvRoomName.
                tv.setSelected(true);

                String str = "";
                // Number of spaces needed to span the screen, using 1.25 times the width of one
                // space. For example, a 1280 px screen with an 8 px space gives 1280 / 10 = 128,
                // and the loop below adds 128 + 4 = 132 leading spaces.
                int space_count = (int) (((float) DeviceUtil.getScreenWidth(RoomStatusActivity8.this)) / (float) (DeviceUtil.getFontWidth(" ", RoomStatusActivity8.this) * 1.25));
                for (int i = 0; i < space_count + 4; i++) {
                    str += " ";
                }

                // Each notice is prefixed with a bar separator, so ["A", "B"] becomes the leading
                // spaces followed by "   |   A   |   B".
                for (String st : tmpNotification) {
                    str += "   |   " + st;
                }

                tv.setText(str);
            }
        } else {//无公告信息

            rlNotice.setVisibility(View.GONE);
        }
    }


    /**
     * Renders the room in a fixed order: name, city and address, the review badge, then an early
     * exit for offline or employing, then the meeting list and finally the current-meeting panel.
     * Exceptions are not caught here; callers in onResume, onMessageEvent and controlAd each wrap
     * the call.
     */
    void loadStatusData() {
        // The three section lookups run against roomStatus before the cache checks below, so
        // roomStatus has to be assigned first.
        Section currentSection = RoomStatusUtil.getRoomCurrentSection(roomStatus);
        Section nextSection = RoomStatusUtil.getRoomNextSection(roomStatus);
        ArrayList<Section> sectionList = RoomStatusUtil.getRoomSectionList(roomStatus);

        LoopDataCache dataCache = LoopDataCache.getInstance();
        if (dataCache == null) return;
        dataCache.getCacheRoom().getName().length();
        // Text is only set when it differs, so a refresh with unchanged data leaves the view
        // untouched.
        if (!tvRoomName.getText().toString().equals(dataCache.getCacheRoom().getName())) {
            tvRoomName.setText(dataCache.getCacheRoom().getName());
        }

        // A null or empty city hides the whole address row and blanks the text; any other value
        // shows it. When the city is null the comparison above never matches, so this branch runs
        // again on every refresh and simply re-hides the row.
        if (!tvAdress.getText().toString().equals(roomStatus.getCityName())) {
            if (roomStatus.getCityName()==null||roomStatus.getCityName().equals("")) {
                llAddress.setVisibility(View.GONE);
                tvAdress.setText("");
            }else{
                llAddress.setVisibility(View.VISIBLE);
                tvAdress.setText(roomStatus.getCityName());
            }
        }


        if (!tvRoomAddress.getText().toString().equals(dataCache.getRoomAddress())) {
            tvRoomAddress.setText(dataCache.getRoomAddress());
        }


        // measure(0, 0) passes UNSPECIFIED specs, giving the address text's natural width even
        // before layout; the review badge is then placed that far in plus the y57 dimension, at
        // the y200 offset.
        if (LoopDataCache.getInstance().getCheck()) {
            tvRoomAddress.measure(0, 0);
            int width = tvRoomAddress.getMeasuredWidth();
            ReviewUtil.setReview(this, ivReviewed, width + this.getResources().getDimension(R.dimen.y57), this.getResources().getDimension(R.dimen.y200));
            ivReviewed.setVisibility(View.VISIBLE);
        } else {
            ivReviewed.setVisibility(View.GONE);
        }

        // Offline is checked before employing, and both return early, so the list, action buttons
        // and QR panels keep what setOffLine or setEmploying set, and AppUtil.setShow below is not
        // reached.
        if (!dataCache.isOnLine) {
            setOffLine();
            return;
        }
        if (dataCache.getEmploying()) {
            setEmploying();
            return;
        }

        // With no next section, the free label replaces the list even if earlier sections exist.
        if (nextSection == null) {
            tvSixFree.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            tvSixFree.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            // The adapter is rebuilt only when the section list changes; a fresh ArrayList is
            // stored so the next comparison uses the list as it was shown.
            if (!ArrayListUtil.isListEqual(showList, sectionList)) {
                showList = new ArrayList<>(sectionList);
                MeetListAdapter adapter = new MeetListAdapter(showList, 2);
                listView.setAdapter(adapter);
            }
        }

        SharedPreferences pre = MyApplication.application.getSharedPreferences("Setting", MODE_PRIVATE);

        AppUtil.setShow(llAllrooms,llSubscribe);

        // No current meeting: the free panel with the cup icon is shown, and the meeting-only
        // buttons turn INVISIBLE rather than GONE so they keep their space in the layout.
        if (currentSection == null) {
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
            // The section's start and end minutes are formatted by TimeUtil and joined as
            // "start-end" for the meeting-time label.
            String time1 = TimeUtil.getHourString(currentSection.getStartMinutes());
            String time2 = TimeUtil.getHourString(currentSection.getEndMinutes());
            rlMeetstatus.setVisibility(View.VISIBLE);
            llState.setVisibility(View.VISIBLE);

            llFreeStatus.setVisibility(View.GONE);
            tvMeetTime.setText(time1 + "-" + time2);
            tvPerson.setText(currentSection.getReserve().getUserName());
            if (!tvStatus.getText().toString().equals(currentSection.getName())) {
                tvStatus.setText(currentSection.getName());
            }

            // Member check-in QR: its URL is the saved server address followed by the section's
            // member check path, loaded through the memory cache with a fallback drawable on
            // failure.
            if (dataCache.getQrSign()==1) {
                if(currentSection.getIsMemberSign()){
                    rlQrcode.setVisibility(View.GONE);
                    DisplayImageOptions options_qr = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.white_btn_bg).resetViewBeforeLoading(false).cacheInMemory(true).bitmapConfig(Bitmap.Config.ARGB_8888).build();
                    String url_qrcode = pre.getString("address", "") + currentSection.getMemberCheck();
                    ImageLoader.getInstance(). displayImage( url_qrcode,ivQRCode,options_qr);
                }else{
                    rlQrcode.setVisibility(View.GONE);
                }
            } else {

                rlQrcode.setVisibility(View.GONE);
            }


            // The finish QR panel needs both a QR path and a background path; the background loads
            // first, the QR loads only after the background succeeds, and the panel turns visible
            // only after the QR succeeds too. If either load fails, the panel keeps whatever
            // visibility it had before.
            if (!dataCache.getCacheRoom().getFinishQrCode().isEmpty()&&!dataCache.getCacheRoom().getFinishBackground().isEmpty()) {


                DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.white_btn_bg).resetViewBeforeLoading(false).cacheInMemory(true).bitmapConfig(Bitmap.Config.ARGB_8888).build();
                String address = pre.getString("address", "");
                String qrCodeUrl=address+ dataCache.getCacheRoom().getFinishQrCode();
                String bgUrl=address + dataCache.getCacheRoom().getFinishBackground();
                // 背景图加载完成后再加载二维码，二维码加载完成后才显示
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
            } else {
                rlFinshQrcode.setVisibility(View.GONE);
            }


            // For reserve types other than 2, outlook is hidden and extend and finish follow the
            // cache's enable flags; type 2 shows the outlook row and hides every action button.
            // Sign-in is hidden in both cases, and only signInRequest's success path changes the
            // buttons afterwards.
            if (currentSection.getReserveType() != 2) {
                llOutlook.setVisibility(View.GONE);
                llSignIn.setVisibility(View.GONE);

                if (LoopDataCache.getInstance().getEnableExtend()) {
                    llYanchang.setVisibility(View.VISIBLE);
                } else {
                    llYanchang.setVisibility(View.GONE);
                }

                if (LoopDataCache.getInstance().getEnableRelease()) {


                    llFinish.setVisibility(View.VISIBLE);
                } else {
                    llFinish.setVisibility(View.GONE);
                }
            } else {
                llOutlook.setVisibility(View.VISIBLE);
                llSignIn.setVisibility(View.GONE);
                llYanchang.setVisibility(View.GONE);
                llFinish.setVisibility(View.GONE);

            }
        }

    }


    /**
     * Two message codes: 209441 hides the loading dialog and re-hides the navigation keys, and
     * 348705 is the clock tick.
     */
    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 209441) {
            // Request paths may post this more than once for one call; dismissing a dialog that is
            // not showing does nothing.
            tipDialog.dismiss();
            hideNavKey(mActivity);

        }

        // Rewrites time, weekday and date, then re-posts itself after 1000 ms unless the activity
        // is stopped, so one tick after onStop the loop ends. The date here comes from
        // getCurrentDateString, replacing what onResume wrote from getCurrentYearMonth.
        if (msg.what == 348705) {
            String time = TimeUtil.getTimeString(1);

            tvTime.setText(time);
            String week = TimeUtil.getWeekStr();

            String date = TimeUtil.getCurrentDateString();
            tvWeek.setText(week);
            tvDate.setText(date);

            if (!activityStop) {
                mHandler.sendEmptyMessageDelayed(348705, 1000);
            }
        }
    }

    /**
     * Binds every view, registers this activity as click listener on the five action layouts,
     * applies the asset font to the meeting time, clock and date, and sets up the status bar,
     * review badge, device id view, hidden button and image loader.
     */
    private void initViews() {


        Typeface typeface = Typeface.createFromAsset(getAssets(), "Arial.ttf");//方法的参数为Assets文件夹下的字体文件

        tvBook = findViewById(R.id.tv_book);
        tvOver = findViewById(R.id.tv_over);
        tvSignIn = findViewById(R.id.tv_signin);
        tvStatus = findViewById(R.id.tv_status);
        llFinish = findViewById(R.id.ll_finish);
        llFinish.setOnClickListener(this);
        llSignIn = findViewById(R.id.ll_signin);
        llSignIn.setOnClickListener(this);

        llSubscribe = findViewById(R.id.ll_subscribe);
        llSubscribe.setOnClickListener(this);
        llYanchang = findViewById(R.id.ll_yanchang);
        llYanchang.setOnClickListener(this);
        rlNotice = findViewById(R.id.rl_notice);
        ivIcon = findViewById(R.id.iv_icon);

        llAllrooms = findViewById(R.id.ll_allrooms);
        llAllrooms.setOnClickListener(this);
        rlQrcode = findViewById(R.id.rl_qrcode);
        rlFinshQrcode= findViewById(R.id.rl_finishqrcode);
        ivFinishQRCode = findViewById(R.id.iv_finishqrcode);
        ivFinishQRCodeBg = findViewById(R.id.iv_finishqrcodebg);


        tvRoomName = findViewById(R.id.tv_room_name);
        tvPerson = findViewById(R.id.tv_person);
        tvMeetTime = findViewById(R.id.tv_meet_time);
        tvMeetTime.setTypeface(typeface);

        tvTime = findViewById(R.id.tv_time);
        tvTime.setTypeface(typeface);

        llMeetState = findViewById(R.id.ll_meet_state);
        tvWeek = findViewById(R.id.tv_week);
        ivBackground = findViewById(R.id.iv_background);
        ivQRCode = findViewById(R.id.iv_qrcode);
        tvQRCodeText = findViewById(R.id.qrcode_text);
        tvExpandText = findViewById(R.id.expandText);
        tvDate = findViewById(R.id.tv_date);
        tvDate.setTypeface(typeface);

        llState = findViewById(R.id.ll_state);
        tvStatus.setSelected(true);
        tvRoomName.setSelected(true);
//设置滚动属性
        llFunction = findViewById(R.id.ll_function);

        tvLine = findViewById(R.id.tv_line);
        tvAdress = findViewById(R.id.tv_room_address);
        listView = findViewById(R.id.lv_meet_list);
        rlMeetstatus = findViewById(R.id.rl_meet_status);
        llFreeStatus = findViewById(R.id.ll_free_status);
        tvSixFree = findViewById(R.id.tv_sixfree);
        tvRoomAddress = findViewById(R.id.tv_address);
        ivStatePic = findViewById(R.id.iv_state_pic);
        tvStateText = findViewById(R.id.tv_state_text);
        llOutlook = findViewById(R.id.ll_outlook);
        llAddress=findViewById(R.id.ll_address);

        layout = findViewById(R.id.cl_parent);
        // The status bar must exist before onResume, since AppUtil.controlBar receives it there.
        bar = new StatusBar(this, layout);
        bar.setBottomStatus();
        // The review badge view is created here on the root layout, so loadStatusData can position
        // it later.
        ivReviewed = ReviewUtil.initReview(this,layout);
        DeviceUtil.setlonelyViewDeviceUuid(this, layout);
        initHideButton();
        // Built once from the cached expand time, for example the extend label, then 30, then the
        // minutes label; a later change to the expand time does not reach this label until the
        // activity is created again.
        String expendText = strExtend + LoopDataCache.getInstance().getExpandTime() + strmins;
        tvExpandText.setText(expendText);

        initImageLoader();

    }

    /**
     * Loads a page into the web view with JavaScript, DOM storage and app cache on, media allowed
     * to play without a tap, and the cache cleared first so the page is fetched fresh. The webview
     * field must be set before this is called.
     */
    private void loadWebView(String address) {
        webview.getSettings().setPluginState(WebSettings.PluginState.ON);
        webview.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webview.clearCache(true);
        webview.setVisibility(View.VISIBLE);
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webview.loadUrl(address);
    }

    /**
     * Detaches the web view from the layout before destroying it, then drops the reference so
     * controlAd and later calls see null. Called from onStop.
     */
    private void exitWebView() {
        if (webview != null) {
            layout.removeView(webview);
            webview.destroy();
            webview = null;
        }
    }




    /**
     * Reports each call through ErrorPostUtil, then stops early if the image loader has not been
     * initialised. Otherwise it loads the background and logo from the saved server address
     * followed by each cached relative path.
     */
    private void loadImages() {
        ErrorPostUtil.postErrorInfo(this, getClass().getSimpleName() + "执行loadImages：loadImages");

        if (!ImageLoader.getInstance().isInited()) {
            ErrorPostUtil.postErrorInfo(this, getClass().getSimpleName() + "执行loadImagesImageLoader：未初始化");
            return;
        }
        SharedPreferences pre = MyApplication.application.getSharedPreferences("Setting", MODE_PRIVATE);

        String address = pre.getString("address", "");

        LoadImgUtil.loadBackgroundImg(address + LoopDataCache.getInstance().getBackground(), ivBackground);
        LoadImgUtil.loadLogoImg(address + LoopDataCache.getInstance().getLogo(), ivIcon);
    }

    /**
     * A zero delay makes the first tick run at once; handleMessage then keeps posting the next
     * one.
     */
    private void startTimeRefresh() {
        mHandler.sendEmptyMessageDelayed(348705, 0);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {

        super.onResume();
        hideNavKey(mActivity);
        isShowDailog();
        int style = LoopDataCache.getInstance().getStyle();

        // Routing does not end this method, so the rest of the refresh still runs.
        if (style != 8) {
            RouterUtil.router(this, style);
        }
        AppUtil.controlBar(this, bar);

        AppUtil.setShow(llAllrooms,llSubscribe);

        String time = TimeUtil.getTimeString(1);
        tvTime.setText(time);
        String week = TimeUtil.getWeekStr();
        String date = TimeUtil.getCurrentYearMonth();
        tvWeek.setText(week);
        tvDate.setText(date);

        startTimeRefresh();
        // The room is re-read on every resume. A failure in the status step goes to the loading
        // handler, so the images, notices and back-state handling below still run.
        roomStatus = LoopDataCache.getInstance().getCacheRoom();
        try {
            loadStatusData();
        } catch (Exception e) {
            RoomStatusLoadingView.handle(this, "status-onResume", e);
        }
        loadImages();
        DeviceUtil.setViewNotification(this, rlNotice);

        // The pending extend (1) or finish (2) only runs if a non-blank user id was cached,
        // meaning the login screen succeeded; backState is then reset either way. For example,
        // tapping finish sets 2; returning with a cached id sends finishRequest, while returning
        // with a blank id sends nothing and clears the flag.
        if (backState != 0) {
            String userId = LoginDataCache.getInstance().getUsrId();
            if (userId != null && !userId.trim().equals("")) {
                if(backState==1){

                    ExtendRequest();
                } else if(backState==2){

                    finishRequest();
                }
            }
            backState = 0;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Cleared before onResume runs, so the clock started there can keep rescheduling.
        activityStop = false;//活着
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Besides halting the clock and event handling, stopping destroys the web view.
        activityStop = true;//挂掉了
        exitWebView();
    }

    /**
     * One EventBus subscriber for all event types, delivered on the main thread and dispatched by
     * instanceof checks in order.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Object event) {
        if (event instanceof NewLoopDataEvent) {

            // A missing cached room skips the refresh and leaves the last rendering on screen.
            if (LoopDataCache.getInstance().getCacheRoom() != null) {
                roomStatus = LoopDataCache.getInstance().getCacheRoom();
                try {
                    loadStatusData();
                } catch (Exception e) {
                    RoomStatusLoadingView.handle(this, "status-event", e);
                }
            }
        } else if (event instanceof NewNotifacationEvent) {
            DeviceUtil.setViewNotification(this, rlNotice);
        } else if (event instanceof NewLoadImageEvent) {
            loadImages();
        } else if (event instanceof NewResetEvent) {
            // 跳转到设置页面，这里是添加dialog
            clearIdAndFirst();
            // Shares the isShowDialog guard with isShowDailog, so at most one of the two rebind
            // dialogs is up at a time.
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
            // Style changes that arrive while the activity is stopped are dropped; onResume reads
            // the style again anyway.
            if (!activityStop) {
                int style = ((NewChangeStyleEvent) event).getStyle();
                if (style != 8) {
                    RouterUtil.router(this, style);
                }
            }
        } else if (event instanceof NewChangeBar) {
            AppUtil.controlBar(this, bar);
        } else if (event instanceof NewChangeSaverStyleEvent) {
            // A saver style of 0 cancels the inherited timer instead of opening the screen saver.
            int style = ((NewChangeSaverStyleEvent) event).getSaverStyle();
            if (!activityStop) {
                if (style != 0) {//表示换成了有状态的屏保
                    Intent intent = new Intent(this, ScreenSaverActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.anim_top_in, R.anim.fade_out);
                } else {

                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                }
            }
        } else if(event instanceof NewShowMediaEvent){
            // After the ad state is refreshed, the inherited timer is cancelled and cleared.
            controlAd();

            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }
    }

    /**
     * Offline layout: the free panel with the offline icon and label, the action and navigation
     * buttons made INVISIBLE, and the list and both QR panels hidden.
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
     * Same layout as setOffLine, differing only in the label text.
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


    /**
     * Subscribe and all-rooms open their screens directly. Finish and extend open the login screen
     * and record backState, so the request itself is sent from onResume after the user returns.
     * Sign-in asks for confirmation and then sends its request without a login.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.ll_subscribe:
            case R.id.btn_more:
                Intent intent0 = new Intent(mActivity, SubscribeActivity.class);
                startActivity(intent0);
                overridePendingTransition(R.anim.anim_bottom_in, R.anim.fade_out);
                break;
            case R.id.ll_allrooms:
                Intent it = new Intent(mActivity, AllRoomStatusActivity.class);
                startActivity(it);
                overridePendingTransition(R.anim.anim_top_in, R.anim.fade_out);
                break;
            case R.id.ll_finish:
                Intent intent2 = new Intent(mActivity, LoginEntryActivity.class);
                startActivity(intent2);
                overridePendingTransition(R.anim.anim_bottom_in, R.anim.fade_out);
                backState = 2;
                break;
            case R.id.ll_signin:
                DialogHelper.showDialog(strToast4, new CustomDialogListener() {
                    @Override
                    public void onYesClicked() {
                        super.onYesClicked();
                        // Both answers re-hide the navigation keys, since the dialog can bring
                        // them back.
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
                Intent intent = new Intent(mActivity, LoginEntryActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_top_in, R.anim.fade_out);
                backState = 1;
                break;
            default:
                break;
        }
    }

    /**
     * Ends the current reservation. The spinner shows first; with no current section it warns and
     * hides the spinner without a request. The request string only feeds ErrorPostUtil reports.
     * Retrofit runs these callbacks on the Android main thread, so they can post to mHandler and
     * show toasts directly.
     */
    private void finishRequest() {
        tipDialog.show();
        NetworkService networkService = NetworkHelper.getCommonRetrofit().create(NetworkService.class);
        DeviceUuidFactory deviceuuidFactory = new DeviceUuidFactory(this);
        String uuid = deviceuuidFactory.getDeviceUuid();
        String userId = LoginDataCache.getInstance().getUsrId();
        System.out.println("deviceUUID:" + uuid);
        TimeUtil.get8HourTime();

        Section currentSection = RoomStatusUtil.getRoomCurrentSection(roomStatus);
        if (currentSection == null) {
            ToastUtil.showToastWithImg(strWarnFinish);
            mHandler.sendEmptyMessage(209441);
            return;
        }
        String request="controllerpad/roomreserve.aspx?operate=Finish"+"&deviceId="+uuid+"&id="+currentSection.getReserveId()+"&userID="+userId;
        Call<ResponseBody> caller = networkService.doFinish("Finish", uuid, currentSection.getReserveId(), userId);
        retrofit2.Callback<ResponseBody> callback = new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                mHandler.sendEmptyMessage(209441);
                try {
                    // An unsuccessful HTTP response has a null body, which throws here and lands
                    // in the catch below, reported with code -1.
                    String body = response.body().string().trim();
                    JSONObject object = new JSONObject(body);
                    // optInt yields 0 when "error" is missing, so a body without that field is
                    // treated as success.
                    int errorCode = object.optInt("error");
                    ErrorPostUtil.checkErrorPost(errorCode,RoomStatusActivity8.this,request,body);
                    String msg = object.optString("msg");
                    if (errorCode == 0) {
                        // On success with a login-source flag of 820, the scan-login session is
                        // also ended through qrExit.
                        if (LoginDataCache.getInstance().getFromFlag() == 820) {
                            qrExit();
                        }
                        LoginDataCache.getInstance().cleanCache();
                    }

                    ToastUtil.showToastWithImg(msg);

                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(209441);
                    ErrorPostUtil.checkErrorPost(-1,mActivity,request,String.valueOf(e));
                }

                // The login cache is cleared after every response, success or not, so the next
                // extend or finish needs a fresh login.
                LoginDataCache.getInstance().cleanCache();

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

                mHandler.sendEmptyMessage(209441);
                ToastUtil.showToastWithImg(t.getMessage());
                // A transport failure also clears the login cache, shows the exception message and
                // reports code -1.
                LoginDataCache.getInstance().cleanCache();
                ErrorPostUtil.checkErrorPost(-1,RoomStatusActivity8.this,request,t.getMessage());
            }
        };
        caller.enqueue(callback);

    }

    /**
     * Extends the current reservation. It follows finishRequest step for step, using the extend
     * endpoint and the extend warning when no current section exists.
     */
    private void ExtendRequest() {
        tipDialog.show();
        NetworkService networkService = NetworkHelper.getCommonRetrofit().create(NetworkService.class);
        DeviceUuidFactory deviceuuidFactory = new DeviceUuidFactory(this);
        String uuid = deviceuuidFactory.getDeviceUuid();
        System.out.println("deviceUUID:" + uuid);
        String userId = LoginDataCache.getInstance().getUsrId();
        TimeUtil.get8HourTime();
        Section currentSection = RoomStatusUtil.getRoomCurrentSection(roomStatus);
        if (currentSection == null) {
            ToastUtil.showToastWithImg(strWarnExtend);
            mHandler.sendEmptyMessage(209441);
            return;
        }
        String request="controllerpad/roomreserve.aspx?operate=Extend"+"&deviceId="+uuid+"&id="+currentSection.getReserveId()+"&userID="+userId;
        Call<ResponseBody> caller = networkService.doEntend("Extend", uuid, currentSection.getReserveId(), userId);
        retrofit2.Callback<ResponseBody> callback = new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                mHandler.sendEmptyMessage(209441);
                try {
                    // A null body from an unsuccessful response throws here and is reported from
                    // the catch with code -1.
                    String body = response.body().string().trim();
                    JSONObject object = new JSONObject(body);
                    int errorCode = object.optInt("error");
                    ErrorPostUtil.checkErrorPost(errorCode,RoomStatusActivity8.this,request,body);
                    String msg = object.optString("msg");
                    // Success, which includes a body with no "error" field, ends a flag-820 scan
                    // login through qrExit; the login cache is cleared after the response in all
                    // cases.
                    if (errorCode == 0) {
                        if (LoginDataCache.getInstance().getFromFlag() == 820) {
                            qrExit();
                        }
                        LoginDataCache.getInstance().cleanCache();
                    }

                    ToastUtil.showToastWithImg(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(209441);
                    ErrorPostUtil.checkErrorPost(-1,mActivity,request,String.valueOf(e));
                }

                LoginDataCache.getInstance().cleanCache();

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

                mHandler.sendEmptyMessage(209441);
                ToastUtil.showToastWithImg(t.getMessage());
                LoginDataCache.getInstance().cleanCache();
                ErrorPostUtil.checkErrorPost(-1,RoomStatusActivity8.this,request,t.getMessage());
            }
        };
        caller.enqueue(callback);
    }

    /**
     * Sends a sign-in for the current section with the given type; the only caller in this class
     * passes "SignIn". Unlike finish and extend it sends no user id and leaves the login cache
     * alone.
     */
    private void signInRequest(String type) {
        tipDialog.show();
        NetworkService networkService = NetworkHelper.getCommonRetrofit().create(NetworkService.class);
        DeviceUuidFactory deviceuuidFactory = new DeviceUuidFactory(this);
        String uuid = deviceuuidFactory.getDeviceUuid();
        System.out.println("deviceUUID:" + uuid);
        TimeUtil.get8HourTime();

        Section currentSection = RoomStatusUtil.getRoomCurrentSection(roomStatus);
        if (currentSection == null) {
            mHandler.sendEmptyMessage(209441);
            ToastUtil.showToastWithImg(strWarnCheckin);
            return;
        }
        String request="controllerpad/roomreserve.aspx?operate=Sign"+"&deviceId="+uuid+"&id="+currentSection.getReserveId()+"&type="+type;
        Call<ResponseBody> caller = networkService.doSignIn("Sign", uuid, currentSection.getReserveId(), type);
        retrofit2.Callback<ResponseBody> callback = new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                mHandler.sendEmptyMessage(209441);
                try {
                    String body = response.body().string().trim();
                    JSONObject object = new JSONObject(body);
                    int errorCode = object.optInt("error");
                    ErrorPostUtil.checkErrorPost(errorCode,RoomStatusActivity8.this,request,body);
                    String msg = object.optString("msg");
                    // A successful "SignIn" swaps sign-in for extend and finish right away,
                    // without checking the enable flags; the next loadStatusData recomputes all
                    // three from the cache.
                    if (errorCode == 0) {
                        if (type.equals("SignIn")) {
                            llSignIn.setVisibility(View.GONE);
                            llYanchang.setVisibility(View.VISIBLE);
                            llFinish.setVisibility(View.VISIBLE);
                        }

                    }

                    ToastUtil.showToastWithImg(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(209441);
                    ErrorPostUtil.checkErrorPost(-1,mActivity,request,String.valueOf(e));
                }


            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

                mHandler.sendEmptyMessage(209441);
                ToastUtil.showToastWithImg(t.getMessage());
                ErrorPostUtil.checkErrorPost(-1,RoomStatusActivity8.this,request,t.getMessage());
            }
        };
        caller.enqueue(callback);
    }


    /**
     * Repositions the member QR panel for style 2 only. Direction 0 anchors it bottom-left; any
     * other value anchors it top-right. The opposite anchors are removed each time, since a
     * RelativeLayout child aligned to both top and bottom, or left and right, would be stretched
     * between them.
     */
    private void moveView(int style, int dir) {
        DisplayMetrics dm = new DisplayMetrics();
// 获取屏幕信息
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;

        if (style == 2) {
            if (dir == 0) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rlQrcode.getLayoutParams();
                // getDimension returns pixels; dividing by density gives a dp value, which dip2px
                // turns back into pixels for the margin.
                params.bottomMargin = DensityUtil.dip2px(mActivity, this.getResources().getDimension(R.dimen.y38) / density);
                params.leftMargin = DensityUtil.dip2px(mActivity, this.getResources().getDimension(R.dimen.x53) / density);
                params.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

                rlQrcode.setLayoutParams(params);
            } else {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rlQrcode.getLayoutParams();
                params.topMargin = DensityUtil.dip2px(mActivity, this.getResources().getDimension(R.dimen.y35) / density);
                params.rightMargin = DensityUtil.dip2px(mActivity, this.getResources().getDimension(R.dimen.x450) / density);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
                rlQrcode.setLayoutParams(params);
            }
        }
    }

    /**
     * 扫码退出时相关的逻辑
     */
    public void qrExit() {
        NetworkService networkService = NetworkHelper.getCommonRetrofit().create(NetworkService.class);
        DeviceUuidFactory deviceuuidFactory = new DeviceUuidFactory(this);
        String uuid = deviceuuidFactory.getDeviceUuid();
        String request="/controllerpad/otp.aspx?operate=logout" + "&deviceId="+uuid;
        Call<ResponseBody> caller = networkService.getQrExit("logout", uuid);
        retrofit2.Callback<ResponseBody> callback = new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String body = response.body().string().trim();
                    JSONObject object = new JSONObject(body);
                    // A missing "code" reads as -1 and a missing userID as -1, so only code 0 with
                    // userID 0 stays silent. For example, code 0 and userID 5 still shows the
                    // message. A missing "data" object makes optJSONObject return null, which
                    // throws and is reported from the catch.
                    int code = object.optInt("code", -1);
                    ErrorPostUtil.checkErrorPost(code,RoomStatusActivity8.this,request,body);
                    String msg = object.optString("msg");
                    JSONObject data = object.optJSONObject("data");
                    int userID = data.optInt("userID", -1);
                    LogUtil.i("RoomStatusActivity", userID + " " + code);
                    if (userID != 0 || code != 0) {
                        ToastUtil.showToastWithImg(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ErrorPostUtil.checkErrorPost(-1,mActivity,request,String.valueOf(e));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

                ToastUtil.showToastWithImg(t.getMessage());
                ErrorPostUtil.checkErrorPost(-1,RoomStatusActivity8.this,request,t.getMessage());
            }
        };
        caller.enqueue(callback);
    }

    /**
     * Sets the ad-show flag from whether the cached ad list has entries. With ads and a live web
     * view it reloads the page, otherwise it re-renders the room. Any exception, including a null
     * ad list, goes to PresetRecoveryDiagnostics.
     */
    private void controlAd() {
        try {
            if (LoopDataCache.getInstance().getAdList().size() > 0) {
                LoopDataCache.getInstance().setAdShow(true);
                if (webview != null) {
                    webview.reload();
                } else {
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
     * Called on every resume: an empty saved roomId, as written by clearIdAndFirst, means the room
     * binding is gone, so a rebind dialog opens unless one is already up; its yes button opens the
     * settings screen.
     */
    private void isShowDailog() {
        SharedPreferences p = MyApplication.application.getSharedPreferences("Setting", MODE_PRIVATE);
        String id = p.getString("roomId", "");
        if (id.equals("")) {//清空了数据，需要用户再次输入信息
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
     * commit writes synchronously on the calling thread, so the empty roomId is already stored
     * before the rebind dialog that follows in the NewResetEvent branch.
     */
    private void clearIdAndFirst() {
        SharedPreferences p = MyApplication.application.getSharedPreferences("Setting", MODE_PRIVATE);
        SharedPreferences.Editor e = p.edit();
        e.putBoolean("isFirst", true);
        e.putString("roomId", "");
        e.commit();
    }
}
