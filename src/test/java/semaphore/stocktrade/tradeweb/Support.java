package semaphore.stocktrade.tradeweb;

import android.content.Intent;

import java.security.Permission;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import semaphore.stocktrade.TradeApp;
import start.Start;

/** What the module's tests share: the state behind the integrity gate, the login screen, and exits. */
class Support {
	/** The state the token check leaves when the licence server accepts. */
	static void behindGate() {
		TradeApp.resultToken = "OK";
		TradeApp.swi = 1;
		TradeApp.as = "OK";
	}

	/** LoginForm started by LoginFormPre with the host's launch extras, after its checks have run. */
	static ActivityController<LoginForm> login(Intent launch) throws Exception {
		ActivityController<LoginForm> c = Robolectric.buildActivity(LoginForm.class,
				new Intent(launch).setClass(RuntimeEnvironment.getApplication(), LoginForm.class)).setup();
		// Two seconds for the login's background start work and its dialogs.
		Start.settle(2000);
		return c;
	}

	interface Step {
		void run() throws Exception;
	}

	/** Runs r and returns the status it exits with, stopping the exit; -1 when it does not exit. */
	static int exitStatus(Step r) {
		final int[] status = { -1 };
		// Allows everything except exit, which it records and turns into an exception.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission p) {
			}

			public void checkExit(int s) {
				status[0] = s;
				throw new SecurityException("exit " + s);
			}
		});
		try {
			// The exception from the blocked exit ends up in the catch and is dropped.
			r.run();
		} catch (Exception e) {
		} finally {
			// Removed even when r throws, so later code can exit normally.
			System.setSecurityManager(null);
		}
		return status[0];
	}
}
