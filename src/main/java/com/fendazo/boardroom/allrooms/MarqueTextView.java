package com.fendazo.boardroom.allrooms;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

/**
 * A one-line TextView whose text scrolls as a marquee, endlessly, without the view ever taking
 * focus.
 */
public class MarqueTextView extends AppCompatTextView {

    public MarqueTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setMarqueeRepeatLimit(-1);
    }

    /**
     * TextView runs its marquee only while the view is focused or selected; reporting focus keeps
     * it running on screens where nothing is focused.
     */
    @Override
    public boolean isFocused() {
        return true;
    }
}
