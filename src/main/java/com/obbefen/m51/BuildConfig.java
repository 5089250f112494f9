package com.obbefen.m51;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
