/*
 * Builds a hidden bottom status strip of four text cells and adds it to a given RelativeLayout: a
 * "v"-prefixed label from DeviceUtil, network status, service status, and LightUtil's nowColor
 * with the room ID and the last four UUID characters. setStyle must come before setBottomStatus,
 * because nStyle decides margins, cell weights and alignment while the strip is built.
 * setBarVisibility and getContainer only work after setBottomStatus has created the strip.
 */
package com.fendazo.boardroom.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fendazo.boardroom.R;

public class StatusBar {
    private Context context;
    private RelativeLayout layout;
    /**
     * Null until setBottomStatus runs; each later call replaces it with a new strip while the old
     * one stays attached to the parent.
     */
    private LinearLayout linearLayout;
    /**
     * 0 gives no bottom margin and four equal cells; any other value adds a bottom margin and
     * widens the two status cells.
     */
    private int nStyle = 0;

    public StatusBar(Context context, RelativeLayout layout) {
        this.context = context;
        this.layout = layout;
    }

    /**
     * Throws NullPointerException if called before setBottomStatus has created the strip.
     */
    public void setBarVisibility(int visibility) {
        this.linearLayout.setVisibility(visibility);
    }

    public void setStyle(int nStyle) {
        this.nStyle = nStyle;
    }


    public LinearLayout getContainer() {
        return this.linearLayout;
    }

    /**
     * 底部状态栏显示部分,分别显示版本号、网络状态、服务状态、房间号,设备号后四位
     *
     * @param param 自定义文字颜色，不传或1:白色，Color.BLACK:黑色
     * @return 底部状态栏Container
     */
    public LinearLayout setBottomStatus(int... param) {

        DisplayMetrics dm = new DisplayMetrics();
        float density = 0F;
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        density = dm.density;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        if (nStyle == 0) {
            params.bottomMargin = 0;
        } else {
            // getDimension returns pixels, and dividing by density before using the value as a
            // pixel margin shrinks it, e.g. 30 px at density 2.0 gives a 15 px margin.
            params.bottomMargin = (int) (context.getResources().getDimension(R.dimen.x8) / density);
        }

        params.leftMargin = (int) (context.getResources().getDimension(R.dimen.x15) / density);
        params.rightMargin = (int) (context.getResources().getDimension(R.dimen.x15) / density);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        this.linearLayout = new LinearLayout(context);
        // Starts GONE, so the strip appears only after setBarVisibility(View.VISIBLE).
        this.linearLayout.setVisibility(View.GONE);
        this.linearLayout.setGravity(Gravity.CENTER);
        this.linearLayout.setLayoutParams(params);

        // No argument or 1 gives white text and Color.BLACK gives black; any other value adds no
        // cells, leaving an empty strip.
        if ((param.length == 0) || (param[0] == 1)) {
            setItemStatus(context, linearLayout, 0, Color.WHITE);
            setItemStatus(context, linearLayout, 1, Color.WHITE);
            setItemStatus(context, linearLayout, 2, Color.WHITE);
            setItemStatus(context, linearLayout, 3, Color.WHITE);
        } else if (param[0] == Color.BLACK) {
            setItemStatus(context, linearLayout, 0, param[0]);
            setItemStatus(context, linearLayout, 1, param[0]);
            setItemStatus(context, linearLayout, 2, param[0]);
            setItemStatus(context, linearLayout, 3, param[0]);
        }


        // Attached on every call, so calling setBottomStatus twice leaves two strips at the bottom
        // of the parent.
        this.layout.addView(linearLayout);

        return this.linearLayout;
    }

    /**
     * Creates one TextView for the given cell index, sets its text, weight and gravity from index
     * and nStyle, and appends it to v, so cells appear in call order.
     */
    private void setItemStatus(Context context, LinearLayout v, int index, int color) {
        DisplayMetrics dm = new DisplayMetrics();
        //获取分辨率对象
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;

        TextView SV = new TextView(context);
        // Zero width with a weight makes cells split the row by weight rather than by text length.
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(0, RelativeLayout.LayoutParams.WRAP_CONTENT, 1);
        SV.setTextColor(color);
        SV.setLayoutParams(itemParams);
        // The pixel dimension divided by density is passed as sp, e.g. 24 px at density 2.0 gives
        // 12 sp.
        SV.setTextSize(context.getResources().getDimension(R.dimen.s12) / density);
        switch (index) {
            case 0:
                SV.setText("v" + DeviceUtil.packageName(context));
                itemParams = (LinearLayout.LayoutParams) SV.getLayoutParams();
                itemParams.weight = 1;
                SV.setLayoutParams(itemParams);
                SV.setGravity(Gravity.LEFT);
                break;

            case 1:
                SV.setText(NetStateCache.getInstance().getStrNetworkStatus());
                itemParams = (LinearLayout.LayoutParams) SV.getLayoutParams();
                if (nStyle == 0) {
                    itemParams.weight = 1;
                    SV.setGravity(Gravity.CENTER);
                } else {
                    // With a non-zero style the weights are 1, 4, 4, 1, so each status cell takes
                    // 4/10 of the row and the outer cells 1/10 each.
                    itemParams.weight = 4;
                    SV.setGravity(Gravity.LEFT);
                }
                SV.setLayoutParams(itemParams);
                break;

            case 2:
                SV.setText(NetStateCache.getInstance().getStrServiceStatus());
                itemParams = (LinearLayout.LayoutParams) SV.getLayoutParams();
                if (nStyle == 0) {
                    itemParams.weight = 1;
                    SV.setGravity(Gravity.CENTER);
                } else {
                    itemParams.weight = 4;
                    SV.setGravity(Gravity.RIGHT);
                }
                SV.setLayoutParams(itemParams);

                break;

            case 3:
                String roomID = null;

                // Both the cache and its room are checked, so a missing cache or room falls back
                // to the placeholder text below.
                if (LoopDataCache.getCache()!=null&&LoopDataCache.getCache().getCacheRoom()!=null){
                    roomID =LoopDataCache.getCache().getCacheRoom().getID()+"";
                }

                if (roomID == null) {
                    roomID = "暂无";
                }
                DeviceUuidFactory deviceUuidFactory = new DeviceUuidFactory(context);
                String macCode = deviceUuidFactory.getDeviceUuid();
                // Keeps only the last four characters; a UUID shorter than four characters would
                // make substring throw.
                macCode = macCode.substring(macCode.length() - 4);

                // Cell text is nowColor, room ID and UUID tail joined by two spaces.
                SV.setText((LightUtil.getInstance().nowColor) + "  " + roomID + "  " + macCode);
                itemParams = (LinearLayout.LayoutParams) SV.getLayoutParams();
                itemParams.weight = 1;
                SV.setLayoutParams(itemParams);
                SV.setGravity(Gravity.RIGHT);
                break;


        }
        v.addView(SV);
    }

}
