/*
 * Checks the web trade screen ActWebControl: the URL it loads from the host's values, the
 * page-load reports it sends to the trade-server host, back handling, the page kept across
 * recreation, the hidden URL panel and answers to page alerts. Each test starts behind the gate,
 * stops and restarts the login so it starts the web screen and finishes, then builds ActWebControl
 * from that intent. Page events are fired by calling the WebView's client and chrome client
 * through Robolectric's shadow, and reports are read from the stub server's request log after a
 * settle.
 */
package semaphore.stocktrade.tradeweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.net.URLEncoder;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import start.Start;
import stubs.WebApiServer;

@RunWith(RobolectricTestRunner.class)
public class WebTradeTest {
	/**
	 * The intent the login started; tests reuse it to build more screens.
	 */
	private Intent web;
	private ActivityController<ActWebControl> screen;

	/** Behind the gate, the login's next start opens the web trade screen. */
	@Before
	public void openWebTrade() throws Exception {
		Support.behindGate();
		ActivityController<LoginForm> login = Support.login(Start.launchIntent());
		// Stop then restart is what makes the login start the web screen and finish.
		login.pause().stop().restart();
		Start.settle(100);
		web = Start.started();
		assertTrue(login.get().isFinishing());
		screen = Robolectric.buildActivity(ActWebControl.class, web).setup();
	}

	private WebView page() {
		return (WebView) screen.get().findViewById(R.id.mWebview);
	}

	private TextView bar(int id) {
		return (TextView) screen.get().getSupportActionBar().getCustomView().findViewById(id);
	}

	@Test
	public void theWebTradePageOpensWithTheHostsValues() throws Exception {
		// The full URL travels as an extra; it carries site, favorite id, the URL-encoded email,
		// user id, stock code and versions, with the m value left unchecked.
		String url = web.getStringExtra("semaphore.stocktrade.tradeweb.webview.fullurl");
		assertTrue(url, url.startsWith("http://127.0.0.1:" + WebApiServer.port() + "/mobilestock/coin/trade.aspx"
				+ "?site=demo&favoriteid=1&email=user%40mail.example&uid=u20261212&currency=krw&code=5930&device=android&v=1&dv=35&m="));
		assertTrue(url, url.endsWith("&vn=1.0.0"));
		assertEquals(url, shadowOf(page()).getLastLoadedUrl());
		assertEquals("증권통 demo", bar(R.id.actionbar_title).getText().toString());
		assertEquals("1.0.0", bar(R.id.actionbar_version).getText().toString());

		// The refresh icon in the action bar reloads the page once.
		screen.get().getSupportActionBar().getCustomView().findViewById(R.id.imgRefresh).performClick();
		assertEquals(1, shadowOf(page()).getReloadInvocations());

		// each finished page is reported to the trade-server host
		shadowOf(page()).getWebViewClient().onPageFinished(page(), url);
		// The report is a HEAD request naming the encoded page URL, with h=200 for success.
		Start.settle(500);
		assertTrue(WebApiServer.requests().stream().anyMatch(r -> r.startsWith("HEAD http://127.0.0.1:" + WebApiServer.port()
				+ "/mobilestock/coin/tracking.aspx?u=http%3A%2F%2F127.0.0.1") && r.endsWith("&h=200")));
	}

	@Test
	public void aFailedPageIsReportedOnceWithItsErrorCode() throws Exception {
		WebView page = page();
		String failing = "http://127.0.0.1:" + WebApiServer.port() + "/mobilestock/coin/failing.aspx";
		// Every report of this page contains this prefix, so filtering on it counts reports for
		// this page alone.
		String tracked = "/mobilestock/coin/tracking.aspx?u=" + URLEncoder.encode(failing, "UTF-8") + "&ua=";
		// a failed load: onPageFinished follows onReceivedError for the same URL
		shadowOf(page).getWebViewClient().onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", failing);
		shadowOf(page).getWebViewClient().onPageFinished(page, failing);
		Start.settle(500);
		List<String> reports = WebApiServer.requests().stream().filter(r -> r.contains(tracked)).collect(Collectors.toList());
		// The error takes the place of the success report the following onPageFinished would give:
		// one request, with h set to the error code.
		assertEquals(reports.toString(), 1, reports.size());
		assertTrue(reports.get(0), reports.get(0).endsWith("&h=" + WebViewClient.ERROR_HOST_LOOKUP));

		// a later load of the same URL that succeeds is reported as one
		shadowOf(page).getWebViewClient().onPageFinished(page, failing);
		Start.settle(500);
		// With no new error, the next finish of the same URL is reported with h=200.
		assertEquals(1, WebApiServer.requests().stream().filter(r -> r.contains(tracked) && r.endsWith("&h=200")).count());
	}

