/*
 * Runs subclass-defined loading work as tasks on one TaskContext and reports each stage to a
 * DataProviderCallback through a DataProviderStatus. Each BaseTask takes the provider's context
 * when it is constructed and clears its status before each run. On failure it turns a TaskError
 * into the status error enum, and it hands status and result to the callback whenever one is set.
 * Tasks built after destroy() receive a null context.
 */
package com.velrinix.engine.ui.dp;

import android.content.Context;

import com.velrinix.common.parser.exception.ParserException;
import com.velrinix.toolkit.assist.task.Task;
import com.velrinix.toolkit.assist.task.TaskContext;
import com.velrinix.toolkit.assist.task.TaskError;

@SuppressWarnings("unused")
public class DataProvider {
	protected Context mContext;
	protected TaskContext mTaskContext;

	/**
	 * A null taskContext makes the provider create its own context and resume it at once; a
	 * supplied context is stored as given, with no resume call.
	 */
	public DataProvider(Context context, TaskContext taskContext) {
		super();
		this.mContext = context;
		if (taskContext != null) {
			this.mTaskContext = taskContext;
		} else {
			this.mTaskContext = new TaskContext();
			this.mTaskContext.resume();
		}
	}

	public void destroy() {
		// The context is destroyed even when the caller supplied it, and because the field is then
		// null, a second destroy() call would throw a NullPointerException.
		this.mTaskContext.destroy();
		this.mTaskContext = null;
		this.mContext = null;
	}

	protected abstract class BaseTask<Result> extends Task<Result> {
		private DataProviderStatus taskStatus = new DataProviderStatus();
		private DataProviderCallback<Result> taskCallback;

		public BaseTask(DataProviderCallback<Result> taskCallback) {
			super(DataProvider.this.mTaskContext);
			this.taskCallback = taskCallback;
		}

		@Override
		protected boolean onPreExecute(boolean refreshing) {
			// reset() sets refreshing to false, so the refreshing flag has to be set after it, not
			// before.
			this.taskStatus.reset();
			this.taskStatus.setRefreshing(refreshing);
			if (this.taskCallback != null) {
				this.taskCallback.onPreExecute(this.taskStatus);
			}
			return true;
		}

		@Override
		protected abstract Result doInBackground() throws ParserException;

		@Override
		protected boolean refreshable(Result result, TaskError error) {
			return true;
		}

		@Override
		protected void onError(TaskError error, boolean refreshing) {
			this.taskStatus.setRefreshing(refreshing);
			// Any TaskError other than the three listed cases keeps this UNKNOWN_ERROR value.
			DataProviderStatus.Error errorResult = DataProviderStatus.Error.UNKNOWN_ERROR;
			switch (error) {
				case DATA_NOT_FOUND:
					errorResult = DataProviderStatus.Error.DATA_NOT_FOUND;
					break;
				case CONNECTION_ERROR:
					errorResult = DataProviderStatus.Error.CONNECTION_ERROR;
					break;
				case DATA_PARSE_ERROR:
					errorResult = DataProviderStatus.Error.DATA_PARSE_ERROR;
					break;
				default:
					break;
			}
			this.taskStatus.setError(errorResult);
			if (this.taskCallback != null) {
				this.taskCallback.onError(this.taskStatus);
			}
		}

		@Override
		protected void onPostExecute(Result result, boolean refreshing) {
			this.taskStatus.setRefreshing(refreshing);
			if (this.taskCallback != null) {
				this.taskCallback.onPostExecute(result, this.taskStatus);
			}
		}
	}
}
