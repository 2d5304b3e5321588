/*
 * Edits the busy and free light colours stored in the "Setting" preferences. onCreate picks a
 * landscape or portrait layout, reads "busycolor" and "freecolor", and shows a marker on the
 * matching colour for each state. Submit writes both current strings back with a synchronous
 * commit and closes the page, while Back closes it without saving. The background image is loaded
 * once at start and again when a NewLoadImageEvent arrives.
 */
package com.fendazo.boardroom.set;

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

/**
 * 灯色设置页面
 *
 * 描述：选择结果通过 SharedPreferences 保存
 */

public class SetLightActivity extends BaseActivity implements View.OnClickListener {
    Button btnBack,btnSubmit;
    ImageView ivBackground;
    String[] color = new String[]{"red","blue","green"};
    ImageView ivFreeRed,ivFreeBlue,ivFreeGreen,ivBusyRed,ivBusyBlue,ivBusyGreen;
    RelativeLayout rlFreeRed,rlFreeBlue,rlFreeGreen,rlBusyRed,rlBusyBlue,rlBusyGreen;
    StatusBar bar;
    String strBusyColor;
    String strFreeColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both layouts must define every view ID looked up below, or findViewById returns null and
        // the listener calls fail.
        if (getResources().getConfiguration().orientation== Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.activity_setlight_landscape);
        }else {
            setContentView(R.layout.activity_setlight_portrait);
        }
        AndroidAdjustResizeBugFix.assistActivity(this);

        SharedPreferences sp = MyApplication.application.getSharedPreferences("Setting", MODE_PRIVATE);

        btnBack = findViewById(R.id.btn_back);
        btnSubmit = findViewById(R.id.btn_submit);
        ivBackground = findViewById(R.id.iv_background);
        ivFreeRed = findViewById(R.id.iv_freered);
        ivFreeBlue = findViewById(R.id.iv_freeblue);
        ivFreeGreen = findViewById(R.id.iv_freegreen);
        ivBusyRed = findViewById(R.id.iv_busyred);
        ivBusyBlue = findViewById(R.id.iv_busyblue);
        ivBusyGreen = findViewById(R.id.iv_busygreen);
        rlFreeRed = findViewById(R.id.bt_freered);
        rlFreeBlue = findViewById(R.id.bt_freeblue);
        rlFreeGreen = findViewById(R.id.bt_freegreen);
        rlBusyRed = findViewById(R.id.bt_busyred);
        rlBusyBlue = findViewById(R.id.bt_busyblue);
        rlBusyGreen = findViewById(R.id.bt_busygreen);

        RelativeLayout root = findViewById(R.id.cl_parent);
        bar=new StatusBar(this,root);
        bar.setBottomStatus();

        rlFreeRed.setOnClickListener(this);
        rlFreeBlue.setOnClickListener(this);
        rlFreeGreen.setOnClickListener(this);
        rlBusyRed.setOnClickListener(this);
        rlBusyBlue.setOnClickListener(this);
        rlBusyGreen.setOnClickListener(this);

        // A missing key falls back to red for busy and green for free.
        strBusyColor = sp.getString("busycolor","red");
        strFreeColor = sp.getString("freecolor","green");

        // An empty stored value for either state shows the default pair, free green and busy red,
        // even if the other state has a valid colour saved.
        if (strFreeColor.equals("")||strBusyColor.equals("")) {
            ivFreeGreen.setVisibility(View.VISIBLE);
            ivBusyRed.setVisibility(View.VISIBLE);
        }else {
            // Only "red", "blue" and "green" are matched; any other stored string leaves that
            // state with no visible marker.
            if (strBusyColor.equals("red")) {
                ivBusyRed.setVisibility(View.VISIBLE);
            } else if (strBusyColor.equals("blue")) {
                ivBusyBlue.setVisibility(View.VISIBLE);
            } else if (strBusyColor.equals("green")) {
                ivBusyGreen.setVisibility(View.VISIBLE);
            }
            if (strFreeColor.equals("red")) {
                ivFreeRed.setVisibility(View.VISIBLE);
            } else if (strFreeColor.equals("blue")) {
                ivFreeBlue.setVisibility(View.VISIBLE);
            } else if (strFreeColor.equals("green")) {
                ivFreeGreen.setVisibility(View.VISIBLE);
            }
        }


        LoadImgUtil.loadBackgroundImg("", ivBackground);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two strings are saved exactly as held in the fields; commit finishes before
                // finish, so the next screen to read the preferences sees the new values.
                SharedPreferences.Editor edit = sp.edit();//获取编辑器
                edit.putString("busycolor",strBusyColor);
                edit.putString("freecolor",strFreeColor);
                edit.commit();

                finish();
            }
        });

    }

    /**
     * NewChangeBar is received but has no effect on this page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Object event) {
        if (event instanceof NewChangeBar){


        }else if (event instanceof NewLoadImageEvent){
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
    public void handleMessage(Message msg) {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onBackPressed() {

    }

    /**
     * Hides all three free markers so that a single one can then be shown.
     */
    public void clearFreeState(){
        ivFreeRed.setVisibility(View.INVISIBLE);
        ivFreeBlue.setVisibility(View.INVISIBLE);
        ivFreeGreen.setVisibility(View.INVISIBLE);

    }

    /**
     * Hides all three busy markers, like clearFreeState does for the free row.
     */
    public void clearBusyState(){
        ivBusyRed.setVisibility(View.INVISIBLE);
        ivBusyBlue.setVisibility(View.INVISIBLE);
        ivBusyGreen.setVisibility(View.INVISIBLE);
    }
}
