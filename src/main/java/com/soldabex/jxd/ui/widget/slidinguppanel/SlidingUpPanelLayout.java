/*
 * Lays out the first child above a reserved strip, and the second child as a panel that slides up
 * over it from the bottom. Collapsed, the panel shows panelHeight pixels; expanded, it shows its
 * full measured height. slideOffset, from 0 to 1, alone decides the panel position: panelTop
 * derives the top from it, setSlideOffset moves the laid-out panel to match and reports it, and
 * moveTo also records the resting state and fires its callback. Gestures that start on the drag
 * view pass through onDown and checkStartDrag in both touch methods. A mostly vertical move past
 * the touch slop turns one into a drag that follows the finger; on release the panel snaps to
 * collapsed, anchored or expanded.
 */
package com.soldabex.jxd.ui.widget.slidinguppanel;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.soldabex.jxd.R;

/**
 * 底部上拉面板。第一个子View为主内容，第二个为面板；
 * 收起时面板只露出panelHeight，展开时整个面板可见，也可停在anchorPoint处。
 * slideOffset：0 收起，1 展开
 */
public class SlidingUpPanelLayout extends ViewGroup {

    private static final int COLLAPSED = 0;
    private static final int ANCHORED = 1;
    private static final int EXPANDED = 2;

    /**
     * Visible height of the collapsed panel, default 68 dp rounded to pixels.
     */
    private int panelHeight;
    private int dragViewResId;
    private View mainView;
    private View panel;
    private View dragView;

    private float slideOffset = 0;
    /**
     * Offset where the panel can rest between collapsed and expanded. At 1.0 it coincides with
     * expanded, and snap skips it.
     */
    private float anchorPoint = 1.0f;
    /**
     * Last resting state set by moveTo; a drag does not change it.
     */
    private int state = COLLAPSED;

    private int touchSlop;
    private float downX;
    private float downY;
    /** 本次手势从拖动区开始，且还没决定是否拖动 */
    private boolean mayDrag;
    private boolean dragging;
    /**
     * Finger y and offset when the drag began. Moves apply relative to these, so the panel does
     * not jump to the finger.
     */
    private float dragStartY;
    private float dragStartOffset;

