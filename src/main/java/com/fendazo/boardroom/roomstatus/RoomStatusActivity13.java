/*
 * Renders one meeting room's live status on a wall display and lets people check in, extend or
 * finish the current meeting from it. onResume and each NewLoopDataEvent copy the cached room from
 * LoopDataCache into roomStatus and call loadStatusData, which picks one of several states
 * (offline, in use, no meeting, upcoming, in progress) and shows or hides views and buttons to
 * match. A self-reposting handler message refreshes the clock once a second until onStop sets
 * activityStop. Extend and finish first open LoginEntryActivity and record the choice in
 * backState; the next onResume sends the request only if a user id was cached meanwhile. Each
 * request shows tipDialog, and every outcome posts the message that dismisses it.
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
import retrofit2.Callback;
import retrofit2.Response;

public class RoomStatusActivity13 extends BaseActivity implements View.OnClickListener{
    ImageView ivBackground;
    TextView tvPeoples;

    TextView tvBook;
    TextView tvOver;
    TextView tvSignIn;
    LinearLayout llFinish;

    LinearLayout llSignIn;
    LinearLayout llFunction;
    RelativeLayout rlNotice;
    ImageView ivIcon;
    LinearLayout llAllrooms;
    LinearLayout llSubscribe;
    RelativeLayout rlQrcode;

    ImageView ivQRCode;
    RelativeLayout rlFinshQrcode;
    ImageView ivFinishQRCode;
    ImageView ivFinishQRCodeBg;
    TextView tvQRCodeText;
    TextView tvExpandText;


    TextView tvRoomName;
    ImageView ivReviewed;
    TextView tvPerson;
    TextView tvMeetTime;
    TextView tvTime;
    TextView tvDate;
    TextView tvWeek;
    TextView tvSession;

    TextView tvLine;
    TextView tvAdress;
    TextView tvRoomAddress;
    ImageView ivStatePic;
    TextView tvStateText;
    TextView tvSixFree;

    ListView listView;

    NoScrollWebView webview;
    LinearLayout llYanchang;
    LinearLayout llState;
    LinearLayout llMeetState;
    MarqueTextView tvStatus;
    RelativeLayout layout;
    StatusBar bar;
    QMUITipDialog tipDialog;

    LinearLayout llOutlook;
    LinearLayout llAddress;

    /**
     * These strings are all filled by initString in onCreate, before any view or dialog code reads
     * them; tipDialog in particular needs strLoading when it is built.
     */
    String strMeetingChecked;
    String strIsChecked;
    String strWarnCheckin;
    String strWarnFinish;
    String strWarnExtend;
    String strLoading;
    String strToast4;
    String strToast5;
    String strExtend;
    String strNoMeeting;
    String strmins;
    String strOffLine;
    String strEmploying;
    String strPromoter;
    String strNextMeet;

    /**
     * Replaced from LoopDataCache.getCacheRoom() in onResume and on each NewLoopDataEvent;
     * loadStatusData and the three request methods all read their sections from it.
     */
    RoomStatus roomStatus;
    /**
     * Copy of the section list last handed to the adapter, compared against each fresh list so the
     * adapter is rebuilt only when the meetings change.
     */
    ArrayList<Section> showList;

    public int ViewStyle;

    /**
     * Set false in onStart and true in onStop; it ends the clock loop and makes style and
     * screen-saver events do nothing while the activity is not visible.
     */
    boolean activityStop;
    /**
     * Guards both rebind dialogs so only one is open at a time; it is cleared only in the dialog's
     * Yes handler.
     */
    boolean isShowDialog = false;

    /**
     * mNeedScreenSaver is a field of BaseActivity and is set here, before onCreate runs.
     */
    public RoomStatusActivity13() {
        this.mNeedScreenSaver = true;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status13);
        hideNavKey(mActivity);
        initString();
        // When the stored isBigScreen flag is true, the all-rooms screen is started on top, but
        // this activity is not finished and goes on to build its views, so it stays below in the
        // back stack.
        if(MyApplication.application.getSharedPreferences("Setting",MODE_PRIVATE)
                .getBoolean("isBigScreen",false)){
            LogUtil.i("BigScreen","isBigScreen");
            Intent intent = new Intent(mActivity, AllRoomStatusActivity.class);
            startActivity(intent);
        }
        initViews();
        // Built after initString because it needs strLoading; the request methods show it, and the
        // handler message 209441 dismisses it.
        tipDialog = new QMUITipDialog.Builder(this).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING).setTipWord(strLoading).create();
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
        strPromoter = getResources().getString(R.string.promoter_skip);
        strNextMeet = getResources().getString(R.string.status3_nextmeeting);

    }
    /**
     * Brings every view in line with roomStatus and LoopDataCache, in order: head data (people,
     * name, review badge, city, address), then early exits for offline and in-use rooms, then the
     * no-meeting or upcoming state and the meeting list, and last the current meeting, which
     * overwrites the state views the earlier branch wrote. Callers wrap it in try/catch, so any
     * exception thrown here goes to their handlers instead of ending the activity.
     */
    void loadStatusData() {
        LoopDataCache loopInstance = LoopDataCache.getInstance();
        if (loopInstance == null)
            return;

        // A null current section means nothing is running now; a null next section takes the
        // no-meeting branch below.
        Section currentSection = RoomStatusUtil.getRoomCurrentSection(roomStatus);
        Section toBeginSection = RoomStatusUtil.getRoomNextSection(roomStatus);
        ArrayList<Section> sectionList = RoomStatusUtil.getRoomSectionList(roomStatus);

        //填充人数
        tvPeoples.setText(loopInstance.getPeoples().toString());

        //设置标题（会议室名称）
        loopInstance.getCacheRoom().getName().length();

        // Comparing first leaves the room name untouched when it has not changed, so a refresh
        // does not re-set the text each time.
        if(!tvRoomName.getText().toString().equals(loopInstance.getCacheRoom().getName())){
            tvRoomName.setText(loopInstance.getCacheRoom().getName());
        }

        // measure(0,0) passes UNSPECIFIED specs, so the measured width is the full unwrapped width
        // of the name; the badge is placed that far along plus the y57 offset.
        if(LoopDataCache.getInstance().getCheck()){
            tvRoomName.measure(0,0);
            int width=tvRoomName.getMeasuredWidth();
            ReviewUtil.setReview(this,ivReviewed,width+getResources().getDimension(R.dimen.y57),getResources().getDimension(R.dimen.y180));
            ivReviewed.setVisibility(View.VISIBLE);
        }else{
            ivReviewed.setVisibility(View.GONE);
        }

        // A null or empty city name hides the whole address row and clears the text, so an old
        // city never stays on screen.
        if(!tvAdress.getText().toString().equals(this.roomStatus.getCityName())){
            if((this.roomStatus.getCityName()!=null)&&!this.roomStatus.getCityName().equals("")){
                llAddress.setVisibility(View.VISIBLE);
                tvAdress.setText(this.roomStatus.getCityName());
            }
            else{
                llAddress.setVisibility(View.GONE);
                tvAdress.setText("");
            }

        }

        if(!tvRoomAddress.getText().toString().equals(loopInstance.getRoomAddress())){
            tvRoomAddress.setText(loopInstance.getRoomAddress());
        }

        // Offline and in-use rooms return here, so none of the meeting views below are updated;
        // they stay as setOffLine or setEmploying left them until a later refresh reaches the
        // branches below.
        if(!loopInstance.isOnLine){
           setOffLine();
            return;
        }
        if(loopInstance.getEmploying()){
            setEmploying();
            return;
        }

        SharedPreferences sp = MyApplication.application.getSharedPreferences("Setting", MODE_PRIVATE);


        // Called before the state branches so the all-rooms and subscribe buttons that setOffLine
        // and setEmploying hid can be shown again once the room is back online and free.
        AppUtil.setShow(llAllrooms,llSubscribe);
        //今日无会议
        if (toBeginSection == null) {
            // INVISIBLE rather than GONE keeps the space of the state block, so the rest of the
            // layout does not shift between states.
            llState.setVisibility(View.INVISIBLE);
            ivStatePic.setImageResource(R.drawable.ic_cup);
            tvStateText.setText(strNoMeeting);

            llOutlook.setVisibility(View.GONE);
            tvPerson.setVisibility(View.GONE);
            tvSixFree.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);

            tvMeetTime.setVisibility(View.GONE);
            tvStatus.setVisibility(View.GONE);

        } else {
            tvSixFree.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            llOutlook.setVisibility(View.GONE);

            tvMeetTime.setVisibility(View.VISIBLE);
            tvStatus.setVisibility(View.VISIBLE);
            // Nothing is running now, so the screen shows either the next meeting of the day or
            // one starting within the remind time taken from the cache.
            if (currentSection == null) {
                Section to = RoomStatusUtil.getRoomToBeginSection(roomStatus, loopInstance.getRemindTime());
                // No meeting starts within the remind time: the state still reads "no meeting",
                // but the time line and marquee show the first entry of sectionList, which must
                // hold at least one section here.
                if (to == null) {
                    llState.setVisibility(View.VISIBLE);

                    tvPerson.setVisibility(View.GONE);
                    ivStatePic.setImageResource(R.drawable.ic_cup);
                    tvStateText.setText(strNoMeeting);
                    String startTime = TimeUtil.getHourString(sectionList.get(0).getStartMinutes());
                    String endTime = TimeUtil.getHourString(sectionList.get(0).getEndMinutes());
                    tvMeetTime.setText(strNextMeet + startTime + " - " + endTime);
                    tvStatus.setText(sectionList.get(0).getName());
                } else {
                    LogUtil.i("toBeginSection", to.toString());
                    String startTime = TimeUtil.getHourString(to.getStartMinutes());
                    String endTime = TimeUtil.getHourString(to.getEndMinutes());
                    ivStatePic.setImageResource(R.drawable.tobegin);
                    tvStateText.setText(to.getName());

                    llState.setVisibility(View.VISIBLE);

                    tvMeetTime.setText(startTime + " - " + endTime);
                    tvPerson.setVisibility(View.VISIBLE);
                    tvPerson.setText(strPromoter+to.getReserve().getUserName());

                    tvStatus.setText("");


                }
            }

            // The copy keeps showList apart from the list returned by RoomStatusUtil; an unchanged
            // list keeps the current adapter and its scroll position.
            if(!ArrayListUtil.isListEqual(showList,sectionList)){
                showList = new ArrayList<>(sectionList);
                MeetListAdapter meetListAdapter = new MeetListAdapter(showList,5);
                listView.setAdapter(meetListAdapter);
            }


        }

        //若无会议将按钮隐藏
        if (currentSection == null) {
            // With nothing running there is nothing to extend, check in or finish, so the action
            // buttons and both QR panels are hidden.
            llYanchang.setVisibility(View.INVISIBLE);
            llSignIn.setVisibility(View.INVISIBLE);
            llFinish.setVisibility(View.INVISIBLE);

            rlQrcode.setVisibility(View.GONE);
            rlFinshQrcode.setVisibility(View.GONE);

        } else {
            // Runs after the upcoming branch above, so for a running meeting its name, times and
            // organizer replace anything written there.
            String startTime = TimeUtil.getHourString(currentSection.getStartMinutes());
            String endTime = TimeUtil.getHourString(currentSection.getEndMinutes());
            ivStatePic.setImageResource(R.drawable.inprogress);
            tvStateText.setText(currentSection.getName());

            llState.setVisibility(View.VISIBLE);

            tvMeetTime.setText(startTime + " - " + endTime);
            tvPerson.setVisibility(View.VISIBLE);
            tvPerson.setText(strPromoter+currentSection.getReserve().getUserName());

            tvStatus.setText("");


            //签到码显示控制
            if(loopInstance.getQrSign() == 1){
                // The QR image URL is the stored server address followed by the section's
                // member-check path, for example address "A/" and path "b.png" give "A/b.png";
                // both branches leave rlQrcode hidden.
                if(currentSection.getIsMemberSign()){
                    rlQrcode.setVisibility(View.GONE);
                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .showImageOnFail(R.drawable.white_btn_bg)
                            .resetViewBeforeLoading(false)  // default
                            .cacheInMemory(true)
                            .bitmapConfig(Bitmap.Config.ARGB_8888) // default
                            .build();

                    String url = sp.getString("address", "");
                    String qrCodeUrl = url + currentSection.getMemberCheck();
                    ImageLoader.getInstance().displayImage(qrCodeUrl, ivQRCode,options);

                } else {
                    rlQrcode.setVisibility(View.GONE);
                }
            } else {
                rlQrcode.setVisibility(View.GONE);
            }

            ///退场码显示控制
            if(!loopInstance.getCacheRoom().getFinishQrCode().isEmpty()
                    && !loopInstance.getCacheRoom().getFinishBackground().isEmpty()){
                // The finish QR panel appears only after the background image and then the code
                // image have both loaded, one listener nested in the other; if either load fails
                // onLoadingComplete is not called, and the panel keeps whatever visibility it had.
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showImageOnFail(R.drawable.white_btn_bg)
                        .resetViewBeforeLoading(false)  // default
                        .cacheInMemory(true)
                        .bitmapConfig(Bitmap.Config.ARGB_8888) // default
                        .build();

                String url = sp.getString("address", "");
                String qrCodeUrl = url + loopInstance.getCacheRoom().getFinishQrCode();
                String qrBackUrl = url + loopInstance.getCacheRoom().getFinishBackground();
                ImageLoader.getInstance().displayImage(qrBackUrl, ivFinishQRCodeBg,options,new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        ImageLoader.getInstance().displayImage(qrCodeUrl, ivFinishQRCode,options,new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view, loadedImage);
                                rlFinshQrcode.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                });
            }else{
                rlFinshQrcode.setVisibility(View.GONE);
            }
            // For any reserve type other than 2, extend and finish follow the enable flags in the
            // cache and sign-in stays hidden; for type 2 only the outlook block is shown and all
            // three buttons are hidden.
            if (currentSection.getReserveType() != 2) {
                llOutlook.setVisibility(View.GONE);
                llSignIn.setVisibility(View.GONE);
                if(LoopDataCache.getInstance().getEnableExtend()){
                    llYanchang.setVisibility(View.VISIBLE);
                } else {
                    llYanchang.setVisibility(View.GONE);
                }
                if(LoopDataCache.getInstance().getEnableRelease()){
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
     * Handles two codes. 209441 closes the loading dialog and hides the navigation keys again.
     * 348705 is the clock tick: the first two characters of the time string go to tvSession and
     * the rest to tvTime, the date loses its first five characters, and the tick posts itself
     * again after 1000 ms until activityStop is set.
     */
    @Override
    public void handleMessage(Message msg) {
        if(msg.what==209441){
            tipDialog.dismiss();
            hideNavKey(mActivity);
        }
        //时间刷新1秒一次
        if (msg.what == 348705) {
            String currentTime = TimeUtil.getTimeString(1);
            tvSession.setText(currentTime.substring(0, 2));
            tvTime.setText(currentTime.substring(2));
            String currentWeek = TimeUtil.getWeekStr();
            String currentDate = TimeUtil.getCurrentDateString();
            tvWeek.setText(currentWeek);
            tvDate.setText(currentDate.substring(5));
            if (!activityStop)
                mHandler.sendEmptyMessageDelayed(348705, 1000);
        }

    }

    /**
     * Looks up the views, wires the click listeners and applies the Arial.ttf typeface from assets
     * to the meeting time, clock and date. The extend label combines strExtend, the cached expand
     * time and strmins, for example an expand time of 15 gives strExtend + "15" + strmins; it is
     * read once here, so a later change to the expand time shows only after the activity is
     * created again.
     */
    private void initViews() {

        Typeface mTypeface = Typeface.createFromAsset(getAssets(),"Arial.ttf");


        tvBook = (TextView) findViewById(R.id.tv_book);
        tvOver = (TextView) findViewById(R.id.tv_over);
        tvSignIn = (TextView) findViewById(R.id.tv_signin);
        tvStatus = (MarqueTextView) findViewById(R.id.tv_status);

        llFinish = (LinearLayout)findViewById(R.id.ll_finish);
        llFinish.setOnClickListener(this);
        llSignIn  =(LinearLayout) findViewById(R.id.ll_signin);
        llSignIn.setOnClickListener(this);
        llSubscribe = (LinearLayout)findViewById(R.id.ll_subscribe);
        llSubscribe.setOnClickListener(this);

        llYanchang = (LinearLayout) findViewById(R.id.ll_yanchang);
        llYanchang.setOnClickListener(this);
        rlNotice = (RelativeLayout)findViewById(R.id.rl_notice);
        ivIcon = (ImageView) findViewById(R.id.iv_icon);

        llAllrooms = (LinearLayout) findViewById(R.id.ll_allrooms);
        llAllrooms.setOnClickListener(this);
        rlQrcode = (RelativeLayout) findViewById(R.id.rl_qrcode);
        rlFinshQrcode = (RelativeLayout) findViewById(R.id.rl_finishqrcode);
        ivFinishQRCode = (ImageView)findViewById(R.id.iv_finishqrcode);
        ivFinishQRCodeBg = (ImageView)findViewById(R.id.iv_finishqrcodebg);

        tvRoomName = (TextView) findViewById(R.id.tv_room_name);
        tvPerson = (TextView) findViewById(R.id.tv_person);
        tvMeetTime = (TextView) findViewById(R.id.tv_meet_time);
        tvMeetTime.setTypeface(mTypeface);

        tvTime = (TextView) findViewById(R.id.tv_time);
        tvTime.setTypeface(mTypeface);
        tvWeek = (TextView) findViewById(R.id.tv_week);

        ivBackground = (ImageView) findViewById(R.id.iv_background);
        ivQRCode = (ImageView) findViewById(R.id.iv_qrcode);
        tvQRCodeText = (TextView) findViewById(R.id.qrcode_text);
        tvExpandText = (TextView) findViewById(R.id.expandText);

        tvDate = (TextView) findViewById(R.id.tv_date);
        tvDate.setTypeface(mTypeface);

        llState = (LinearLayout) findViewById(R.id.ll_state);

        tvStatus.setSelected(true);
        tvRoomName.setSelected(true);

        llFunction = (LinearLayout)findViewById(R.id.ll_function);
        tvLine = (TextView) findViewById(R.id.tv_line);
        tvAdress = (TextView) findViewById(R.id.tv_room_address);

        listView = (ListView) findViewById(R.id.lv_meet_list);
        tvSixFree = (TextView) findViewById(R.id.tv_sixfree);
        tvRoomAddress = (TextView) findViewById(R.id.tv_address);
        ivStatePic = (ImageView) findViewById(R.id.iv_state_pic);
        tvStateText = (TextView) findViewById(R.id.tv_state_text);
        tvSession = (TextView) findViewById(R.id.tv_session);
        llOutlook = (LinearLayout)findViewById(R.id.ll_outlook);

        llAddress = (LinearLayout) findViewById(R.id.ll_address);

        tvPeoples = (TextView) findViewById(R.id.tv_peoples);

        layout = (RelativeLayout) findViewById(R.id.cl_parent);
        bar = new StatusBar(this,layout);
        bar.setBottomStatus();
        ivReviewed=ReviewUtil.initReview(this,layout);
        initHideButton();

        String expandText = strExtend+LoopDataCache.getInstance().getExpandTime()+strmins;
        tvExpandText.setText(expandText);

        initImageLoader();
    }

    private void loadWebView(String url) {
        webview.getSettings().setPluginState(WebSettings.PluginState.ON);
        webview.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webview.clearCache(true);
        webview.setVisibility(View.VISIBLE);
        WebSettings mWebSettings = webview.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setMediaPlaybackRequiresUserGesture(false);
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setAppCacheEnabled(true);
        mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webview.loadUrl(url);
    }

    /**
     * The null check lets both onStop and onDestroy call this; the view is removed from the layout
     * before it is destroyed, and the field is cleared so a second call does nothing.
     */
    private void exitWebView() {
        if (webview != null) {
            layout.removeView(webview);
            webview.destroy();
            webview = null;
        }
    }

    /**
     * Sends an info record on each call, then returns early while ImageLoader is not set up;
     * background and logo URLs are the stored server address followed by the cached paths.
     */
    private void loadImages() {
       ErrorPostUtil.postErrorInfo(this,this.getClass().getSimpleName()+"执行loadImages："+"loadImages");
        if(!ImageLoader.getInstance().isInited()){
            ErrorPostUtil.postErrorInfo(this,this.getClass().getSimpleName()+"执行loadImagesImageLoader："+"未初始化");
            return;
        }
        SharedPreferences sp = MyApplication.application.getSharedPreferences("Setting", MODE_PRIVATE);
        String url = sp.getString("address", "");
        LoadImgUtil.loadBackgroundImg(url + LoopDataCache.getInstance().getBackground(), ivBackground);
        LoadImgUtil.loadLogoImg(url + LoopDataCache.getInstance().getLogo(), ivIcon);
    }

    private void startTimeRefresh() {
        // A delay of 0 runs the first tick on the handler's next pass, and each tick then
        // schedules the following one.
        mHandler.sendEmptyMessageDelayed(348705, 0);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Steps run in this order: room-id check, style routing, status bar, clock, status views,
     * images, notification, then any pending extend or finish. Any style other than 14 is passed
     * to RouterUtil, but the code below still runs. backState is acted on only when a non-blank
     * user id was cached, and it is reset to 0 in every case, so each click sends at most one
     * request.
     */
    @Override
    public void onResume() {
        super.onResume();
        isShowDailog();
        int style = LoopDataCache.getInstance().getStyle();
        if(style!=14){
            RouterUtil.router(this, style);
        }
        AppUtil.controlBar(this,bar);
        AppUtil.setShow(llAllrooms,llSubscribe);
        String currentTime = TimeUtil.getTimeString(1);
        // The full time string is set here unsplit; the tick queued by startTimeRefresh soon
        // overwrites it with the split form.
        tvTime.setText(currentTime);
        String currentWeek = TimeUtil.getWeekStr();

        String currentDate = TimeUtil.getCurrentYearMonth();
        tvWeek.setText(currentWeek);
        tvDate.setText(currentDate.substring(5));
        startTimeRefresh();

        // Read fresh from the cache each time the activity comes back, so data that changed while
        // it was hidden is shown.
        roomStatus = LoopDataCache.getInstance().getCacheRoom();

        try {
            loadStatusData();
        } catch (Exception e) {
            RoomStatusLoadingView.handle(this,"status-onResume",e);
        }
        loadImages();
        DeviceUtil.setViewNotification(this,rlNotice);

        if (backState != 0) {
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

    @Override
    protected void onStop() {
        super.onStop();
        activityStop = true;
        exitWebView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        exitWebView();
    }


    /**
     * Delivered on the main thread, so each branch updates views directly. Data events are dropped
     * while the cache holds no room, and errors from loadStatusData go to RoomStatusLoadingView
     * with the "status-event" tag.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Object event) {
        if (event instanceof NewLoopDataEvent) {
            if (LoopDataCache.getInstance().getCacheRoom() == null)
                return;
            roomStatus = LoopDataCache.getInstance().getCacheRoom();
            try {
                loadStatusData();
            } catch (Exception e) {
                RoomStatusLoadingView.handle(this, "status-event", e);
            }
        } else if (event instanceof NewNotifacationEvent) {
            DeviceUtil.setViewNotification(this,rlNotice);
        } else if (event instanceof NewLoadImageEvent) {
            loadImages();
        } else if (event instanceof NewResetEvent) {
            // Clears the stored room id and sets isFirst before the dialog, so the room-id check
            // in the next onResume also sees the device as unbound.
            clearIdAndFirst();
            if(!isShowDialog){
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

        }else if(event instanceof NewChangeStyleEvent){
            // Style changes are routed only while the activity is visible, and style 14 is left on
            // this screen.
            if(!activityStop){
                int style = ((NewChangeStyleEvent) event).getStyle();
                if(style!=14){
                    RouterUtil.router(this, style);
                }

            }

        }else if(event instanceof NewChangeBar){
            AppUtil.controlBar(this,bar);
        }else if(event instanceof NewChangeSaverStyleEvent){
            // A nonzero saver style opens the screen saver only while visible; the inherited timer
            // is cancelled and cleared afterwards in every case, including while stopped.
            int saverStyle = ((NewChangeSaverStyleEvent)event).getSaverStyle();
            if(!activityStop){
                if(saverStyle!=0){

                    Intent intent= new Intent(this, ScreenSaverActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.anim_top_in,R.anim.fade_out);

                }else{
                    if(timer!=null){
                        timer.cancel();
                        timer=null;
                    }
                }
            }
            if(timer!=null){
                timer.cancel();
                timer=null;
            }
        }else if(event instanceof NewShowMediaEvent){
            controlAd() ;
        }


    }

    /**
     * Stores in the cache whether the ad list has entries, then reloads the web view when one
     * exists or re-renders the status views otherwise; any exception goes to
     * PresetRecoveryDiagnostics with the "status-operation" tag.
     */
    private void controlAd(){
        try {
            if(LoopDataCache.getInstance().getAdList().size()>0){
                LoopDataCache.getInstance().setAdShow(true);
                if(webview!=null)
                    webview.reload();
                else
                    loadStatusData();
            }else{
                LoopDataCache.getInstance().setAdShow(false);
                loadStatusData();
            }
        } catch (Exception e) {
            PresetRecoveryDiagnostics.exception(this, "status-operation", e);
        }
    }


    /**
     * Hides the state block, the action and navigation buttons and both QR panels, and swaps the
     * meeting list for the free-room text with the offline icon and label.
     */
    private void setOffLine(){
        llState.setVisibility(View.INVISIBLE);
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
     * Does the same as setOffLine and uses the same icon; only the label differs, set to the
     * in-use string.
     */
    private void setEmploying(){
        llState.setVisibility(View.INVISIBLE);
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
     * Pending action carried across the trip to LoginEntryActivity: 1 means extend, 2 means
     * finish, 0 means none. onClick sets it and onResume consumes it.
     */
    public int backState = 0;

    /**
     * Check-in asks for confirmation first, and both dialog answers hide the navigation keys
     * again. Finish and extend start LoginEntryActivity with different slide-in animations and
     * record which request to send on return.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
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
            case R.id.ll_finish:
                Intent intent = new Intent(mActivity, LoginEntryActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_bottom_in,R.anim.fade_out);
                backState = 2;
                break;
            case R.id.ll_yanchang:
                Intent intent1 = new Intent(mActivity, LoginEntryActivity.class);
                startActivity(intent1);
                overridePendingTransition(R.anim.anim_top_in,R.anim.fade_out);
                backState = 1;
                break;

            case R.id.btn_more:
            case R.id.ll_subscribe:
                // The intent variable declared in the ll_finish case is in scope for the whole
                // switch and is assigned anew here before use; btn_more falls through to the
                // subscribe case.
                intent = new Intent(mActivity, SubscribeActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_bottom_in,R.anim.fade_out);
                break;
            case R.id.ll_allrooms:
                intent = new Intent(mActivity, AllRoomStatusActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_top_in,R.anim.fade_out);
                break;


        }

    }

    /**
     * Ends the current meeting for the cached user. With no current section it warns, dismisses
     * the dialog and sends nothing. The request string is built only for error reports. Every path
     * ends by clearing the login cache, so the next extend or finish needs a fresh login; on
     * success, a from-flag of 820 also triggers qrExit.
     */
    private void finishRequest() {
        tipDialog.show();
        NetworkService service = NetworkHelper.getCommonRetrofit().create(NetworkService.class);
        DeviceUuidFactory deviceUuidFactory = new DeviceUuidFactory(this);
        final String deviceuuid = deviceUuidFactory.getDeviceUuid();
        final String userId = LoginDataCache.getInstance().getUsrId();
        System.out.println("deviceUUID:" + deviceuuid);

        TimeUtil.get8HourTime();

        Section currentSection = RoomStatusUtil.getRoomCurrentSection(roomStatus);

        if (currentSection == null) {
            ToastUtil.showToastWithImg(strWarnFinish);
            mHandler.sendEmptyMessage(209441);

            return;
        }

        final String request="controllerpad/roomreserve.aspx?operate=" + "Finish" + "&deviceId=" + deviceuuid + "&id=" +
                currentSection.getReserveId() + "&userID=" + userId;
        service.doFinish("Finish", deviceuuid, currentSection.getReserveId(), userId).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                mHandler.sendEmptyMessage(209441);
                try {
                    // Retrofit returns a null body for a non-2xx response, so that case throws
                    // here and ends in the catch, which reports it with code -1.
                    String value = response.body().string().trim();
                    JSONObject result = new JSONObject(value);
                    int error = result.optInt("error");
                    ErrorPostUtil.checkErrorPost(error, RoomStatusActivity13.this, request, value);
                    String retMsg = result.optString("msg");
                    if (error == 0) {
                        if(LoginDataCache.getInstance().getFromFlag()==820){
                            qrExit();

                        }
                        LoginDataCache.getInstance().cleanCache();
                    }
                    ToastUtil.showToastWithImg(retMsg);
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(209441);
                    ErrorPostUtil.checkErrorPost(-1, mActivity, request, e.toString());
                }

                // Runs after the try block on every response, success or not.
                LoginDataCache.getInstance().cleanCache();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                mHandler.sendEmptyMessage(209441);
                ToastUtil.showToastWithImg(t.getMessage());
                LoginDataCache.getInstance().cleanCache();
                ErrorPostUtil.checkErrorPost(-1, RoomStatusActivity13.this, request, t.getMessage());
            }
        });
    }

    /**
     * Same flow as finishRequest with the Extend operation and the extend warning; the login cache
     * is cleared in every outcome, and a from-flag of 820 on success calls qrExit.
     */
    private void ExtendRequest() {
        tipDialog.show();
        NetworkService service = NetworkHelper.getCommonRetrofit().create(NetworkService.class);
        DeviceUuidFactory deviceUuidFactory = new DeviceUuidFactory(this);
        final String deviceuuid = deviceUuidFactory.getDeviceUuid();
        System.out.println("deviceUUID:" + deviceuuid);
        final String userId = LoginDataCache.getInstance().getUsrId();


        TimeUtil.get8HourTime();

        Section currentSection = RoomStatusUtil.getRoomCurrentSection(roomStatus);

        if (currentSection == null) {
            ToastUtil.showToastWithImg(strWarnExtend);
            mHandler.sendEmptyMessage(209441);

            return;
        }

        final String request="controllerpad/roomreserve.aspx?operate=" + "Extend" + "&deviceId=" + deviceuuid + "&id=" +
                currentSection.getReserveId() + "&userID=" + userId;
        service.doEntend("Extend", deviceuuid, currentSection.getReserveId(), userId).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                mHandler.sendEmptyMessage(209441);
                try {
                    String value = response.body().string().trim();
                    JSONObject result = new JSONObject(value);
                    int error = result.optInt("error");
                    ErrorPostUtil.checkErrorPost(error, RoomStatusActivity13.this, request, value);
                    String retMsg = result.optString("msg");
                    if (error == 0) {

                        if(LoginDataCache.getInstance().getFromFlag()==820){
                            qrExit();

                        }
                        LoginDataCache.getInstance().cleanCache();
                    }
                    ToastUtil.showToastWithImg(retMsg);
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(209441);
                    ErrorPostUtil.checkErrorPost(-1, mActivity, request, e.toString());
                }

                LoginDataCache.getInstance().cleanCache();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                mHandler.sendEmptyMessage(209441);
                ToastUtil.showToastWithImg(t.getMessage());
                LoginDataCache.getInstance().cleanCache();
                ErrorPostUtil.checkErrorPost(-1, RoomStatusActivity13.this, request, t.getMessage());
            }
        });
    }

    /**
     * Sends a sign-in for the current section with the given type; with no current section it
     * warns and returns. This path does not touch the login cache.
     */
    private void signInRequest(final String type) {
        tipDialog.show();
        NetworkService service = NetworkHelper.getCommonRetrofit().create(NetworkService.class);
        DeviceUuidFactory deviceUuidFactory = new DeviceUuidFactory(this);
        final String deviceuuid = deviceUuidFactory.getDeviceUuid();
        System.out.println("deviceUUID:" + deviceuuid);

        TimeUtil.get8HourTime();

        Section currentSection = RoomStatusUtil.getRoomCurrentSection(roomStatus);

        if (currentSection == null) {
            mHandler.sendEmptyMessage(209441);
            ToastUtil.showToastWithImg(strWarnCheckin);
            return;
        }
        final String request="controllerpad/roomreserve.aspx?operate=" + "Sign" + "&deviceId=" + deviceuuid + "&id=" +
                currentSection.getReserveId() + "&type=" + type;
        service.doSignIn("Sign", deviceuuid, currentSection.getReserveId(), type).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                mHandler.sendEmptyMessage(209441);
                try {
                    String value = response.body().string().trim();
                    JSONObject result = new JSONObject(value);
                    int error = result.optInt("error");
                    ErrorPostUtil.checkErrorPost(error, RoomStatusActivity13.this, request, value);
                    String retMsg = result.optString("msg");
                    // Only a successful "SignIn" swaps the buttons: sign-in is hidden and extend
                    // and finish are shown until the next loadStatusData works them out again from
                    // the data.
                    if (error == 0 && type.equals("SignIn")) {
                        llSignIn.setVisibility(View.GONE);
                        llYanchang.setVisibility(View.VISIBLE);
                        llFinish.setVisibility(View.VISIBLE);
                    }
                    ToastUtil.showToastWithImg(retMsg);
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(209441);
                    ErrorPostUtil.checkErrorPost(-1, mActivity, request, e.toString());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                mHandler.sendEmptyMessage(209441);
                ToastUtil.showToastWithImg(t.getMessage());
                ErrorPostUtil.checkErrorPost(-1, RoomStatusActivity13.this, request, t.getMessage());
            }
        });
    }

    //通过布局参数改变位置

    private void moveView(int isSignIn,int location) {
        // 获取屏幕密度
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        float mScreenDensity = displayMetrics.density;

        if(isSignIn == 2){
            if (location == 0) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rlQrcode.getLayoutParams();

                layoutParams.bottomMargin = DensityUtil.dip2px(mActivity,getResources().getDimension(R.dimen.y38)/mScreenDensity);//位置控制
                layoutParams.leftMargin = DensityUtil.dip2px(mActivity,getResources().getDimension(R.dimen.x53)/mScreenDensity);
                layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                rlQrcode.setLayoutParams(layoutParams);
            }
            else {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rlQrcode.getLayoutParams();
                layoutParams.topMargin = DensityUtil.dip2px(mActivity,getResources().getDimension(R.dimen.y35)/mScreenDensity);
                layoutParams.rightMargin = DensityUtil.dip2px(mActivity,getResources().getDimension(R.dimen.x450)/mScreenDensity);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
                rlQrcode.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Sends a logout for this device and shows no loading dialog. The toast appears unless both
     * the "code" field and data.userID are 0, and a missing field counts as -1. A response without
     * a data object makes optJSONObject return null, so the read of userID throws and ends in the
     * catch.
     */
    public void qrExit(){
        NetworkService service = NetworkHelper.getCommonRetrofit().create(NetworkService.class);
        DeviceUuidFactory deviceUuidFactory = new DeviceUuidFactory(this);
        final String deviceuuid = deviceUuidFactory.getDeviceUuid();
        final String request="/controllerpad/otp.aspx?operate=logout"+ "&deviceId=" + deviceuuid;

        service.getQrExit("logout", deviceuuid).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String value = response.body().string().trim();
                    JSONObject result = new JSONObject(value);
                    int errorCode = result.optInt("code", -1);
                    ErrorPostUtil.checkErrorPost(errorCode, RoomStatusActivity13.this, request, value);
                    String retMsg = result.optString("msg");
                    JSONObject data = result.optJSONObject("data");
                    int userOtp = data.optInt("userID", -1);
                    LogUtil.i("RoomStatusActivity",userOtp+" "+errorCode);

                    if(userOtp!=0||errorCode!=0){
                        ToastUtil.showToastWithImg(retMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ErrorPostUtil.checkErrorPost(-1, mActivity, request, e.toString());
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                ToastUtil.showToastWithImg(t.getMessage());
                ErrorPostUtil.checkErrorPost(-1, RoomStatusActivity13.this, request, t.getMessage());
            }
        });
    }

    /**
     * An empty stored room id means the device is unbound. The dialog opens only if none is
     * showing, and its Yes button opens SettingActivity and clears the guard.
     */
    private void isShowDailog(){
        SharedPreferences sp = MyApplication.application.getSharedPreferences("Setting", MODE_PRIVATE);
        if (sp.getString("roomId", "").equals("")&&!isShowDialog) {
            isShowDialog=true;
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

    /**
     * commit() writes the change synchronously, so the room-id check in the next onResume already
     * sees the empty id.
     */
    private void clearIdAndFirst(){
        SharedPreferences sp = MyApplication.application.getSharedPreferences("Setting", MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putBoolean("isFirst", true);
        ed.putString("roomId", "");
        ed.commit();
    }
    /**
     * Left empty so the back key does not close the status screen.
     */
    @Override
    public void onBackPressed() {
    }

}
