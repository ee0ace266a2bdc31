/*
 * Builds a title bar entirely in code: a left button, a right button, a centered scrolling title
 * and a small icon to the title's right, all children of this RelativeLayout. The constructor
 * reads sizes, margins, texts, colors, backgrounds and hidden flags from the HeaderBar styleable
 * attributes, then recycles the TypedArray. Defaults are wrap-content sizes, zero margins, white
 * text and 17sp. Each child's click is forwarded to a listener field that callers may set at any
 * time after construction; the title and icon share one center listener. Public setters adjust the
 * children afterwards, and setCenterFocusState flips the icon or restores it.
 */
package com.soldabex.jxd.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils.TruncateAt;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldabex.jxd.R;

/**
 * 标题栏控件
 */
public class HeaderBar extends RelativeLayout {

    /** 用于设置LayoutParams参数 */
    public static final int MATCH = LayoutParams.MATCH_PARENT;
    public static final int WRAP = LayoutParams.WRAP_CONTENT;

    /**
     * Fallback text sizes in sp, used when the attribute is absent; the attribute itself is read
     * in pixels.
     */
    private static final int LEFT_AND_RIGHT_BTN_TEXT_SIZE = 17;
    private static final int CENTER_TEXT_SIZE = 17;

    private final int WHITE = Color.WHITE;

    /**
     * Fixed ids let the icon's RIGHT_OF rule refer to the title. They are only distinct among this
     * bar's own children, so two HeaderBars in one layout hold children with equal ids.
     */
    private final int ID_LEFT = 10001;
    private final int ID_RIGHT = 10002;
    private final int ID_CENTER = 10003;

    private ImageView mImageView;
    private TextView mCenterText;
    private Button mLeftBtn;
    private Button mRightBtn;
    /**
     * One rotation instance, built in the constructor and reused by every
     * setCenterFocusState(true) call on mImageView.
     */
    private RotateAnimation animation;

    /**
     * Each stays null until its setter runs; the click handlers check for null, so taps before a
     * listener is set are ignored.
     */
    private LeftButtonClickListener mLeftButtonClickListener;
    private RightButtonClickListener mRightButtonClickListener;
    private CenterButtonClickListener mCenterButtonClickListener;