    private PanelSlideListener panelSlideListener;
    private OnDragViewClickListener onDragViewClickListener;

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingUpPanelLayout);
        panelHeight = a.getDimensionPixelSize(R.styleable.SlidingUpPanelLayout_panelHeight,
                (int) (68 * getResources().getDisplayMetrics().density + 0.5f));
        dragViewResId = a.getResourceId(R.styleable.SlidingUpPanelLayout_dragView, View.NO_ID);
        a.recycle();
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mainView = getChildAt(0);
        panel = getChildAt(1);
        // Without a dragView attribute the whole panel is the drag area.
        dragView = dragViewResId != View.NO_ID ? panel.findViewById(dragViewResId) : panel;
        // the panel takes the touches on itself, so they never fall through to the main view below
        panel.setClickable(true);
    }

    public void setAnchorPoint(float anchorPoint) {
        this.anchorPoint = anchorPoint;
    }

    public void anchorPanel() {
        moveTo(anchorPoint, ANCHORED);
    }

    public void collapsePanel() {
        moveTo(0, COLLAPSED);
    }

    public boolean isPanelCollapsed() {
        return state == COLLAPSED;
    }

    public boolean isPanelAnchored() {
        return state == ANCHORED;
    }

    public boolean isPanelExpanded() {
        return state == EXPANDED;
    }

    public void setPanelSlideListener(PanelSlideListener panelSlideListener) {
        this.panelSlideListener = panelSlideListener;
    }

    public void setOnDragViewClickListener(OnDragViewClickListener onDragViewClickListener) {
        this.onDragViewClickListener = onDragViewClickListener;
    }

    private int slideRange() {
        // Distance the panel can travel. It is zero or negative when the panel is no taller than
        // panelHeight, and then onDown never allows a drag.
        return panel.getMeasuredHeight() - panelHeight;
    }

    private int panelTop() {
        // Example: height 1000, panelHeight 100, a 600 px panel and slideOffset 0.5 give range 500
        // and top 1000 - 100 - 250 = 650.
        return getMeasuredHeight() - panelHeight - (int) (slideOffset * slideRange());
    }

    private void setSlideOffset(float offset) {
        slideOffset = offset;
        // Moves the panel by the difference from its current top instead of laying it out again.
        // onLayout computes the same panelTop, so a later layout keeps the position.
        panel.offsetTopAndBottom(panelTop() - panel.getTop());
        invalidate();
        if (panelSlideListener != null) {
            panelSlideListener.onPanelSlide(panel, slideOffset);
        }
    }

    /**
     * The offset is applied and reported before state changes, so onPanelSlide still sees the
     * previous state.
     */
    private void moveTo(float offset, int newState) {
        setSlideOffset(offset);
        state = newState;
        if (panelSlideListener == null) return;
        if (newState == COLLAPSED) {
            panelSlideListener.onPanelCollapsed(panel);
        } else if (newState == ANCHORED) {
            panelSlideListener.onPanelAnchored(panel);
        } else {
            panelSlideListener.onPanelExpanded(panel);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);

        // The main view gets only the height above the collapsed strip, so the collapsed panel
        // never covers it.
        mainView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(Math.max(0, height - panelHeight), MeasureSpec.EXACTLY));

        int panelSpec;
        int lpHeight = panel.getLayoutParams().height;
        // The panel's own layout height picks its spec: match_parent fills this layout,
        // wrap_content is capped by it, and a fixed size is used as is.
        if (lpHeight == LayoutParams.MATCH_PARENT) {
            panelSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        } else if (lpHeight == LayoutParams.WRAP_CONTENT) {
            panelSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
        } else {
            panelSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        }
        panel.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), panelSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        mainView.layout(0, 0, mainView.getMeasuredWidth(), mainView.getMeasuredHeight());
        int top = panelTop();
        panel.layout(0, top, panel.getMeasuredWidth(), top + panel.getMeasuredHeight());
    }

    /**
     * 触点是否在可见的拖动区内
     */
    private boolean isDragViewUnder(float x, float y) {
        if (dragView == null || !dragView.isShown()) return false;
        // Both positions are taken in window coordinates, so the drag view can be nested anywhere
        // inside the panel. x and y arrive relative to this layout.
        int[] dragLocation = new int[2];
        int[] location = new int[2];
        dragView.getLocationInWindow(dragLocation);
        getLocationInWindow(location);
        float wx = location[0] + x;
        float wy = location[1] + y;
        return wx >= dragLocation[0] && wx < dragLocation[0] + dragView.getWidth()
                && wy >= dragLocation[1] && wy < dragLocation[1] + dragView.getHeight();
    }

    private void onDown(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        dragging = false;
        // A drag is possible only when the panel has room to travel and the press lands on the
        // visible drag view.
        mayDrag = slideRange() > 0 && isDragViewUnder(downX, downY);
    }

    /**
     * 竖直移动超过touchSlop时决定是否开始拖动；每次手势只询问一次OnDragViewClickListener
     */
    private void checkStartDrag(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        float dy = Math.abs(ev.getY() - downY);
        // A drag starts only if the vertical move passes the slop and exceeds the horizontal one.
        // With slop 16, dx 5 and dy 20 start a drag. dx 30 and dy 10 give up on it for the rest of
        // the gesture.
        if (dy > touchSlop && dy > dx) {
            // Cleared either way, so canDrag is asked at most once per gesture and a refused drag
            // is not retried.
            mayDrag = false;
            if (onDragViewClickListener == null || onDragViewClickListener.canDrag()) {
                dragging = true;
                dragStartY = ev.getY();
                dragStartOffset = slideOffset;
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        } else if (dx > touchSlop) {
            mayDrag = false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mayDrag) checkStartDrag(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mayDrag = false;
                break;
        }
        // Intercepts only once a drag has started, so taps and horizontal swipes still reach the
        // panel's children.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                // Receives the down only when no child consumed it, and keeps the rest of the
                // gesture only if a drag could start there.
                return mayDrag;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    if (mayDrag) checkStartDrag(ev);
                    // Consumes moves while deciding, since the gesture already belongs to this
                    // layout.
                    return true;
                }
                // Upward movement raises the offset. With range 500, start offset 0.2 and the
                // finger 100 px higher, the offset is 0.2 + 100 / 500 = 0.4; the next line clamps
                // it to 0..1.
                float offset = dragStartOffset + (dragStartY - ev.getY()) / slideRange();
                setSlideOffset(Math.max(0, Math.min(1, offset)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mayDrag = false;
                if (dragging) {
                    dragging = false;
                    snap();
                }
                return true;
        }
        return false;
    }

    /**
     * 松手后停到最近的位置：收起、锚点或展开
     */
    private void snap() {
        // Distances are in offset units, and ties prefer collapsed, then anchored. With anchor 0.5
        // and offset 0.7, the distances are 0.7, 0.2 and 0.3, so the panel anchors.
        float toCollapsed = slideOffset;
        float toAnchored = Math.abs(slideOffset - anchorPoint);
        float toExpanded = 1 - slideOffset;
        if (toCollapsed <= toAnchored && toCollapsed <= toExpanded) {
            moveTo(0, COLLAPSED);
        } else if (anchorPoint < 1 && toAnchored <= toExpanded) {
            moveTo(anchorPoint, ANCHORED);
        } else {
            moveTo(1, EXPANDED);
        }
    }

    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelCollapsed(View panel);

        void onPanelExpanded(View panel);

        void onPanelAnchored(View panel);

        void onPanelHidden(View panel);
    }

    public interface OnDragViewClickListener {
        /**
         * 拖动开始前询问一次
         *
         * @return false 不允许拖动
         */
        boolean canDrag();
    }
}
