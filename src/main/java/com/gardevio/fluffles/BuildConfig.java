package com.gardevio.fluffles;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
