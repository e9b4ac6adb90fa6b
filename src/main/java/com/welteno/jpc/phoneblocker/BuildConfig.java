package com.welteno.jpc.phoneblocker;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
