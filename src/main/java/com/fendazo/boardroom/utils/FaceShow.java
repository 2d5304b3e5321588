/*
 * Shows queued face entries (an avatar plus a username) in a vertical strip added to a given
 * RelativeLayout. init must run first, because it builds the strip and the inflater and sets up
 * the global ImageLoader. addItem appends to a queue, and a Handler drains that queue one entry
 * per second through addView. addView inserts the newest face at the top, keeps at most three
 * faces and restarts a 3-second Timer. Each timer tick removes the bottom face through handler
 * until the strip is empty, then hides the strip and calls the RestartEvent callback.
 */
package com.fendazo.boardroom.utils;

import android.animation.LayoutTransition;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fendazo.boardroom.R;
import com.fendazo.boardroom.utils.events.NewFaceShowEvent;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class FaceShow {

    Context context;
    LinearLayout layout;
    LayoutInflater inflater;
    RelativeLayout.LayoutParams params;
    RelativeLayout parentLayout;
    Timer timer;
    /**
     * Callback fired after the strip has emptied; it is set by init.
     */
    RestartEvent event;
    /**
     * Non-null only while the drain loop runs, which stops a second loop from starting.
     */
    Handler loopHandler;

    ArrayList<NewFaceShowEvent> queue; //待展示的事件队列
    /**
     * Position of the next queued event to show; it is reset to 0 together with queue when the
     * loop finishes.
     */
    int index = 0;

    public FaceShow(Context context){
        this.context = context;
    }

    public LinearLayout init(RelativeLayout.LayoutParams params, RelativeLayout parentLayout, RestartEvent e){
        this.params = params;
        this.parentLayout = parentLayout;
        ImageLoaderConfiguration configuration;

        layout = new LinearLayout(this.context);
        layout.setLayoutParams(this.params);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutTransition(new LayoutTransition());
        parentLayout.addView(layout);

        inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //初始化imageloader
        configuration = ImageLoaderConfiguration.createDefault(context);
        // Initializes the global singleton, which addView's displayImage calls rely on.
        ImageLoader.getInstance().init(configuration);

        //事件监听，layout 中的条目全部移除后通知调用方
        this.event = e;

        return layout;
    }

    public void addItem(NewFaceShowEvent nfe){

        // Created lazily, because the drain loop sets queue to null when it finishes.
        if(queue == null) queue = new ArrayList<NewFaceShowEvent>();

        queue.add(nfe);

        // If a loop is already running, it still reaches this entry, because it rechecks
        // queue.size() on every pass.
        handlerExecuteTimerTask();
    }

    public void addView(NewFaceShowEvent event){
        // The strip is hidden once it has emptied, so a new face must show it again.
        if(layout.getVisibility() == View.GONE){
            layout.setVisibility(View.VISIBLE);
        }
        View v = inflater.inflate(R.layout.layout_face,null);

        ImageView avatar = (ImageView)v.findViewById(R.id.img_avatar);
        TextView username = (TextView)v.findViewById(R.id.tv_username);

        DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.bg_avatar)
                .showImageForEmptyUri(R.drawable.bg_avatar)
                .showImageOnFail(R.drawable.bg_avatar)
                .resetViewBeforeLoading(false)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888).build();
        ImageLoader.getInstance().displayImage(event.getAvatar(), avatar, displayOptions,new SimpleImageLoadingListener(){
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                // Fades the loaded avatar in over 500 ms.
                FadeInBitmapDisplayer.animate(view,500);
            }
        });

        // Drops the pending countdown so that each new face restarts the 3-second wait.
        if(timer != null) {
            timer.cancel();
            timer = null;
        }

        removeView();

        username.setText(event.getUsername());

        int count = layout.getChildCount();
        // The newest face sits at index 0, so index 2 is the oldest of three; for example 3
        // children become 2 and then 3 after the insert.
        if(count > 2){
            layout.removeViewAt(2);
        }

        layout.addView(v,0);
    }

    private void removeView(){
        if(timer != null) timer.cancel();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The timer runs on its own thread, so the removal is posted to handler, whose
                // Looper thread changes the views.
                handler.sendEmptyMessage(0x99);
            }
        }, 3 * 1000);
    }

    /**
     * Bound to the Looper of the thread that constructs FaceShow.
     */
    final  Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(layout.getChildCount() != 0) {
                // Removes the bottom (oldest) face and schedules the next removal, so faces drop
                // one every 3 seconds after the last addition.
                layout.removeViewAt(layout.getChildCount()-1);
                removeView();
            }else {
                layout.setVisibility(View.GONE);
                //放事件给activity来处理显示等待事件的照片
                event.restartEvent();
            }

            return true;
        }
    });

    private void handlerExecuteTimerTask(){
        if(loopHandler == null){
            loopHandler = new Handler();
            final Runnable r = new Runnable() {
                @Override
                public void run() {
                    // Checks the live size, so items added during the loop are shown too.
                    if(index < queue.size()) {
                        addView(queue.get(index));
                        index++;
                        // Waits one second between faces.
                        loopHandler.postDelayed(this,1000);
                    }else{
                        //执行完毕讲handler置为空
                        loopHandler = null;
                        queue = null;
                        index = 0;
                    }
                }
            };
            // Runs the first pass with no delay once the Looper gets to it.
            loopHandler.postDelayed(r,0);
        }
    }

    public void destoryFachow(){
    }

    //重启事件
    public interface RestartEvent{
        public void restartEvent();
    }

}
