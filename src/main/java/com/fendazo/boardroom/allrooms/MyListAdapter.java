/*
 * Feeds meeting-room rows to an Android list view. Each row is inflated from one of three layouts,
 * chosen by orientation and screen height, and its room, subject, time, reservation, city and
 * status cells are filled from a ViewPagerBean. For each row, getView works out the status through
 * getCurState. That method compares the clock with the row's start and end seconds and writes the
 * result back into the shared bean list. Rows in state -1 are drawn blank, and rows in state 3
 * skip the clock check.
 */
package com.fendazo.boardroom.allrooms;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fendazo.boardroom.R;
import com.fendazo.boardroom.utils.DensityUtil;
import com.fendazo.boardroom.utils.TimeUtil;

import java.util.List;

public class MyListAdapter extends BaseAdapter {
    /**
     * Backing data, held by reference from the caller; getCurState changes the state stored in its
     * elements.
     */
    List<ViewPagerBean> list;
    Context context;
    /**
     * Stored as the row's tag, and holds only the room-name view.
     */
    public final class ViewHolder{

        public TextView textView;
    }
    public MyListAdapter(List<ViewPagerBean> list,Context context) {
       this.list=list;
       this.context=context;
    }


    @Override
    public int getCount() {
         return list.size();
    }

    @Override
    public Object getItem(int position) {
           return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the row's place, not the meeting.
        return position;
    }

