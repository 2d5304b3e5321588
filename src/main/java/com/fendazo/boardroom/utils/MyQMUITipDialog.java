/*
 * Extends QMUITipDialog so its tip and loading dialogs keep the status and navigation bars hidden
 * while they are up. show() and onStart() each make the window non-focusable, run the parent step,
 * apply full-screen system UI flags to the decor view, then make the window focusable again.
 * Builder assembles the standard tip layout with an optional icon and up to two lines of text,
 * while CustomBuilder inflates a caller-supplied layout into the same container; both return this
 * subclass so the immersive handling applies.
 */
package com.fendazo.boardroom.utils;

import android.content.Context;
import android.os.Build;
import android.support.annotation.IntDef;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendazo.boardroom.R;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUILoadingView;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class MyQMUITipDialog extends QMUITipDialog {
    public MyQMUITipDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public MyQMUITipDialog(Context context) {
        super(context);

    }

    /**
     * 让 dialog全屏
     * @param decorView
     */
    private void fullScreenImmersive(View decorView) {
        // IMMERSIVE_STICKY exists only from API 19, so on older devices the decor view's flags are
        // left unchanged.
        if (Build.VERSION.SDK_INT >= 19) {
            // Hides the status and navigation bars and lays content out as if they were absent, so
            // the dialog does not shift when they appear; with the sticky flag a swipe shows the
            // bars briefly and they hide again on their own.
            int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION  ;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    @Override
    public void show() {
        // Showing the window while it is non-focusable keeps it from taking focus before the
        // immersive flags are set on its decor view.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        fullScreenImmersive(getWindow().getDecorView());
        // Cleared afterwards because a non-focusable window gets no key input, so Back could not
        // reach the dialog and cancelable would have no effect through that key.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    @Override
    protected void onStart() {
        // Same guarded sequence as show(), run on the dialog's start callback.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.onStart();
        fullScreenImmersive(getWindow().getDecorView());
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    public static class Builder {
        private Context mContext;
        private int mCurrentIconType = ICON_TYPE_NOTHING;
        private CharSequence mTipWord;

        public Builder(Context context) {
            mContext = context;
        }

        /**
         * IconType is source-retained, so only lint checks the argument; at run time any int is
         * accepted, and one outside 1 to 4 adds no icon.
         */
        public Builder setIconType(@IconType int iconType) {
            mCurrentIconType = iconType;
            return this;
        }

        public Builder setTipWord(CharSequence tipWord) {
            mTipWord = tipWord;
            return this;
        }

        public MyQMUITipDialog create() {
            return create(true);
        }

        public MyQMUITipDialog create(boolean cancelable) {
            MyQMUITipDialog dialog = new MyQMUITipDialog(mContext);
            dialog.setCancelable(cancelable);
            // Set before findViewById so contentWrap exists in the view tree; the icon and then
            // the text are added to it below, icon first.
            dialog.setContentView(R.layout.qmui_tip_dialog_layout);
            ViewGroup container = (ViewGroup) dialog.findViewById(R.id.contentWrap);
            // loading icon is 32dp
            if (mCurrentIconType == ICON_TYPE_LOADING) {
                QMUILoadingView loadingView = new QMUILoadingView(mContext);
                // 0xFFFFFFFF is opaque white in ARGB, matching the white tip text below.
                loadingView.setColor(0xFFFFFFFF);
                loadingView.setSize(QMUIDisplayHelper.dp2px(mContext, 32));
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                loadingView.setLayoutParams(lp);
                container.addView(loadingView);
            } else if (mCurrentIconType == ICON_TYPE_SUCCESS || mCurrentIconType == ICON_TYPE_FAIL || mCurrentIconType == ICON_TYPE_INFO) {
                ImageView imageView = new ImageView(mContext);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                imageView.setLayoutParams(lp);
                if (mCurrentIconType == ICON_TYPE_SUCCESS) {
                    imageView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.qmui_icon_notify_done));
                } else if (mCurrentIconType == ICON_TYPE_FAIL) {
                    imageView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.qmui_icon_notify_error));
                } else {
                    imageView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.qmui_icon_notify_info));
                }
                container.addView(imageView);
            }

            // Text is added only when the tip word is non-null and non-empty, so with
            // ICON_TYPE_NOTHING and no text the container stays empty.
            if (mTipWord != null && mTipWord.length() > 0) {
                TextView textView = new TextView(mContext);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The 12dp gap separates the text from an icon before it; a text-only dialog gets
                // no top margin.
                if (mCurrentIconType != ICON_TYPE_NOTHING) {
                    lp.topMargin = QMUIDisplayHelper.dp2px(mContext, 12);
                }
                textView.setLayoutParams(lp);
                // Long tips are capped at two centred lines, with the overflow ellipsized at the
                // end.
                textView.setEllipsize(TextUtils.TruncateAt.END);
                textView.setGravity(Gravity.CENTER);
                textView.setMaxLines(2);
                textView.setTextColor(ContextCompat.getColor(mContext, R.color.qmui_config_color_white));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                textView.setText(mTipWord);
                container.addView(textView);
            }

            return dialog;
        }

        @IntDef({ICON_TYPE_NOTHING, ICON_TYPE_LOADING, ICON_TYPE_SUCCESS, ICON_TYPE_FAIL, ICON_TYPE_INFO})
        @Retention(RetentionPolicy.SOURCE)
        public @interface IconType {
        }

        public static final int ICON_TYPE_NOTHING = 0;

        public static final int ICON_TYPE_LOADING = 1;

        public static final int ICON_TYPE_SUCCESS = 2;

        public static final int ICON_TYPE_FAIL = 3;

        public static final int ICON_TYPE_INFO = 4;
    }
    public static class CustomBuilder{

        private Context mContext;

        public CustomBuilder(Context context){
            this.mContext = context;
        }

        /**
         * 保存你 创建的界面id
         */
        private int mContentLayoutId;
        /**
         * 绑定你自己的模板
         * @param layoutId
         * @return
         */
        public CustomBuilder setContent(int layoutId){
            this.mContentLayoutId = layoutId;
            return this;
        }

        /**
         * Needs setContent() first, since mContentLayoutId starts at 0, which names no layout to
         * inflate; cancelable is never set here, so the dialog keeps the platform default.
         */
        public MyQMUITipDialog create(){
            MyQMUITipDialog dialog = new MyQMUITipDialog(mContext);
            dialog.setContentView(R.layout.qmui_tip_dialog_layout);

            ViewGroup contentWrap = (ViewGroup) dialog.findViewById(R.id.contentWrap);

            //加载自定义的界面为dialog的内容
            LayoutInflater inflater = LayoutInflater.from(mContext);
            // attachToRoot true adds the inflated views straight into contentWrap, so the custom
            // layout sits in the tip dialog's frame with nothing to add afterwards.
            inflater.inflate(mContentLayoutId,contentWrap,true);


            return dialog;
        }

    }
}
