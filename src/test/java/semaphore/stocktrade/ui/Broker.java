package semaphore.stocktrade.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import example.ExampleBroker;
import semaphore.stocktrade.Globals;
import semaphore.stocktrade.TradeApp;
import semaphore.stocktrade.core.TradeSession;
import semaphore.stocktrade.sise.SiseAgent;
import semaphore.stocktrade.tradecore.R;
import start.Start;

/** Base of the library's tests: the example broker's module, begun behind the integrity gate. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleBroker.App.class)
public abstract class Broker {
	protected ExampleBroker.Session session;

	@Before
	public void behindTheGate() {
		TradeApp.swi = 1;
		TradeApp.as = "OK";
		session = (ExampleBroker.Session) TradeSession.getInstance();
		// settings, session and quotes live as long as the process: begin as at a first start
		new Globals();
		Globals.setGlobalsFromPref(RuntimeEnvironment.getApplication(), 0);
		// Orders booked by an earlier test would otherwise shift every booked(i, ...) index, since
		// the session outlives the test.
		session.book.clear();
		// Quote reception and the last quote are reset too, so a test starts with no quote left by
		// the one before.
		session.stopSiseHogaReceive();
		SiseAgent.resetLastSiseInfo(0);
	}

	/** Logs in with the launch Intent; returns TradeMain as startTrading starts it. */
	static TradeMain login(Intent launch) throws Exception {
		return main(launch).get();
	}

	/** Logs in like login, but keeps TradeMain's controller, to pause and resume it. */
	static ActivityController<TradeMain> main(Intent launch) throws Exception {
		ExampleBroker.open(launch);
		// Settles the work open began before Start.started() is read for TradeMain's Intent.
		Start.settle(300);
		return Robolectric.buildActivity(TradeMain.class, Start.started()).setup();
	}

	/** The form of a tab, started with the Intent the tab would use; its quotes settled. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> ActivityController<T> form(TradeMain main, String tab) throws Exception {
		Intent i = ExampleBroker.tab(main, tab);
		ActivityController<T> c = Robolectric.buildActivity((Class<T>) Class.forName(i.getComponent().getClassName()), i).setup();
		Start.settle(300);
		return c;
	}

	/** What the activity last started for a result. */
	static ShadowActivity.IntentForResult picker(Activity a) throws InterruptedException {
		Start.settle(0);
		ShadowActivity.IntentForResult r, last = null;
		while ((r = shadowOf(a).getNextStartedActivityForResult()) != null) if (r.requestCode >= 0) last = r;
		return last;
	}

	/** In the list the form's picker opened: query, tap the row; then back in the form. */
	static void pick(ActivityController<? extends Activity> form, int row) throws Exception {
		ShadowActivity.IntentForResult picker = picker(form.get());
		// The form is paused and stopped while the list runs, then restarted after the result, as
		// when one activity covers another.
		form.pause().stop();
		SearchResultForm list = ExampleBroker.open(picker.intent);
		Start.settle(300);
		query(list);
		((GridView) list.findViewById(R.id.gvStockList)).performItemClick(null, row, 0);
		// The result is canceled and carries no data. The tests still see the picked row in the
		// form, so the row does not come from this result.
		shadowOf(form.get()).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
		form.restart().start().resume();
		Start.settle(300);
	}

	static void query(Activity form) throws InterruptedException {
		form.findViewById(R.id.btnShowInfo).performClick();
		Start.settle(300);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Fields of the session's i-th order, joined by blanks. */
	String booked(int i, String... keys) {
		String s = "";
		// Each value follows a blank and substring(1) drops the first one: values 71400 and 10
		// give "71400 10". With no keys, substring(1) of "" throws.
		for (String k : keys) s += " " + session.book.get(i).get(k);
		return s.substring(1);
	}

	static void touch(View v) {
		// Only ACTION_DOWN at 0,0 is sent, with no ACTION_UP. The tests open the keypad dialogs
		// with it.
		v.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
	}

	/** Presses the keys (view tags) of the dialog last shown. */
	static void keys(String... tags) {
		Dialog d = ShadowDialog.getLatestDialog();
		// Keys are found by tag in the dialog's decor view and clicked in order. If a tag is
		// missing, findViewWithTag returns null and the click throws.
		for (String t : tags) d.getWindow().getDecorView().findViewWithTag(t).performClick();
	}

	static void order(BaseTradeForm f) throws InterruptedException {
		f.findViewById(R.id.btnOrder).performClick();
		Start.settle(300);
	}

	static AlertDialog alert() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Title and message of the alert dialog last shown. */
	static String said() {
		// An alert without a title reads as "|message", as the password check shows.
		return shadowOf(alert()).getTitle() + "|" + shadowOf(alert()).getMessage();
	}

	static void ok() throws InterruptedException {
		alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Start.settle(300);
	}
}