	@Test
	public void backGoesBackInTheWebHistoryThenCloses() {
		ShadowWebView page = shadowOf(page());
		// While the page can go back, back steps through web history; once it cannot, back closes
		// the screen.
		page.setCanGoBack(true);
		screen.get().onBackPressed();
		assertEquals(1, page.getGoBackInvocations());
		assertFalse(screen.get().isFinishing());
		page.setCanGoBack(false);
		screen.get().onBackPressed();
		assertTrue(screen.get().isFinishing());

		// With finishonback set, back closes even while web history remains.
		web.putExtra("semaphore.stocktrade.tradeweb.finishonback", true);
		ActWebControl again = Robolectric.buildActivity(ActWebControl.class, web).setup().get();
		shadowOf((WebView) again.findViewById(R.id.mWebview)).setCanGoBack(true);
		again.onBackPressed();
		assertTrue(again.isFinishing());
	}

	@Test
	public void theLastFinishedPageSurvivesRecreation() {
		WebView page = page();
		// The last finished URL is saved and loaded again when the activity is recreated.
		shadowOf(page).getWebViewClient().onPageFinished(page, "http://127.0.0.1/mobilestock/coin/order.aspx");
		screen.recreate();
		assertEquals("http://127.0.0.1/mobilestock/coin/order.aspx", shadowOf(page()).getLastLoadedUrl());
	}

	@Test
	public void tenTapsOnTheTitleOpenTheUrlPanel() {
		View panel = screen.get().findViewById(R.id.llUrlArea);
		// Nine taps leave the panel hidden; the tenth shows it.
		for (int i = 0; i < 9; i++) bar(R.id.actionbar_title).performClick();
		assertEquals(View.GONE, panel.getVisibility());
		bar(R.id.actionbar_title).performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());

		WebView page = page();
		// Each finished page adds a line to the panel with the prefix seen in the expected text.
		shadowOf(page).getWebViewClient().onPageFinished(page, "http://127.0.0.1/a");
		shadowOf(page).getWebViewClient().onPageFinished(page, "http://127.0.0.1/b");
		TextView urls = (TextView) screen.get().findViewById(R.id.tvUrl);
		assertEquals("\r\n - fhttp://127.0.0.1/a\r\n - fhttp://127.0.0.1/b", urls.getText().toString());
		// A long click copies the whole list to the clipboard; Clean empties it and Close hides
		// the panel.
		urls.performLongClick();
		ClipboardManager clip = (ClipboardManager) screen.get().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(urls.getText().toString(), clip.getPrimaryClip().getItemAt(0).getText().toString());
		screen.get().findViewById(R.id.btnClean).performClick();
		assertEquals("", urls.getText().toString());
		screen.get().findViewById(R.id.btnClose).performClick();
		assertEquals(View.GONE, panel.getVisibility());
	}

	@Test
	public void pageAlertsAndConfirmsAreAnswered() throws Exception {
		WebView page = page();
		// A JsResult with a no-op handler, read back after the dialog is answered.
		JsResult alert = new JsResult(r -> { });
		// onJsAlert returns true and shows its own dialog; OK confirms the result.
		assertTrue(shadowOf(page).getWebChromeClient().onJsAlert(page, "", "주문이 접수되었습니다", alert));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("주문이 접수되었습니다", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Start.settle(0);
		assertTrue(alert.getResult());

		JsResult confirm = new JsResult(r -> { });
		// The negative button on a page confirm gives a false result.
		shadowOf(page).getWebChromeClient().onJsConfirm(page, "", "주문하시겠습니까?", confirm);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Start.settle(0);
		assertFalse(confirm.getResult());
	}
}