    @Override
    public View getView(int position,  View convertView, ViewGroup parent) {


         if(convertView == null){
             ViewHolder viewHolder =null;
             viewHolder=new ViewHolder();
             // Landscape screens taller than 800 by DensityUtil.getScreenHeight get the item2
             // layout, other landscape screens the plain landscape layout, and every portrait
             // screen the portrait layout.
             if(context.getResources().getConfiguration().orientation== Configuration.ORIENTATION_LANDSCAPE) {
                 if (DensityUtil.getScreenHeight(context) > 800) {
                     convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item2_landscape, parent, false);
                 } else {
                     convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_landscape, parent, false);
                 }
             }else {
                 convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_portrait, parent, false);
             }
             MarqueTextView mtv = (MarqueTextView) convertView.findViewById(R.id.tv_roomname);
             MarqueTextView mtv2 = (MarqueTextView) convertView.findViewById(R.id.tv_subject);
             MarqueTextView mtv3 = (MarqueTextView) convertView.findViewById(R.id.tv_time);
             MarqueTextView mtv4 = (MarqueTextView) convertView.findViewById(R.id.tv_reservation);
             MarqueTextView mtv5 = (MarqueTextView) convertView.findViewById(R.id.tv_state);
             TextView tv6 = convertView.findViewById(R.id.tv_city);
             // Odd positions get the deep background and even positions the low one; for example,
             // position 3 is deep and position 4 is low.
             if(position%2!=0) {

                 convertView.setBackgroundColor(context.getResources().getColor(R.color.backgrounddeep));
             }else{

                 convertView.setBackgroundColor(context.getResources().getColor(R.color.backgroundlow));
             }

             viewHolder.textView= (TextView) convertView.findViewById(R.id.tv_roomname);
                // State -1 marks a blank row: all six cells are cleared, and the view id and text
                // colours are left as inflated.
                if(list.get(position).getState()==-1){
                    tv6.setText("");
                    mtv.setText("");
                    mtv2.setText("");
                    mtv3.setText("");
                    mtv5.setText("");
                    mtv4.setText("");
                }else {
                    // The meeting id string is parsed to an int and becomes the row view's id, so
                    // it has to be a decimal number within int range.
                    convertView.setId(Integer.parseInt(list.get(position).getMeetingId()));
                    tv6.setText(list.get(position).getCity());
                    mtv.setText(list.get(position).getRoomName());
                    mtv2.setText(list.get(position).getSubject());

                    // Times are stored in seconds and multiplied by 1000 for TimeUtil, so 3600
                    // becomes 3600000 ms. State 3 rows show only the month-day followed by dashes,
                    // with no hour range.
                    if (list.get(position).getState() != 3) {

                        mtv3.setText(TimeUtil.getMonthDay(list.get(position).getStartTime() * 1000) + " " +
                                TimeUtil.getBarHourString((list.get(position).getStartTime() * 1000)) +
                                " - " + TimeUtil.getBarHourString((list.get(position).getEndTime() * 1000)));

                    }else{
                        mtv3.setText(TimeUtil.getMonthDay(list.get(position).getStartTime() * 1000)+"  - -                   ");
                    }
                    // A reservation of exactly two characters is shown with spaces between them,
                    // so "AB" becomes "A    B"; any other length, including the three-character "-
                    // -" default, is shown as it is.
                    if (list.get(position).getReservation().length()==2){
                        mtv4.setText(list.get(position).getReservation().substring(0,1)+"    "+list.get(position).getReservation().substring(1));
                    }else {
                        mtv4.setText(list.get(position).getReservation());
                    }
                // State 3 is used directly, and every other state is recomputed by getCurState.
                // State 0 greys all the cells. States 1 and 2 use white text with a yellow or
                // deep-yellow status, and state 3 uses white text with a green status.
                switch ((list.get(position).getState()!=3)?getCurState(position):3){
                    case 0:{
                         mtv.setTextColor(context.getResources().getColor(R.color.deepgray));
                         mtv2.setTextColor(context.getResources().getColor(R.color.deepgray));
                         mtv3.setTextColor(context.getResources().getColor(R.color.deepgray));
                         mtv4.setTextColor(context.getResources().getColor(R.color.deepgray));
                         mtv5.setText("已召开");
                         mtv5.setTextColor(context.getResources().getColor(R.color.deepgray));

                    }
                        break;
                    case 1:{
                         mtv.setTextColor(context.getResources().getColor(R.color.white));
                         mtv2.setTextColor(context.getResources().getColor(R.color.white));
                         mtv3.setTextColor(context.getResources().getColor(R.color.white));
                         mtv4.setTextColor(context.getResources().getColor(R.color.white));
                         mtv5.setText("会议中");
                         mtv5.setTextColor(context.getResources().getColor(R.color.yellow));
                    }
                        break;
                    case 2:{
                         mtv.setTextColor(context.getResources().getColor(R.color.white));
                         mtv2.setTextColor(context.getResources().getColor(R.color.white));
                         mtv3.setTextColor(context.getResources().getColor(R.color.white));
                         mtv4.setTextColor(context.getResources().getColor(R.color.white));
                         mtv5.setText("待召开");
                         mtv5.setTextColor(context.getResources().getColor(R.color.deepyellow));
                    }
                        break;
                    case 3:{
                         mtv.setTextColor(context.getResources().getColor(R.color.white));
                         mtv2.setTextColor(context.getResources().getColor(R.color.white));
                         mtv3.setTextColor(context.getResources().getColor(R.color.white));
                         mtv4.setTextColor(context.getResources().getColor(R.color.white));
                         mtv5.setText("空  闲");
                        mtv5.setTextColor(context.getResources().getColor(R.color.green));

                    }
                        break;


                }

                }

                convertView.setTag(viewHolder);

        }else{
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            // A recycled row still shows another position's meeting, state, colours and id, so
            // this position gets a row of its own.
            return getView(position, null, parent);
            }

        return convertView;
    }

    // Updates the stored state from the current time and returns it
    private int getCurState(int pos){
        long curTime=System.currentTimeMillis();
        long startTime=list.get(pos).getStartTime()*1000L;
        long endTime=list.get(pos).getEndTime()*1000L;
        // Returns 2 before the start, 1 strictly between start and end, and 0 after the end. For
        // example, with start 100 s, end 200 s and a clock of 150000 ms, the result is 1.
        if (curTime<startTime){
            list.get(pos).setState(2);
            return 2;

        }else if (curTime>startTime&&curTime<endTime){
            list.get(pos).setState(1);
            return 1;

        }else if (curTime>endTime){
            list.get(pos).setState(0);
            return 0;

        }

        // Reached only when the clock equals the start or end millisecond exactly; the stored
        // state is then returned unchanged.
        return list.get(pos).getState();
    }
}
