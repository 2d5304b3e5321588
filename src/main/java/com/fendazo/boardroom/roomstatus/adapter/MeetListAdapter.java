/*
 * Turns a list of Section meetings into list rows, where the type given at construction picks one
 * of five row layouts. Types 2, 4 and 5 also show an icon when a section's reserve type is 2. Each
 * row shows the meeting name, a "start-end" time built from the start and end minute counts, and
 * the reserving user's name. Every getView call inflates a fresh row instead of reusing the
 * recycled view.
 */
package com.fendazo.boardroom.roomstatus.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendazo.boardroom.R;
import com.fendazo.boardroom.roomstatus.model.Section;
import com.fendazo.boardroom.utils.TimeUtil;

import java.util.ArrayList;

public class MeetListAdapter extends BaseAdapter {

    ArrayList<Section> roomSectionList;
    /**
     * Only values 1 to 5 inflate a layout; any other value leaves the incoming view unchanged.
     */
    int type;

    public MeetListAdapter(ArrayList<Section> roomSectionList, int type) {
        this.roomSectionList = roomSectionList;
        this.type = type;
    }

    @Override
    public int getCount() {
        // The row count is the list size, so the list passed in must not be null.
        return roomSectionList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // The same list index drives both the layout choice and the bound fields; later changes to
        // the list show up the next time a row is drawn.
        Section section = roomSectionList.get(i);
        if (type == 1){
            view = LayoutInflater.from(viewGroup.getContext()).inflate(
                    R.layout.layout_meet_item, viewGroup, false);
        }else if (type == 2){
            view = LayoutInflater.from(viewGroup.getContext()).inflate(
                    R.layout.layout_meet_item2, viewGroup, false);
            ImageView ivOutlook = view.findViewById(R.id.iv_outlook);
            // Reserve type 2 shows the icon and any other value hides it; both cases are set
            // explicitly, so a row never keeps an earlier visibility.
            if (section.getReserveType() == 2){
                ivOutlook.setVisibility(View.VISIBLE);
            }else{
                ivOutlook.setVisibility(View.GONE);
            }
        }else if (type == 3){
            view = LayoutInflater.from(viewGroup.getContext()).inflate(
                    R.layout.layout_meet_item3, viewGroup, false);
        }else if (type == 4){
            view = LayoutInflater.from(viewGroup.getContext()).inflate(
                    R.layout.layout_meet_item4, viewGroup, false);
            ImageView ivOutlook = view.findViewById(R.id.iv_outlook);
            if (section.getReserveType() == 2){
                ivOutlook.setVisibility(View.VISIBLE);
            }else{
                ivOutlook.setVisibility(View.GONE);
            }
        }else if (type == 5){
            view = LayoutInflater.from(viewGroup.getContext()).inflate(
                    R.layout.layout_meet_item5, viewGroup, false);
            ImageView ivOutlook = view.findViewById(R.id.iv_outlook);
            if (section.getReserveType() == 2){
                ivOutlook.setVisibility(View.VISIBLE);
            }else{
                ivOutlook.setVisibility(View.GONE);
            }
        }


        TextView meet_name = view.findViewById(R.id.tv_meet_name);

        meet_name.setText(section.getName());
        // A TextView set up for marquee only scrolls long text while it is selected.
        meet_name.setSelected(true);

        TextView tvTime = view.findViewById(R.id.tv_time);
        TextView tvPerson = view.findViewById(R.id.tv_person);
        // Each minute count is turned into a string by TimeUtil, and the two strings are joined
        // with a hyphen.
        String startH = TimeUtil.getHourString(section.getStartMinutes());
        String endH = TimeUtil.getHourString(section.getEndMinutes());
        tvTime.setText(startH+"-"+endH);
        // getReserve() is dereferenced directly, so every section needs a reserve.
        tvPerson.setText(section.getReserve().getUserName());
        return view;
    }
}
