package com.obvonia.dankalia.members;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
