/*
 * Tracks one session as open, paused or closed, saving its id, last resume time and active time to
 * the "running" store through AlvoTraUtil.saveValue. beginSession starts a new session.
 * startSession, with setLastResume and setSessionTime, restores a saved one. Pause and resume
 * switch the state, and accumulateTime adds elapsed time while the session is open.
 */
package com.alvotra.android;

import java.util.UUID;

class SessionManager {
	private static SessionManager instance;

	private String sessionId = "";
	private SessionState state = SessionState.close;
	private long lastResume = 0L;
	private long sessionTime = 0L;

	private SessionManager() {

	}

	static SessionManager getInstance() {
		if (instance == null) {
			instance = new SessionManager();
		}
		return instance;
	}

	private void saveSessionId() {
		AlvoTraUtil.saveValue("running", "session", sessionId);
	}

	private void clearSession() {
		AlvoTraUtil.saveValue("running", "session", "");
		AlvoTraUtil.saveValue("running", "session_last", "");
		AlvoTraUtil.saveValue("running", "session_time", "0");
	}

	private void saveLastResume() {
		AlvoTraUtil.saveValue("running", "session_last", lastResume + "");
	}

	private void saveSessionTime() {
		AlvoTraUtil.saveValue("running", "session_time", sessionTime + "");
	}

	void setLastResume(long now) {
		this.lastResume = now;
	}

	/**
	 * Restores only id and state; the timers must be set separately through setLastResume and
	 * setSessionTime.
	 */
	void startSession(String sessionId) {
		if (sessionId == null || "".equals(sessionId)) {
			state = SessionState.close;
			this.sessionId = "";
			return;
		}
		state = SessionState.open;
		this.sessionId = sessionId;
	}

	/**
	 * A paused session reports "" just like a closed one.
	 */
	String getSessionId() {
		if (state != SessionState.open) {
			return "";
		}
		return this.sessionId;
	}

	void setSessionTime(long sess_time) {
		sessionTime = sess_time;
	}

	SessionState getState() {
		return state;
	}

	String accumulateTime(long now) {

		if (state != SessionState.open) {
			return "0";
		}

		long lr = lastResume;

		// Example: lastResume 1000, now 4000 and sessionTime 500 give 3500, and lastResume moves
		// to 4000 so the same interval is not counted again; a zero lastResume adds nothing.
		if (now > lr && lr > 0L) {
			sessionTime = sessionTime + (now - lr);
			lastResume = now;
			saveLastResume();
			saveSessionTime();
		}
		return sessionTime + "";
	}

	void beginSession() {
		sessionId = UUID.randomUUID().toString();
		state = SessionState.open;
		sessionTime = 0L;
		lastResume = System.currentTimeMillis();
		saveSessionId();
		saveLastResume();
		saveSessionTime();
	}

	void endSession() {
		state = SessionState.close;
		sessionId = "";
		sessionTime = 0L;
		lastResume = 0L;
		clearSession();
	}

	void pauseSession() {
		if (state == SessionState.open) {
			state = SessionState.pause;
		}
	}

	/**
	 * Moves lastResume to now, so accumulateTime never adds the time spent paused.
	 */
	void resumeSession() {
		if (state == SessionState.pause) {
			state = SessionState.open;
			lastResume = System.currentTimeMillis();
			saveLastResume();
		}
	}

	enum SessionState {
		open, pause, close;
	}
}
