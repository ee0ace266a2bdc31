/*
 * Puts the given content into the TextView as is, with no further processing.
 */
package com.soldabex.jxd.util;

import android.widget.TextView;

/**
 * 设置文本内容
 */
public class WeiboContentUtil {

    public static void setWeiboContent(String content, TextView textView) {
        textView.setText(content);
    }
}
