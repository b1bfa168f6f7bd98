/*
 * Holds per-run flags and an error kind that provider tasks fill in and pass to their callbacks.
 */
package com.velrinix.engine.ui.dp;

@SuppressWarnings("unused")
public class DataProviderStatus {
	private boolean fromCache;
	private boolean notModified;
	private boolean refreshing;
	private Error error;
	/**
	 * Clears all four fields; a task calls this before every run, so the error stays null until
	 * onError sets one.
	 */
	public void reset() {
		this.setRefreshing(false);
		this.setNotModified(false);
		this.setFromCache(false);
		this.setError(null);
	}
	public boolean isRefreshing() {
		return refreshing;
	}
	public void setRefreshing(boolean refreshing) {
		this.refreshing = refreshing;
	}
	public boolean isNotModified() {
		return notModified;
	}
	public void setNotModified(boolean notModified) {
		this.notModified = notModified;
	}
	public boolean isFromCache() {
		return fromCache;
	}
	public void setFromCache(boolean fromCache) {
		this.fromCache = fromCache;
	}
	public Error getError() {
		return error;
	}
	public void setError(Error error) {
		this.error = error;
	}

	/**
	 * Failure kinds that a TaskError is mapped onto.
	 */
	public enum Error {
		DATA_NOT_FOUND,
		CONNECTION_ERROR,
		DATA_PARSE_ERROR,
		UNKNOWN_ERROR,
	}
}
