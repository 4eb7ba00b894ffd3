package com.wellaren.util;

import android.os.AsyncTask;

/**
 * Work done off the UI thread: onPreExecute runs on the caller's thread, doInBackground on a
 * background thread, then onPostExecute on the main thread. Tasks run one after another.
 */
public abstract class BackgroundTask {
	public enum TaskStatus { PENDING, RUNNING, FINISHED }

	public volatile TaskStatus status = TaskStatus.PENDING;

	private final AsyncTask<Void, Void, Object> task = new AsyncTask<Void, Void, Object>() {
		@Override
		protected Object doInBackground(Void... params) {
			return BackgroundTask.this.doInBackground();
		}

		@Override
		protected void onPostExecute(Object result) {
			status = TaskStatus.FINISHED;
			BackgroundTask.this.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			status = TaskStatus.FINISHED;
			BackgroundTask.this.onCancelled();
		}
	};

	public final void execute(Void... params) {
		status = TaskStatus.RUNNING;
		onPreExecute();
		task.execute(params);
	}

	protected abstract Object doInBackground();

	protected abstract void onPreExecute();

	protected abstract void onPostExecute(Object result);

	protected abstract void onCancelled();
}
