/*
 * Java entry point to native exercise and heart-rate algorithms. A static block loads four native
 * libraries when the class is first initialised. The static methods either are native or forward
 * to a native twin. Callers feed sample arrays through translate, heartTranslate, heartTranslate2
 * or universalTranslate, and read results through getters, so results live in native state between
 * calls. Array getters pass isRelease, fixed once from the device API level; setAlgorithm
 * serializes on the shared lock, and getSuggestOutput reads and then clears the native suggestion.
 */
package com.eldevik.algorithm;

import android.os.Build;

public class Algorithm {

	static {
		// The four libraries load in this order when the class is first initialised; if one cannot
		// be found, loadLibrary throws UnsatisfiedLinkError, class initialisation fails, and no
		// method here can be called.
		System.loadLibrary("WeCoachJni");
		System.loadLibrary("WeCoachHeartrate");
		System.loadLibrary("WeCoachHeartrate2");
		System.loadLibrary("WeCoachUniversalAlg");
	}

	private static final int currentapiVersion = Build.VERSION.SDK_INT;
	/**
	 * Computed once at class load: 1 when the API level is 19 or lower, else 0, so API 19 gives 1
	 * and API 21 gives 0. Each array-returning wrapper below passes it to native code.
	 */
	private static final int isRelease = (currentapiVersion <= 19) ? 1 : 0;
	private static Object algLock;

	/**
	 * Shared monitor for callers that serialize work on the native algorithm state. It is created
	 * on the first call; synchronized, so concurrent first calls get the same one.
	 */
	public static synchronized Object getAlgLock() {
		if (algLock == null)
			algLock = new Object();
		return algLock;
	}

	/**
	 * Returns the raw heart-rate signal built by the native side, passing the API-level flag; the
	 * method below does the same for the second heart-rate path fed by heartTranslate2.
	 */
	public static float[] algHeartGetHrSigRawTimeDomain() {
		return heartGetHrSigRawTimeDomain(isRelease);
	}

	public static float[] algHeartGetHrSigRawTimeDomain2() {
		return heartGetHrSigRawTimeDomain2(isRelease);
	}

	public static native void setAlg(int type);

	/**
	 * Holds the monitor from getAlgLock while switching the native algorithm, so the switch cannot
	 * interleave with other code that synchronizes on the same object.
	 */
	public static void setAlgorithm(int type) {
		synchronized (getAlgLock()) {
			setAlg(type);
		}
	}

	public static native int getCexerTimes();

	public static int getExerTimes() {
		return getCexerTimes();
	}

	public static native int getCsuggestOutput();

	public static native void clearCsuggestOutput();

	/**
	 * Read-then-clear: the value is taken first and the native copy cleared after, so a second
	 * call with no new input does not return the same suggestion again.
	 */
	public static int getSuggestOutput() {
		int cSuggest = getCsuggestOutput();
		clearCsuggestOutput();
		return cSuggest;
	}

	public static native int translate(int[] inputData);

	/**
	 * 获取心率时调用
	 * @param data
	 */
	public static native void heartTranslate(int[] data);

	public static native void heartInitAlg();

	public static native float heartGetHeartRateOutput();

	public static native float heartGetHeartRateOutput2();

	public static native float heartGetCadanceOutput();

	public static native float heartGetCadanceOutput2();

	public static native float[] heartGetHrSigRawTimeDomain(int isRelease);

	public static native float[] heartGetHrSigRawTimeDomain2(int isRelease);

	public static native void heartInitAlg2();

	public static native void heartTranslate2(int[] data);

	public static native float getCExerFallTime();

	public static native float getCExerFallTimeRefMax();

	public static native float getCExerFallTimeRefMin();

	public static native float getCExerRaiseTime();

	public static native float getCExerRaiseTimeRefMax();

	public static native float getCExerRaiseTimeRefMin();

	public static native float getCPeakV();

	public static native float getCPeakA();

	public static native float getCPeakARefMax();

	public static native float getCPeakARefMin();

	public static native float getCExerDurationBuf();

	public static native int getCHighEndDataRealiable();

	/**
	 * These getters forward to their native twins unchanged, with no locking or caching, so each
	 * call reads the native value as it stands at that moment.
	 */
	public static float getExerFallTime() {
		return getCExerFallTime();
	}

	public static float getExerFallTimeRefMax() {
		return getCExerFallTimeRefMax();
	}

	public static float getExerFallTimeRefMin() {
		return getCExerFallTimeRefMin();
	}

	public static float getExerRaiseTime() {
		return getCExerRaiseTime();
	}

	public static float getExerRaiseTimeRefMax() {
		return getCExerRaiseTimeRefMax();
	}

	public static float getExerRaiseTimeRefMin() {
		return getCExerRaiseTimeRefMin();
	}

	public static float getPeakV() {
		return getCPeakV();
	}

	public static float getPeakA() {
		return getCPeakA();
	}

	public static float getPeakARefMax() {
		return getCPeakARefMax();
	}

	public static float getPeakARefMin() {
		return getCPeakARefMin();
	}

	public static float getExerDurationBuf() {
		return getCExerDurationBuf();
	}

	public static int getHighEndDataRealiable() {
		return getCHighEndDataRealiable();
	}

	/**
	 * Each curve array and its length come from two separate native calls, and nothing here ties
	 * one read to the other.
	 */
	public static native float[] getCCurveP(int isRelease);

	public static float[] getCurveP() {
		return getCCurveP(isRelease);
	}

	public static native float[] getCCurvePPerfect(int isRelease);

	public static float[] getCurvePPerfect() {
		return getCCurvePPerfect(isRelease);
	}

	public static native float[] getCCurveAH(int isRelease);

	public static float[] getCurveAH() {
		return getCCurveAH(isRelease);
	}

	public static native int getCCurvePLength();

	public static int getCurvePLength() {
		return getCCurvePLength();
	}

	public static native int getCCurvePPerfectLength();

	public static int getCurvePPerfectLength() {
		return getCCurvePPerfectLength();
	}

	public static native int getCCurveAHLength();

	public static int getCurveAHLength() {
		return getCCurveAHLength();
	}

	/**
	 * The universal functions form their own set of native entry points: universalSetAlarmPara
	 * takes min, max and th, and none of them take the lock.
	 */
	public static native void universalInitAlg();

	public static native void universalTranslate(int[] data);

	public static native void universalSetAlarmPara(int min, int max, int th);

	public static native int universalGetAlarmOutput();
}
