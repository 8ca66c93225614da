package com.eldevik.shareutil;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
