/*
 * Holds a singleton snapshot of screen, app, motion, batch and network states, refreshed from
 * DeviceInfo and the gyroscope. getSignature packs these states and a version number into a
 * compact base-36 string with a leading check digit.
 */
package com.alvotra.android;

import android.content.Context;

class DeviceState {
	/**
	 * 1295 is the largest value two base-36 digits can hold ("zz"), which getVersionCode emits.
	 */
	final static int VERSION_CODE = 1295;
	private static DeviceState instance;
	private final float threshold = 20F;
	private final long intervalMillis = 600000L;
	private long lastCheckTime = 0L;
	private Constants.NetworkType networkType = Constants.NetworkType.UNKNOWN;
	/**
	 * State fields hold ActiveState codes (35, 1 or 0), so each encodes as one base-36 digit: "z",
	 * "1" or "0".
	 */
	private int screenState = ActiveState.NONE.code;
	private int appState = ActiveState.NONE.code;
	private int batchState = ActiveState.NONE.code;
	private int motionState = ActiveState.NONE.code;
	private int versionOverride = VERSION_CODE;

	private DeviceState() {

	}

	static DeviceState getInstance() {
		if (instance == null) {
			instance = new DeviceState();
		}
		return instance;
 	}

	void updateMotion(float totalAngle) {
		long now = System.currentTimeMillis();
		// Samples at most once per 600000 ms (10 minutes) and discards readings in between; an
		// angle above 20 gives ON, otherwise OFF.
		if (now > lastCheckTime + intervalMillis) {
			boolean stationary = totalAngle > (double) threshold;
			ActiveState motion = stationary ? ActiveState.ON : ActiveState.OFF;
			this.motionState = motion.code;
			lastCheckTime = System.currentTimeMillis();
		}
	}

	void setVersion(int version) {
		this.versionOverride = version;
	}

	void refreshStates(Context context) {

		setNetworkType(DeviceInfo.getInstance().getNetworkType(context));
		setAppState(DeviceInfo.getInstance().getRunningState(context));
		setScreenState(DeviceInfo.getInstance().getKeyguardState(context));
		logTimer();
	}

	void setNetworkType(Constants.NetworkType networkType) {
		this.networkType = networkType;
	}

	void setScreenState(ActiveState state) {
		this.screenState = state.code;
	}

	void logTimer() {
		AlvoTraUtil.logDebug("Timer", getInstance().networkType + ", " +
			((getInstance().appState == 1) ? "App Active" : "App Not Active") + ", " +
			((getInstance().screenState == 1) ? "Screen On" : "Screen Close") + ", " +
			"events:" + EventFlusher.getInstance().getFailureCount() + ", " +
			"timeGo:" + EventFlusher.getInstance().backoffElapsed + ", " +
			"win:" + Config.getInstance().getWindow() + ", " + "batch:" + Config.getInstance().getBatchSize());
	}

	void setAppState(ActiveState state) {
		this.appState = state.code;
	}

	String getSignature() {
		// The order is app, screen, motion, network code, batch, version. With all states NONE,
		// the raw string is "zzz" + network code + "z" + "zz" before encodeWithCheck adds its
		// prefix and check digit.
		String rawState = this.getAppCode() + this.getScreenCode() + this.getMotionCode() + this.getNetworkValue().code + this.getBatchCode() + this.getVersionCode();
		return Base36.encodeWithCheck(rawState);
	}

	void setBatchState(ActiveState state) {
		this.batchState = state.code;
	}

	Constants.NetworkType getNetworkValue() {
		return networkType;
	}

	String getScreenCode() {
		return Base36.encodeInt(screenState, 1);
	}

	String getAppCode() {
		return Base36.encodeInt(appState, 1);
	}

	String getBatchCode() {
		return Base36.encodeInt(batchState, 1);
	}

	String getMotionCode() {
		return Base36.encodeInt(motionState, 1);
	}

	String getVersionCode() {
		// A version above 1295 loses its higher digits, since encodePadded keeps only the last
		// two.
		return Base36.encodeInt(versionOverride, 2);
	}

	boolean isActive() {
		return appState == ActiveState.ON.code && screenState == ActiveState.ON.code;
	}

	enum ActiveState {
		NONE(35),
		ON(1),
		OFF(0);

		int code;
		ActiveState(int newCode) {
			this.code = newCode;
		}
	}
}
