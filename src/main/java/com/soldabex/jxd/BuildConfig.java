package com.soldabex.jxd;

    public final class BuildConfig {
    public final static boolean DEBUG = true;
}
