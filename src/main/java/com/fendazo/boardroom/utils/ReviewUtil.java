package com.fendazo.boardroom.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fendazo.boardroom.R;

/**
 * 审核标签(已审核的为不可添加修改状态、待审核的为可以添加、修改状态)
 */

public class ReviewUtil {

    /**
     * 初始化审核标签
     *
     * @param context
     * @param relativeLayout
     */
    public static ImageView initReview(Context context, RelativeLayout relativeLayout) {
        // context must be an Activity because of the cast below. The tag starts hidden.
        ImageView iv = new ImageView(context);
        iv.setImageResource(R.drawable.ic_reviewed);
        iv.setVisibility(View.GONE);
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float scale = metrics.density;
        // getDimension returns pixels. Dividing by density gives the value passed to
        // DensityUtil.dip2px. Width comes from y38 and height from x53.
        float ivs = context.getResources().getDimension(R.dimen.y38) / scale;
        float ivv = context.getResources().getDimension(R.dimen.x53) / scale;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DensityUtil.dip2px(context, ivs),
                DensityUtil.dip2px(context, ivv));
        iv.setLayoutParams(params);
        relativeLayout.addView(iv);
        return iv;
    }

    /**
     * 设置审核标签位置
     *
     * @param context
     * @param iv
     * @param x
     * @param y
     */
    public static void setReview(Context context, ImageView iv, float x, float y) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float scale = metrics.density;

        // The cast requires RelativeLayout.LayoutParams, as set in initReview.
        RelativeLayout.LayoutParams reviewParam = (RelativeLayout.LayoutParams) iv.getLayoutParams();
        // x and y are divided by density before dip2px, the same as the size in initReview.
        reviewParam.leftMargin = DensityUtil.dip2px(context, x / scale);
        reviewParam.topMargin = DensityUtil.dip2px(context, y / scale);
        iv.setLayoutParams(reviewParam);
    }
}
