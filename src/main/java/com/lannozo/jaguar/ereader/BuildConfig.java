package com.lannozo.jaguar.ereader;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
