package com.elnonia.alphabet_ru_demo;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
