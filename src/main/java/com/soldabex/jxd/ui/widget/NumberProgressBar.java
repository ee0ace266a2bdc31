/*
 * Horizontal progress bar drawn as a filled segment, then the whole-number percentage, then an
 * unfilled segment. setProgress only stores the value and redraws. onDraw clamps it to 0 to 100,
 * so out-of-range values show as the nearest end, and the text moves with the end of the filled
 * part.
 */
package com.soldabex.jxd.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 带百分比数字的水平进度条：已完成部分、"NN%"、未完成部分
 */
public class NumberProgressBar extends View {

    private static final int REACHED_COLOR = 0xFFFF7F00;
    private static final int UNREACHED_COLOR = 0xFFDDDDDD;

    private float progress;

    private Paint reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint unreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float barHeight;
    private float textOffset;
    private int defaultHeight;

    public NumberProgressBar(Context context) {
        this(context, null);
    }

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        reachedPaint.setColor(REACHED_COLOR);
        unreachedPaint.setColor(UNREACHED_COLOR);
        textPaint.setColor(REACHED_COLOR);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
        barHeight = dp(2);
        textOffset = dp(3);
        defaultHeight = (int) dp(20);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * @param progress 0-100
     */
    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is whatever the parent offers. Height prefers 20 dp but yields to an exact or
        // smaller limit from the parent.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(defaultHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float percent = Math.max(0, Math.min(100, progress));
        // The cast truncates, so 99.9 shows as 99%.
        String text = (int) percent + "%";
        float textWidth = textPaint.measureText(text);
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float centerY = getHeight() / 2f;

        // The space left after the text and its two gaps is shared out by percent. With 300 px
        // between the paddings, 30 px of text and 6 px gaps, 50% ends the filled bar at 129, the
        // text starts at 135, and the unfilled bar starts at 171.
        float reachedEnd = left + (right - left - textWidth - 2 * textOffset) * percent / 100f;
        if (percent > 0) {
            canvas.drawRect(left, centerY - barHeight / 2, reachedEnd, centerY + barHeight / 2, reachedPaint);
        }
        float textStart = reachedEnd + textOffset;
        canvas.drawText(text, textStart, centerY - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        float unreachedStart = textStart + textWidth + textOffset;
        // At 100% the text ends against the right edge, so no unfilled bar is drawn.
        if (unreachedStart < right) {
            canvas.drawRect(unreachedStart, centerY - barHeight / 2, right, centerY + barHeight / 2, unreachedPaint);
        }
    }
}
