/*
 * Checked exception that SoapProcessor raises for transport, XML and JSON errors, carrying the
 * underlying cause when there is one.
 */
package com.soldabex.jxd.biz.exception;

/**
 * Checked; BizDataAsyncTask tells its subtypes apart and shows a message for each.
 */
public class ZYException extends Exception {
    public ZYException() {
    }

    public ZYException(String detailMessage) {
        super(detailMessage);
    }

    public ZYException(Throwable throwable) {
        super(throwable);
    }
}
