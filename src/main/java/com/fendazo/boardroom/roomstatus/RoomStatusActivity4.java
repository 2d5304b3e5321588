/*
 * Drives a meeting-room status screen. On resume it takes the room snapshot from LoopDataCache and
 * renders several things from it: the room name and address, the review badge, the current
 * meeting, upcoming meetings, QR codes and action buttons. A clock loop keeps time and date fresh
 * through the inherited mHandler. EventBus events on the main thread re-render the status, reload
 * images, reroute to another style, open the screen saver or handle a device reset. The extend and
 * finish buttons open the login screen and record backState, and the matching request is sent when
 * this activity resumes with a logged-in user id. Every request shows tipDialog and dismisses it
 * through a handler message, and activityStop (set in onStart/onStop) halts the clock and ignores
 * style and saver events while the screen is hidden.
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
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements View.OnClickListener itself, so a single onClick switch serves every layout that
 * initViews registers with this.
 */
public class RoomStatusActivity4 extends BaseActivity implements View.OnClickListener {
    RelativeLayout layout;
    ImageView ivQRCode;
    TextView tvSignIn, tvMeetTime, tvPerson, tvBook, tvOver, tvSixFree;
    TextView tvWeek, tvDate, tvRoomName, tvAdress, tvTime, tvQRCodeText, tvExpandText;
    MarqueTextView tvStatus;
    LinearLayout llYanchang, llFinish, llSignIn, llSubscribe, llAddress, llOutlook, llState, llFunction, llAllrooms,
            llMeetState, llFreeStatus;
    ImageView ivIcon, ivBackground, ivReviewed;
    TextView tvLine;
    TextView tvRoomAddress;
    RoomStatus roomStatus;
    ListView listView;
    RelativeLayout rlMeetstatus, rlNotice, rlQrcode;
    ImageView ivStatePic;
    TextView tvStateText;
    StatusBar bar;
    String strToast4, strToast5, strExtend, strmins, strLoading, strWarnFinish, strWarnExtend;
    String strWarnCheckin, strOffLine, strNoMeeting, strEmploying, strIsChecked, strMeetingChecked;
    /**
     * True from onStop until the next onStart; it ends the one-second clock chain and makes style
     * and saver events return early.
     */
    boolean activityStop;
    QMUITipDialog tipDialog;
    /**
     * Copy of the notification list last put into the marquee, compared on each call so the text
     * (and its scroll position) is only reset when the content changes.
     */
    ArrayList<String> tmpNotification;
    ImageView ivFinishQRCode,ivFinishQRCodeBg;
    RelativeLayout rlFinshQrcode;
    /**
     * Sets the inherited mNeedScreenSaver flag to true before any lifecycle method runs.
     */
    public RoomStatusActivity4() {
        mNeedScreenSaver = true;
    }
    /**
     * Copy of the section list currently bound to listView; loadStatusData builds a new
     * MeetListAdapter only when the fresh list differs from it.
     */
    ArrayList<Section> showList;
    NoScrollWebView webview;
    /**
     * Guards the rebind dialog so the onResume check and NewResetEvent cannot stack two copies; it
     * is cleared only when the user presses yes.
     */
    boolean isShowDialog = false;
    /**
     * Pending action after login: 0 none, 1 extend, 2 finish. onClick sets it before opening
     * LoginEntryActivity, and onResume consumes it and resets it to 0.
     */
    public int backState = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status4);
        hideNavKey(mActivity);
        initString();
        // When the "isBigScreen" setting is true, AllRoomStatusActivity is started on top, but
        // nothing returns or finishes here, so this activity still builds its views below.
        if (MyApplication.application.getSharedPreferences("Setting", Context.MODE_PRIVATE).getBoolean("isBigScreen", false)) {
            LogUtil.i("BigScreen", "isBigScreen");
            Intent intent = new Intent(mActivity, AllRoomStatusActivity.class);
            startActivity(intent);
        }
        initViews();
        // Built after initString because the tip word reads strLoading, which is only filled in
        // there.
        tipDialog = new QMUITipDialog.Builder(this).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING).setTipWord(strLoading).create();
    }

    /**
     * Loads every localized string once, so click handlers and network callbacks can use plain
     * fields instead of resource lookups.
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
     * Hides the notice bar when the cached list is null or empty. Otherwise it rebuilds the
     * marquee text only if the list differs from tmpNotification.
     */
    void loadNotification() {
        ArrayList<String> notifications = LoopDataCache.getInstance().getNotifications();
        if (notifications == null || notifications.size() == 0) {//数据无效
            rlNotice.setVisibility(View.GONE);
        } else {//数据有效
            if (!ArrayListUtil.isListStringEqual(notifications, tmpNotification)) {
                tmpNotification = new ArrayList<>(notifications);
                rlNotice.setVisibility(View.VISIBLE);
                MarqueTextView myTextView1 = findViewById(R.id.marquee_text);
                myTextView1.setSelected(true);

                // Number of spaces that span about one screen width, with each space counted as
                // 1.25 times its measured width. Example: a 1920 px screen with an 8 px space
                // gives 1920 / 10 = 192, and the loop then appends 196 spaces.
                int width = (int) ((float) DeviceUtil.getScreenWidth(this) / (float) (DeviceUtil.getFontWidth(" ", this)*1.25));//空格数量
                String s = "";
                for (int i = 0; i < width + 4; i++) {
                    s = s + " ";
                }
                // Each item, the first one included, is prefixed with the "   |   " separator
                // after the leading run of spaces.
                for (String notitfication : tmpNotification) {
                    s = s + "   |   " + notitfication;
                }
                myTextView1.setText(s);
            }
        }
    }

    /**
     * Renders the whole status panel from roomStatus and LoopDataCache. Name, address and review
     * badge are updated first, so they show in every state. Offline, then maintenance, return
     * early with their own layouts. Otherwise the upcoming list and the current-meeting block are
     * filled. Callers wrap this method in try/catch, because a null room or field throws here.
     */
    void loadStatusData() {
        final Section current = RoomStatusUtil.getRoomCurrentSection(roomStatus);
        final Section next = RoomStatusUtil.getRoomNextSection(roomStatus);
        final ArrayList<Section> roomSectionList = RoomStatusUtil.getRoomSectionList(roomStatus);

        /**显示房间名称，地址*/
        LoopDataCache loopDataCache = LoopDataCache.getInstance();
        if (loopDataCache == null) {
            return;
        }
        int length = loopDataCache.getCacheRoom().getName().length();
        // 检查新旧值是否不同，只在不同时更新,防止闪烁
        if (!tvRoomName.getText().toString().equals(loopDataCache.getCacheRoom().getName())) {
            tvRoomName.setText(loopDataCache.getCacheRoom().getName());
        }
        // A null city never equals the shown text, so with no city this block runs on every
        // refresh and takes the hide-and-clear path.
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
        boolean review = LoopDataCache.getInstance().getCheck();
        if (review) {
            // measure(0, 0) uses UNSPECIFIED specs and yields the text's natural width even before
            // layout has run.
            tvRoomAddress.measure(0, 0);
            // 获取房间地址文本的实际宽度（像素）
            int textWidth = tvRoomAddress.getMeasuredWidth();
            // The badge's x position is the address text width plus the y57 dimension. Example:
            // text width 300 px and y57 = 57 px give checkX = 357.
            float checkX = textWidth + getResources().getDimension(R.dimen.y57);
            float checkY = getResources().getDimension(R.dimen.y200);
            ReviewUtil.setReview(this, ivReviewed, checkX, checkY);
            ivReviewed.setVisibility(View.VISIBLE);
        } else {
            ivReviewed.setVisibility(View.GONE);
        }
        // Offline is checked before maintenance, so a device that is both offline and in
        // maintenance shows the offline layout.
        if (!loopDataCache.isOnLine) {//设备离线
            setOffLine();
            return;
        }
        if (loopDataCache.getEmploying()) {//设备维护中
            setEmploying();
            return;
        }
        SharedPreferences setting = MyApplication.application.getSharedPreferences("Setting", Context.MODE_PRIVATE);
        // Runs only after both early returns, so in offline or maintenance state the INVISIBLE set
        // by setOffLine or setEmploying stays in place.
        AppUtil.setShow(llAllrooms, llSubscribe);
        //如果没有下一个状态，说明6H后空闲，显示6h后空闲
        if (next == null) {
            tvSixFree.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
        //如果有下一个状态，6h后空闲就消失，并且显示接下去的几个会议
        else {
            tvSixFree.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            // The copy keeps later changes to roomSectionList from altering what the comparison
            // sees on the next refresh.
            if (!ArrayListUtil.isListEqual(showList, roomSectionList)) {
                this.showList = new ArrayList<>(roomSectionList);
                MeetListAdapter adapterdsds = new MeetListAdapter(showList, 2);
                listView.setAdapter(adapterdsds);
            }
        }
        //如果没有当前状态，说明即将6H后空闲，右侧显示一杯咖啡，立马空闲，并且关闭按钮
        if (current == null) {
            llState.setVisibility(View.INVISIBLE);
            llFreeStatus.setVisibility(View.VISIBLE);
            rlMeetstatus.setVisibility(View.GONE);
            //其他按钮设置isInvisible

            llYanchang.setVisibility(View.INVISIBLE);
            llSignIn.setVisibility(View.INVISIBLE);
            llFinish.setVisibility(View.INVISIBLE);

            ivStatePic.setImageResource(R.drawable.ic_cup);
            tvStateText.setText(strNoMeeting);
            rlQrcode.setVisibility(View.GONE);
            rlFinshQrcode.setVisibility(View.GONE);

        }
        //如果有当前状态（正在开和离开始时间<15的已签到）的会议，显示之
        else {
            // tvMeetTime shows both times joined as "start-end", each built by
            // TimeUtil.getHourString from the section's minute values.
            String startTime = TimeUtil.getHourString(current.getStartMinutes());
            String endTime = TimeUtil.getHourString(current.getEndMinutes());
            rlMeetstatus.setVisibility(View.VISIBLE);
            llState.setVisibility(View.VISIBLE);
            llFreeStatus.setVisibility(View.GONE);

            tvMeetTime.setText(startTime + "-" + endTime);
            tvPerson.setText(current.getReserve().getUserName());
            if (!tvStatus.getText().toString().equals(current.getName())) {
                tvStatus.setText(current.getName());
            }

            // rlQrcode ends up GONE in all three branches. Only the case of QR sign 1 with a
            // member-sign meeting also loads the member check-in image into ivQRCode.
            if (loopDataCache.getQrSign() == 1) {
                if (current.getIsMemberSign()) {
                    rlQrcode.setVisibility(View.GONE);
                    DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.white_btn_bg)
                            .resetViewBeforeLoading(false).cacheInMemory(true)
                            .bitmapConfig(Bitmap.Config.ARGB_8888).build();
                    //二维码
                    String ip = setting.getString("address", "");
                    // The image URL is a plain concatenation of the saved "address" setting and
                    // the relative path, so an empty setting leaves just the path.
                    String tmps = ip + current.getMemberCheck();
                    ImageLoader.getInstance().displayImage(tmps, ivQRCode, options);
                } else {
                    rlQrcode.setVisibility(View.GONE);
                }
            } else {
                rlQrcode.setVisibility(View.GONE);
            }
            //结束码
            if(!loopDataCache.getCacheRoom().getFinishQrCode().isEmpty()&&!loopDataCache.getCacheRoom().getFinishBackground().isEmpty()){
                DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.white_btn_bg)
                        .resetViewBeforeLoading(false).cacheInMemory(true)
                        .bitmapConfig(Bitmap.Config.ARGB_8888).build();
                //二维码
                String ip = setting.getString("address", "");
                String qrCodeUrl = ip + loopDataCache.getCacheRoom().getFinishQrCode();
                String backgroundUrl = ip + loopDataCache.getCacheRoom().getFinishBackground();
                // The background is loaded first, and the QR image is requested from inside its
                // completion listener. rlFinshQrcode becomes visible only after both loads
                // complete; a failed load never reaches onLoadingComplete, so the block stays
                // hidden.
                ImageLoader.getInstance().displayImage(backgroundUrl, ivFinishQRCodeBg, options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        // 背景图加载完成后，加载二维码图片
                        ImageLoader.getInstance().displayImage(qrCodeUrl, ivFinishQRCode, options, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view, loadedImage);
                                // 二维码图片加载完成后，设置RelativeLayout的可见性
                                rlFinshQrcode.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                });
            }else{
                rlFinshQrcode.setVisibility(View.GONE);
            }

            // For any reserve type other than 2, sign-in and outlook are hidden and extend/finish
            // follow the cached enable flags. Type 2 shows llOutlook and hides all three action
            // buttons.
            if (current.getReserveType() != 2) {//如果状态都不是2则不显示出席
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

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 209441) {//关闭加载动画
            tipDialog.dismiss();
            hideNavKey(mActivity);
        }
        if (msg.what == 348705) {//刷新时间显示
            String time = TimeUtil.getTimeString(1);
            tvTime.setText(time);
            String week = TimeUtil.getWeekStr();
            // Each tick writes TimeUtil.getCurrentDateString into tvDate, replacing the
            // getCurrentYearMonth value that onResume set.
            String date = TimeUtil.getCurrentDateString();
            tvWeek.setText(week);
            tvDate.setText(date);
            // Once activityStop is true the chain ends; onResume starts it again through
            // startTimeRefresh.
            if (!activityStop) {
                mHandler.sendEmptyMessageDelayed(348705, 1000);
            }
        }


    }


    /**
     * Binds the views, registers this activity as click listener on the five action layouts, and
     * builds the bottom StatusBar and the review badge view. The Arial typeface from assets is
     * applied to the meeting time, clock and date.
     */
    private void initViews() {
        Typeface fontFace = Typeface.createFromAsset(getAssets(), "Arial.ttf");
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
        rlFinshQrcode = findViewById(R.id.rl_finishqrcode);
        ivFinishQRCode=findViewById(R.id.iv_finishqrcode);
        ivFinishQRCodeBg =findViewById(R.id.iv_finishqrcodebg);
        tvRoomName = findViewById(R.id.tv_room_name);
        tvPerson = findViewById(R.id.tv_person);
        tvMeetTime = findViewById(R.id.tv_meet_time);
        tvMeetTime.setTypeface(fontFace);
        tvTime = findViewById(R.id.tv_time);
        tvTime.setTypeface(fontFace);
        llMeetState = findViewById(R.id.ll_meet_state);
        tvWeek = findViewById(R.id.tv_week);
        ivBackground = findViewById(R.id.iv_background);
        ivQRCode = findViewById(R.id.iv_qrcode);
        tvQRCodeText = findViewById(R.id.qrcode_text);
        tvExpandText = findViewById(R.id.expandText);
        tvDate = findViewById(R.id.tv_date);
        tvDate.setTypeface(fontFace);
        llState = findViewById(R.id.ll_state);
        tvStatus.setSelected(true);
        tvRoomName.setSelected(true);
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
        llAddress = findViewById(R.id.ll_address);
        layout = findViewById(R.id.cl_parent);
        bar = new StatusBar(this, layout);
        bar.setBottomStatus();


        // ReviewUtil supplies the badge view attached to the root layout; loadStatusData later
        // positions it and toggles its visibility.
        ivReviewed = ReviewUtil.initReview(this, layout);

        //控制后退键
        initHideButton();
        // The label is the extend prefix, the cached expand time and the minutes suffix, e.g.
        // prefix + 30 + suffix. It is built only here, so a changed expand time shows only after
        // the activity is recreated.
        String exText = strExtend + LoopDataCache.getInstance().getExpandTime() + strmins;
        tvExpandText.setText(exText);

        initImageLoader();
    }

    //加载广告
    private void loadWebView(String url) {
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
        webview.loadUrl(url);
    }

    /**
     * Removes the WebView from the root layout before destroying it. Nulling the field lets
     * controlAd see that no WebView is present.
     */
    private void exitWebView() {
        if (webview != null) {  // WebView不为空
            layout.removeView(webview);  // 将WebView从父布局中移除
            webview.destroy();  // WebView销毁
            webview = null;  // WebView变量重置为null
        }
    }

    /**
     * Posts a diagnostic entry on every call. If ImageLoader is not initialized it reports that
     * and returns, so the background and logo keep their previous images.
     */
    private void loadImages() {
        ErrorPostUtil.postErrorInfo(this, getClass().getSimpleName() + "执行loadImages：loadImages");
        if (!ImageLoader.getInstance().isInited()) {
            ErrorPostUtil.postErrorInfo(this, getClass().getSimpleName() + "执行loadImagesImageLoader：未初始化");
            return;
        }
        SharedPreferences setting = MyApplication.application.getSharedPreferences("Setting", Context.MODE_PRIVATE);
        String ip = setting.getString("address", "");
        //背景图
        String efficaciousBackground = LoopDataCache.getInstance().getBackground();
        // Like the QR codes, background and logo URLs are the saved server address followed by the
        // cached path.
        LoadImgUtil.loadBackgroundImg(ip + efficaciousBackground, ivBackground);
        //图标
        String logo = LoopDataCache.getInstance().getLogo();
        LoadImgUtil.loadLogoImg(ip + logo, ivIcon);
    }

    private void startTimeRefresh() {
        // A zero delay posts the first clock tick to the next handler loop instead of running it
        // inline.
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
        //路由跳转
        if (style != 4) {
            RouterUtil.router(this, style);
        }
        AppUtil.controlBar(this, bar);
        AppUtil.setShow(llAllrooms, llSubscribe);
        String time = TimeUtil.getTimeString(1);
        tvTime.setText(time);
        //日期模块
        String week = TimeUtil.getWeekStr();
        String date = TimeUtil.getCurrentYearMonth();
        tvWeek.setText(week);
        tvDate.setText(date);
        startTimeRefresh();
        /*
         * 信息数据加载
         * */
        roomStatus = LoopDataCache.getInstance().getCacheRoom();
        //数据显示
        try {
            // A rendering failure is passed to RoomStatusLoadingView instead of crashing onResume,
            // and the image and notification steps below still run.
            loadStatusData();
        } catch (Exception e) {
            RoomStatusLoadingView.handle(this, "status-onResume", e);
        }
        loadImages();
        DeviceUtil.setViewNotification(this, rlNotice);

        // The request is sent only if the login left a non-blank user id. backState is reset
        // either way, so a cancelled login does not replay on a later resume.
        if (backState != 0) {//返回状态
            String staffId = LoginDataCache.getInstance().getUsrId();
            if (staffId != null && !staffId.trim().equals("")) {
                if (backState == 1) {
                    ExtendRequest();
                } else if (backState == 2) {
                    finishRequest();
                }
            }
            backState = 0;
        }


    }


    /**
     * Switches to the free-panel layout with the offline icon, hides every action button including
     * all-rooms and subscribe, and shows the "free" text instead of the list.
     */
    private void setOffLine() {
        llState.setVisibility(View.INVISIBLE);
        llFreeStatus.setVisibility(View.VISIBLE);
        rlMeetstatus.setVisibility(View.GONE);

        //其他按钮设置isInvisible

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
     * Same layout as setOffLine, with the maintenance text instead of the offline text.
     */
    private void setEmploying() {
        llState.setVisibility(View.INVISIBLE);
        llFreeStatus.setVisibility(View.VISIBLE);
        rlMeetstatus.setVisibility(View.GONE);

        //其他按钮设置isInvisible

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
    protected void onStart() {
        super.onStart();
        // Cleared here so that clock ticks and style or saver events work again once the screen is
        // visible.
        activityStop = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Setting the flag lets the pending clock tick run once more and then stop rescheduling.
        activityStop = true;
        exitWebView();
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The subscribe layout and btn_more share one branch that opens SubscribeActivity.
            case R.id.ll_subscribe:
            case R.id.btn_more: //更多
                Intent intent = new Intent(mActivity, SubscribeActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_bottom_in, R.anim.fade_out);//从底部弹起
                break;
            case R.id.ll_allrooms://全局状态
                Intent intentAll = new Intent(mActivity, AllRoomStatusActivity.class);
                startActivity(intentAll);
                overridePendingTransition(R.anim.anim_top_in, R.anim.fade_out);// 从顶端开始弹起

                break;
            // Extend and finish do not call the server here. They open the login screen and leave
            // backState set; onResume sends the request after the login screen closes.
            case R.id.ll_yanchang: //延长
                Intent intent2 = new Intent(mActivity, LoginEntryActivity.class);
                startActivity(intent2);
                overridePendingTransition(R.anim.anim_top_in, R.anim.fade_out);//从顶部弹起
                backState = 1;
                break;

            case R.id.ll_finish:// 结束

                Intent intent3 = new Intent(mActivity, LoginEntryActivity.class);
                startActivity(intent3);
                overridePendingTransition(R.anim.anim_bottom_in, R.anim.fade_out);//从底部弹
                backState = 2;
                break;
            case R.id.ll_signin: //签到

                // Sign-in asks for confirmation first. Only yes sends the request with type
                // "SignIn", and both answers hide the navigation keys again.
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
            default:
                break;
        }
    }

    /**
     * Shows tipDialog, then looks up the current section at call time. If there is no current
     * meeting, it shows the finish warning and dismisses the dialog without any network call.
     */
    private void finishRequest() {
        tipDialog.show();
        NetworkService httpService2 = NetworkHelper.getCommonRetrofit().create(NetworkService.class);
        DeviceUuidFactory duf = new DeviceUuidFactory(this);
        String deviceUUID = duf.getDeviceUuid();
        String staffId = LoginDataCache.getInstance().getUsrId();
        System.out.println("deviceUUID:" + deviceUUID);
        TimeUtil.get8HourTime();
        Section current = RoomStatusUtil.getRoomCurrentSection(roomStatus);
        if (current == null) {
            ToastUtil.showToastWithImg(strWarnFinish);
            mHandler.sendEmptyMessage(209441);//关闭加载动画
            return;
        }
        // Used only for error reporting; it mirrors the parameters passed to doFinish.
        final String request = "controllerpad/roomreserve.aspx?operate=Finish&deviceId=" + deviceUUID + "&id=" + current.getReserveId() + "&userID=" + staffId;
        Call<ResponseBody> sign = httpService2.doFinish("Finish", deviceUUID, current.getReserveId(), staffId);
        sign.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                mHandler.sendEmptyMessage(209441);//关闭加载动画
                String resString = "";
                try {
                    // For a non-2xx status Retrofit returns a null body, which throws here and is
                    // reported as code -1 with an empty response string.
                    resString = response.body().string().trim();//转json字符串
                    JSONObject resJsonObject = new JSONObject(resString);//解析成json读取
                    // optInt returns 0 when "error" is missing, so a reply without that key is
                    // treated as success.
                    int error = resJsonObject.optInt("error");
                    int responceCode = error;
                    ErrorPostUtil.checkErrorPost(responceCode, RoomStatusActivity4.this, request, resString);
                    String msg = resJsonObject.optString("msg");
                    if (responceCode == 0) {//结束会议成功
                        // On success with fromFlag 820, the QR login is also ended on the server
                        // through qrExit.
                        if (LoginDataCache.getInstance().getFromFlag() == 820) {
                            qrExit();
                        }
                        LoginDataCache.getInstance().cleanCache();//清空扫码用户信息
                    }
                    ToastUtil.showToastWithImg(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(209441);//关闭加载动画
                    int responceCode = -1;
                    // 响应体只能读取一次，这里使用已读取的内容
                    ErrorPostUtil.checkErrorPost(responceCode, RoomStatusActivity4.this, request, resString);
                }
                // Runs after success, server error and parse failure alike, so the scanned user
                // never carries over to the next action.
                LoginDataCache.getInstance().cleanCache();//清空扫码用户信息
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                mHandler.sendEmptyMessage(209441);//关闭加载动画
                ToastUtil.showToastWithImg(t.getMessage());
                LoginDataCache.getInstance().cleanCache();//清空扫码用户信息
                ErrorPostUtil.checkErrorPost(-1, RoomStatusActivity4.this, request, t.getMessage());
            }
        });
    }

    /**
     * Same flow as finishRequest, but sends the extend operation and warns with the extend text
     * when no meeting is current.
     */
    private void ExtendRequest() {
        tipDialog.show();

        NetworkService httpService = NetworkHelper.getCommonRetrofit().create(NetworkService.class);
        DeviceUuidFactory duf = new DeviceUuidFactory(this);
        String deviceUUID = duf.getDeviceUuid();
        System.out.println("deviceUUID:" + deviceUUID);
        String staffId = LoginDataCache.getInstance().getUsrId();
        TimeUtil.get8HourTime();
        Section current = RoomStatusUtil.getRoomCurrentSection(roomStatus);
        if (current == null) {
            ToastUtil.showToastWithImg(strWarnExtend);
            mHandler.sendEmptyMessage(209441);//关闭加载动画
            return;
        }
        final String request = "controllerpad/roomreserve.aspx?operate=Extend&deviceId=" + deviceUUID + "&id=" + current.getReserveId() + "&userID=" + staffId;
        Call<ResponseBody> sign = httpService.doEntend("Extend", deviceUUID, current.getReserveId(), staffId);
        sign.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                mHandler.sendEmptyMessage(209441);//关闭加载动画
                String resString = "";
                try {
                    resString = response.body().string().trim();//转json字符串
                    JSONObject resJsonObject = new JSONObject(resString);//解析成json读取
                    int error = resJsonObject.optInt("error");
                    int responceCode = error;
                    ErrorPostUtil.checkErrorPost(responceCode, RoomStatusActivity4.this, request, resString);

                    String msg = resJsonObject.optString("msg");
                    if (responceCode == 0) {
                        if (LoginDataCache.getInstance().getFromFlag() == 820) {
                            qrExit();//退出预约者身份
                        }
                        LoginDataCache.getInstance().cleanCache();//清空扫码用户信息
                    }
                    ToastUtil.showToastWithImg(msg);

                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(209441);//关闭加载动画
                    int responceCode = -1;
                    // 响应体只能读取一次，这里使用已读取的内容
                    ErrorPostUtil.checkErrorPost(responceCode, RoomStatusActivity4.this, request, resString);
                }
                LoginDataCache.getInstance().cleanCache();//清空扫码用户信息
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                mHandler.sendEmptyMessage(209441);//关闭加载动画
                ToastUtil.showToastWithImg(t.getMessage());
                LoginDataCache.getInstance().cleanCache();//清空扫码用户信息
                ErrorPostUtil.checkErrorPost(-1, RoomStatusActivity4.this, request, t.getMessage());
            }
        });
    }

    /**
     * The type string is sent to the server unchanged. Unlike extend and finish, this flow leaves
     * LoginDataCache untouched.
     */
    private void signInRequest(String type) {
        tipDialog.show();

        NetworkService httpService = NetworkHelper.getCommonRetrofit().create(NetworkService.class);
        DeviceUuidFactory duf = new DeviceUuidFactory(this);
        String deviceUUID = duf.getDeviceUuid();
        System.out.println("deviceUUID:" + deviceUUID);
        TimeUtil.get8HourTime();
        Section current = RoomStatusUtil.getRoomCurrentSection(roomStatus);
        if (current == null) {//此时没有会议可以签到
            mHandler.sendEmptyMessage(209441);//关闭dialog
            ToastUtil.showToastWithImg(strWarnCheckin);
            return;
        }
        final String request = "controllerpad/roomreserve.aspx?operate=Sign&deviceId=" + deviceUUID + "&id=" + current.getReserveId() + "&type=" + type;
        Call<ResponseBody> call = httpService.doSignIn("Sign", deviceUUID, current.getReserveId(), type);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                mHandler.sendEmptyMessage(209441);//关闭加载动画
                String resString = "";
                try {
                    resString = response.body().string().trim();//转json字符串
                    JSONObject resJsonObject = new JSONObject(resString);//解析成json读取
                    int error = resJsonObject.optInt("error");
                    int responceCode = error;
                    ErrorPostUtil.checkErrorPost(responceCode, RoomStatusActivity4.this, request, resString);
                    String msg = resJsonObject.optString("msg");
                    // On a successful "SignIn", the buttons are swapped locally (sign-in hidden,
                    // extend and finish shown) without waiting for the next data refresh.
                    if (responceCode == 0) {//签到成功
                        if (type.equals("SignIn")) {
                            llSignIn.setVisibility(View.GONE);
                            llYanchang.setVisibility(View.VISIBLE);
                            llFinish.setVisibility(View.VISIBLE);
                        }
                    }
                    ToastUtil.showToastWithImg(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(209441);//关闭加载动画
                    int responceCode = -1;
                    // 响应体只能读取一次，这里使用已读取的内容
                    ErrorPostUtil.checkErrorPost(responceCode, mActivity, request, resString);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                mHandler.sendEmptyMessage(209441);//关闭加载动画
                ToastUtil.showToastWithImg(t.getMessage());
                ErrorPostUtil.checkErrorPost(-1, RoomStatusActivity4.this, request, t.getMessage());
            }
        });
    }

    /**
     * Acts only when gravity is 2. relativeTo 0 pins rlQrcode to the bottom-left and any other
     * value pins it to the top-right.
     */
    private void moveView(int gravity, int relativeTo) {
        DisplayMetrics dm = new DisplayMetrics();  // 创建DisplayMetrics对象
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float xdpi = dm.density;
        if (gravity == 2) {
            if (relativeTo == 0) {  // 移动到左下角
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rlQrcode.getLayoutParams();  // 获取View的LayoutParams对象
                // Each margin divides a pixel dimension by display density before
                // DensityUtil.dip2px. Example: y38 = 76 px at density 2.0 passes 38.0.
                layoutParams.bottomMargin = DensityUtil.dip2px(mActivity, getResources().getDimension(R.dimen.y38) / xdpi);  // 设置View的下边距
                layoutParams.leftMargin = DensityUtil.dip2px(mActivity, getResources().getDimension(R.dimen.x53) / xdpi);  // 设置View的左边距
                // The opposite alignment rules are removed before adding new ones, so
                // ALIGN_PARENT_TOP and ALIGN_PARENT_BOTTOM are never both set.
                layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);  // 移除对齐父布局顶部的属性
                layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);  // 移除对齐父布局右侧的属性
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);  // 添加对齐父布局底部的属性
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);  // 添加对齐父布局左侧的属性
                rlQrcode.setLayoutParams(layoutParams);  // 更新View的LayoutParams对象
            } else {  // 移动到右上角
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rlQrcode.getLayoutParams();  // 获取View的LayoutParams对象
                layoutParams.topMargin = DensityUtil.dip2px(mActivity, getResources().getDimension(R.dimen.y35) / xdpi);  // 设置View的上边距
                layoutParams.rightMargin = DensityUtil.dip2px(mActivity, getResources().getDimension(R.dimen.x450) / xdpi);  // 设置View的右边距
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);  // 添加对齐父布局顶部的属性
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);  // 添加对齐父布局右侧的属性
                layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);  // 移除对齐父布局底部的属性
                layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);  // 移除对齐父布局左侧的属性
                rlQrcode.setLayoutParams(layoutParams);  // 更新View的LayoutParams对象
            }
        }
    }

    /**
     * Sends the QR logout for this device. It reads "code" (default -1) and data.userID (default
     * -1). A missing "data" object makes optJSONObject return null and throw, and that is reported
     * as -1.
     */
    public void qrExit() {
        NetworkService httpService = NetworkHelper.getCommonRetrofit().create(NetworkService.class);
        DeviceUuidFactory duf = new DeviceUuidFactory(this);
        String deviceUUID = duf.getDeviceUuid();
        final String request = "/controllerpad/otp.aspx?operate=logout" + "&deviceId=" + deviceUUID;
        Call<ResponseBody> call = httpService.getQrExit("logout", deviceUUID);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String resString = "";
                try {
                    resString = response.body().string().trim();//转json字符串
                    JSONObject resJsonObject = new JSONObject(resString);//解析成json读取
                    int code = resJsonObject.optInt("code", -1);
                    ErrorPostUtil.checkErrorPost(code, RoomStatusActivity4.this, request, resString);
                    String msg = resJsonObject.optString("msg");
                    JSONObject optJsonObject = resJsonObject.optJSONObject("data");//解析成json读取
                    int userId = optJsonObject.optInt("userID", -1);
                    LogUtil.i("RoomStatusActivity", userId + " " + code);
                    // A toast appears unless both values are 0. Example: code 0 with userID 0 is
                    // silent, while code 0 with userID 5 shows msg.
                    if (userId != 0 || code != 0) {
                        ToastUtil.showToastWithImg(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    int responceCode = -1;
                    // 响应体只能读取一次，这里使用已读取的内容
                    ErrorPostUtil.checkErrorPost(responceCode, mActivity, request, resString);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                ToastUtil.showToastWithImg(t.getMessage());
                ErrorPostUtil.checkErrorPost(-1, RoomStatusActivity4.this, request, t.getMessage());
            }
        });
    }

    /**
     * A non-empty ad list sets adShow true and reloads an existing WebView, or re-renders the
     * status when there is none. An empty list sets adShow false and re-renders. Any exception
     * goes to PresetRecoveryDiagnostics.
     */
    private void controlAd() {
        try {
            if (LoopDataCache.getInstance().getAdList().size() > 0) {//有广告数据
                LoopDataCache.getInstance().setAdShow(true);
                if (webview != null) {  // WebView不为空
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
     * Receives every EventBus post on the main thread and dispatches on the event's class. Events
     * of other types fall through without effect.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Object o) {
        if (o instanceof NewLoopDataEvent) {//房间更新通知
            // A null cached room is skipped, so the previous roomStatus and panel stay on screen.
            if (LoopDataCache.getInstance().getCacheRoom() != null) {
                roomStatus = LoopDataCache.getInstance().getCacheRoom();
                try {

                        loadStatusData();
                } catch (Exception e) {
                    RoomStatusLoadingView.handle(this, "status-event", e);
                }
            }
        } else if (o instanceof NewNotifacationEvent) {
            DeviceUtil.setViewNotification(this, rlNotice);

        } else if (o instanceof NewLoadImageEvent) {
            loadImages();
        } else if (o instanceof NewResetEvent) {
            // The stored roomId is cleared and isFirst is set before the dialog, so the next
            // onResume check also sees an unbound device.
            clearIdAndFirst();
            if (!isShowDialog) {
                isShowDialog = true;
                DialogHelper2.showDialog(strToast5, new CustomDialogListener2() {
                    @Override
                    public void onYesClicked() {
                        super.onYesClicked();
                        //清除数据，跳转至激活页面
                        Intent intent = new Intent(mActivity, SettingActivity.class);
                        startActivity(intent);
                        isShowDialog = false;
                    }
                }, mActivity);
            }
        } else if (o instanceof NewChangeStyleEvent) {
            // Style changes are ignored while stopped; onResume reads the current style again and
            // routes then.
            if (activityStop) {
                return;
            }
            int style = ((NewChangeStyleEvent) o).getStyle();
            //路由跳转
            if (style != 4) {
                RouterUtil.router(this, style);
            }
        } else if (o instanceof NewChangeBar) {
            AppUtil.controlBar(this, bar);
        } else if (o instanceof NewChangeSaverStyleEvent) {
            int saverType = ((NewChangeSaverStyleEvent) o).getSaverStyle();
            if (activityStop) {
                return;
            } else {
                // A non-zero saver style opens ScreenSaverActivity. Zero only cancels and clears
                // the inherited timer.
                if (saverType != 0) {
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
        } else if (o instanceof NewShowMediaEvent) {
            // Applies the ad state first, then cancels and clears the inherited timer.
            controlAd();
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }
    }

    /**
     * An empty stored roomId shows the rebind dialog once (guarded by isShowDialog). Yes opens
     * SettingActivity and clears the guard.
     */
    private void isShowDailog() {
        SharedPreferences preferences = MyApplication.application.getSharedPreferences("Setting", Context.MODE_PRIVATE);
        String device = preferences.getString("roomId", "");
        if (device.equals("") && !isShowDialog) {
            isShowDialog = true;
            DialogHelper2.showDialog(strToast5, new CustomDialogListener2() {
                @Override
                public void onYesClicked() {
                    super.onYesClicked();
                    //清除数据，跳转至激活页面
                    Intent intent = new Intent(mActivity, SettingActivity.class);
                    startActivity(intent);
                    isShowDialog = false;
                }
            }, mActivity);
        }
    }

    private void clearIdAndFirst() {
        SharedPreferences preferences = MyApplication.application.getSharedPreferences("Setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean("isFirst", true);
        edit.putString("roomId", "");
        // commit writes synchronously, so a later isShowDailog read sees the empty roomId at once.
        edit.commit();
    }
}
