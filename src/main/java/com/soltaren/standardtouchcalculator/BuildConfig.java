package com.soltaren.standardtouchcalculator;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
