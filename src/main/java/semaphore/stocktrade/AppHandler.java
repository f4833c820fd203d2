/*
 * Turns each TradeApp request into its dialog, toast, progress dialog or screen change on this
 * handler's thread, chosen by msg.what, with the arguments packed at fixed places in an Object[].
 * At most one progress dialog is kept: a new one first dismisses the old one. confirm() and end()
 * give one ConfirmListener the positive button and also the cancel and dismiss events.
 */
package semaphore.stocktrade;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.Toast;

import semaphore.stocktrade.ui.TradeMain;

/**
 * Carries out, on the UI thread of its screen, every dialog and screen change that TradeApp
 * asks for. Each confirm dialog ends through its ConfirmListener (click, cancel or dismiss), so
 * a thread waiting on the listener always wakes up.
 */
public class AppHandler extends Handler {
	private final Activity activity;
	private ProgressDialog progress;

	public AppHandler(Activity a) {
		activity = a;
	}

	public Activity getActivity() {
		return activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// SHOW_NOTI and START_ACTIVITY carry a single object rather than an array, so o is null
		// for them.
		Object[] o = msg.obj instanceof Object[] ? (Object[]) msg.obj : null;
		switch (msg.what) {
		case TradeApp.SHOW_ALERT:
			new AlertDialog.Builder(activity).setTitle((String) o[0]).setMessage((String) o[1])
					.setPositiveButton("확인", null).show();
			break;
		case TradeApp.SHOW_NOTI:
			Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_LONG).show();
			break;
		case TradeApp.SHOW_PROGRESS:
			hideProgress();
			progress = new ProgressDialog(activity);
			progress.setTitle((String) o[0]);
			progress.setMessage((String) o[1]);
			// The dialog can be cancelled only when a cancel listener was passed in o[2].
			progress.setCancelable(o[2] != null);
			progress.setOnCancelListener((DialogInterface.OnCancelListener) o[2]);
			progress.show();
			break;
		case TradeApp.HIDE_PROGRESS:
			hideProgress();
			break;
		case TradeApp.START_TRADING:
			activity.startActivity(new Intent(activity, TradeMain.class));
			break;
		case TradeApp.SHOW_LOGIN:
			activity.startActivity(new Intent(activity, TradeApp.getInstance().getLoginActivity()));
			break;
		case TradeApp.START_ACTIVITY:
			activity.startActivity((Intent) msg.obj);
			break;
		case TradeApp.FINISH_TOP_ACTIVITY:
			activity.finish();
			break;
		case TradeApp.CLOSE_CONNECTIONS:
			TradeApp.getInstance().closeConnections();
			break;
		case TradeApp.REQUEST_CONNECTIONS:
			TradeApp.getInstance().requestConnections();
			break;
		case TradeApp.SHOW_CONFIRM:
			// When o[3] is true the dialog shows only the OK button.
			confirm((String) o[0], (String) o[1], (TradeApp.ConfirmListener) o[2], "확인",
					(Boolean) o[3] ? null : "취소", null).show();
			break;
		case TradeApp.SHOW_CONFIRM_CUSTOMVIEW:
			// o[2] is a button count: above 1 adds a 취소 button.
			confirm((String) o[0], (String) o[1], (TradeApp.ConfirmListener) o[3], "확인",
					(Integer) o[2] > 1 ? "취소" : null, null).show();
			break;
		case TradeApp.SHOW_CUSTOM_VIEWALERTDIALOG: {
			// The array holds the title, view, ConfirmListener, positive and negative click
			// listeners, then the positive and negative button texts, in that order.
			AlertDialog.Builder b = new AlertDialog.Builder(activity).setTitle((String) o[0]).setView((View) o[1])
					.setPositiveButton((String) o[5], (DialogInterface.OnClickListener) o[3])
					.setNegativeButton((String) o[6], (DialogInterface.OnClickListener) o[4]);
			end(b, (TradeApp.ConfirmListener) o[2]).show();
			break;
		}
		case TradeApp.SHOW_CONFIRMWITHHYPERLINK: {
			final String url = (String) o[4];
			AlertDialog.Builder b = confirm((String) o[0], (String) o[1], (TradeApp.ConfirmListener) o[2], "확인",
					(Boolean) o[3] ? null : "취소", null);
			// The neutral button, labelled by o[5], opens the o[4] URL with an ACTION_VIEW Intent.
			b.setNeutralButton((String) o[5], new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
			}).show();
			break;
		}
		case TradeApp.SHOW_CONFIRMWITHBUTTONTEXT: {
			// o[5] and o[6] are the button texts, and o[3] handles the negative click.
			AlertDialog.Builder b = confirm((String) o[0], (String) o[1], (TradeApp.ConfirmListener) o[2],
					(String) o[5], (String) o[6], (DialogInterface.OnClickListener) o[3]);
			// the caller's cancel listener; the dismiss that follows still ends the wait
			if (o[4] != null) b.setOnCancelListener((DialogInterface.OnCancelListener) o[4]);
			b.show();
			break;
		}
		case TradeApp.SHOW_CONFIRM_CUSTOM:
		case TradeApp.SHOW_CONFIRM_CUSTOM_AND_BTN_TEXT: {
			// title text1; the body joins text2, text3, text4 and textBtn (each may be null)
			SpannableStringBuilder body = new SpannableStringBuilder();
			// Null parts are skipped: null, "A", "B", null gives "A\nB".
			for (int i = 1; i <= 4; i++) {
				if (o[i] == null) continue;
				if (body.length() > 0) body.append('\n');
				body.append((CharSequence) o[i]);
			}
			TradeApp.ConfirmListener listener = (TradeApp.ConfirmListener) o[5];
			boolean btnText = msg.what == TradeApp.SHOW_CONFIRM_CUSTOM_AND_BTN_TEXT;
			String yes = btnText ? (String) o[8] : "확인", no = btnText ? (String) o[9] : "취소";
			AlertDialog.Builder b = new AlertDialog.Builder(activity).setTitle((CharSequence) o[0]).setMessage(body);
			if (listener == null) {
				// a notice only: nothing waits for an answer
				b.setPositiveButton(yes, null).show();
			} else {
				// The negative button has no listener of its own, but closing the dialog still
				// reaches the listener through end().
				b.setPositiveButton(yes, listener).setNegativeButton(no, null);
				end(b, listener).show();
			}
			break;
		}
		default:
			break;
		}
	}

	private AlertDialog.Builder confirm(String title, String text, TradeApp.ConfirmListener listener, String yes,
			String no, DialogInterface.OnClickListener onNo) {
		AlertDialog.Builder b = new AlertDialog.Builder(activity).setTitle(title).setMessage(text)
				.setPositiveButton(yes, listener);
		if (no != null) b.setNegativeButton(no, onNo);
		return end(b, listener);
	}

	private AlertDialog.Builder end(AlertDialog.Builder b, TradeApp.ConfirmListener listener) {
		// Android follows a cancel with a dismiss, so the listener can be called twice for one
		// dialog.
		return b.setOnCancelListener(listener).setOnDismissListener(listener);
	}

	private void hideProgress() {
		if (progress != null) {
			progress.dismiss();
			// Clearing the field makes a second hide do nothing.
			progress = null;
		}
	}
}
