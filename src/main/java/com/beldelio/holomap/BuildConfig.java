package com.beldelio.holomap;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
