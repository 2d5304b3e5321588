/*
 * Schedules spoken meeting reminders and plays them one at a time. setData cancels the old timers,
 * then on a background thread creates up to four timers for each row not in state 3 or -1. Each
 * timer only appends a SpeechItem to the shared speechList. shartSpeechService starts a polling
 * loop in which a handler message launches a thread that speaks and removes the head item.
 * stopSpeechService clears the queue and the timers and stops playback.
 */
package com.fendazo.boardroom.allrooms.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.fendazo.boardroom.allrooms.ViewPagerBean;
import com.fendazo.boardroom.utils.SpeechUtil;
import com.fendazo.boardroom.utils.SpeechUtilOffline;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class SpeechTimer {
    Context context;
    Handler myHandler;
    /**
     * Every scheduled Timer, kept so they can be cancelled; it is accessed only while synchronized
     * on the list.
     */
    ArrayList<Timer> timerList=new ArrayList<>();
    /**
     * Queue filled by the timer threads and drained from the head by SpeechService; it is accessed
     * under its own lock.
     */
    ArrayList<SpeechItem> speechList=new ArrayList<>();
    /**
     * When set, a poll returns without speaking or posting the next poll; shartSpeechService
     * clears it.
     */
    boolean isStop=false;
    //提前语音提醒的时间设置
    long advanceTime=180000;//three minute

    //恢复会议时间提醒时间设置
    long errorTime=-60000;
    /**
     * A no-argument Handler, bound to the looper of the thread that constructs SpeechTimer.
     */
    static class MyHandler extends Handler {

        WeakReference<SpeechTimer> mSpeech;

        MyHandler(SpeechTimer speechTimer){
            mSpeech = new WeakReference<>(speechTimer);
        }

        @Override
        public void handleMessage(Message msg) {
            SpeechTimer speech = mSpeech.get();
            super.handleMessage(msg);
            if(speech != null){

                speech.handleMessage(msg);
            }
        }
    }

    public SpeechTimer(Context context){

        this.context=context;
        myHandler= new MyHandler(this);
    }

    public void handleMessage(Message msg) {
        if (msg.what==39218){
            SpeechService();
        }
    }

    //开始语音服务
    public void shartSpeechService(){
         isStop=false;
         myHandler.sendEmptyMessage(39218);
    }
    public  void SpeechService(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String text;
                    // A stopped service ends the loop here, because no further poll is posted.
                    if(isStop){
                        return;

                    }
                    if (speechList==null){
                        return;
                    }

                    synchronized (speechList){
                    if (speechList.size()>0){




                    // The head item's type picks the sentence: 0 before the start, 1 started, 2
                    // before the end, 3 ended; any other type speaks only the room name and
                    // suffix.
                    switch(speechList.get(0).getType()) {
                        case 0:
                            text = speechList.get(0).getRoomName() + "会议室的会议即将开始";
                            break;
                        case 1:
                            text = speechList.get(0).getRoomName() + "会议室的会议已开始";
                            break;
                        case 2:
                            text = speechList.get(0).getRoomName() + "会议室的会议即将结束";
                            break;
                        case 3:
                            text = speechList.get(0).getRoomName() + "会议室的会议已结束";
                            break;
                        default:
                            text = speechList.get(0).getRoomName() + "会议室";
                            break;

                    }

                        // Plays with id 3, and the listener posts the next poll one second after
                        // an end callback carrying id 3. A non-empty queue therefore advances only
                        // through that callback.
                        SpeechUtil.getInstance(context).play(text, 3);
                        SpeechUtil.getInstance(context).setOnSpeekListener(new SpeechUtilOffline.OnSpeekListener() {
                            @Override
                            public void onPlayEnd(int id) {
                                if (id==3){
                                    myHandler.sendEmptyMessageDelayed(39218, 1000);

                                }else {
                                    return;
                                }
                            }
                        });




                        // The item is removed as soon as play is requested, not when playback
                        // ends.
                        speechList.remove(0);
                    }else{

                        // With an empty queue, the next poll comes after one second.
                        myHandler.sendEmptyMessageDelayed(39218, 1000);
                    }
                    }
                }catch ( Exception e){
                    // An exception ends the loop, since this path posts no further poll.
                    e.getStackTrace();
                }
            }
        }).start();

    }
    public void stopSpeechService(){
        isStop=true;
        // Drops queued polls; a later playback-end callback can still post one, which then stops
        // at the isStop check.
        myHandler.removeMessages(39218);
        synchronized (speechList){
            speechList.clear();
        }
        synchronized (timerList){
        if(timerList.size()>0){
            for (int i=0;i<timerList.size();i++){

                timerList.get(i).cancel();
            }
            timerList.clear();
        }
        }
        SpeechUtil.getInstance(context).stop();
    }

    //传入viewpagerlist的实例
    public void setData(ArrayList<ViewPagerBean> datalist){
        // Old timers are cancelled before the worker thread starts, but items they already queued
        // stay in speechList.
        synchronized (timerList){
            for (int i=0;i<timerList.size();i++){
                timerList.get(i).cancel();
            }
            timerList.clear();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<ViewPagerBean> newList=filtData(datalist);
                generateSpeechTimer(newList);
            }
        }).start();
    }

    private ArrayList<ViewPagerBean> filtData(ArrayList<ViewPagerBean> data){

        if (data==null||data.size()==0){
            return null;
        }

        ArrayList<ViewPagerBean> tempList=new ArrayList<>();

        for (int i=0;i<data.size();i++){
            // Builds a new list, so unlike Speech.cleanData the caller's list is left unchanged.
            if (data.get(i).getState()!=3&&data.get(i).getState()!=-1){
                tempList.add(data.get(i));
            }
        }

        return tempList;

    }

    private void generateSpeechTimer(ArrayList<ViewPagerBean> showList){

        if (showList==null||showList.size()==0)return;

        synchronized (timerList){
        for(ViewPagerBean vPager:showList){
            long startTime=vPager.getStartTime()*1000L;
            long endTime=vPager.getEndTime()*1000L;
            long curTime=System.currentTimeMillis();
            // Reminder delays subtract advanceTime (180000 ms) from the time left. For example, a
            // start in 10 minutes and an end in 40 minutes schedule type 0 at 7, type 1 at 10,
            // type 2 at 37 and type 3 at 40 minutes.
            long stScheduleDelay=(startTime-curTime)-advanceTime;
            long spScheduleDelay=(endTime-curTime)-advanceTime;

            // A start less than three minutes away clamps the type 0 delay to 0, so it is spoken
            // at once. A start that has passed but lies within errorTime (60000 ms) gets type 1 at
            // once: 30 s ago is announced, 2 minutes ago is not.
            if (startTime-curTime>0){

                timerList.add(generateTimer(0,(stScheduleDelay>0)?stScheduleDelay:0,vPager.getRoomName()));
                timerList.add(generateTimer(1,startTime-curTime,vPager.getRoomName()));

            }else if (startTime-curTime>errorTime){
                timerList.add(generateTimer(1,0,vPager.getRoomName()));
            }

            // The end follows the same rules, using types 2 and 3.
            if (endTime-curTime>0){
                timerList.add(generateTimer(2,(spScheduleDelay>0)?spScheduleDelay:0,vPager.getRoomName()));
                timerList.add(generateTimer(3,endTime-curTime,vPager.getRoomName()));
            }else if (endTime-curTime>errorTime){
                timerList.add(generateTimer(3,0,vPager.getRoomName()));
            }
        }
        }

    }



    // 0 《即将开始》
    // 1 《已开始》
    // 2 《即将结束》
    // 3 《已结束》
    public Timer generateTimer(Integer type, long scheduleDelay, String roomName){

        // Each reminder gets its own Timer, and with it its own background thread.
        Timer timer=new Timer();

        try{
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    SpeechItem item=new SpeechItem();
                    item.setType(type);
                    item.setRoomName(roomName);
                    synchronized (speechList){
                        speechList.add(item);
                    }
                }
            },scheduleDelay);
        }catch(Exception e){
            e.getStackTrace();
        }
        return timer;
    }
    /**
     * One queued announcement: type uses the 0 to 3 meanings above, and roomName is put into the
     * spoken sentence.
     */
    static class SpeechItem{
        int type;
        String roomName;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getRoomName() {
            return roomName;
        }

        public void setRoomName(String roomName) {
            this.roomName = roomName;
        }
    }

}