    public HeaderBar(final Context context, AttributeSet attrs) {
        super( context, attrs );

        // All attributes must be read before the recycle call at the end of the constructor,
        // because tArray can't be used after it is recycled.
        TypedArray tArray = context.obtainStyledAttributes( attrs, R.styleable.HeaderBar );

        // Rotates to -180 degrees about the view's own center (pivot 0.5 of width and height),
        // turning the icon upside down. With duration 0 and fillAfter true it jumps straight to
        // that pose and stays there until clearAnimation.
        animation = new RotateAnimation( 0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f );
        animation.setInterpolator( new LinearInterpolator() );// 设置动画匀速运动
        animation.setDuration( 0 );// 设置动画执行时间
        animation.setFillAfter( true ); // 让其保持动画结束时的状态

        // 左边按钮
        mLeftBtn = new Button( context );
        mLeftBtn.setId( ID_LEFT );
        // The WRAP default survives the float round trip as -2, which is WRAP_CONTENT.
        float viewW = tArray.getDimension( R.styleable.HeaderBar_leftBtnWidth, WRAP );
        float viewH = tArray.getDimension( R.styleable.HeaderBar_leftBtnHeight, WRAP );
        // The int cast truncates, so a 48.7 px dimension becomes 48 px.
        LayoutParams leftP = new LayoutParams( (int) viewW, (int) viewH );
        leftP.addRule( ALIGN_PARENT_LEFT, TRUE );
        leftP.addRule( CENTER_VERTICAL, TRUE );
        leftP.leftMargin = (int) tArray.getDimension( R.styleable.HeaderBar_leftBtnMarginLeft, 0 );
        mLeftBtn.setLayoutParams( leftP );
        // Children are drawn in the order they are added, so later children (title, icon) draw
        // over the buttons where they overlap.
        addView( mLeftBtn );

        mLeftBtn.setBackgroundDrawable( tArray.getDrawable( R.styleable.HeaderBar_leftBtnBackground ) );
        mLeftBtn.setText( tArray.getText( R.styleable.HeaderBar_leftBtnText ) );
        mLeftBtn.setTextColor( tArray.getColor( R.styleable.HeaderBar_leftBtnTextColor, WHITE ) );
        // Pixels are used because getDimension already converts the attribute's unit to px. The
        // fallback converts 17sp to px with the display metrics; at scaled density 2.0 that is 34
        // px.
        mLeftBtn.setTextSize( TypedValue.COMPLEX_UNIT_PX, tArray.getDimension( R.styleable.HeaderBar_leftBtnTextSize,
                TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_SP, LEFT_AND_RIGHT_BTN_TEXT_SIZE, getResources().getDisplayMetrics() ) ) );
        // 设置按钮响应
        mLeftBtn.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick(View v) {
                if( mLeftButtonClickListener != null ) {
                    mLeftButtonClickListener.onLeftButtonClick( mLeftBtn );
                }
            }
        } );

        // INVISIBLE still keeps the hidden button's space in the layout.
        boolean hidden = tArray.getBoolean( R.styleable.HeaderBar_leftBtnHidden, false );
        if( hidden ) {
            mLeftBtn.setVisibility( INVISIBLE );
        }
        // 设置右边按钮
        mRightBtn = new Button( context );
        mRightBtn.setId( ID_RIGHT );
        // Fixed 10 px horizontal padding, not scaled by density; setRightBtnPadding replaces it.
        mRightBtn.setPadding( 10, 0, 10, 0 );
        viewW = tArray.getDimension( R.styleable.HeaderBar_rightBtnWidth, WRAP );
        viewH = tArray.getDimension( R.styleable.HeaderBar_rightBtnHeight, WRAP );
        LayoutParams rightP = new LayoutParams( (int) viewW, (int) viewH );
        rightP.addRule( ALIGN_PARENT_RIGHT, TRUE );
        rightP.addRule( CENTER_VERTICAL, TRUE );
        rightP.rightMargin = (int) tArray.getDimension( R.styleable.HeaderBar_rightBtnMarginRight, 0 );
        mRightBtn.setLayoutParams( rightP );
        addView( mRightBtn );

        mRightBtn.setBackgroundDrawable( tArray.getDrawable( R.styleable.HeaderBar_rightBtnBackground ) );
        mRightBtn.setText( tArray.getText( R.styleable.HeaderBar_rightBtnText ) );
        // 设置右边文字颜色状态
        ColorStateList stateList = tArray.getColorStateList( R.styleable.HeaderBar_rightBtnTextColor );
        if( stateList == null ) {
            mRightBtn.setTextColor( tArray.getColor( R.styleable.HeaderBar_rightBtnTextColor, WHITE ) );
        } else {
            mRightBtn.setTextColor( stateList );
        }
        mRightBtn.setTextSize( TypedValue.COMPLEX_UNIT_PX, tArray.getDimension( R.styleable.HeaderBar_rightBtnTextSize,
                TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_SP, LEFT_AND_RIGHT_BTN_TEXT_SIZE, getResources().getDisplayMetrics() ) ) );
        // 设置按钮响应
        mRightBtn.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick(View v) {
                if( mRightButtonClickListener != null ) {
                    mRightButtonClickListener.onRightButtonClick( mRightBtn );
                }
            }
        } );

        hidden = tArray.getBoolean( R.styleable.HeaderBar_rightBtnHidden, false );
        if( hidden ) {
            mRightBtn.setVisibility( INVISIBLE );
        }
        // 设置中间部分
        mCenterText = new TextView( context );
        mCenterText.setId( ID_CENTER );
        // The title is centered in the whole bar, not between the buttons. The fixed 100 px side
        // margins, not scaled by density, narrow the space it may take.
        LayoutParams centerP = new LayoutParams( LayoutParams.WRAP_CONTENT, MATCH );
        centerP.leftMargin = 100;
        centerP.rightMargin = 100;
        centerP.addRule( RelativeLayout.CENTER_IN_PARENT, TRUE );
        mCenterText.setLayoutParams( centerP );
        mCenterText.setGravity( Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL );//设置文字居中
        // Marquee scrolling needs single-line text, so this must stay set along with the ellipsize
        // mode below.
        mCenterText.setSingleLine( true );//跑马灯效果
        this.addView( mCenterText );

        mCenterText.setText( tArray.getText( R.styleable.HeaderBar_centerText ) );
        mCenterText.setTextColor( tArray.getColor( R.styleable.HeaderBar_centerTextColor, getResources().getColor( android.R.color.white ) ) );
        mCenterText.setTextSize( TypedValue.COMPLEX_UNIT_PX, tArray.getDimension( R.styleable.HeaderBar_centerTextSize,
                TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_SP, CENTER_TEXT_SIZE, getResources().getDisplayMetrics() ) ) );
        // 使textview能够实现滚动效果
        mCenterText.setEllipsize( TruncateAt.MARQUEE );// 跑马灯的效果
        mCenterText.setMarqueeRepeatLimit( -1 );//重复滚动的次数
        // A marquee only scrolls while its TextView is focused or selected, which is why the title
        // is made focusable. The limit -1 above repeats the scroll without end.
        mCenterText.setFocusable( true );// 这里是获取焦点
        mCenterText.setFocusableInTouchMode( true );//重新获取焦点
        mCenterText.setHorizontallyScrolling( true );//这里是水平滚动
        mCenterText.setBackgroundDrawable( tArray.getDrawable( R.styleable.HeaderBar_centerTextBackground ) );
        // 设置按钮响应
        mCenterText.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick(View v) {
                if( mCenterButtonClickListener != null ) {
                    mCenterButtonClickListener.onCenterButtonClick( mCenterText );
                }
            }
        } );

        LayoutParams centerRightP = new LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );
        // This rule needs the title's id, which is why ID_CENTER was assigned before the rule is
        // built.
        centerRightP.addRule( RelativeLayout.RIGHT_OF, mCenterText.getId() );
        centerRightP.addRule( CENTER_VERTICAL, TRUE );
        centerRightP.leftMargin = 5;

        mImageView = new ImageView( context );
        mImageView.setLayoutParams( centerRightP );
        mImageView.setScaleType( ScaleType.CENTER_CROP );
        // No drawable is set here, and the icon stays hidden until setCenterFocusVisible(true).
        // INVISIBLE still reserves its space beside the title.
        mImageView.setVisibility( View.INVISIBLE );
        mImageView.setPadding( 5, 0, 5, 0 );
        mImageView.setOnClickListener( new OnClickListener() {

            @Override
            public void onClick(View v) {
                if( mCenterButtonClickListener != null ) {
                    // Icon taps reach the same center listener as title taps; the view argument
                    // tells the listener which one was tapped.
                    mCenterButtonClickListener.onCenterButtonClick( mImageView );
                }
            }
        } );
        this.addView( mImageView );

        tArray.recycle();
    }

    public interface CenterFocusState {
    }

    /**
     * 中间部分点击回调接口
     */
    public interface CenterButtonClickListener {
        void onCenterButtonClick(View view);
    }

    /**
     * 中间部分点击按钮监听
     */
    public void setOnCenterButtonClickListener(CenterButtonClickListener centerButtonClickListener) {
        this.mCenterButtonClickListener = centerButtonClickListener;
    }

    /**
     * 左边按钮点击回调接口
     */
    public interface LeftButtonClickListener {
        void onLeftButtonClick(Button button);
    }

    /**
     * 左边按钮点击监听
     */
    public void setOnLeftButtonClickListener(LeftButtonClickListener leftButtonClickListener) {
        this.mLeftButtonClickListener = leftButtonClickListener;
    }

    /**
     * 右边按钮点击回调接口
     */
    public interface RightButtonClickListener {
        void onRightButtonClick(Button button);
    }

    /**
     * 右边按钮点击监听
     */
    public void setOnRightButtonClickListener(RightButtonClickListener rightButtonClickListener) {
        this.mRightButtonClickListener = rightButtonClickListener;
    }

    /**
     * 设置中间部分图标的旋转状态
     */
    public void setCenterFocusState(boolean state) {
        // true starts the flip and leaves the icon rotated; false clears the animation, so the
        // icon draws unrotated again. Calling with true again restarts the same instance.
        if( state ) {
            mImageView.startAnimation( animation );
        } else {
            mImageView.clearAnimation();
        }
    }

    public void setCenterFocusVisible(boolean state) {
        mImageView.setVisibility( state ? View.VISIBLE : View.INVISIBLE );
    }

    public void setLeftBtnWidth(int w) {
        // TextView.setWidth fixes both minimum and maximum width in pixels, so text length no
        // longer changes the button's width.
        mLeftBtn.setWidth( w );
    }

    public void setLeftBtnHight(int hight) {
        mLeftBtn.setHeight( hight );
    }

    public void setLeftBtnBackground(int resId) {
        mLeftBtn.setBackgroundResource( resId );
    }

    public void setLeftBtnText(CharSequence text) {
        mLeftBtn.setText( text );
    }

    public void setLeftBtnTextSize(float spSize) {
        // This overload takes sp, unlike the constructor, which sets pixels, so passing 17 matches
        // the constructor's default size.
        mLeftBtn.setTextSize( spSize );
    }

    public void setLeftBtnTextColor(int color) {
        mLeftBtn.setTextColor( color );
    }

    public void setLeftBtnVisible(boolean visible) {
        mLeftBtn.setVisibility( visible ? View.VISIBLE : View.INVISIBLE );
    }

    /**
     * The constructor's setOnClickListener made the button clickable; false stops taps from
     * reaching the left listener until it is set true again.
     */
    public void setLeftBntClickable(boolean clickable) {
        mLeftBtn.setClickable( clickable );
    }

    /**
     * The context is used only to load alpha_change, which is reloaded on every true call. false
     * clears any animation running on the left button, whatever started it.
     */
    public void setLeftBtnAlpha(Context context, boolean bl) {
        if( bl ) {
            Animation alphaAnimation = AnimationUtils.loadAnimation( context, R.anim.alpha_change );
            mLeftBtn.startAnimation( alphaAnimation );
        } else {
            mLeftBtn.clearAnimation();
        }
    }

    public void setRightBtnWidth(int w) {
        mRightBtn.setWidth( w );
    }

    public void setRightBtnHight(int hight) {
        mRightBtn.setHeight( hight );
    }

    public void setRightBtnBackground(int resId) {
        mRightBtn.setBackgroundResource( resId );
    }

    public void setRightBtnText(CharSequence text) {
        mRightBtn.setText( text );
    }

    public void setRightBtnTextSize(float spSize) {
        mRightBtn.setTextSize( spSize );
    }

    public void setRightBtnTextColor(int color) {
        mRightBtn.setTextColor( color );
    }

    public void setRightBtnVisible(boolean visible) {
        mRightBtn.setVisibility( visible ? View.VISIBLE : View.INVISIBLE );
    }

    public void setRightBtnClickable(boolean clickable) {
        mRightBtn.setClickable( clickable );
    }

    public void setCenterTextText(CharSequence text) {
        mCenterText.setText( text );
    }

    public void setCenterTextColor(int color) {
        mCenterText.setTextColor( color );
    }

    public void setCenterTextSize(float spSize) {
        mCenterText.setTextSize( spSize );
    }

    public void setCenterTextBackground(int resId) {
        mCenterText.setBackgroundResource( resId );
    }

    /**
     * false stops taps on the title from reaching the center listener, but the icon beside it
     * stays clickable and still calls that listener.
     */
    public void setCenterTextClickable(boolean clickable) {
        mCenterText.setClickable( clickable );
    }

    /**
     * Replaces the constructor's 10 px left and right padding and its zero top and bottom.
     */
    public void setRightBtnPadding(int left, int top, int right, int bottom) {
        mRightBtn.setPadding( left, top, right, bottom );
    }

    public void setleftBtnPadding(int left, int top, int right, int bottom) {
        mLeftBtn.setPadding( left, top, right, bottom );
    }

    public void setCenterTextPadding(int left, int top, int right, int bottom) {
        mCenterText.setPadding( left, top, right, bottom );
    }

}
