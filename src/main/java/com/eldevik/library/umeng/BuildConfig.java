package com.eldevik.library.umeng;

public final class BuildConfig {
	public final static boolean DEBUG = false;
	
}
