/*
 * Full-size overlay with a centred progress spinner. show and hide only switch visibility, and the
 * host places it above the content so it blocks input while visible.
 */
package com.soldabex.jxd.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * 等待遮罩：半透明背景加居中的进度圈，显示时吞掉所有点击
 */
public class WaitingView extends FrameLayout {

    public WaitingView(Context context) {
        this(context, null);
    }

    public WaitingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0x66000000);
        // clickable, so touches never reach the views below while it is shown
        setClickable(true);
        addView(new ProgressBar(context), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // It starts gone, so adding it to a screen blocks nothing until show is called.
        setVisibility(GONE);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
