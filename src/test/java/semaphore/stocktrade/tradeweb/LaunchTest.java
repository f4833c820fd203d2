/*
 * Checks how the trade module starts: LoginFormPre's permission step before LoginForm, what
 * LoginForm does with the host's launch extras, and how it ends when the user id, the trade-server
 * info or the network is missing. Support.behindGate sets TradeApp's token state as the licence
 * check leaves it on success; the last test clears that state to show the gate still stops the
 * module. Server answers come from the local stub web server, whose port appears in the expected
 * URLs.
 */
package semaphore.stocktrade.tradeweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import semaphore.stocktrade.TradeApp;
import semaphore.stocktrade.core.StockCodeMng;
import semaphore.stocktrade.sise.SiseAgent;
import start.Start;
import stubs.WebApiServer;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	/**
	 * The permissions LoginFormPre needs; granting all of them up front lets it pass straight on.
	 */
	private static final String[] PERMISSIONS = { Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE };

	@Test
	public void grantedPermissionsOpenTheLoginWithTheLaunchExtras() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
		// setup runs create, start and resume, so by the next line LoginFormPre has already
		// started LoginForm with the launch extras and finished.
		LoginFormPre pre = Robolectric.buildActivity(LoginFormPre.class, Start.launchIntent()).setup().get();
		Intent next = shadowOf(pre).getNextStartedActivity();
		assertEquals(LoginForm.class.getName(), next.getComponent().getClassName());
		assertEquals("u20261212", next.getStringExtra("userId"));
		assertTrue(pre.isFinishing());
	}

	@Test
	public void refusedPermissionsAreExplainedAskedAndRefused() throws Exception {
		// Nothing is granted here, so an explaining dialog comes first and its OK leads to the
		// system request.
		LoginFormPre pre = Robolectric.buildActivity(LoginFormPre.class, Start.launchIntent()).setup().get();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Start.settle(0);
		ShadowActivity.PermissionsRequest request = shadowOf(pre).getLastRequestedPermission();
		assertEquals(LoginFormPre.MY_PERMISSIONS_REQUEST, request.requestCode);
		// One refusal among the three answers is enough for the refusal message.
		pre.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED });
		assertEquals("사용권한이 없어 어플을 시작할 수 없습니다.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// the settings button opens this app's permission settings; coming back checks again
		pre.findViewById(R.id.btnSetting).performClick();
		ShadowActivity.IntentForResult settings = shadowOf(pre).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
		assertEquals("package:semaphore.stocktrade.tradeweb", settings.intent.getDataString());
		// Permissions granted while away in settings; the result on return runs the check again
		// and LoginForm starts.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
		shadowOf(pre).receiveResult(settings.intent, 0, null);
		assertEquals(LoginForm.class.getName(), shadowOf(pre).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withoutAUserIdTheModuleSaysItRunsOnlyFromTheHostApp() throws Exception {
		Intent launch = Start.launchIntent();
		// Without userId the module was not opened by the host app, so LoginForm shows its notice
		// and finishes.
		launch.removeExtra("userId");
		LoginForm login = Support.login(launch).get();
		assertTrue(ShadowToast.getTextOfLatestToast().contains("거래 모듈(v1.0.0) 입니다."));
		assertTrue(login.isFinishing());
	}

	@Test
	public void theLaunchExtrasFillTheModule() throws Exception {
		Support.behindGate();
		LoginForm login = Support.login(Start.launchIntent()).get();
		// Each extra lands in XApp's static fields, the title and version views and a notice
		// toast.
		assertEquals("u20261212", XApp.USER_ID);
		assertEquals("user@mail.example", XApp.USER_EMAIL);
		assertEquals(5930, XApp.STOCKCODE);
		assertEquals(1, XApp.favoriteID);
		assertEquals("demo", ((TextView) login.findViewById(R.id.title)).getText().toString());
		assertEquals("증권통 거래(ver.1.0.0)", ((TextView) login.findViewById(R.id.tvVersionName)).getText().toString());
		assertTrue(ShadowToast.showedToast("서비스 점검 안내: 매주 일요일 02:00~06:00에는 거래 서비스가 중단됩니다."));
		// The stock code table is loaded by now: the letter-bearing code "00088K" maps to 900088.
		assertEquals(900088, StockCodeMng.getIntCode("00088K"));
		// Both the quote server and the trade server resolve to the local stubs, and no dialog was
		// raised.
		assertEquals("127.0.0.1", SiseAgent.getInstance().getServerIPNumber());
		assertEquals("http://127.0.0.1:" + WebApiServer.port() + "/mobilestock/coin/trade.aspx", XApp.tradeServer);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void withoutTradeServerInfoTheLoginEnds() throws Exception {
		Support.behindGate();
		Intent launch = Start.launchIntent();
		// Points the trade-server info at a path with none, so the login cannot get it and ends.
		launch.putExtra("tradeServerInfoUrl", "http://127.0.0.1:" + WebApiServer.port() + "/mobilestock/none.aspx");
		LoginForm login = Support.login(launch).get();
		assertTrue(ShadowToast.showedToast("거래서버 정보를 가져오지 못했습니다.\n다시 시도해 주십시오."));
		assertTrue(login.isFinishing());
	}

	@Test
	public void aNetworkFailureAtTheStartEndsTheLogin() throws Exception {
		Support.behindGate();
		Intent launch = Start.launchIntent();
		// the public address look-up at the start fails, so the start's work throws
		WebApiServer.down("/pubipaddress.aspx");
		// The finally restores the stub so later tests see a working server.
		try {
			LoginForm login = Support.login(launch).get();
			assertTrue(ShadowToast.showedToast("거래서버 정보를 가져오지 못했습니다.\n다시 시도해 주십시오."));
			assertTrue(login.isFinishing());
			// The version view stays empty and no next screen starts, since the start's work never
			// finished.
			assertEquals("", ((TextView) login.findViewById(R.id.tvVersionName)).getText().toString());
			assertNull(Start.started());
		} finally {
			WebApiServer.down(null);
		}
	}

	@Test
	public void theIntegrityGateStaysInForce() throws Exception {
		// Clears what behindGate sets, so the gate check runs as on a module that has not passed
		// it.
		TradeApp.resultToken = null;
		TradeApp.swi = 0;
		LoginForm login = Support.login(Start.launchIntent()).get();
		// the gate's dialog, then the licence server's refusal
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		assertEquals(2, dialogs.size());
		AlertDialog gate = (AlertDialog) dialogs.get(0);
		// The gate message is the site name in angle brackets before the ew string resource.
		assertEquals("<demo> " + login.getString(R.string.ew), shadowOf(gate).getMessage().toString());
		assertEquals("[demo] 거래모듈이 정상적이지 않습니다. 거래모듈을 사용할 수 없습니다.",
				shadowOf((AlertDialog) dialogs.get(1)).getMessage().toString());
		// OK ends the module; it never reaches the web trade screen
		assertEquals(0, Support.exitStatus(() -> {
			// exitStatus turns the exit this click makes into an exception and reports its status,
			// 0.
			gate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Start.settle(0);
		}));
		assertNull(Start.started());
	}
}
