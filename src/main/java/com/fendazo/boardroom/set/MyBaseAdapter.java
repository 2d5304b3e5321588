/*
 * Supplies the rows for the language dialog, one per string. Each row shows the string after two
 * spaces and a check icon on the row that equals the saved "local" value, which defaults to "中文".
 */
package com.fendazo.boardroom.set;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendazo.boardroom.R;
import com.fendazo.boardroom.utils.MyApplication;

public class MyBaseAdapter extends BaseAdapter {
    private String[] mArr;
    private Context mContext;
    /**
     * Holds only the most recently inflated row.
     */
    private View view;

    public MyBaseAdapter(Context context, String[] arr) {
        mContext = context;
        mArr = arr;
    }

    @Override
    public int getCount() {
        return mArr.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns null. The dialog's click listener uses the row index into its own array instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SharedPreferences sp = MyApplication.application.getSharedPreferences("Setting", Context.MODE_PRIVATE);
        // A new row is inflated on every call and convertView is not reused.
        view = LayoutInflater.from(mContext).inflate(R.layout.layout_item3, null);
        ImageView ivChoose = (ImageView) view.findViewById(R.id.iv_choose);
        TextView tvText = (TextView) view.findViewById(R.id.tv_text);
        tvText.setText("  " + mArr[position]);
        String local = sp.getString("local", "中文");
        if (mArr[position].equals(local)) {
            ivChoose.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the icon's space, so the text stays aligned across rows.
            ivChoose.setVisibility(View.INVISIBLE);
        }
        return view;
    }
}
