package com.fendazo.boardroom.allrooms;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * One page per inner list of beanList: a ListView of its rooms through MyListAdapter. The list
 * views are made once, so getArrayListView().get(k) is always page k.
 */
public class MyPageAdapter extends PagerAdapter {
    List<List<ViewPagerBean>> beanList;
    Context context;
    private ArrayList<ListView> listViews = new ArrayList<>();

    public MyPageAdapter(List<List<ViewPagerBean>> beanList, Context context) {
        this.beanList = beanList;
        this.context = context;
        for (List<ViewPagerBean> page : beanList) {
            ListView listView = new ListView(context);
            // Rows alternate their background colours, so no divider lines.
            listView.setDivider(null);
            listView.setAdapter(new MyListAdapter(page, context));
            listViews.add(listView);
        }
    }

    @Override
    public int getCount() {
        return beanList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ListView listView = listViews.get(position);
        container.addView(listView);
        return listView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public ArrayList<ListView> getArrayListView() {
        return listViews;
    }
}
