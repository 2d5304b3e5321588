/*
 * Shows every meeting room's booking status as pages of 10 (landscape) or 12 (portrait) entries,
 * built from the cached overview data, with a clock, optional speech read-out and a notice
 * marquee. initViews builds the first pages and starts a background thread that posts a page-turn
 * message every duration seconds; onResume starts a once-a-second clock message that re-derives
 * room states at each minute boundary. The handler, the rotation thread and the event handler
 * share the adapter, duration and the activityStop flag, which stops the clock loop and page
 * rebuilds once the activity is stopped. EventBus events refresh data, images, notices, styles and
 * the screen saver.
 */
package com.fendazo.boardroom.allrooms;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.fendazo.boardroom.R;
import com.fendazo.boardroom.allrooms.speech.SpeechTimer;
import com.fendazo.boardroom.roomstatus.model.RoomStatus;
import com.fendazo.boardroom.saver.ScreenSaverActivity;
import com.fendazo.boardroom.set.SettingActivity;
import com.fendazo.boardroom.utils.AppUtil;
import com.fendazo.boardroom.utils.ArrayListUtil;
import com.fendazo.boardroom.utils.BaseActivity;
import com.fendazo.boardroom.utils.CustomDialogListener2;
import com.fendazo.boardroom.utils.DeviceUtil;
import com.fendazo.boardroom.utils.DialogHelper2;
import com.fendazo.boardroom.utils.LoadImgUtil;
import com.fendazo.boardroom.utils.LoopDataCache;
import com.fendazo.boardroom.utils.MyApplication;
import com.fendazo.boardroom.utils.OverviewDataCache;
import com.fendazo.boardroom.utils.RouterUtil;
import com.fendazo.boardroom.utils.SpeechUtil;
import com.fendazo.boardroom.utils.SpeechUtilOffline;
import com.fendazo.boardroom.utils.StatusBar;
import com.fendazo.boardroom.utils.TimeUtil;
import com.fendazo.boardroom.utils.events.NewChangeBar;
import com.fendazo.boardroom.utils.events.NewChangeSaverStyleEvent;
import com.fendazo.boardroom.utils.events.NewChangeStyleEvent;
import com.fendazo.boardroom.utils.events.NewLoadImageEvent;
import com.fendazo.boardroom.utils.events.NewLoopDataEvent;
import com.fendazo.boardroom.utils.events.NewNotifacationEvent;
import com.fendazo.boardroom.utils.events.NewOverviewEvent;
import com.fendazo.boardroom.utils.events.NewResetEvent;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AllRoomStatusActivity extends BaseActivity implements View.OnClickListener {
    TextView tvTime;
    TextView tvDate;
    TextView tvWeek;
    StatusBar bar;
    RelativeLayout layout;
    NoScrollViewPager vp_ViewPager;
    TextView tvPageNum;
    ImageView ivIcon;
    RelativeLayout rlBack;
    ImageView ivback;
    QMUITipDialog tipDialog;
    Thread myThread;
    int duration = 10;
    boolean activityStop;
    /**
     * Volatile because MyThread reads it in its loop while onDestroy writes it on the main thread.
     */
    volatile boolean isStopThread = false;
    ArrayList<String> tmpNotification;
    RelativeLayout rlNotice;
    public boolean isShowDialog = false;
    boolean isBigScreen;
    //是否开启语音
    boolean isSpeek = false;
    //语音查询timer
    SpeechTimer speechTimer;
    /**
     * Pages of beans, each page padded to a fixed size; rebuilt by updateAllRoomStates.
     */
    List<List<ViewPagerBean>> listBean;
    String strToast5, strLoading;
    Timer returnTimer;
    /**
     * Delay in milliseconds before a non-big-screen visit closes itself, read from resources in
     * initString.
     */
    Integer countDownTime;
    TextView tvTotalNum;
    String totalNum;
    String totalFreeNum;
    ImageView ivBackground;
    Switch swSpeechSwitch;
    TextView tvTotalFreeNum;
    TextView tvTotalPageNum;
    MyPageAdapter adapter;

    RoomStatus roomStatus;
    public AllRoomStatusActivity() {
        // Sets the inherited screen-saver flag before any lifecycle callback runs.
        mNeedScreenSaver = true;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation value 2 is Configuration.ORIENTATION_LANDSCAPE, the same test
        // updateAllRoomStates uses to pick 10 entries per page.
        if(this.getResources().getConfiguration().orientation == 2){
            setContentView(R.layout.activity_status_allrooms_landscape);
        }else {
            setContentView(R.layout.activity_status_allrooms_portrait);
        }
        initString();
        tipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(strLoading)
                .create();
        initViews();
    }

    /**
     * Rebuilds the marquee text only when the cached notice list differs from the last one shown,
     * so an unchanged list doesn't restart the scroll.
     */
    void loadNotification()
    {
        ArrayList<String> tmp = LoopDataCache.getInstance().getNotifications();
        if (tmp==null||tmp.size() == 0)
        {
            rlNotice.setVisibility(View.GONE);
            return;
        }
        rlNotice.setVisibility(View.VISIBLE);
        if(!ArrayListUtil.isListStringEqual(tmp, tmpNotification)) {
            // Keeps its own copy, so later comparisons aren't made against the cache's list object
            // itself.
            tmpNotification = new ArrayList<>(tmp);
            MarqueTextView textView = findViewById(R.id.marquee_text);
            textView.setSelected(true);
            int w = DeviceUtil.getScreenWidth(this);
            float f = 1.25f;
            int spaceW = DeviceUtil.getFontWidth(" ", this);
            // Counts how many spaces span the screen at 1.25 times the measured space width; e.g.
            // width 1920 and a space 8 px wide give 1920 / 10 = 192, and the loop below adds 196
            // spaces.
            int spaceNum = (int)((float)w / ((float)spaceW*f));
            String msg = "";
            // The leading blank run lets the first notice start off the right edge instead of
            // mid-screen.
            for (int i = 0; i < spaceNum+4; i++){
                msg = msg + " ";
            }
            Iterator<String>it = tmpNotification.iterator();
            while (it.hasNext()){
                String itString = it.next();
                // Each notice is appended after a bar separator, so the text reads blanks, then "
                // |   first   |   second".
                msg = msg + "   |   " + itString;
            }
            textView.setText(msg);
        }

    }
    void initString(){
        strToast5 = getResources().getString(R.string.rebind_skip);
        strLoading = getResources().getString(R.string.loading_skip);
        countDownTime = getResources().getInteger(R.integer.countDownTime);
    }
    @Override
    public void handleMessage(Message message) {
        // Clock tick: redraws time, date and weekday, then re-posts itself one second later while
        // the activity is not stopped.
        if (message.what == 0x00055221) {
            String time = TimeUtil.getTimeString(2);
            tvTime.setText(time);
            String date = TimeUtil.getCurrentDateString2();
            String week = TimeUtil.getWeekStr();
            tvDate.setText(date);
            tvWeek.setText(week);
            String[] tmpTime = time.split(":");
            // Assumes the format from getTimeString(2) has a seconds field at index 2; a value of
            // "00" makes updateView run once per minute.
            if (tmpTime[2].equals("00")) {
                updateView();
            }


            if (!activityStop) {
                mHandler.sendEmptyMessageDelayed(0x00055221,1000);
            }
        }
        // Closes the loading dialog built in onCreate when this message arrives.
        if (message.what == 0x00055220) {
            tipDialog.dismiss();
        }
        // Page turn posted by MyThread; it does nothing until updateAllRoomStates has created an
        // adapter.
        if(message.what == 0x00055222){
            if(adapter!=null) {
                int cur = vp_ViewPager.getCurrentItem();
                // On the last page the adapter is set again, so rotation jumps back to page 0
                // rather than scrolling back through every page.
                if (cur == adapter.getCount() - 1) {
                    vp_ViewPager.setAdapter(adapter);
                    vp_ViewPager.setCurrentItem(0, false);
                    // The new adapter already stands on page 0, so no page change reaches the
                    // listener: the label is reset as updateAllRoomStates does.
                    tvPageNum.setText(" 1 ");
                } else {
                    vp_ViewPager.setCurrentItem(cur + 1, false);
                }
            }
        }
        // Posted one second after the speech switch is turned on; the confirmation is played with
        // id 0 so the listener can tell its end apart.
        if (message.what == 0x00055223)
        {
            SpeechUtil.getInstance(this).play("语音播报已开启",0);
            SpeechUtil.getInstance(this).setOnSpeekListener(new SpeechUtilOffline.OnSpeekListener() {
                @Override
                public void onPlayEnd(int number) {
                    // Only the end of the "on" confirmation creates and starts the SpeechTimer, so
                    // reading starts after that prompt has finished.
                    if (number == 0)
                    {
                        speechTimer = new SpeechTimer(AllRoomStatusActivity.this);
                        OverviewDataCache cache = LoopDataCache.getInstance().getDataCache();
                        // With no overview cached yet, the timer is created but not started.
                        if(cache == null) return;
                        ArrayList<ViewPagerBean> list = cache.getDatalist();
                        speechTimer.shartSpeechService();
                        speechTimer.setData(list);
                    }
                }
            });
        }
    }

    private void initViews() {
        rlNotice = findViewById(R.id.rl_notice);
        tvTotalNum = findViewById(R.id.tv_totalNum);
        tvTotalFreeNum = findViewById(R.id.tv_totalFreeNum);
        ivIcon = findViewById(R.id.iv_icon);
        rlBack = findViewById(R.id.rl_back);
        tvPageNum = findViewById(R.id.tv_pagenum);
        tvTotalPageNum = findViewById(R.id.tv_totalpagenum);
        swSpeechSwitch = findViewById(R.id.sw_speech);
        rlBack.setOnClickListener(this);
        tvTime = findViewById(R.id.tv_localtime);
        tvDate = findViewById(R.id.tv_date);
        tvWeek = findViewById(R.id.tv_week);
        ivBackground = findViewById(R.id.iv_background);
        ivback = findViewById(R.id.iv_back);
        layout = findViewById(R.id.cl_parent);
        // Style 1 and bottom placement are applied before onResume calls AppUtil.controlBar on the
        // same bar.
        bar = new StatusBar(this, layout);
        bar.setStyle(1);
        bar.setBottomStatus();

        initHideButton();
        // The switch is hidden, so speech can only be turned on by setting the switch from code.
        swSpeechSwitch.setVisibility(View.GONE);
        swSpeechSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b == true)
                {
                    try
                    {
                        isSpeek = true;
                        mHandler.sendEmptyMessageDelayed(0x00055223,1000);
                    }
                    catch (Exception e)
                    {
                        e.getStackTrace();
                    }
                }
                else
                {
                    isSpeek = false;
                    // speechTimer stays null until the first "on" prompt has finished playing,
                    // hence the null check.
                    if (speechTimer!= null) speechTimer.stopSpeechService();
                    SpeechUtil.getInstance(AllRoomStatusActivity.this).play("语音播报已关闭",2);
                }
            }
        });
        vp_ViewPager = findViewById(R.id.view_pager);
        // Passing false enables swiping, so the user can change pages between automatic turns.
        vp_ViewPager.setNoScroll(false);
        updateAllRoomStates();
        vp_ViewPager.setPageTransformer(true, new DepthPageTransformer());
        // The rotation thread starts after the first adapter exists; its page-turn messages are
        // ignored while adapter is null.
        myThread = new Thread(new MyThread());
        myThread.start();

        ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(this);
        // ImageLoader must be initialised before loadImages, which returns early otherwise.
        ImageLoader.getInstance().init(config);//初始化imageloader
        loadImages();



    }
    /**
     * Image URLs are the saved server address followed by the cached relative paths, so an empty
     * address leaves only the relative path.
     */
    private void loadImages(){
        if(!ImageLoader.getInstance().isInited())return;
        SharedPreferences sharedPreferences = MyApplication.application.getSharedPreferences("Setting", MODE_PRIVATE); //私有数据
        String address = sharedPreferences.getString("address","");
        String bgUrl = address + LoopDataCache.getInstance().getBackground();
        String lgUrl = address + LoopDataCache.getInstance().getLogo();
        LoadImgUtil.loadBackgroundImg(bgUrl,ivBackground);
        LoadImgUtil.loadLogoImg(lgUrl,ivIcon);

    }
    private void startTimeRefresh(){
            mHandler.sendEmptyMessageDelayed(0x00055221,1000);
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
        AppUtil.controlBar(this,bar);
        // The "model" extra marks big-screen mode, which hides the back controls and skips the
        // auto-return timer.
        isBigScreen = getIntent().getBooleanExtra("model", false);
        if (isBigScreen){
            ivback.setVisibility(View.INVISIBLE);
            rlBack.setVisibility(View.INVISIBLE);
        } else {
            // Any earlier return timer is cancelled so that repeated resumes leave only one
            // pending close.
            if (returnTimer != null) {
                returnTimer.cancel();
            }
            returnTimer = new Timer();
            // The task runs on the Timer's own thread and finishes the activity after
            // countDownTime milliseconds unless onStop cancels it first.
            returnTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    finish();
                    overridePendingTransition(R.anim.fade_in,R.anim.anim_top_out);
                }
            },countDownTime);
            ivback.setVisibility(View.VISIBLE);
            rlBack.setVisibility(View.VISIBLE);
        }
        // Fills in the clock at once, because the first tick message is only handled one second
        // later.
        String time = TimeUtil.getTimeString(2);
        tvTime.setText(time);
        String date = TimeUtil.getCurrentDateString2();
        String week = TimeUtil.getWeekStr();
        tvDate.setText(date);
        tvWeek.setText(week);
        startTimeRefresh();


    }

    /**
     * Re-derives each booking's state from the current time in seconds, then gives each page's
     * ListView a new list adapter so the change is drawn.
     */
    public void updateView() {

        long nowTime = System.currentTimeMillis()/1000;

        if(adapter!=null&&adapter.beanList!=null) {

            for (int i = 0; i < adapter.beanList.size(); i++) {
                for (int j = 0; j < adapter.beanList.get(i).size(); j++) {

                    // States 3, 0 and the filler -1 are left as they are, so a booking marked 0 is
                    // never revived by a later pass.
                    if (adapter.beanList.get(i).get(j).getState() != 3 && adapter.beanList.get(i).get(j).getState() != -1 && adapter.beanList.get(i).get(j).getState() != 0) {
                        long st = adapter.beanList.get(i).get(j).getStartTime();
                        long ed = adapter.beanList.get(i).get(j).getEndTime();
                        // e.g. start 1000 and end 2000: now 900 gives 2, now 1500 gives 1 and now
                        // 2000 gives 0, since the end time counts as finished.
                        if (nowTime < st) {
                            adapter.beanList.get(i).get(j).setState(2);
                        } else if (nowTime >= st && nowTime < ed) {
                            adapter.beanList.get(i).get(j).setState(1);
                        } else if (nowTime >=ed){
                            adapter.beanList.get(i).get(j).setState(0);
                        }
                    }
                }
            }

            ArrayList<ListView> listViews = adapter.getArrayListView();
            if (!listViews.isEmpty()) {
                for (int k = 0; k < listViews.size(); k++) {
                    // ListView k is paired with page k of beanList, so it expects no more list
                    // views than pages.
                    MyListAdapter tadapter = new MyListAdapter(adapter.beanList.get(k), this);
                    listViews.get(k).setAdapter(tadapter);
                }
            }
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
        // Marks the activity as stopped, which ends the clock loop and makes updateAllRoomStates
        // return without rebuilding.
        activityStop = true;

        // timer is inherited; it is also cancelled by the screen-saver event below.
        if (timer != null){
            timer.cancel();
        }

        if (returnTimer != null) {
            returnTimer.cancel();
        }
        if (speechTimer!=null) speechTimer.stopSpeechService();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // MyThread sees the flag only after its current sleep, so at most one more page-turn
        // message can be posted.
        isStopThread=true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Object event) {
        // Any event type not tested below is ignored.
        if(event instanceof NewLoopDataEvent){
            roomStatus = LoopDataCache.getInstance().getCacheRoom();
            loadImages();

        }else if(event instanceof NewNotifacationEvent){
            loadNotification();
        }else if (event instanceof NewResetEvent) {
            // 重置id之后 弹出dailog提示去设置
            clearIdAndFirst();
            // isShowDialog is shared with isShowDailog so that only one rebind dialog is open at a
            // time; it is cleared only when Yes is tapped.
            if (!isShowDialog) {
                isShowDialog = true;
                DialogHelper2.showDialog(strToast5, new CustomDialogListener2() {
                    @Override
                    public void onYesClicked() {
                        super.onYesClicked();
                        Intent intent = new Intent(mActivity, SettingActivity.class);
                        AllRoomStatusActivity.this.startActivity(intent);
                        isShowDialog = false;
                    }
                }, mActivity);
            }
        }else if(event instanceof NewOverviewEvent){
            updateAllRoomStates();
        }else if (event instanceof NewChangeStyleEvent){
            // Style changes are only followed while visible and in big-screen mode; any style
            // other than 9 hands off to RouterUtil.
            if (!activityStop && isBigScreen) {
                int style = ((NewChangeStyleEvent) event).getStyle();
                if (style != 9){
                    RouterUtil.router(this, style);
                }
            }
        }else if (event instanceof NewChangeBar){
           AppUtil.controlBar(this, bar);
        }else if (event instanceof NewLoadImageEvent){
            loadImages();
        }else if (event instanceof NewChangeSaverStyleEvent){
            int saverStyle = ((NewChangeSaverStyleEvent) event).getSaverStyle();
            if (!activityStop) {

                // Style 0 only cancels the inherited timer; any other value opens the screen
                // saver, and the timer is cancelled below in every case.
                if (saverStyle == 0){
                    if (timer != null){
                        timer.cancel();
                        timer = null;
                    }
                } else {
                    Intent intent = new Intent(this, ScreenSaverActivity.class);
                    this.startActivity(intent);
                    overridePendingTransition(R.anim.anim_top_in,R.anim.fade_out);
                }

            }
            if (timer != null){
                timer.cancel();
                timer = null;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_back:
                finish();
                overridePendingTransition(R.anim.fade_in,R.anim.anim_top_out);
                break;
        }
    }

    void updateAllRoomStates(){
        // Overview updates that arrive while stopped are dropped, so the pages keep the data from
        // the last rebuild.
        if(activityStop){
            return;
        }
        hideNavKey(mActivity);

        try {
            //Calculate the valid data
            OverviewDataCache cache = LoopDataCache.getInstance().getDataCache();
            if(cache == null) return;
            // The rotation thread reads duration on each loop, so a new value applies after its
            // current sleep.
            duration = cache.getDuration();
            totalNum = "" + cache.getTotalNum();
            totalFreeNum = "" + cache.getTotalFreeNum();
            ArrayList<ViewPagerBean> datalist = cache.getDatalist();
            if (isSpeek) speechTimer.setData(datalist);
            listBean = new ArrayList<>();
            //Generate the data format
            int dataSize = datalist.size();
            int evePageNum = this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ?10:12;
            // Rounds up: 23 rooms at 10 per page give 3 pages, the last holding 3 rooms and 7
            // fillers; no rooms give 0 pages.
            int pageSize = dataSize % evePageNum == 0 ? dataSize / evePageNum : dataSize / evePageNum + 1;
            for (int i = 0; i < pageSize; i++) {
                List<ViewPagerBean> tempBeans = new ArrayList<>();
                for (int j = 0; j < evePageNum; j++) {
                    ViewPagerBean bean = new ViewPagerBean();
                    int dataIndex = i * evePageNum + j;
                    // Slots beyond the data get state -1 so every page has exactly evePageNum
                    // entries.
                    if (dataIndex + 1 > dataSize) {
                        bean.setState(-1);
                    } else {
                        bean.setMeetingId(datalist.get(dataIndex).getMeetingId());
                        bean.setSubject(datalist.get(dataIndex).getSubject());
                        bean.setRoomName(datalist.get(dataIndex).getRoomName());
                        bean.setStartTime(datalist.get(dataIndex).getStartTime());
                        bean.setEndTime(datalist.get(dataIndex).getEndTime());
                        bean.setReservation(datalist.get(dataIndex).getReservation());
                        bean.setState(datalist.get(dataIndex).getState());
                        bean.setCity(datalist.get(dataIndex).getCity());
                    }
                    tempBeans.add(j, bean);
                }
                listBean.add(i, tempBeans);

            }
            // A fresh adapter starts at page 0, so the label is reset to 1.
            tvPageNum.setText(" 1 ");
            tvTotalNum.setText(" "+totalNum+" ");
            tvTotalFreeNum.setText(" "+totalFreeNum+" ");
            tvTotalPageNum.setText(" "+pageSize+" ");



            adapter = new MyPageAdapter(listBean,
                    this);
            vp_ViewPager.setAdapter(adapter);

            // This replaces the listener set by the previous rebuild, so the page label is updated
            // by only one listener.
            vp_ViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    tvPageNum.setText(" " + (position+1) + " ");
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Called on every resume; an empty saved room id opens the dialog that leads to the settings
     * screen.
     */
    private void isShowDailog() {
        SharedPreferences sharedPreferences = MyApplication.application.getSharedPreferences("Setting", MODE_PRIVATE); //私有数据
        String roomId = sharedPreferences.getString("roomId", "");
        if (roomId.equals("")) {
            if (!isShowDialog) {
                isShowDialog = true;
                DialogHelper2.showDialog(strToast5, new CustomDialogListener2() {
                    @Override
                    public void onYesClicked() {
                        super.onYesClicked();
                        Intent intent = new Intent(mActivity, SettingActivity.class);
                        AllRoomStatusActivity.this.startActivity(intent);
                        isShowDialog = false;
                    }
                }, mActivity);
            }
        }
    }
    private void clearIdAndFirst() {
        SharedPreferences sharedPreferences = MyApplication.application.getSharedPreferences("Setting", MODE_PRIVATE); //私有数据
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("isFirst", true);//第一次启动至启用
        editor.putString("roomId", "");
        // commit writes synchronously, so the cleared id is stored before the dialog opens.
        editor.commit();
    }
    /**
     * Back is swallowed; the activity closes only through the back control or the return timer.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Run as the Runnable of myThread; loops until onDestroy sets isStopThread, posting one
     * page-turn message after each sleep of duration seconds.
     */
    class MyThread extends Thread {
        @Override
        public void run() {
            while (!isStopThread) {
                try {
                    Thread.sleep(1000 * duration);
                    Message message = new Message();
                    message.what = 0x00055222;
                    mHandler.sendMessage(message);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
