package com.rensaza.csdb.sjzx;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
