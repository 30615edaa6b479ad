package com.zalvovan.soulkingglobal;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
