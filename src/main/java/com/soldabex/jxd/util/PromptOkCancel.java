/*
 * Shows a two-button alert built from the context given at construction. The subclass supplies
 * onOk, which runs when the positive button is pressed; the negative button only dismisses.
 */
package com.soldabex.jxd.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 确定/取消 提示框，点击确定时回调 onOk()
 */
public abstract class PromptOkCancel {

    private Context context;

    public PromptOkCancel(Context context) {
        this.context = context;
    }

    /**
     * okText and cancelText are string resource ids, while title and message are literal text. A
     * new dialog is built on every call.
     */
    public void show(String title, String message, int okText, int cancelText) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(okText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onOk();
                    }
                })
                .setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    protected abstract void onOk();
}
