package com.tortemex.chb;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
