/*
 * Welcome screen with a rotating background circle and a looping GIF. A tap on the start area
 * moves on to AutoSettingActivity and closes this screen, and a long press on a hidden view opens
 * VerifyActivity. From API 23 it asks for external storage read and write access when it is
 * created. The back key is ignored, and a NewChangeBar event refreshes the bottom status bar.
 */
package com.fendazo.boardroom.guide;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import androidx.annotation.RequiresApi;

import com.fendazo.boardroom.R;
import com.fendazo.boardroom.login.VerifyActivity;
import com.fendazo.boardroom.utils.AppUtil;
import com.fendazo.boardroom.utils.BaseActivity;
import com.fendazo.boardroom.utils.StatusBar;
import com.fendazo.boardroom.utils.events.NewChangeBar;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class StartActivity extends BaseActivity implements View.OnClickListener {

    RelativeLayout rlStart;
    ImageView imgCircleBG;
    GifDrawable gifDrawable;
    GifImageView gifImageView;
    StatusBar bar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is chosen by the orientation at creation time; both layouts need the view ids
        // looked up below.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.activity_start_landscape);

        } else {
            setContentView(R.layout.activity_start_portrait);

        }
        imgCircleBG = findViewById(R.id.img_bg);

        rlStart = findViewById(R.id.rl_start);
        rlStart.setOnClickListener(this);
        // The long press on the hidden view opens VerifyActivity on top of this screen without
        // finishing it.
        findViewById(R.id.view_hidebutton).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Intent intent=new Intent(mActivity,VerifyActivity.class);
                startActivity(intent);
                return true;
            }
        });

        // The linear interpolator keeps the circle's rotation at a steady speed.
        Animation rotate = AnimationUtils.loadAnimation(this, R.anim.anim_round_rotate);
        LinearInterpolator lir = new LinearInterpolator();
        rotate.setInterpolator(lir);
        if (rotate != null) {
            imgCircleBG.startAnimation(rotate);
        }

        gifImageView = findViewById(R.id.gifImageView);
        // The cast requires the layout to give gifImageView a GifDrawable. 0xffff sets the loop
        // count to 65535.
        gifDrawable = (GifDrawable) gifImageView.getDrawable();
        gifDrawable.start();//开始播放
        gifDrawable.setLoopCount(0xffff);//循环播放

        String[] permissions = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        // Runtime permission checks exist only from API 23. If either permission is missing, both
        // are requested with request code 101. onCreate then carries on, so bar is still created
        // on that launch.
        if (Build.VERSION.SDK_INT >= 23) {
            for (int i = 0; i < permissions.length; i++) {
                if (checkSelfPermission(permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(permissions, 101);
                    break;
                }
            }
        }
        VideoView video = new VideoView(this);
        video.setMediaController(new MediaController(this));

        // The status bar is attached to the root layout so that onMessageEvent can refresh it.
        RelativeLayout relativeLayout = findViewById(R.id.cl_parent);
        bar = new StatusBar(this, relativeLayout);
        bar.setBottomStatus();

    }

    @Override
    public void handleMessage(Message msg) {

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Object object) {
        if (object instanceof NewChangeBar) {
            AppUtil.controlBar(this, bar);
        }

    }

    @Override
    public void onBackPressed() {
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_start:
                Intent intent = new Intent(this, AutoSettingActivity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                break;

        }
    }
}
