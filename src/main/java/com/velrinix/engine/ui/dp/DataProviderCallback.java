/*
 * Receives a provider task's start, its failure, or its result, each together with that task's
 * status.
 */
package com.velrinix.engine.ui.dp;

@SuppressWarnings("unused")
public interface DataProviderCallback<T> {
	void onPreExecute(DataProviderStatus status);
	void onError(DataProviderStatus status);
	void onPostExecute(T result, DataProviderStatus status);
}
