package semaphore.stocktrade.util;

import android.app.Activity;
import android.os.AsyncTask;

/**
 * Runs doWork off the UI thread, then onResult with its value, or onError when it threw, on the
 * UI thread.
 */
public abstract class BaseTask<T> extends AsyncTask<Object, Void, T> {
	private Exception error;

	public BaseTask(Activity activity) {
	}

	public abstract T doWork(Object... args) throws Exception;

	public abstract void onResult(T result);

	public void onError() {
	}

	@Override
	protected final T doInBackground(Object... args) {
		// A throw is logged and kept, so onPostExecute calls onError and never onResult with the
		// null.
		try {
			return doWork(args);
		} catch (Exception e) {
			mlog.e(getClass().getName() + " doWork failed: " + e);
			error = e;
			return null;
		}
	}

	@Override
	protected final void onPostExecute(T result) {
		// A doWork that returns null without throwing still reaches onResult.
		if (error != null)
			onError();
		else
			onResult(result);
	}
}
