/*
 * Stand-in for QMUI Android (com.qmuiteam.qmui, 1.x): the support-library line of QMUI is not
 * served, and the served 2.x needs AndroidX, which clashes with the support library this app is
 * written for. A small tip dialog: a turning spinner and a word on a dark rounded panel, its views
 * built in code. Only the members the app calls.
 */
package com.qmuiteam.qmui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUILoadingView;

public class QMUITipDialog extends Dialog {

    public QMUITipDialog(Context context) {
        this(context, android.R.style.Theme_Dialog);
    }

    public QMUITipDialog(Context context, int themeResId) {
        super(context, themeResId);
        // No title and a clear window: only the content's own panel shows.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(false);
    }

    public static class Builder {
        public static final int ICON_TYPE_LOADING = 1;

        private Context mContext;
        private int mCurrentIconType;
        private CharSequence mTipWord;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setIconType(int iconType) {
            mCurrentIconType = iconType;
            return this;
        }

        public Builder setTipWord(CharSequence tipWord) {
            mTipWord = tipWord;
            return this;
        }

        /** A cancelable dialog holding the spinner (for ICON_TYPE_LOADING) and the word, if any. */
        public QMUITipDialog create() {
            QMUITipDialog dialog = new QMUITipDialog(mContext);
            LinearLayout contentWrap = new LinearLayout(mContext);
            contentWrap.setOrientation(LinearLayout.VERTICAL);
            contentWrap.setGravity(Gravity.CENTER_HORIZONTAL);
            int padding = QMUIDisplayHelper.dp2px(mContext, 20);
            contentWrap.setPadding(padding, padding, padding, padding);
            contentWrap.setMinimumWidth(QMUIDisplayHelper.dp2px(mContext, 120));
            GradientDrawable background = new GradientDrawable();
            background.setColor(0xC0000000);
            background.setCornerRadius(QMUIDisplayHelper.dp2px(mContext, 15));
            contentWrap.setBackground(background);

            if (mCurrentIconType == ICON_TYPE_LOADING) {
                QMUILoadingView loadingView = new QMUILoadingView(mContext);
                loadingView.setColor(Color.WHITE);
                loadingView.setSize(QMUIDisplayHelper.dp2px(mContext, 32));
                contentWrap.addView(loadingView, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            if (mTipWord != null && mTipWord.length() > 0) {
                TextView textView = new TextView(mContext);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                if (contentWrap.getChildCount() > 0) {
                    lp.topMargin = QMUIDisplayHelper.dp2px(mContext, 12);
                }
                textView.setEllipsize(TextUtils.TruncateAt.END);
                textView.setGravity(Gravity.CENTER);
                textView.setMaxLines(2);
                textView.setTextColor(Color.WHITE);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                textView.setText(mTipWord);
                contentWrap.addView(textView, lp);
            }
            dialog.setContentView(contentWrap);
            return dialog;
        }
    }
}
