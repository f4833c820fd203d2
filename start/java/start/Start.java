package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import java.net.URL;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import semaphore.stocktrade.tradeweb.LoginForm;
import semaphore.stocktrade.tradeweb.LoginFormPre;
import stubs.SiseServer;
import stubs.WebApiServer;

/**
 * Starts the module as the host client app does: LoginFormPre with the launch Intent, whose
 * extras point at the stand-in servers, then each screen as far as it goes, printing what it
 * shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	/**
	 * These are static so that each dialog and notice is printed once across all calls to show().
	 */
	private static int dialogsSeen, toastsSeen;

	private static boolean platformHttp;

	/** The host app's launch Intent. */
	public static Intent launchIntent() throws Exception {
		// The JVM accepts a URL stream handler factory only once and throws an Error on a second
		// call, so this guard keeps repeated calls safe.
		if (!platformHttp) {
			// http: URLs go through Android's own HttpURLConnection (android-all's OkHttp), as on a phone
			URL.setURLStreamHandlerFactory(p -> p.equals("http") ? new com.android.okhttp.HttpHandler() : null);
			platformHttp = true;
		}
		// This must run before tradeServerInfoUrl(), which builds its URL from port(); port() is
		// -1 until the server starts.
		WebApiServer.start();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), LoginFormPre.class);
		i.putExtra("userId", "u20261212");
		i.putExtra("accountID", "user@mail.example");
		i.putExtra("companyName", "데모증권");
		i.putExtra("agentCodeName", "demo");
		i.putExtra("stockCode", 5930);
		i.putExtra("currency", "krw");
		i.putExtra("favoriteID", 1);
		i.putExtra("tabIndex", 0);
		i.putExtra("serverAddr", "127.0.0.1");
		i.putExtra("serverPort", SiseServer.start());
		i.putExtra("tradeServerInfoUrl", WebApiServer.tradeServerInfoUrl());
		i.putExtra("isStageServerMode", false);
		return i;
	}

	/** Lets the screens and the module's worker threads run for about the given time. */
	public static void settle(long millis) throws InterruptedException {
		// the main looper's clock never runs ahead of the wall clock that the module also reads
		for (long t = 0; t < millis; t += 50) {
			Thread.sleep(50);
			// Advancing the looper in 50 ms steps after real sleeps keeps its clock from running
			// ahead of the wall clock. With millis 0, only the final idle runs.
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		LoginFormPre pre = Robolectric.buildActivity(LoginFormPre.class, launchIntent()).setup().get();
		show(pre);
		// the user allows what the permission dialog asks for
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle(0);
		ShadowActivity.PermissionsRequest request = shadowOf(pre).getLastRequestedPermission();
		System.out.println("  permissions requested: " + String.join(", ", request.requestedPermissions));
		// Granting first means later permission checks see these permissions as granted when the
		// result callback runs.
		shadowOf(app).grantPermissions(request.requestedPermissions);
		// The results array has a fixed length of three. It must match requestedPermissions in
		// length and order.
		pre.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED,
						PackageManager.PERMISSION_GRANTED });
		Intent next = started();

		LoginForm login = Robolectric.buildActivity(LoginForm.class, next).setup().get();
		// This gives the login screen's worker threads about 3 s to get their replies before the
		// screen is printed.
		settle(3000);
		show(login);
		if (started() == null) System.out.println("  (stays on this screen)");
	}

	/** Prints the screens started since the last call and returns the last of this app's. */
	public static Intent started() {
		Intent last = null;
		// This drains every activity start queued since the last call. Starts outside this app's
		// package are skipped, and null is returned when none are left.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
			if (i.getComponent() != null && i.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
				System.out.println("  started: " + i.getComponent().getClassName());
				last = i;
			}
		}
		return last;
	}

	/** Prints the screen's title and visible texts, and the dialogs and notices shown since the last call. */
	public static void show(Activity a) {
		System.out.println("== " + a.getClass().getSimpleName() + " \"" + a.getTitle() + "\"");
		texts(a.getWindow().getDecorView(), "  ");
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (; dialogsSeen < dialogs.size(); dialogsSeen++) {
			Dialog d = dialogs.get(dialogsSeen);
			System.out.println("  dialog:");
			texts(d.getWindow().getDecorView(), "    ");
		}
		// When several notices appeared since the last call, only the latest one's text is
		// printed.
		if (ShadowToast.shownToastCount() > toastsSeen) {
			toastsSeen = ShadowToast.shownToastCount();
			System.out.println("  notice: " + ShadowToast.getTextOfLatestToast());
		}
	}

	private static void texts(View v, String indent) {
		// An invisible view hides its whole subtree.
		if (v.getVisibility() != View.VISIBLE) return;
		// WebView is itself a ViewGroup, so it is checked first. This prints its URL instead of
		// walking its children.
		if (v instanceof WebView) {
			System.out.println(indent + "web page: " + shadowOf((WebView) v).getLastLoadedUrl());
		} else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			// Button extends TextView, so the Button test here brackets button labels. A TextView
			// with empty text prints nothing and is not walked further.
			System.out.println(indent + (v instanceof Button ? "[" + ((TextView) v).getText() + "]" : ((TextView) v).getText()));
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), indent);
		}
	}
}
