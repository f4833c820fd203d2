package semaphore.stocktrade.util;

import android.util.Log;

/** Log lines of the trade module: l general (info), e error, h debug trace. */
public class mlog {
	/**
	 * Every level shares one tag, so filtering on it shows all module lines.
	 */
	private static final String TAG = "mlog";

	public static void l(String msg) {
		Log.i(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void h(String msg) {
		Log.d(TAG, msg);
	}
}
