package com.eldevik.bike;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
