/*
 * Unchecked exception for a failed business operation; BizDataAsyncTask shows its message to the
 * user.
 */
package com.soldabex.jxd.biz.exception;

public class BizFailure extends RuntimeException {
    private static final long serialVersionUID = -5995790406608055706L;

    public BizFailure() {
        super();
    }

    public BizFailure(String status) {
        super(status);
    }
}
