package com.fendazo.boardroom.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Shows a short toast with an icon above the text. Callable from any thread (it is shown on the
 * main thread) and without a Context (it uses the Application). A new toast replaces the one
 * still showing; null or empty text shows nothing.
 */
public class ToastUtil {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static Toast toast;

    public static void showToastWithImg(final String text) {
        if (text == null || text.length() == 0 || MyApplication.application == null) {
            return;
        }
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Context context = MyApplication.application;
                if (toast != null) {
                    toast.cancel();
                }
                toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
                toast.setView(createView(context, text));
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            MAIN.post(show);
        }
    }

    private static LinearLayout createView(Context context, String text) {
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (16 * density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding * 2, padding, padding * 2, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC000000);
        background.setCornerRadius(8 * density);
        layout.setBackground(background);

        ImageView icon = new ImageView(context);
        icon.setImageResource(android.R.drawable.ic_dialog_info);
        layout.addView(icon, new LinearLayout.LayoutParams((int) (40 * density), (int) (40 * density)));

        TextView message = new TextView(context);
        message.setText(text);
        message.setTextColor(Color.WHITE);
        message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        message.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = padding / 2;
        layout.addView(message, params);
        return layout;
    }
}
