/*
 * Lets the user pick one of sixteen indicator-light colour codes for a free state and one for a
 * busy state, shown as two rows of sixteen tappable tiles, and stores the pair in the "Setting"
 * shared preferences. onCreate inflates a layout for the current orientation, binds every tile and
 * its check-mark image, and marks the saved choice by finding its code in the color array. onClick
 * finds which tile was tapped, moves the check mark within that row and keeps the chosen code in
 * strFreeColor or strBusyColor. Those two fields hold the pending choice until the submit button
 * commits them, while the back button finishes without saving.
 */
package com.fendazo.boardroom.set;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fendazo.boardroom.R;
import com.fendazo.boardroom.utils.AndroidAdjustResizeBugFix;
import com.fendazo.boardroom.utils.BaseActivity;
import com.fendazo.boardroom.utils.LoadImgUtil;
import com.fendazo.boardroom.utils.MyApplication;
import com.fendazo.boardroom.utils.StatusBar;
import com.fendazo.boardroom.utils.events.NewChangeBar;
import com.fendazo.boardroom.utils.events.NewLoadImageEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SetLightActivityMore extends BaseActivity implements View.OnClickListener {

    //指示灯颜色代码
    String[] color = {"07", "14", "10", "0C", "08", "04", "05", "09", "0D", "11", "15", "0A", "06", "16", "12", "0E"};
    /**
     * Submit saves the pending codes and closes the screen; back closes it without saving.
     */
    Button btnBack, btnSubmit;
    StatusBar bar;
    ImageView ivBackground;
    /**
     * Tappable tiles for the free row; tile N pairs with color[N-1] through the array built in
     * onClick.
     */
    RelativeLayout rlFree1, rlFree2, rlFree3, rlFree4;
    RelativeLayout rlFree5, rlFree6, rlFree7, rlFree8, rlFree9, rlFree10;
    RelativeLayout rlFree11, rlFree12, rlFree13, rlFree14, rlFree15, rlFree16;
    /**
     * Tappable tiles for the busy row, paired with color in the same order as the free row.
     */
    RelativeLayout rlBusy1, rlBusy2, rlBusy3, rlBusy4;
    RelativeLayout rlBusy5, rlBusy6, rlBusy7, rlBusy8, rlBusy9, rlBusy10;
    RelativeLayout rlBusy11, rlBusy12, rlBusy13, rlBusy14, rlBusy15, rlBusy16;
    /**
     * Check-mark images inside the free tiles; onClick hides them all through clearFreeState
     * before showing one.
     */
    ImageView ivFree1, ivFree2, ivFree3, ivFree4;
    ImageView ivFree5, ivFree6, ivFree7, ivFree8, ivFree9, ivFree10;
    ImageView ivFree11, ivFree12, ivFree13, ivFree14, ivFree15, ivFree16;
    /**
     * Check-mark images inside the busy tiles, cleared by clearBusyState before a new one is
     * shown.
     */
    ImageView ivBusy1, ivBusy2, ivBusy3, ivBusy4;
    ImageView ivBusy5, ivBusy6, ivBusy7, ivBusy8, ivBusy9, ivBusy10;
    ImageView ivBusy11, ivBusy12, ivBusy13, ivBusy14, ivBusy15, ivBusy16;
    //快捷灯索引数组
    ImageView indexFree[], indexBusy[];
    /**
     * Pending codes taken from color; loaded from preferences in onCreate, replaced by onClick,
     * and written back only on submit.
     */
    String strBusyColor, strFreeColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both layouts must define every id looked up below, because each field is later used
        // without a null check.
        if(this.getResources().getConfiguration().orientation== Configuration.ORIENTATION_LANDSCAPE){
            setContentView(R.layout.activity_setlightmore_landscape);
        }else {
            setContentView(R.layout.activity_setlightmore_portrait);
        }

        AndroidAdjustResizeBugFix.assistActivity(this);
        btnBack = findViewById(R.id.btn_back);
        btnSubmit = findViewById(R.id.btn_submit);
        ivBackground = findViewById(R.id.iv_background);
        ivFree1 = findViewById(R.id.iv_free1);
        ivFree2 = findViewById(R.id.iv_free2);
        ivFree3 = findViewById(R.id.iv_free3);
        ivFree4 = findViewById(R.id.iv_free4);
        ivFree5 = findViewById(R.id.iv_free5);
        ivFree6 = findViewById(R.id.iv_free6);
        ivFree7 = findViewById(R.id.iv_free7);
        ivFree8 = findViewById(R.id.iv_free8);
        ivFree9 = findViewById(R.id.iv_free9);
        ivFree10 = findViewById(R.id.iv_free10);
        ivFree11 = findViewById(R.id.iv_free11);
        ivFree12 = findViewById(R.id.iv_free12);
        ivFree13 = findViewById(R.id.iv_free13);
        ivFree14 = findViewById(R.id.iv_free14);
        ivFree15 = findViewById(R.id.iv_free15);
        ivFree16 = findViewById(R.id.iv_free16);
        ivBusy1 = findViewById(R.id.iv_busy1);
        ivBusy2 = findViewById(R.id.iv_busy2);
        ivBusy3 = findViewById(R.id.iv_busy3);
        ivBusy4 = findViewById(R.id.iv_busy4);
        ivBusy5 = findViewById(R.id.iv_busy5);
        ivBusy6 = findViewById(R.id.iv_busy6);
        ivBusy7 = findViewById(R.id.iv_busy7);
        ivBusy8 = findViewById(R.id.iv_busy8);
        ivBusy9 = findViewById(R.id.iv_busy9);
        ivBusy10 = findViewById(R.id.iv_busy10);
        ivBusy11 = findViewById(R.id.iv_busy11);
        ivBusy12 = findViewById(R.id.iv_busy12);
        ivBusy13 = findViewById(R.id.iv_busy13);
        ivBusy14 = findViewById(R.id.iv_busy14);
        ivBusy15 = findViewById(R.id.iv_busy15);
        ivBusy16 = findViewById(R.id.iv_busy16);
        rlFree1 = findViewById(R.id.bt_free1);
        rlFree2 = findViewById(R.id.bt_free2);
        rlFree3 = findViewById(R.id.bt_free3);
        rlFree4 = findViewById(R.id.bt_free4);
        rlFree5 = findViewById(R.id.bt_free5);
        rlFree6 = findViewById(R.id.bt_free6);
        rlFree7 = findViewById(R.id.bt_free7);
        rlFree8 = findViewById(R.id.bt_free8);
        rlFree9 = findViewById(R.id.bt_free9);
        rlFree10 = findViewById(R.id.bt_free10);
        rlFree11 = findViewById(R.id.bt_free11);
        rlFree12 = findViewById(R.id.bt_free12);
        rlFree13 = findViewById(R.id.bt_free13);
        rlFree14 = findViewById(R.id.bt_free14);
        rlFree15 = findViewById(R.id.bt_free15);
        rlFree16 = findViewById(R.id.bt_free16);
        rlBusy1 = findViewById(R.id.bt_busy1);
        rlBusy2 = findViewById(R.id.bt_busy2);
        rlBusy3 = findViewById(R.id.bt_busy3);
        rlBusy4 = findViewById(R.id.bt_busy4);
        rlBusy5 = findViewById(R.id.bt_busy5);
        rlBusy6 = findViewById(R.id.bt_busy6);
        rlBusy7 = findViewById(R.id.bt_busy7);
        rlBusy8 = findViewById(R.id.bt_busy8);
        rlBusy9 = findViewById(R.id.bt_busy9);
        rlBusy10 = findViewById(R.id.bt_busy10);
        rlBusy11 = findViewById(R.id.bt_busy11);
        rlBusy12 = findViewById(R.id.bt_busy12);
        rlBusy13 = findViewById(R.id.bt_busy13);
        rlBusy14 = findViewById(R.id.bt_busy14);
        rlBusy15 = findViewById(R.id.bt_busy15);
        rlBusy16 = findViewById(R.id.bt_busy16);
        RelativeLayout layout = findViewById(R.id.cl_parent);
        bar = new StatusBar(SetLightActivityMore.this, layout);
        bar.setBottomStatus();
        //快捷灯单击事件监听
        rlFree1.setOnClickListener(this);
        rlFree2.setOnClickListener(this);
        rlFree3.setOnClickListener(this);
        rlFree4.setOnClickListener(this);
        rlFree5.setOnClickListener(this);
        rlFree6.setOnClickListener(this);
        rlFree7.setOnClickListener(this);
        rlFree8.setOnClickListener(this);
        rlFree9.setOnClickListener(this);
        rlFree10.setOnClickListener(this);
        rlFree11.setOnClickListener(this);
        rlFree12.setOnClickListener(this);
        rlFree13.setOnClickListener(this);
        rlFree14.setOnClickListener(this);
        rlFree15.setOnClickListener(this);
        rlFree16.setOnClickListener(this);
        rlBusy1.setOnClickListener(this);
        rlBusy2.setOnClickListener(this);
        rlBusy3.setOnClickListener(this);
        rlBusy4.setOnClickListener(this);
        rlBusy5.setOnClickListener(this);
        rlBusy6.setOnClickListener(this);
        rlBusy7.setOnClickListener(this);
        rlBusy8.setOnClickListener(this);
        rlBusy9.setOnClickListener(this);
        rlBusy10.setOnClickListener(this);
        rlBusy11.setOnClickListener(this);
        rlBusy12.setOnClickListener(this);
        rlBusy13.setOnClickListener(this);
        rlBusy14.setOnClickListener(this);
        rlBusy15.setOnClickListener(this);
        rlBusy16.setOnClickListener(this);
        //快捷灯选中状态数组赋值
        indexFree = new ImageView[]{
                ivFree1, ivFree2, ivFree3, ivFree4, ivFree5, ivFree6, ivFree7,
                ivFree8, ivFree9, ivFree10, ivFree11, ivFree12, ivFree13, ivFree14, ivFree15, ivFree16
        };
        // Array order matches color, so indexBusy[i] and indexFree[i] mark the tile for color[i];
        // onCreate and onClick both rely on this.
        indexBusy = new ImageView[]{
                ivBusy1, ivBusy2, ivBusy3, ivBusy4, ivBusy5, ivBusy6, ivBusy7, ivBusy8,
                ivBusy9, ivBusy10, ivBusy11, ivBusy12, ivBusy13, ivBusy14, ivBusy15, ivBusy16
        };
        //获取快捷灯信息
        SharedPreferences sp = MyApplication.application.getSharedPreferences("Setting", Activity.MODE_PRIVATE);
        // The defaults apply only when a key is missing: "04" sits at index 5 and "05" at index 6
        // of color, so a first launch marks the sixth busy tile and the seventh free tile.
        strBusyColor = sp.getString("busycolor", "04");
        strFreeColor = sp.getString("freecolor", "05");
        // An empty stored value marks the same positions as the defaults, free index 6 and busy
        // index 5, without changing the stored strings.
        if (strBusyColor.equals("") || strFreeColor.equals("")) {
            indexFree[6].setVisibility(View.VISIBLE);
            indexBusy[5].setVisibility(View.VISIBLE);
        } else {
            // index returns the code's position in color; for example, a stored "0C" gives 3, so
            // the fourth busy check mark is shown.
            int position = index(color, strBusyColor);
            indexBusy[(position)].setVisibility(View.VISIBLE);
            position = index(color, strFreeColor);
            indexFree[position].setVisibility(View.VISIBLE);
        }

        // Loads the background into ivBackground; onMessageEvent repeats this same call when a
        // NewLoadImageEvent arrives.
        LoadImgUtil.loadBackgroundImg("", ivBackground);

        // Leaves without writing preferences, so any tiles tapped since the screen opened are
        // discarded.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reuses the preferences instance read in onCreate; commit writes synchronously,
                // so the values are stored before finish closes the screen.
                SharedPreferences.Editor et = sp.edit();
                et.putString("busycolor", strBusyColor);
                et.putString("freecolor", strFreeColor);
                et.commit();
                finish();
            }
        });
    }

    /**
     * EventBus delivers on the main thread, so views can be updated here; any event object is
     * accepted, NewChangeBar is matched with no action, and only NewLoadImageEvent reloads the
     * background.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Object obj) {
        if (obj instanceof NewChangeBar) {
        } else if (obj instanceof NewLoadImageEvent) {
            LoadImgUtil.loadBackgroundImg("", ivBackground);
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

    @Override
    public void onClick(View view) {
        // The tile arrays are rebuilt on each tap so that position i can be compared by identity
        // with the clicked view.
        RelativeLayout[] free = {rlFree1, rlFree2, rlFree3, rlFree4, rlFree5, rlFree6, rlFree7, rlFree8,
                rlFree9, rlFree10, rlFree11, rlFree12, rlFree13, rlFree14, rlFree15, rlFree16};
        RelativeLayout[] busy = {rlBusy1, rlBusy2, rlBusy3, rlBusy4, rlBusy5, rlBusy6, rlBusy7, rlBusy8,
                rlBusy9, rlBusy10, rlBusy11, rlBusy12, rlBusy13, rlBusy14, rlBusy15, rlBusy16};
        // The loop runs color.length times, so the tile and check-mark arrays must each hold
        // sixteen entries; tapping rlBusy4 matches at i = 3 and sets strBusyColor to "0C", and a
        // view in neither row changes nothing.
        for (int i = 0; i < color.length; i++) {
            if (view == free[i]) {
                // Hiding every free mark first keeps a single selection visible in the row; the
                // busy row is not touched.
                clearFreeState();
                indexFree[i].setVisibility(View.VISIBLE);
                strFreeColor = color[i];
            } else if (view == busy[i]) {
                clearBusyState();
                indexBusy[i].setVisibility(View.VISIBLE);
                strBusyColor = color[i];
            }
        }
    }

    /**
     * 清除快捷多灯选择空闲状态
     */
    public void clearFreeState() {
        // INVISIBLE rather than GONE keeps each check mark's space in the layout, so the tiles do
        // not shift when the selection moves.
        ivFree1.setVisibility(View.INVISIBLE);
        ivFree2.setVisibility(View.INVISIBLE);
        ivFree3.setVisibility(View.INVISIBLE);
        ivFree4.setVisibility(View.INVISIBLE);
        ivFree5.setVisibility(View.INVISIBLE);
        ivFree6.setVisibility(View.INVISIBLE);
        ivFree7.setVisibility(View.INVISIBLE);
        ivFree8.setVisibility(View.INVISIBLE);
        ivFree9.setVisibility(View.INVISIBLE);
        ivFree10.setVisibility(View.INVISIBLE);
        ivFree11.setVisibility(View.INVISIBLE);
        ivFree12.setVisibility(View.INVISIBLE);
        ivFree13.setVisibility(View.INVISIBLE);
        ivFree14.setVisibility(View.INVISIBLE);
        ivFree15.setVisibility(View.INVISIBLE);
        ivFree16.setVisibility(View.INVISIBLE);
    }

    /**
     * 清除快捷多灯选择繁忙状态
     */
    public void clearBusyState() {
        // Mirrors clearFreeState for the busy row; the free selection stays as it is.
        ivBusy1.setVisibility(View.INVISIBLE);
        ivBusy2.setVisibility(View.INVISIBLE);
        ivBusy3.setVisibility(View.INVISIBLE);
        ivBusy4.setVisibility(View.INVISIBLE);
        ivBusy5.setVisibility(View.INVISIBLE);
        ivBusy6.setVisibility(View.INVISIBLE);
        ivBusy7.setVisibility(View.INVISIBLE);
        ivBusy8.setVisibility(View.INVISIBLE);
        ivBusy9.setVisibility(View.INVISIBLE);
        ivBusy10.setVisibility(View.INVISIBLE);
        ivBusy11.setVisibility(View.INVISIBLE);
        ivBusy12.setVisibility(View.INVISIBLE);
        ivBusy13.setVisibility(View.INVISIBLE);
        ivBusy14.setVisibility(View.INVISIBLE);
        ivBusy15.setVisibility(View.INVISIBLE);
        ivBusy16.setVisibility(View.INVISIBLE);
    }

    /**
     * Overrides BaseActivity's handler with an empty body, so messages delivered to this screen
     * have no effect.
     */
    @Override
    public void handleMessage(Message msg) {

    }

    /**
     * 检索字符串的index
     *
     * @param arr 字符串数组
     * @param val 检索值
     * @return 值所在的索引位置，未找到返回-1
     */
    public int index(String[] arr, String val) {
        // Linear scan using equals on each array entry, returning the first match; the entries
        // must be non-null, while a null val simply fails to match.
        for (int i = 0; i < arr.length; i++) {
            if (arr[i].equals(val))
                return i;
        }
        // Reached when val is not in arr, including when it is an empty string.
        return -1;
    }

    //返回键不做处理
    @Override
    public void onBackPressed() {
    }

}
