/*
 * Drives the login screen's options menu, the settings screen it opens and the finish broadcasts
 * the module listens for. Support.exitStatus blocks the process exit and reports its status, so
 * each step that would end the app yields 0 when it exits and -1 when it does not.
 */
package semaphore.stocktrade.tradeweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.preference.Preference;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import semaphore.stocktrade.TradeApp;
import semaphore.stocktrade.core.TradeSession;
import semaphore.stocktrade.ui.Preferences;
import start.Start;

@RunWith(RobolectricTestRunner.class)
public class MenuAndBroadcastTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void theLoginMenuOpensSettingsSendsTheLogAndExits() throws Exception {
		LoginForm login = Support.login(Start.launchIntent()).get();

		shadowOf(login).clickMenuItem(R.id.settings);
		Intent settings = shadowOf(login).getNextStartedActivityForResult().intent;
		// The settings intent is built into a real Preferences activity so its preference click
		// listeners can be called directly.
		Preferences prefs = Robolectric.buildActivity(Preferences.class, settings).setup().get();
		assertEquals("1.0.0", prefs.findPreference("prefVersion").getSummary());
		Preference support = prefs.findPreference("prefCustomerSupport");
		support.getOnPreferenceClickListener().onPreferenceClick(support);
		// The mail is wrapped in a chooser; EXTRA_INTENT holds the send intent itself.
		Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("증권통 [demo] 거래모듈 문의", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		Preference store = prefs.findPreference("prefGoStore");
		store.getOnPreferenceClickListener().onPreferenceClick(store);
		assertEquals("market://details?id=semaphore.stocktrade.tradeweb", shadowOf(app).getNextStartedActivity().getDataString());

		// Send log writes the log file to external storage and shares it through the app's file
		// provider as a content URI.
		shadowOf(login).clickMenuItem(R.id.sendLog);
		Intent log = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.parse("content://semaphore.stocktrade.tradeweb.file.provider/logs/log.txt"),
				log.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(new File(Environment.getExternalStorageDirectory(), ".StockTradeLogs/log.txt").exists());

		// Reconnect ends the process with status 0.
		assertEquals(0, Support.exitStatus(() -> shadowOf(login).clickMenuItem(R.id.reconnect)));
	}

	@Test
	public void theHostsFinishLogsOutAndExits() throws Exception {
		LoginForm login = Support.login(Start.launchIntent()).get();
		int status = Support.exitStatus(() -> {
			// The host app's finish broadcast logs the session out, marks the host as finished and
			// exits.
			app.sendBroadcast(new Intent("semaphore.stockclient.finish"));
			Start.settle(0);
		});
		assertEquals(0, status);
		assertTrue(XApp.finishedStockClient);
		assertFalse(TradeSession.getInstance().isActive());
		assertTrue(login.isFinishing());
	}

	@Test
	public void theManagersFinishEndsOnlyWhatTheManagerStarted() throws Exception {
		LoginForm login = Support.login(Start.launchIntent()).get();
		// A plain launch ignores the manager's finish: no exit, and the screen stays.
		assertEquals(-1, Support.exitStatus(() -> {
			app.sendBroadcast(new Intent("semaphore.stocktrademanager.finish"));
			Start.settle(0);
		}));
		assertFalse(login.isFinishing());

		// Naming the manager as caller makes the same broadcast end this login with status 0.
		Intent launch = Start.launchIntent().putExtra(TradeApp.STMComInfo.tagCallerPackageNameStr, "semaphore.stocktrademanager");
		LoginForm managed = Support.login(launch).get();
		assertEquals(0, Support.exitStatus(() -> {
			app.sendBroadcast(new Intent("semaphore.stocktrademanager.finish"));
			Start.settle(0);
		}));
		assertTrue(managed.isFinishing());
	}
}
