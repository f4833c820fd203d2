/*
 * Drives TradeApp's static dialog and screen-change requests against a real LoginForm under
 * Robolectric and checks what each one shows or starts. The set-up step puts TradeApp in the state
 * behind the integrity gate and builds the login screen that the requests land on. Confirmations
 * are requested from a worker thread that blocks in ConfirmListener.waitResult, so each answer is
 * checked twice: on the listener's flag and by the thread ending within two seconds. Each request
 * is followed by Start.settle before its effect is read.
 */
package semaphore.stocktrade.tradeweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import semaphore.stocktrade.TradeApp;
import semaphore.stocktrade.ui.TradeMain;
import start.Start;

/** TradeApp's dialogs and screen changes, carried out by the registered screen's AppHandler. */
@RunWith(RobolectricTestRunner.class)
public class DialogServiceTest {
	/**
	 * The login screen the dialogs appear over; the finish case and the hyperlink case check what
	 * happened to it or what it started.
	 */
	private LoginForm screen;

	@Before
	public void registeredScreen() throws Exception {
		Support.behindGate();
		screen = Support.login(Start.launchIntent()).get();
		Start.started();
	}

	private static AlertDialog shown() throws InterruptedException {
		// Waits longer than the other steps so the dialog has been built before the latest
		// recorded alert is read.
		Start.settle(200);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void click(AlertDialog d, int button) throws InterruptedException {
		// Clicks the button and lets its handler run before the caller checks the listener or the
		// waiting thread.
		d.getButton(button).performClick();
		Start.settle(0);
	}

	/** A listener that records an OK. */
	static class Answer extends TradeApp.ConfirmListener {
		/**
		 * Set only in onClick; the negative-button case expects it to stay false.
		 */
		boolean ok;

		@Override
		public void onClick(DialogInterface dialog, int which) {
			ok = true;
			// Called after the flag is set so the base listener's own handling of the answer still
			// runs.
			super.onClick(dialog, which);
		}
	}

	/** Runs a dialog request on a worker thread that waits for its answer, as the notice check does. */
	private static Thread waiting(Answer a, Runnable request) {
		// The request runs on this thread, not the main one, so TradeApp must hand the dialog to
		// the screen; waitResult then blocks until an answer comes.
		Thread t = new Thread(() -> {
			request.run();
			try {
				a.waitResult();
			} catch (InterruptedException e) {
			}
		});
		t.start();
		return t;
	}

	@Test
	public void everyRequestIsCarriedOutOnTheScreen() throws Exception {
		// Alerts and toasts both show on the registered screen; the toast is read from
		// Robolectric's record after a settle.
		TradeApp.showAlert("알림", "주문이 거부되었습니다");
		assertEquals("주문이 거부되었습니다", shadowOf(shown()).getMessage().toString());
		TradeApp.showNotify("접속 중입니다");
		Start.settle(0);
		assertEquals("접속 중입니다", ShadowToast.getTextOfLatestToast());

		// An array so the cancel lambda can set it.
		boolean[] cancelled = { false };
		TradeApp.showProgress("로그인", "로그인 절차 처리 중입니다.", d -> cancelled[0] = true);
		ProgressDialog progress = (ProgressDialog) shown();
		// Cancelling the progress dialog must call the listener given to showProgress.
		progress.cancel();
		Start.settle(0);
		assertTrue(cancelled[0]);
		// A second progress with no title and no listener; hideProgress must dismiss this one.
		TradeApp.showProgress(null, "네트웍 연결 중입니다.", null);
		Dialog second = shown();
		TradeApp.hideProgress();
		Start.settle(0);
		assertTrue(shadowOf(second).hasBeenDismissed());

		// Each screen-change request must start the named activity, read back through
		// Start.started.
		TradeApp.startTrading();
		Start.settle(0);
		assertEquals(TradeMain.class.getName(), Start.started().getComponent().getClassName());
		TradeApp.showLogin();
		Start.settle(0);
		assertEquals(LoginForm.class.getName(), Start.started().getComponent().getClassName());
		TradeApp.startMyActivity(new Intent(screen, ActWebControl.class));
		Start.settle(0);
		assertEquals(ActWebControl.class.getName(), Start.started().getComponent().getClassName());
		// finishTopActivity ends the registered login screen itself.
		TradeApp.finishTopActivity();
		Start.settle(0);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void aWaitingWorkerGetsEveryAnswer() throws Exception {
		// Positive answer: the worker ends within two seconds and the listener saw OK.
		Answer ok = new Answer();
		Thread t = waiting(ok, () -> TradeApp.showConfirm("확인", "주문하시겠습니까?", ok));
		click(shown(), DialogInterface.BUTTON_POSITIVE);
		t.join(2000);
		assertFalse(t.isAlive());
		assertTrue(ok.ok);

		// Negative answer: the worker still ends, but the flag stays false.
		Answer no = new Answer();
		t = waiting(no, () -> TradeApp.showConfirm("확인", "주문하시겠습니까?", no));
		click(shown(), DialogInterface.BUTTON_NEGATIVE);
		t.join(2000);
		assertFalse(t.isAlive());
		assertFalse(no.ok);

		Answer only = new Answer();
		t = waiting(only, () -> TradeApp.showConfirmOnly("공지사항", "점검 안내", only));
		AlertDialog d = shown();
		// showConfirmOnly hides the negative button; cancelling instead of clicking must still
		// release the worker.
		assertEquals(View.GONE, d.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		d.cancel();
		Start.settle(0);
		t.join(2000);
		assertFalse(t.isAlive());

		Answer link = new Answer();
		// The link text labels the neutral button; clicking it starts a view of the link from the
		// login screen and also releases the worker.
		t = waiting(link, () -> TradeApp.showConfirmOnlyWithHyperLink("공지사항", "새 버전 안내", link,
				"http://stockapi.example/mobilestock/notice.aspx", "자세한 내용 확인"));
		d = shown();
		assertEquals("자세한 내용 확인", d.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
		click(d, DialogInterface.BUTTON_NEUTRAL);
		assertEquals("http://stockapi.example/mobilestock/notice.aspx", shadowOf(screen).getNextStartedActivity().getDataString());
		t.join(2000);
		assertFalse(t.isAlive());
	}

	@Test
	public void orderConfirmationsJoinTheirTextsAndANoticeHasOnlyOk() throws Exception {
		Answer order = new Answer();
		// The second to fifth texts become the message: the null one is left out and the rest are
		// joined with line breaks, while the last string labels the negative button.
		TradeApp.showConfirmCustomAndBtnText(new SpannableStringBuilder("[현금매수] 주문확인"), new SpannableStringBuilder("계좌 1234"),
				new SpannableStringBuilder("종목: 삼성전자"), null, new SpannableStringBuilder("* 상한가 주문"), order, false, 4, "예", "아니오");
		AlertDialog d = shown();
		assertEquals("계좌 1234\n종목: 삼성전자\n* 상한가 주문", shadowOf(d).getMessage().toString());
		assertEquals("아니오", d.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		click(d, DialogInterface.BUTTON_POSITIVE);
		assertTrue(order.ok);

		// With no listener and the flag true, the dialog offers only OK, and OK closes it.
		TradeApp.showConfirmCustom(new SpannableStringBuilder("주문불가"), new SpannableStringBuilder("거래정지 종목입니다"),
				null, null, null, null, true, 6);
		d = shown();
		assertEquals(View.GONE, d.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		click(d, DialogInterface.BUTTON_POSITIVE);
		assertFalse(d.isShowing());
	}
}
