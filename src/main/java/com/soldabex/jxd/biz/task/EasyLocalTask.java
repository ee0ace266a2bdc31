package com.soldabex.jxd.biz.task;

import android.os.AsyncTask;

/**
 * 本地的简单异步任务
 */
public abstract class EasyLocalTask<Params, Result> extends AsyncTask<Params, Void, Result> {
}
