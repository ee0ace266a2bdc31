/*
 * Every layout set through setContentView is placed inside a common header frame whose title
 * tracks the activity title. The back button finishes the screen. The right-hand header text is
 * also routed to onClick, where only subclasses give it meaning.
 */
package com.soldabex.jxd.ui.base;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldabex.jxd.R;

/**
 * 带标题栏（返回按钮、标题、右侧按钮）的界面基类
 */
public class BaseHeaderBarActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvHeaderTitle;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.header_bar_activity);
        // The screen's own layout goes inside header_content, below the header, rather than
        // replacing it.
        getLayoutInflater().inflate(layoutResID, (ViewGroup) findViewById(R.id.header_content));
        tvHeaderTitle = (TextView) findViewById(R.id.tv_header_title);
        tvHeaderTitle.setText(getTitle());
        findViewById(R.id.btn_prev).setOnClickListener(this);
        findViewById(R.id.tv_header_right).setOnClickListener(this);
    }

    public void setHeaderTitle(int resId) {
        setTitle(resId);
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // onTitleChanged can run before setContentView has found the title view, so the null check
        // keeps early calls harmless.
        if (tvHeaderTitle != null) {
            tvHeaderTitle.setText(title);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_prev) {
            finish();
        }
    }
}
