package com.dorbevik.extendedpc;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
