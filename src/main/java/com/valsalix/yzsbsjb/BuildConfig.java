package com.valsalix.yzsbsjb;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
