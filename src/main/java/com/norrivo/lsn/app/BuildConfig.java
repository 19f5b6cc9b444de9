package com.norrivo.lsn.app;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
