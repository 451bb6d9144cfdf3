package com.pelmevex.app118842;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
