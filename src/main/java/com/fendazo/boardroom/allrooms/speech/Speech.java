/*
 * Turns meeting rows into two SpeechBean lists, merging rows that share a meeting id into one bean
 * with several room names. setData copies the caller's list, drops rows in state 3 or -1, and
 * builds the lists. startSpeech posts a message through a handler that holds this object weakly,
 * and its arrival calls shartSpeechService. stopSpeech halts playback through the SpeechUtil
 * singleton.
 */
package com.fendazo.boardroom.allrooms.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.fendazo.boardroom.allrooms.ViewPagerBean;
import com.fendazo.boardroom.utils.SpeechUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class Speech {
    private ArrayList<SpeechBean> speechStartList;//开会
    private ArrayList<SpeechBean> speechEndList;//结束
    MyHandler myHandler;
    Context context;
    private static Speech speechInstance;

    public Speech(Context context){
       myHandler= new MyHandler(this);
       this.context=context;
    }

    /**
     * Holds Speech weakly, so queued messages don't keep it reachable, and messages that arrive
     * after it is collected are dropped.
     */
    static class MyHandler extends Handler{

        WeakReference<Speech> mSpeech;

        MyHandler(Speech speech){
            mSpeech = new WeakReference<Speech>(speech);
        }

        @Override
        public void handleMessage(Message msg) {
            Speech speech = mSpeech.get();
            super.handleMessage(msg);
            if(speech != null){
                speech.handleMessage(msg);
            }
        }
    }

    public void handleMessage(Message msg){

        // 39218 is the code that startSpeech posts; any other code is ignored.
        if (msg.what==39218){
            shartSpeechService();
        }
    }
    //传入viewpagerlist的实例
    public void setData(ArrayList<ViewPagerBean> applist){

        // Null or empty input leaves the lists built by an earlier call as they are.
        if (applist!=null&&applist.size()!=0){
            // Works on a shallow copy, so cleanData's removals leave the caller's list intact
            // while the beans stay shared.
            ArrayList<ViewPagerBean> tempList=new ArrayList<>(applist);
            tempList=cleanData(tempList);
            generateSpeechList(tempList);


        }


    }

    public void startSpeech(){
        myHandler.sendEmptyMessage(39218);
    }

    public void stopSpeech(){
        SpeechUtil.getInstance(context).stop();


    }

    protected void shartSpeechService(){
    }

    protected void speechList(){


        for (int index=0;index<speechStartList.size();index++){
        }


    }

    private ArrayList<ViewPagerBean> cleanData(ArrayList<ViewPagerBean> data){

        if (data==null||data.size()==0){
            return null;
        }

        // A removal shifts the next element into index i, so i is stepped back to check it; for
        // example, states [3,3,1] lose both 3s and keep the 1.
        for (int i=0;i<data.size();i++){
            if (data.get(i).getState()==3||data.get(i).getState()==-1){
                data.remove(i);
                i--;
            }

        }

        return data;

    }

    private void generateSpeechList(ArrayList<ViewPagerBean> speechList){
        // When nothing is left after cleaning, both lists are set to null rather than to empty
        // lists.
        if (speechList==null||speechList.size()==0){
            speechStartList=null;
            speechEndList=null;
            return;
        }


        ArrayList<SpeechBean>tempStartList=new ArrayList<>();
        ArrayList<SpeechBean>tempEndList=new ArrayList<>();

        for (int index=0;index<speechList.size();index++){


            // A row in state 0 or 1 joins the start list: its room name is added to the bean with
            // the same meeting id, or a new bean is created for it.
            if(speechList.get(index).getState()==0){
                boolean merged=false;
                for (int i=0;i< tempStartList.size();i++) {
                    if (tempStartList.get(i).getMeetingId().equals(speechList.get(index).getMeetingId())) {
                        tempStartList.get(i).getRoomNameList().add(speechList.get(index).getRoomName());
                        merged=true;
                        break;
                    }

                }
                if (!merged) {
                    tempStartList.add(newSpeechBean(speechList.get(index)));
                }

            }
            if(speechList.get(index).getState()==1){
                boolean merged=false;
                for (int i=0;i< tempStartList.size();i++) {
                    if (tempStartList.get(i).getMeetingId().equals(speechList.get(index).getMeetingId())) {
                        tempStartList.get(i).getRoomNameList().add(speechList.get(index).getRoomName());
                        merged=true;
                        break;
                    }

                }
                if (!merged) {
                    tempStartList.add(newSpeechBean(speechList.get(index)));
                }
            }
            // A row in state 2 joins the start list the same way, and its bean is also put in the
            // end list unless contains already finds it there. For example, two state-2 rooms with
            // the same meeting id give one bean, holding both names, in both lists.
            if(speechList.get(index).getState()==2){

                SpeechBean tempSpeech=null;
                for (int i=0;i< tempStartList.size();i++) {
                    if (tempStartList.get(i).getMeetingId().equals(speechList.get(index).getMeetingId())) {
                        tempStartList.get(i).getRoomNameList().add(speechList.get(index).getRoomName());
                        tempSpeech=tempStartList.get(i);
                        break;
                    }

                }
                if (tempSpeech==null) {
                    tempSpeech=newSpeechBean(speechList.get(index));
                    tempStartList.add(tempSpeech);
                }
                if (!tempEndList.contains(tempSpeech)) {
                    tempEndList.add(tempSpeech);
                }
            }


        }
        // The lists are built in temporaries and assigned only after the loop finishes.
        speechStartList=tempStartList;
        speechEndList=tempEndList;

    }

    /**
     * Copies the meeting id and times, and starts the room list with this row's name; later rows
     * of the same meeting add to it.
     */
    SpeechBean newSpeechBean(ViewPagerBean viewPagerBean){

        SpeechBean newSpeechBean=new SpeechBean();

        newSpeechBean.setMeetingId(viewPagerBean.getMeetingId());
        newSpeechBean.setEndTime(viewPagerBean.getEndTime());
        newSpeechBean.setStartTime(viewPagerBean.getStartTime());
        ArrayList<String>roomList= new ArrayList<String>();
        roomList.add(viewPagerBean.getRoomName());
        newSpeechBean.setRoomNameList(roomList);
        return newSpeechBean;
    }
}
