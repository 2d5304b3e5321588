/*
 * Adds an empty view at the top right of a given layout; a long press on it opens VerifyActivity.
 * The caller passes the container and an Activity context, then calls addHideView after the
 * container exists.
 */
package com.fendazo.boardroom.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.fendazo.boardroom.R;
import com.fendazo.boardroom.login.VerifyActivity;

public class AddHideView {

    Context mContext;
    ViewGroup mViewGroup;

    public AddHideView(ViewGroup viewGroup, Context context) {
        this.mContext = context;
        this.mViewGroup = viewGroup;
    }

    /**
     * Must be called with an Activity context, because the context is cast to Activity to reach
     * its window manager; any other context throws ClassCastException.
     */
    public void addHideView(){
        //创建隐藏View用于唤醒配置信息功能
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;

        View hideView = new View(mContext);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Both dimensions come back in pixels and are divided by the density, so with density 2 a
        // 160px dimension gives an 80 pixel side.
        layoutParams.height = (int) (mContext.getResources().getDimension(R.dimen.y80) / density) ;
        layoutParams.width = (int) (mContext.getResources().getDimension(R.dimen.x80) / density);
        // This rule only takes effect when mViewGroup is a RelativeLayout.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        hideView.setLayoutParams(layoutParams);
        mViewGroup.addView(hideView);
        hideView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Intent intent = new Intent(mContext, VerifyActivity.class);
                mContext.startActivity(intent);
                return true;
            }
        });
    }




}
