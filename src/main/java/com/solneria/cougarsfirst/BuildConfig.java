package com.solneria.cougarsfirst;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
