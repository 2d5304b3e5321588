/*
 * Runs a slideshow of pictures, web pages and videos inside a pager that cannot be swiped, added
 * to a caller's RelativeLayout. After createWindow and setAdapter, handler message 2 is sent one
 * second later and starts the first item. A Timer then posts message 1 every ten seconds; each one
 * advances the page, wrapping to the start, and starts the video or loads the web page now shown.
 * Videos pause the Timer and restart it when they finish, or loop if they are the only item. The
 * pager, the item list and the Timer are shared by these steps, and removeWindow tears them down.
 */
package com.fendazo.boardroom.Display;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.fendazo.boardroom.allrooms.NoScrollViewPager;
import com.fendazo.boardroom.utils.LogUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class DisplayWindow  {
    String TAG = "DisplayWindow";
    Context context;
    NoScrollViewPager pager;
    DisplayHandler mHandler;
    /**
     * Folder in external storage where video files are looked up by the last segment of their Url.
     */
    private String mSavePath = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + File.separator + "Download";
    Timer timer;
    /**
     * Slide interval in milliseconds: 10 * 1000 = 10 000, so each slide stays ten seconds.
     */
    int DelayTime = 10*1000;
    /**
     * Current items; each map needs a "Type" entry ("pic", "Web" or "video") and a "Url" entry,
     * both read with toString.
     */
    public ArrayList<Map> arrayList;

    public  DisplayWindow(Context context){
        this.context = context ;
        mHandler = new DisplayHandler(this);
    }

    /**
     * Builds the pager only on the first call; later calls return the existing pager and ignore
     * every argument. A width or height of zero or less becomes MATCH_PARENT, and negative offsets
     * become a zero margin, so createWindow(0, 0, -5, 20, ...) fills both directions with a left
     * margin of 0 and a top margin of 20.
     */
    public ViewPager createWindow(int w, int h, int x, int y, RelativeLayout rootView, int backgroundColor) {
        //创建ViewPager
        if (pager == null) {
            pager = new NoScrollViewPager(context);
            pager.setNoScroll(true);
            if (w <= 0 ) {
                w = RelativeLayout.LayoutParams.MATCH_PARENT;
            }
            if (h <= 0) {
                h = RelativeLayout.LayoutParams.MATCH_PARENT;
            }
            RelativeLayout.LayoutParams lp =
                    new RelativeLayout.LayoutParams(w, h);
            if (x <= 0) {
                x = 0;
            }
            if (y <= 0) {
                y = 0;
            }
            lp.leftMargin = x;
            lp.topMargin = y;
            pager.setLayoutParams(lp);
            pager.setBackgroundColor(backgroundColor);
            // Inserted at child position 2, so it is drawn above the first two children of
            // rootView and below the rest.
            rootView.addView(pager,2);
        }
        return pager;
    }
    /**
     * Returns null and keeps the running slideshow when the new list matches the stored one item
     * by item; otherwise it stores a copy, gives the pager a new adapter built on the caller's
     * list and schedules the start.
     */
    public PagerAdapter setAdapter(ArrayList<Map> arrayList){
        PagerAdapter adapter;
        if (compareList(this.arrayList,arrayList)) {
            LogUtil.e(TAG,"Data is same");
            return null;
        }
        this.arrayList = new ArrayList<Map>(arrayList);
        adapter = new DisplayWindowAdapter(context,arrayList);
        if (pager != null) {
            pager.setAdapter(adapter);
            // Message 2 reads the adapter's primary page, so it is sent after one second, leaving
            // the pager time to create the first page and report it through setPrimaryItem.
            mHandler.sendEmptyMessageDelayed(2,1000);

        }else {
            LogUtil.e(TAG,"pager is null");
        }
        return adapter;
    }

    /**
     * Called after each page change, and the first child of the shown page decides the action. A
     * VideoView is played from local storage and a WebView loads the item's Url. A picture page
     * needs nothing because the adapter already loaded it.
     */
    void viewControl(int index) {
        RelativeLayout mainLayout1 = (RelativeLayout)((DisplayWindowAdapter)pager.getAdapter()).getPrimaryItem();

        View v = mainLayout1.getChildAt(0);
        if (v instanceof  VideoView) {

            playVideo(index);
        }else if (v instanceof  WebView) {
            WebView webView = (WebView)v;
            webView.setWebViewClient(new WebViewClient(){
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return false;
                }
            });

            webView.loadUrl(arrayList.get(index).get("Url").toString());
        }else {
            LogUtil.i(TAG,"show pic");
        }
    }

    void playVideo(int index) {
        RelativeLayout mainLayout1 = (RelativeLayout)((DisplayWindowAdapter)pager.getAdapter()).getPrimaryItem();
        final View v = mainLayout1.getChildAt(0);

        final String filename = arrayList.get(index).get("Url").toString().split("/")[arrayList.get(index).get("Url").toString().split("/").length - 1];
        ((VideoView)v).setVideoPath(mSavePath + File.separator +filename);
        ((VideoView)v).start();

        // Stops the Timer so the slide stays until the video ends instead of moving on after ten
        // seconds.
        stopWindow();
        ((VideoView)v).setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // With several items the Timer is restarted with no initial delay, moving on at
                // once; a single item replays the same file, looping it.
                if (arrayList.size() > 1) {
                    playWindow(false);
                }else {
                    ((VideoView)v).setVideoPath(mSavePath + File.separator + filename);
                    ((VideoView)v).start();
                }

            }
        });
    }

    /**
     * Does nothing for a one-item list, and will not start a second Timer while one runs. true
     * delays the first advance by a full DelayTime, false advances at once; both then repeat every
     * DelayTime.
     */
    void playWindow(Boolean immediate) {
        if (arrayList.size() == 1)
            return;
        if (timer == null) {
            timer = new Timer();
            TimerTask task = new TimerTask() {
                public void run() {
                    // The Timer runs on its own thread, so it only posts message 1, and the page
                    // change happens on the handler's thread.
                    mHandler.sendEmptyMessage(1);
                }
            };
            if (immediate == true) {
                timer.schedule(task, DelayTime, DelayTime);
            }else {
                timer.schedule(task, 0, DelayTime);
            }
        } else {
            LogUtil.i(TAG,"已经在播放，请勿重复设置");
        }
    }

    void stopWindow() {
        if (timer != null) {
            timer.cancel();
            // A cancelled Timer cannot schedule again, so the field is cleared to let playWindow
            // create a new one.
            timer = null;
        }
    }
    public void removeWindow(RelativeLayout mMainLayout) {
        stopWindow();
        // Drops pending messages 1 and 2 so none reaches handleMessage after the pager is removed
        // and set to null.
        mHandler.removeCallbacksAndMessages(null);
        if (pager != null) {
            mMainLayout.removeView(pager);
            pager = null;
        }
    }
    /**
     * Holds the window only weakly, so queued messages do not keep it alive; messages arriving
     * after it has been collected are dropped.
     */
    static class DisplayHandler extends Handler {

        DisplayHandler(DisplayWindow homeActivity) {
            this.homeActivity = new WeakReference<>(homeActivity);
        }
        private WeakReference<DisplayWindow> homeActivity;
        @Override
        public void handleMessage(Message msg) {
            DisplayWindow theActivity = homeActivity.get();
            super.handleMessage(msg);
            if (theActivity != null) {
                theActivity.handleMessage(msg);
            }
        }
    }
    public void handleMessage(Message msg){
        // Advance: the last page wraps to 0 without animation, and any other page scrolls to the
        // next; with 3 pages the order is 0, 1, 2, 0.
        if (msg.what == 1) {
            int index = pager.getCurrentItem();
            if (index == pager.getAdapter().getCount()-1) {
                index = 0;
                pager.setCurrentItem(index,false);
            }else {
                pager.setCurrentItem(++index,true);
            }
            viewControl(index);
        }
        // Starts the first item. A video plays and drives the Timer through its completion
        // listener. A web page loads and starts the Timer, and any other type just starts the
        // Timer. In both of those cases true makes the first advance wait ten seconds.
        if (msg.what == 2) {
            if (arrayList.get(0).get("Type").toString().equals("video")) {
                playVideo(0);
            } else if (arrayList.get(0).get("Type").toString().equals("Web")) {
                RelativeLayout mainLayout1 = (RelativeLayout)((DisplayWindowAdapter)pager.getAdapter()).getPrimaryItem();

                WebView webView = (WebView)mainLayout1.getChildAt(0);
                webView.setWebViewClient(new WebViewClient(){
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        return false;
                    }
                });
                webView.loadUrl(arrayList.get(0).get("Url").toString());
                playWindow(true);
            } else {
                playWindow(true);
            }
        }
    }
    /**
     * Returns true only when both lists are non-empty, equal in size and match in "Type" and "Url"
     * at every index; a null or empty list on either side always counts as different.
     */
    protected Boolean compareList(ArrayList<Map>list1,ArrayList<Map>list2) {
        if (list1 == null || list2 == null ||list1.size() == 0 || list2.size() == 0) {
            return false;
        }
        if (list1.size() != list2.size()) {
            return false;
        }
        for (int i = 0; i < list1.size(); ++i) {
            if (list1.get(i).get("Type").equals(list2.get(i).get("Type")) && list1.get(i).get("Url").equals(list2.get(i).get("Url"))) {

            }else {
                return false;
            }
        }
        return true;
    }

}
