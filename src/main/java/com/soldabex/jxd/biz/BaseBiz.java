/*
 * An empty base class that the biz classes extend; it adds no members.
 */
package com.soldabex.jxd.biz;

public class BaseBiz {
}
