package org.aldatix.myth;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
