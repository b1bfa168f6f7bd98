/*
 * Gives every callback stage an empty body, so a subclass overrides only the stages it needs.
 */
package com.velrinix.engine.ui.dp;

@SuppressWarnings("unused")
public class SimpleDataProviderCallback<T> implements DataProviderCallback<T> {

	@Override
	public void onPreExecute(DataProviderStatus status) {

	}

	@Override
	public void onError(DataProviderStatus status) {

	}

	@Override
	public void onPostExecute(T result, DataProviderStatus status) {

	}

}
