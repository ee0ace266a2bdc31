/*
 * Horizontal bar with tickCount evenly spaced ticks and two thumbs that snap to tick indices, with
 * the left index never above the right. A press picks the nearer thumb, each move maps to the
 * nearest tick through nearestIndex, and that index is clamped against the other thumb. The
 * listener is notified only when an index actually changes. barLeft, barRight and tickX derive
 * positions from the current width and padding on every draw and touch, so nothing goes stale
 * after a size change.
 */
package com.soldabex.jxd.ui.widget.rangebar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.soldabex.jxd.R;

/**
 * 区间选择条：tickCount个刻度，两个滑块只停在刻度上，左滑块不超过右滑块
 */
public class RangeBar extends View {

    private static final int LINE_COLOR = 0xFFCCCCCC;
    private static final int HIGHLIGHT_COLOR = 0xFFFF7F00;

    /**
     * Which thumb the current gesture drags; NONE between gestures.
     */
    private static final int NONE = 0;
    private static final int LEFT = 1;
    private static final int RIGHT = 2;
    /** 两个滑块重合时，按第一次移动的方向决定拖哪个 */
    private static final int EITHER = 3;

    /**
     * Number of tick positions from the tickCount attribute, default 2; valid indices run from 0
     * to tickCount - 1.
     */
    private int tickCount;
    private int leftIndex;
    private int rightIndex;
    private int pressedThumb = NONE;

    private float density;
    private float thumbRadius;
    private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint thumbBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private OnRangeBarChangeListener onRangeBarChangeListener;

    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RangeBar);
        tickCount = a.getInteger(R.styleable.RangeBar_tickCount, 2);
        a.recycle();
        leftIndex = 0;
        // Thumbs start at the two ends, covering the full range.
        rightIndex = tickCount - 1;

        density = getResources().getDisplayMetrics().density;
        // Sizes are dp converted to pixels; for example, at density 2 the thumb radius is 20 px.
        thumbRadius = 10 * density;
        linePaint.setColor(LINE_COLOR);
        linePaint.setStrokeWidth(2 * density);
        barPaint.setColor(HIGHLIGHT_COLOR);
        barPaint.setStrokeWidth(3 * density);
        thumbPaint.setColor(0xFFFFFFFF);
        thumbBorderPaint.setColor(HIGHLIGHT_COLOR);
        thumbBorderPaint.setStyle(Paint.Style.STROKE);
        thumbBorderPaint.setStrokeWidth(2 * density);
    }

    /**
     * 设置两个滑块的位置（会被限制在有效范围内），并通知监听器
     */
    public void setThumbIndices(int leftThumbIndex, int rightThumbIndex) {
        // Right is clamped first so that left can be capped by it. With 5 ticks,
        // setThumbIndices(4, 9) gives right 4 and left 4, and (-1, 2) gives left 0 and right 2.
        rightIndex = Math.max(0, Math.min(rightThumbIndex, tickCount - 1));
        leftIndex = Math.max(0, Math.min(leftThumbIndex, rightIndex));
        invalidate();
        // Notifies even when neither value changed, unlike touch moves.
        notifyListener();
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener onRangeBarChangeListener) {
        this.onRangeBarChangeListener = onRangeBarChangeListener;
    }

    private void notifyListener() {
        if (onRangeBarChangeListener != null) {
            onRangeBarChangeListener.onIndexChangeListener(this, leftIndex, rightIndex);
        }
    }

    private float barLeft() {
        // Inset by the thumb radius plus one dp, which is half the 2 dp border stroke, so a thumb
        // at an end tick is fully inside the view.
        return getPaddingLeft() + thumbRadius + density;
    }

    private float barRight() {
        return getWidth() - getPaddingRight() - thumbRadius - density;
    }

    private float tickX(int index) {
        // Linear interpolation across the bar. With barLeft 20, barRight 220 and 5 ticks, index 2
        // lands at 20 + 200 * 2 / 4 = 120.
        return barLeft() + (barRight() - barLeft()) * index / (tickCount - 1);
    }

    private int nearestIndex(float x) {
        // Inverse of tickX, rounded to the nearest tick. With the same numbers, x = 160 gives
        // round(0.7 * 4) = round(2.8) = 3. The clamp makes touches past either end select the end
        // tick.
        int index = Math.round((x - barLeft()) / (barRight() - barLeft()) * (tickCount - 1));
        return Math.max(0, Math.min(index, tickCount - 1));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes all offered width and a default height of 40 dp, which resolveSize bounds by the
        // parent's height spec.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize((int) (40 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draw order matters: the base line and ticks first, then the highlighted segment between
        // the thumbs, then the thumbs on top.
        float y = getHeight() / 2f;
        float tickHalf = 4 * density;
        canvas.drawLine(barLeft(), y, barRight(), y, linePaint);
        for (int i = 0; i < tickCount; i++) {
            canvas.drawLine(tickX(i), y - tickHalf, tickX(i), y + tickHalf, linePaint);
        }
        canvas.drawLine(tickX(leftIndex), y, tickX(rightIndex), y, barPaint);
        drawThumb(canvas, tickX(leftIndex), y, pressedThumb == LEFT);
        drawThumb(canvas, tickX(rightIndex), y, pressedThumb == RIGHT);
    }

    private void drawThumb(Canvas canvas, float x, float y, boolean pressed) {
        // A pressed thumb is drawn at full radius and an idle one at 80 percent.
        float r = pressed ? thumbRadius : thumbRadius * 0.8f;
        canvas.drawCircle(x, y, r, thumbPaint);
        canvas.drawCircle(x, y, r, thumbBorderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // When the thumbs coincide, distance cannot tell them apart, so the choice waits
                // for the direction of the first move.
                if (leftIndex == rightIndex) {
                    pressedThumb = EITHER;
                } else {
                    // Ties go to the left thumb.
                    pressedThumb = Math.abs(x - tickX(leftIndex)) <= Math.abs(x - tickX(rightIndex)) ? LEFT : RIGHT;
                }
                // Stops scrolling parents from taking over the gesture while a thumb is held.
                getParent().requestDisallowInterceptTouchEvent(true);
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                int index = nearestIndex(x);
                // EITHER resolves only once the finger moves past the shared index. Moves over
                // that same tick leave it undecided, and nothing moves.
                if (pressedThumb == EITHER) {
                    if (index < leftIndex) {
                        pressedThumb = LEFT;
                    } else if (index > rightIndex) {
                        pressedThumb = RIGHT;
                    }
                }
                if (pressedThumb == LEFT) {
                    // Capped at the right thumb so the range never inverts. Because the listener
                    // fires only on a real index change, it sees each tick once per pass.
                    index = Math.min(index, rightIndex);
                    if (index != leftIndex) {
                        leftIndex = index;
                        invalidate();
                        notifyListener();
                    }
                } else if (pressedThumb == RIGHT) {
                    index = Math.max(index, leftIndex);
                    if (index != rightIndex) {
                        rightIndex = index;
                        invalidate();
                        notifyListener();
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pressedThumb = NONE;
                getParent().requestDisallowInterceptTouchEvent(false);
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    public interface OnRangeBarChangeListener {
        /**
         * Called with the new indices after every touch change and on every setThumbIndices call.
         */
        void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex);
    }
}
