package semaphore.stocktrade.util;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BaseTaskTest {
	@Test
	public void resultOrErrorComesBackOnTheUiThread() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		final String[] got = new String[2];
		new BaseTask<String>(a) {
			public String doWork(Object... args) {
				return args[0] + (Looper.myLooper() == Looper.getMainLooper() ? " on ui" : " off ui");
			}
			public void onResult(String r) {
				got[0] = r + (Looper.myLooper() == Looper.getMainLooper() ? ", back on ui" : "");
			}
		}.execute("work");
		new BaseTask<String>(a) {
			public String doWork(Object... args) throws Exception {
				throw new Exception("no server");
			}
			public void onResult(String r) {
				got[1] = "result";
			}
			public void onError() {
				got[1] = "error";
			}
		}.execute("");
		for (int i = 0; i < 100 && (got[0] == null || got[1] == null); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertEquals("work off ui, back on ui", got[0]);
		assertEquals("error", got[1]);
	}
}
