/*
 * Holds the trading module's process-wide static state and routes UI requests from any thread to
 * the registered AppHandler as Messages. Each show* method packs its arguments into Message.obj in
 * a fixed positional layout for the handler to unpack. When the module was launched by the manager
 * package, most show* methods first broadcast the text back, and in auto mode they drop the dialog
 * entirely. onCreate stores the instance and builds the shared ZCrypto before anything else uses
 * it, and the Intent-reading methods copy launch extras into static fields. sendTradeNoticeCheck
 * runs a worker thread that reads an XML notice, may block on a ConfirmListener until the user
 * answers, requests a token and a stock code list, and then reports to caller handlers.
 */
package semaphore.stocktrade;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.text.SpannableStringBuilder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Random;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import semaphore.stocklib.Etc;
import semaphore.stocklib.LogCollector;
import semaphore.stocktrade.core.StockCodeMng;
import semaphore.stocktrade.core.TradeSession;
import semaphore.stocktrade.sise.SiseAgent;
import semaphore.stocktrade.tradecore.R;
import semaphore.stocktrade.ui.TradeMain;
import semaphore.stocktrade.util.Util;
import semaphore.stocktrade.util.ZCrypto;

abstract public class TradeApp extends Application {
	public final static int RequestCodeDivider = 65535;
	public final static int MSG_AUTO_LOGIN = 111;
	/**
	 * These are Message.what codes sent to caller handlers by the notice check: 411 only when no
	 * notice dialog was shown, 412 with errorMessage in obj when the token result is not OK, and
	 * 414 after the stock code list is stored.
	 */
	public final static int MSG_FINISHED_NEWNOTICECHECK = 411;
	public final static int MSG_FINISHED_TESTCHECK = 412;
	public final static int MSG_FINISHED_STOCKCODEMNGCHECK = 414;

	/**
	 * setGlobalConstants fills these from the display. Until it has run, density is 0, so
	 * dipToPixel returns 0 for any input.
	 */
	public static float density;
	public static int displayWidth;
	public static String versionName = "";
	
	/**
	 * These are Message.what codes handled by the AppHandler. Each show* method below fills m.obj
	 * in a layout tied to its code, so the values must stay distinct and the layouts must stay in
	 * step with the handler.
	 */
	final static int SHOW_ALERT           = 0;
	final static int SHOW_NOTI            = 1;
	final static int SHOW_PROGRESS        = 2;
	final static int START_TRADING        = 3;
	final static int HIDE_PROGRESS        = 4;
	final static int SHOW_CONFIRM         = 6;
	final static int SHOW_LOGIN           = 7;
	final static int CLOSE_CONNECTIONS    = 8;
	final static int START_ACTIVITY       = 9;
	final static int SHOW_CONFIRM_CUSTOMVIEW = 10;
	final static int SHOW_CUSTOM_VIEWALERTDIALOG = 11;
	final static int REQUEST_CONNECTIONS = 99;
	final static int FINISH_TOP_ACTIVITY  = 98;
	final static int SHOW_CONFIRMWITHHYPERLINK = 401;
	final static int SHOW_CONFIRMWITHBUTTONTEXT = 413;
	final static int SHOW_CONFIRM_CUSTOM = 415;
	final static int SHOW_CONFIRM_CUSTOM_AND_BTN_TEXT = 416;
	
	public static String defaultErrorMessage = "에러입니다. 잠시 후 재시도 바랍니다.";
	/**
	 * setA sets this to defaultErrorMessage. After a token check it gets the "[AgentName] " prefix
	 * whenever AgentName is non-empty.
	 */
	public static String errorMessage;
	public static String errorMessageDetail;
	
	public static String msgAccountPasswordInputHint = "비밀번호";
	public static String msgAccountPasswordKeypadTitle = "계좌 비밀 번호 입력";
	public static String msgPasswordRequest = "선택된 계좌의 비밀 번호를 입력하십시오";
	
	/**
	 * Set in onCreate. Until then getInstance returns null, which
	 * sendBroadcastToStockTradeManagerApp checks for.
	 */
	private static TradeApp appContext;
	
	/**
	 * This is the handler of the activity that registered through setAppHandler. Most senders
	 * return quietly when it is null, but startMyActivity and startTrading dereference it without
	 * a check.
	 */
	private static AppHandler handler;
	
	private static String PossLoanUrl = "";
	
	public static boolean DEBUG_DUMP = false;
	public static boolean isStageServerMode = false;
	public static boolean DEBUG = false;
	private static boolean checkPossLoan = false;
	
	/**
	 * Set by the four-argument sendTradeNoticeCheck. When non-empty, it replaces the default first
	 * field of the token plaintext.
	 */
	private static String tokenKey;
	private static String cryptoKey;
	/**
	 * This is the encrypted sequence value read from reflectedObject. It is copied into
	 * resultToken when the token request returns OK and cleared to "" on any other result, so the
	 * next check computes it again.
	 */
	public static String encSeq;
	public static ZCrypto crypto;
	public static ZCrypto cr;
	public static String er;
	public static String er2;
	public static String as;
	public static String re;
	public static int swi;
	
	/**
	 * Holds the result of the reflective call in setA. sendTradeNoticeCheck reads a public
	 * Object[] field from it to derive encSeq.
	 */
	static Object reflectedObject;
	public final static String keyUserId = "userId";

	public static int checkSeq;
	/**
	 * Cleared before the notice worker thread starts and set again as its last bookkeeping step.
	 * isFinishedNoticeCheck exposes it.
	 */
	private static boolean noticeCheckFinished = false;
	/**
	 * dConnTime and sConnTime are set together by setSaveTime. isSaveTimeEmpty reports empty if
	 * either one is missing.
	 */
	public static Date dConnTime = null;
	
	public static String sConnTime;
	public static String resultToken = null;
	public static final String deviceName = "android";
	public static String deviceUserId = "";
	
	public static String ClientIP = "";
	public static String PublicIP = "";
	
	/**
	 * Two handler slots keep the two check modes apart: obsolete-mode calls store testCheckCaller
	 * and new-mode calls store noticeCheckCaller. Because the slots are static, a later call
	 * replaces the handler of an earlier one.
	 */
	private static Handler noticeCheckCaller = null;
	private static Handler testCheckCaller = null;
	
	public static final int SELECT_CERT = 1;
	
	private static String errNotifyUrl = "";

	public static String AgentName = "";
	/**
	 * Long.MAX_VALUE means no stop is pending. Otherwise it holds the wall-clock millisecond after
	 * which closeConnections may disconnect.
	 */
	static long connection_expire_t;
	/**
	 * This is the delay in milliseconds between an activity stop and the connection close. A value
	 * of 0 or less queues no close message.
	 */
	public static int socketDisconnectionDelay = 10000;
	/**
	 * onCreate passes baseCode - 36, which is 64 with the default, as the int argument to setA.
	 */
	public static int baseCode = 100;
	/**
	 * Holds the Intent extra keys, the broadcast action and the codes shared with the manager
	 * package. T_ values go out as the result code of a broadcast, and A_로그인확인 is the default
	 * action code when the launch Intent gives none.
	 */
	public static class STMComInfo {
		public static final String nameStockTradeManager     = "semaphore.stocktrademanager";
		public static final String tagAutoCheckResponce      = "semaphore.stocktrademanager.autocheck.reponse";
		public static final String tagAutoCheckActionCodeInt = "autocheckactioncode";
		public static final String tagCallerPackageNameStr   = "whosecallme";
		public static final String tagCalledByAutoProcBool   = "calledbyautoproc";
		public static final String tagStockTradeNameStr      = "stocktradename";
		public static final String tagResStockTradePackNameStr  = "resstocktradepackname";
		public static final String tagResStockTradeAgentNameStr = "resstocktradeagentname";
		public static final String tagAutoCheckResultInt     = "autocheckresult";
		public static final String tagAutoCheckMessageStr    = "tagAutoCheckMessage";
		public static final int T_정상응답 = 1;
		public static final int T_에러응답 = 2;
		public static final int T_응답없음 = 3;
		public static final int T_제어기능 = 7;
		public static final int T_내부알림 = 8;
		public static final int T_내부에러 = 9;
		public static final int A_로그인확인 = 1;
		public static final String tagBCActionFinish = nameStockTradeManager + ".finish";
	}
	/**
	 * closeConnections does nothing while this is false. activityStarted sets it back to true.
	 */
	public static boolean autoDisconnect = true;
	/**
	 * Must run before dipToPixel gives useful results; initAppInfo calls it first. Both values
	 * come from the default display of the activity's window manager.
	 */
	public static void setGlobalConstants(Activity activity) {
		
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager windowManager = activity.getWindowManager();
		windowManager.getDefaultDisplay().getMetrics(metrics);
		density = metrics.density;
		displayWidth = windowManager.getDefaultDisplay().getWidth();
	}
	
	/**
	 * The scaled value is truncated toward zero. For example, 10 at density 1.5 gives 15, and 3 at
	 * density 1.5 gives 4.5, which becomes 4.
	 */
	public static int dipToPixel(double d) {
		d *= density;
		return (int)d;
	}
	
	public static String stockTradeNameStr = "";
	
	/**
	 * Taken from the launch Intent. When it is true and the caller is the manager package, dialogs
	 * are broadcast instead of shown.
	 */
	public static boolean calledByAutoProc = false;
	
	public static int calledAutoCheckActionCode = STMComInfo.A_로그인확인;
	
	public static String callerPackageName = "";
	
	/**
	 * diff is negative while the delay from activityStopped has not yet passed, and also after
	 * setAppHandler has reset the expiry to Long.MAX_VALUE, so a stale close does nothing. Both
	 * singletons are null-checked before they are disconnected.
	 */
	final void closeConnections() {
		long diff = System.currentTimeMillis() - connection_expire_t;
		Log.d("lcw", "TraddApp, closeConnections=" + diff);
		if (diff >= 0 && autoDisconnect) {
			Log.d("lcw", "TraddApp, now close connections...");
			if (SiseAgent.getInstance() !=null) {
				SiseAgent.getInstance().disconnect();
			}
			if (TradeSession.getInstance() != null) {
				TradeSession.getInstance().disconnect();
			}
		}
	}
	
	/**
	 * Asks the TradeSession singleton to reconnect. Unlike closeConnections, it does not
	 * null-check the singleton.
	 */
	final void requestConnections() {
		TradeSession.getInstance().onConnectionRequest();
	}
	
	public static AppHandler getAppHandler() {
		return handler;
	}
	
	/**
	 * Resetting the expiry to Long.MAX_VALUE cancels any close that is still pending, because
	 * closeConnections then sees a negative difference.
	 */
	public static void setAppHandler(AppHandler aHandler) {
		handler = aHandler;
		connection_expire_t = Long.MAX_VALUE;
	}
	
	/**
	 * Only the registered handler acts here. An expiry other than Long.MAX_VALUE means
	 * activityStopped ran earlier, so a reconnect is requested after 100 ms. The expiry itself is
	 * left unchanged.
	 */
	public static void activityStarted(AppHandler activityHandler) {
		autoDisconnect = true;
		if (handler == activityHandler) {
			if (connection_expire_t != Long.MAX_VALUE)
				handler.sendEmptyMessageDelayed(REQUEST_CONNECTIONS, 100);
		}
	}
	
	/**
	 * For example, with the default delay of 10000 and a stop at time t, the expiry becomes t +
	 * 10000. Any earlier queued close is removed, so only one close message is ever pending.
	 */
	public static void activityStopped(AppHandler activityHandler) {
		if (handler == activityHandler) {
			connection_expire_t = System.currentTimeMillis() + socketDisconnectionDelay;
			if (socketDisconnectionDelay > 0) {
				handler.removeMessages(CLOSE_CONNECTIONS);
				handler.sendEmptyMessageDelayed(CLOSE_CONNECTIONS, socketDisconnectionDelay);
			}
		}
	}
	
	public static void finishTopActivity() {
		if (handler == null) return;
		handler.sendEmptyMessage(FINISH_TOP_ACTIVITY);
	}
	
	
	/**
	 * Builds the shared ZCrypto from a fixed key, and cr points to the same object. It must run
	 * before any encrypt or decrypt call; _slog checks crypto for null for this reason.
	 */
	private void setB() {
		cryptoKey = "zhdj9Wkd";
		crypto = new ZCrypto(cryptoKey);
		cr = crypto;
	}
	/**
	 * Sets the error texts from string resources, builds crypto, then makes a reflective chain of
	 * calls. A no-argument method is invoked on the app, and a method taking a class loaded by
	 * name and an int is then invoked on that result with pkg and c. Method names come from
	 * crypto.decrypt. If the chain fails, the exception is logged and reflectedObject keeps its
	 * earlier value.
	 */
	private void setA(String pkg, int c) {
		errorMessage = defaultErrorMessage;
		errorMessageDetail = TradeApp.getInstance().getString(R.string.ew2);
		er = TradeApp.getInstance().getString(R.string.ew);
		er2 = errorMessageDetail;
		
		setB();
		
		try {
			// Passing a null argument array invokes the first method with no arguments.
			Object __t1 = TradeApp.getInstance().getClass().getMethod(crypto.decrypt("")).invoke(TradeApp.getInstance(), (Object[])null);
			String __ms1 = crypto.decrypt("");
			reflectedObject = __t1.getClass().getMethod(crypto.decrypt(""), Class.forName(__ms1), int.class).invoke(__t1, pkg, c);
			
		} catch (Exception e) {
			Log.e("lcw", "--- Exception");
			e.printStackTrace();
		}
	}
	
	/**
	 * The order matters here. appContext must be set before setA because setA calls getInstance(),
	 * and defaultErrorMessage must change before setA so that errorMessage copies the new text.
	 */
	public void onCreate() {
		super.onCreate();
		appContext = this;
		defaultErrorMessage = "거래모듈이 정상적이지 않습니다. 거래모듈을 사용할 수 없습니다.";
		
		setA(getPackageName(), baseCode - 36);
		Globals.setGlobalsFromPref(this, 4);
	}
	
	public static TradeApp getInstance() {
		return appContext;
	}
	
	public static void showLogin() {
		if (handler == null) return;
		handler.sendEmptyMessage(SHOW_LOGIN);
	}
	
	/**
	 * This method does not check handler, so calling it before an AppHandler is registered throws
	 * NullPointerException.
	 */
	public static void startMyActivity(Intent intent) {
		Message m = new Message();
		m.what = START_ACTIVITY;
		m.obj = intent;
		handler.sendMessage(m);
	}
	
	/**
	 * Follows the common dialog pattern: when the caller is the manager package, the title and
	 * text are broadcast as T_내부알림, and in auto mode the method returns before touching the
	 * listener. Otherwise the listener is reset so that waitResult blocks for this dialog's
	 * answer; listener must therefore be non-null. The last field of the obj array is fixed to
	 * true.
	 */
	public static void showConfirmOnlyWithCustomView(String title, String text, int btnCount, ConfirmListener listener) {
		
		if (!Util.isEmpty(STMComInfo.nameStockTradeManager) && callerPackageName.equals(STMComInfo.nameStockTradeManager)) {
			TradeApp.sendBroadcastToStockTradeManagerApp(STMComInfo.T_내부알림, "showConfirmOnly:("+title+")" + text, false);
			if (calledByAutoProc) {
				return;
			}
		}
		
		Message m = new Message();
		listener.reset();
		m.what = SHOW_CONFIRM_CUSTOMVIEW;
		m.obj = new Object[] {title, text, btnCount, listener, true};
		if (handler == null) return;
		handler.sendMessage(m);
	}

	/**
	 * Same as showConfirmOnlyWithCustomView, except that the last obj field comes from
	 * blnChannel2buttonOrder.
	 */
	public static void showConfirmCustomView(String title, String text, int btnCount, ConfirmListener listener,
			boolean blnChannel2buttonOrder) {
		
		if (!Util.isEmpty(STMComInfo.nameStockTradeManager) && callerPackageName.equals(STMComInfo.nameStockTradeManager)) {
			TradeApp.sendBroadcastToStockTradeManagerApp(STMComInfo.T_내부알림, "showConfirmOnly:("+title+")" + text, false);
			if (calledByAutoProc) {
				return;
			}
		}
		
		Message m = new Message();
		listener.reset();
		m.what = SHOW_CONFIRM_CUSTOMVIEW;
		m.obj = new Object[] {title, text, btnCount, listener, blnChannel2buttonOrder};
		if (handler == null) return;
		handler.sendMessage(m);
	}

	/**
	 * obj is a two-element String array of title and text.
	 */
	public static void showAlert(String title, String text) {
		
		if (!Util.isEmpty(STMComInfo.nameStockTradeManager) && callerPackageName.equals(STMComInfo.nameStockTradeManager)) {
			TradeApp.sendBroadcastToStockTradeManagerApp(STMComInfo.T_내부알림, "showAlert:("+title+")" + text, false);
			if (calledByAutoProc) {
				return;
			}
		}
		
		Message m = new Message();
		m.what = SHOW_ALERT;
		m.obj = new String[]{title, text};
		if (handler == null) return;
		handler.sendMessage(m);
	}

	/**
	 * obj is the bare text String.
	 */
	public static void showNotify(String text) {
		
		if (!Util.isEmpty(STMComInfo.nameStockTradeManager) && callerPackageName.equals(STMComInfo.nameStockTradeManager)) {
			TradeApp.sendBroadcastToStockTradeManagerApp(STMComInfo.T_내부알림, "showNotify:" + text, false);
			if (calledByAutoProc) {
				return;
			}
		}
		
		Message m = new Message();
		m.what = SHOW_NOTI;
		m.obj = text;
		if (handler == null) return;
		handler.sendMessage(m);
	}

	/**
	 * Unlike the other show* methods, this one sends no broadcast and only suppresses the dialog
	 * in auto mode. The listener is passed through without being dereferenced, so it may be null.
	 */
	public static void showProgress(String title, String text, DialogInterface.OnCancelListener listener) {
		
		if (!Util.isEmpty(STMComInfo.nameStockTradeManager) && callerPackageName.equals(STMComInfo.nameStockTradeManager)) {
			if (calledByAutoProc) {
				return;
			}
		}
		
		Message m = new Message();
		m.what = SHOW_PROGRESS;
		m.obj = new Object[]{title, text, listener};
		if (handler == null) return;
		handler.sendMessage(m);
	}

	/**
	 * Shares the SHOW_CONFIRM code with showConfirmOnly. The trailing boolean, false here and true
	 * there, is the only thing that tells the two apart in the handler.
	 */
	public static void showConfirm(String title, String text, ConfirmListener listener) {
		
		if (!Util.isEmpty(STMComInfo.nameStockTradeManager) && callerPackageName.equals(STMComInfo.nameStockTradeManager)) {
			TradeApp.sendBroadcastToStockTradeManagerApp(STMComInfo.T_내부알림, "showConfirm:("+title+")" + text, false);
			if (calledByAutoProc) {
				return;
			}
		}
		
		Message m = new Message();
		listener.reset();
		m.what = SHOW_CONFIRM;
		m.obj = new Object[]{title, text, listener, false};
		if (handler == null) return;
		handler.sendMessage(m);
	}
	
	/**
	 * Uses false for the flag and 4 for gravity.
	 */
	public static void showConfirmCustom(SpannableStringBuilder text1, SpannableStringBuilder text2,
			SpannableStringBuilder text3, SpannableStringBuilder text4, SpannableStringBuilder textBtn,
			TradeApp.ConfirmListener listener) {
		showConfirmCustom(text1, text2, text3, text4, textBtn, listener, false, 4);
	}
	
	/**
	 * Uses 4 for gravity.
	 */
	public static void showConfirmCustom(SpannableStringBuilder text1, SpannableStringBuilder text2,
			SpannableStringBuilder text3, SpannableStringBuilder text4, SpannableStringBuilder textBtn,
			TradeApp.ConfirmListener listener, boolean isSamsungSec) {
		showConfirmCustom(text1, text2, text3, text4, textBtn, listener, isSamsungSec, 4);
	}
	
	/**
	 * This variant has no manager-caller check, so it posts even in auto mode. It accepts a null
	 * listener and skips the reset in that case.
	 */
	public static void showConfirmCustom(SpannableStringBuilder text1, SpannableStringBuilder text2,
			SpannableStringBuilder text3, SpannableStringBuilder text4, SpannableStringBuilder textBtn,
			TradeApp.ConfirmListener listener, boolean isSamsungSec, int gravity) {
		
		Message m = new Message();
		if (listener != null) {
			listener.reset();
		}
		m.what = SHOW_CONFIRM_CUSTOM;
		m.obj = new Object[]{text1, text2, text3, text4, textBtn, listener, isSamsungSec, gravity};
		if (handler == null) return;
		handler.sendMessage(m);
	}
	
	/**
	 * Same as showConfirmCustom, but the yes and no button texts are appended at obj positions 8
	 * and 9.
	 */
	public static void showConfirmCustomAndBtnText(SpannableStringBuilder text1, SpannableStringBuilder text2,
			SpannableStringBuilder text3, SpannableStringBuilder text4, SpannableStringBuilder textBtn,
			TradeApp.ConfirmListener listener, boolean isSamsungSec, int gravity, String btnYText, String btnNText) {
		
		Message m = new Message();
		if (listener != null) {
			listener.reset();
		}
		m.what = SHOW_CONFIRM_CUSTOM_AND_BTN_TEXT;
		m.obj = new Object[]{text1, text2, text3, text4, textBtn, listener, isSamsungSec, gravity, btnYText, btnNText};
		if (handler == null) return;
		handler.sendMessage(m);
	}
	
	/**
	 * Sends the same layout as showConfirm, with the trailing flag set to true.
	 */
	public static void showConfirmOnly(String title, String text, ConfirmListener listener) {
		
		if (!Util.isEmpty(STMComInfo.nameStockTradeManager) && callerPackageName.equals(STMComInfo.nameStockTradeManager)) {
			TradeApp.sendBroadcastToStockTradeManagerApp(STMComInfo.T_내부알림, "showConfirmOnly:("+title+")" + text, false);
			if (calledByAutoProc) {
				return;
			}
		}
		
		Message m = new Message();
		listener.reset();
		m.what = SHOW_CONFIRM;
		m.obj = new Object[]{title, text, listener, true};
		if (handler == null) return;
		handler.sendMessage(m);
	}

	/**
	 * obj layout is title, text, listener, flag false, link URL, link text.
	 * showConfirmOnlyWithHyperLink sends the same layout with the flag set to true.
	 */
	public static void showConfirmWithHyperLink(String title, String text, ConfirmListener listener, String linkURL, String linkText) {
		
		if (!Util.isEmpty(STMComInfo.nameStockTradeManager) && callerPackageName.equals(STMComInfo.nameStockTradeManager)) {
			TradeApp.sendBroadcastToStockTradeManagerApp(STMComInfo.T_내부알림, "showConfirmWithHyperLink:("+title+")" + text, false);
			if (calledByAutoProc) {
				return;
			}
		}
		
		Message m = new Message();
		listener.reset();
		m.what = SHOW_CONFIRMWITHHYPERLINK;
		m.obj = new Object[]{title, text, listener, false, linkURL, linkText};
		if (handler == null) return;
		handler.sendMessage(m);
	}
	
	public static void showConfirmOnlyWithHyperLink(String title, String text, ConfirmListener listener, String linkURL, String linkText) {
		
		if (!Util.isEmpty(STMComInfo.nameStockTradeManager) && callerPackageName.equals(STMComInfo.nameStockTradeManager)) {
			TradeApp.sendBroadcastToStockTradeManagerApp(STMComInfo.T_내부알림, "showConfirmOnlyWithHyperLink:("+title+")" + text, false);
			if (calledByAutoProc) {
				return;
			}
		}
		
		Message m = new Message();
		listener.reset();
		m.what = SHOW_CONFIRMWITHHYPERLINK;
		m.obj = new Object[]{title, text, listener, true, linkURL, linkText};
		if (handler == null) return;
		handler.sendMessage(m);
	}
	
	/**
	 * Carries the ConfirmListener together with separate click and cancel listeners and both
	 * button texts, in that positional order.
	 */
	public static void showConfirmWithBtnText(String title, String text, ConfirmListener listener,
											  DialogInterface.OnClickListener onClickListener, DialogInterface.OnCancelListener onCancelListener, String yesBtnText, String noBtnText) {
		
		if (!Util.isEmpty(STMComInfo.nameStockTradeManager) && callerPackageName.equals(STMComInfo.nameStockTradeManager)) {
			TradeApp.sendBroadcastToStockTradeManagerApp(STMComInfo.T_내부알림, "showConfirmWithBtnText:("+title+")" + text, false);
			if (calledByAutoProc) {
				return;
			}
		}
		
		Message m = new Message();
		listener.reset();
		m.what = SHOW_CONFIRMWITHBUTTONTEXT;
		m.obj = new Object[]{title, text, listener, onClickListener, onCancelListener, yesBtnText, noBtnText};
		if (handler == null) return;
		handler.sendMessage(m);
	}

	/**
	 * The custom View takes position 1 in place of text, so the broadcast carries only the title.
	 */
	public static void showCustomAlertDialog(String title, View view, ConfirmListener listener,
											 DialogInterface.OnClickListener onClickListener, DialogInterface.OnClickListener onClickListener2, String yesBtnText, String noBtnText) {
		
		if (!Util.isEmpty(STMComInfo.nameStockTradeManager) && callerPackageName.equals(STMComInfo.nameStockTradeManager)) {
			TradeApp.sendBroadcastToStockTradeManagerApp(STMComInfo.T_내부알림, "showCustomAlertDialog:("+title+")", false);
			if (calledByAutoProc) {
				return;
			}
		}
		
		Message m = new Message();
		listener.reset();
		m.what = SHOW_CUSTOM_VIEWALERTDIALOG;
		m.obj = new Object[]{title, view, listener, onClickListener, onClickListener2, yesBtnText, noBtnText};
		if (handler == null) return;
		handler.sendMessage(m);
	}

	/**
	 * Has no manager-caller check, so it also runs in auto mode.
	 */
	public static void hideProgress() {
		Message m = new Message();
		m.what = HIDE_PROGRESS;
		if (handler == null) return;
		handler.sendMessage(m);
	}

	/**
	 * When the caller is the manager package, a T_정상응답 broadcast goes out with killit equal to
	 * calledByAutoProc. In auto mode doForceFinish then ends the process, so the START_TRADING
	 * message below is never sent.
	 */
	public static void startTrading() {
		
		if (!Util.isEmpty(STMComInfo.nameStockTradeManager) && callerPackageName.equals(STMComInfo.nameStockTradeManager)) {
			TradeApp.sendBroadcastToStockTradeManagerApp(STMComInfo.T_정상응답, "["+stockTradeNameStr+"]"+"로그인성공", calledByAutoProc);
		}
		
		Message m = new Message();
		m.what = START_TRADING;
		handler.sendMessage(m);
	}
	
	/**
	 * Copies the same launch extras as initAppInfo but does not touch display metrics or
	 * SiseAgent; a valid server address is only logged. A missing stockCode or hoga becomes -1, a
	 * tabIndex of 0 selects the buy tab and any other value selects the sell tab, and isDanilga is
	 * stored as 1 or 0.
	 */
	public static boolean setStockMasterData(Activity activity) {
		Intent intent = activity.getIntent();
		deviceUserId = intent.getStringExtra(keyUserId);
		String serverAddr = intent.getStringExtra("serverAddr");
		int serverPort = intent.getIntExtra("serverPort", -1);
		if (serverAddr != null && serverPort > 0 && deviceUserId != null) {
			Log.d("lcw", "TradeApp [Sise] call : core initAppInfo setStockMasterData");
		}
		TradeMain.tongSelectedStockCode = intent.getIntExtra("stockCode", -1);
		TradeMain.tongSelectedHoga = intent.getIntExtra("hoga", -1);
		if (intent.getIntExtra("tabIndex", 0) == 0) {
			TradeMain.tongSelectedBuySell = TradeMain.getTabIndex_매수();
		}
		else {
			TradeMain.tongSelectedBuySell = TradeMain.getTabIndex_매도();
		}
		TradeMain.tongSelectedIsDanilga = intent.getBooleanExtra("isDanilga", false) ? 1 : 0;
		Log.d("lcw", "[0.1초주문]*** tongSelectedStockCode=" + TradeMain.tongSelectedStockCode
				+ ", tongSelectedHoga=" + TradeMain.tongSelectedHoga + ", tongSelectedBuySell="
				+ TradeMain.tongSelectedBuySell + ", isDanilga=" + TradeMain.tongSelectedIsDanilga);
		// Passed through Util.guardNull because the show* methods call equals on
		// callerPackageName.
		callerPackageName = Util.guardNull(intent.getStringExtra(STMComInfo.tagCallerPackageNameStr));
		calledByAutoProc = intent.getBooleanExtra(STMComInfo.tagCalledByAutoProcBool, false);
		calledAutoCheckActionCode = intent.getIntExtra(STMComInfo.tagAutoCheckActionCodeInt, STMComInfo.A_로그인확인);
		stockTradeNameStr = Util.guardNull(intent.getStringExtra(STMComInfo.tagStockTradeNameStr));
		return true;
	}
	
	/**
	 * Sets display constants first, then points SiseAgent at the launch server, but only when the
	 * address is non-null, the port is positive and the user id is present. The remaining extras
	 * are copied the same way as in setStockMasterData.
	 */
	public boolean initAppInfo(Activity activity) {
		getInstance();
		setGlobalConstants(activity);
		Intent intent = activity.getIntent();
		deviceUserId = intent.getStringExtra(keyUserId);
		String serverAddr = intent.getStringExtra("serverAddr");
		int serverPort = intent.getIntExtra("serverPort", -1);
		if (serverAddr != null && serverPort > 0 && deviceUserId != null) {
			Log.d("lcw", "TradeApp [Sise] call : core initAppInfo");
			SiseAgent.getInstance().setServerAddress(serverAddr, serverPort, deviceUserId);
		}
		TradeMain.tongSelectedStockCode = intent.getIntExtra("stockCode", -1);
		TradeMain.tongSelectedHoga = intent.getIntExtra("hoga", -1);
		if (intent.getIntExtra("tabIndex", 0) == 0) {
			TradeMain.tongSelectedBuySell = TradeMain.getTabIndex_매수();
		}
		else {
			TradeMain.tongSelectedBuySell = TradeMain.getTabIndex_매도();
		}
		TradeMain.tongSelectedIsDanilga = intent.getBooleanExtra("isDanilga", false) ? 1 : 0;
		Log.d("lcw", "[0.1초주문]*** tongSelectedStockCode=" + TradeMain.tongSelectedStockCode
				+ ", tongSelectedHoga=" + TradeMain.tongSelectedHoga + ", tongSelectedBuySell="
				+ TradeMain.tongSelectedBuySell + ", isDanilga=" + TradeMain.tongSelectedIsDanilga);
		callerPackageName = Util.guardNull(intent.getStringExtra(STMComInfo.tagCallerPackageNameStr));
		calledByAutoProc = intent.getBooleanExtra(STMComInfo.tagCalledByAutoProcBool, false);
		calledAutoCheckActionCode = intent.getIntExtra(STMComInfo.tagAutoCheckActionCodeInt, STMComInfo.A_로그인확인);
		stockTradeNameStr = Util.guardNull(intent.getStringExtra(STMComInfo.tagStockTradeNameStr));
		return true;
	}
	
	/**
	 * Supplied by the subclass. doForceFinish uses it to finish the top activity only when that
	 * activity is the login screen.
	 */
	public abstract Class getLoginActivity();

	/**
	 * A one-shot rendezvous between dialog callbacks and a worker thread blocked in waitResult.
	 * The enclosing class's show* methods call the private reset before each use, and every
	 * callback sets hasResponse and calls notifyAll to release the waiter.
	 */
	public static class ConfirmListener implements  android.content.DialogInterface.OnClickListener, android.content.DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {
		int response;
		boolean hasResponse;
		boolean selectedOK = false;
		
		private void reset() {
			response = -1;
			hasResponse = false;
			selectedOK = false;
		}

		/**
		 * which is the dialog button identifier that the platform passes. Any button press counts
		 * as selectedOK.
		 */
		public synchronized void onClick(DialogInterface dialog, int which) {
			response = which;
			hasResponse = true;
			selectedOK = true;
			notifyAll();
		}

		public synchronized void onCancel(DialogInterface dialog) {
			response = -1;
			hasResponse = true;
			selectedOK = false;
			notifyAll();
		}
		
		/**
		 * Leaves response unchanged, so after a reset with no click it stays -1.
		 */
		public synchronized void onDismiss(DialogInterface dialog) {
			hasResponse = true;
			selectedOK = false;
			notifyAll();
		}

		/**
		 * The while loop guards against spurious wakeups. Dialog callbacks run on the UI thread,
		 * so calling this method on that thread would block it for good. The result is the button
		 * value, or -1 after a cancel.
		 */
		public synchronized int waitResult() throws InterruptedException {
			while (!hasResponse) {
				wait();
			}
			return response;
		}
		
		public boolean isSelectedOK() {
			return selectedOK;
		}
	}

	/**
	 * All callers share this private preferences file. getInstance() must be non-null, so the
	 * method works only after onCreate.
	 */
	private final static String sharedPreferenceKey = "semaphore.stocktrade";
	public static SharedPreferences getSharedPreferences() {
		return getInstance().getSharedPreferences(sharedPreferenceKey, Context.MODE_PRIVATE);
	}

	/**
	 * A single listener is shared by every notice dialog and reset by each show* call that uses
	 * it.
	 */
	private static ConfirmListener noticeListener = new ConfirmListener();
	
	/**
	 * Has two modes. Obsolete mode shows the server message as a notification, stores the server
	 * time, requests a token if none exists, fetches the stock code list if needed, and reports
	 * through testCheckCaller. New mode may show a blocking notice confirm and then reports
	 * MSG_FINISHED_NEWNOTICECHECK through noticeCheckCaller, but only if no notice was shown.
	 */
	private static void sendTradeNoticeCheck(final String uid, final String agentName, final int aversionName, final boolean oper, final String testMessage, final boolean usingobsolete, final Handler callerHandler) {
		
		if (usingobsolete) {
			testCheckCaller = callerHandler;
		}
		else {
			noticeCheckCaller = callerHandler;
		}
		
		
		finishedNoticeCheck(false);
		new Thread(new Runnable() {
			public void run() {
				final String dev = oper ? "y" : "n";
				// Sent as "false" in obsolete mode or when the caller handler's class name
				// contains LoginFormFake, and as "true" otherwise.
				final String usr = usingobsolete || (callerHandler != null && callerHandler.getClass().getName().contains("LoginFormFake")) ? "false" : "true";
				String url = "http://stockapi.example/mobilestock/tradenoticecheck.aspx?uid=" + uid + "&agent=" + agentName + "&v=" + aversionName + "&dev="+ dev;
				if (testMessage != null)
					url += "&message=" + testMessage;
				url += "&u=" + usr;
				// set once a notice dialog has been shown; the caller is then not notified
				boolean noticeShown = false;
				// When no document comes back, all parsing is skipped, but the token and
				// stock-list steps below still run.
				Document doc = Etc.readXmlDoc(url);
				if (doc != null) {
					if (usingobsolete)
					{
						// Each element lookup has its own try block, so a missing element only
						// skips that step.
						NodeList nlMsg = doc.getElementsByTagName("message");
						try {
							showNotify(nlMsg.item(0).getChildNodes().item(0).getNodeValue());
						}
						catch (Exception _e) {
						}
						NodeList nl = doc.getElementsByTagName("ServerTime");
						try {
							// The true argument falls back to the device clock when the ServerTime
							// text is empty.
							setSaveTime(nl.item(0).getChildNodes().item(0).getNodeValue(), true);
						}
						catch (Exception e2) {
							Log.e("lcw", "connTime.setTime() Exception!!!! "+e2.getMessage());
							e2.printStackTrace();
						}
					}
					else if ((Util.isEmpty(callerPackageName) || !callerPackageName.equals(STMComInfo.nameStockTradeManager) || !calledByAutoProc)
							&& callerHandler != null && !callerHandler.getClass().getName().contains("LoginFormFake")) {
						Element eMI = null;
						Element eChk = null;
						String eMsgTitle = "";
						String eMsgBody = "";
						String ePopUp = "";
						String eMsgUrl = "";
						boolean hasMessage = false;
						try {
							NodeList nlMI = doc.getElementsByTagName("MessageItem");
							eMI = (Element)nlMI.item(0);
							if (eMI != null) {
								eChk = (Element)eMI.getElementsByTagName("Title").item(0);
								eMsgTitle = Util.safeGetNodeValue(eChk.getChildNodes());
								eChk = (Element)eMI.getElementsByTagName("Body").item(0);
								eMsgBody = Util.safeGetNodeValue(eChk.getChildNodes());
								
								// A notice counts only when both Title and Body are non-empty.
								hasMessage = !Util.isEmpty(eMsgTitle) && !Util.isEmpty(eMsgBody);
							}
						}
						catch (Exception e) {
						}
						
						if (hasMessage) {
							try {
								try {
									// Popup and MessageUrl are optional. If either lookup fails,
									// the URL is cleared so that a plain confirm is shown.
									eChk = (Element)eMI.getElementsByTagName("Popup").item(0);
									ePopUp = Util.safeGetNodeValue(eChk.getChildNodes());
									eChk = (Element)eMI.getElementsByTagName("MessageUrl").item(0);
									eMsgUrl = Util.safeGetNodeValue(eChk.getChildNodes());
								} catch (Exception e) {
									eMsgUrl = "";
								}
								
								Thread.sleep(100);
								
								// The link dialog is used only when Popup is exactly "Y" and a URL
								// exists.
								if (ePopUp.equals("Y") && !Util.isEmpty(eMsgUrl))
									TradeApp.showConfirmOnlyWithHyperLink(eMsgTitle, eMsgBody, noticeListener, eMsgUrl, "자세한 내용 확인");
								else
									TradeApp.showConfirmOnly(eMsgTitle, eMsgBody, noticeListener);
								Log.d("lcw", "new notice check!!! title=" + eMsgTitle + ", popup=" + ePopUp);
								// Blocks this worker thread until the user answers the dialog.
								// noticeShown is set afterwards even if waiting throws.
								noticeListener.waitResult();
							} catch (Exception e) {
							}
							noticeShown = true;
						}
					}
				}
				
				// Runs only until the first OK, because resultToken then stays set. The save time
				// is filled first because sConnTime is part of the plaintext.
				if (usingobsolete && Util.isEmpty(resultToken)) {
					if (isSaveTimeEmpty()) {
						setSaveTime();
					}
					try {
						Random r = new Random();
						String token = crypto.decrypt("");
						
						if (!Util.isEmpty(tokenKey)) {
							token = tokenKey;
						}
						
						// The plaintext has four fields joined by '|': the token, the decrypted
						// encSeq, sConnTime and a random int, so repeated requests never send the
						// same text. It is then encrypted with a second ZCrypto and URL-encoded.
						String tokenPlain = token+"|"+crypto.decrypt(encSeq)+"|"+sConnTime+"|"+r.nextInt();
						
						url = "http://stockapi.example/mobilestock/TradeToken.aspx?t="+URLEncoder.encode(new ZCrypto(crypto.decrypt("")).encrypt(tokenPlain));
						// If readXmlDoc returns null here, the NullPointerException lands in the
						// outer catch.
						NodeList nlResult = Etc.readXmlDoc(url).getElementsByTagName("Result");
						try {
							String result = nlResult.item(0).getChildNodes().item(0).getNodeValue();
							Log.i("lcw", "result=" + result);
							if (!Util.isEmpty(AgentName))
								errorMessage = "["+ AgentName + "] " + defaultErrorMessage;
							
							if (result.equals("OK")) {
								resultToken = encSeq;
								swi = 1;
								as = result;
							}
							else {
								// The error text records the result, the token, the first 10
								// characters of encSeq and its length. For example, a 24-character
								// encSeq adds "/cv:" followed by its first 10 characters and then
								// "/cs:24)". encSeq is then cleared so that the next call derives
								// it again from reflectedObject.
								slog("result err=" + result + ", msg=" + errorMessage);
								String sEM = errorMessage + "(r:" + result + "/k:" + token
										+ "/cv:";
								encSeq = Util.guardNull(encSeq);
								sEM += encSeq.length()>10 ? encSeq.substring(0, 10) : encSeq;
								sEM += "/cs:"+encSeq.length()+")";
								
								TradeApp.sendErrorNotify("check-result", sEM, uid, true);
								encSeq = "";
								if (testCheckCaller != null) {
									Message msg = new Message();
									msg.what = MSG_FINISHED_TESTCHECK;
									msg.obj = errorMessage;
									testCheckCaller.sendMessage(msg);
								}
							}
						}
						catch (Exception _e) {
							Log.e("lcw", "exception1 : ");
							_e.printStackTrace();
						}
					}
					catch (Exception _e) {
						Log.e("lcw", "exception2 : ");
						_e.printStackTrace();
					}
				}
				
				// The list is fetched only while StockCodeMng reports that it has not been
				// downloaded. A failed fetch stores whatever lines were read.
				if (usingobsolete && !StockCodeMng.checkDownloaded()) {
					StockCodeMng.setStockCodeList(readStockCodeMngURL());
					if (testCheckCaller != null) {
						testCheckCaller.sendEmptyMessage(MSG_FINISHED_STOCKCODEMNGCHECK);
					}
				}
				
				// The finished flag is set before the caller is notified, so the handler sees
				// isFinishedNoticeCheck() return true.
				finishedNoticeCheck(true);
				if (!usingobsolete && !noticeShown && noticeCheckCaller != null) {
					noticeCheckCaller.sendEmptyMessage(MSG_FINISHED_NEWNOTICECHECK);
				}
			}
		}).start();
	}
	
	/**
	 * The token becomes the first field of the token plaintext built in the worker thread.
	 */
	public static String sendTradeNoticeCheck(Activity activity, String an, Handler handler, String token) {
		tokenKey = token;
		return sendTradeNoticeCheck(activity, an, handler);
	}
	/**
	 * Records AgentName and reads the user id and package version; a missing package leaves "" and
	 * 0. The check runs only when a user id is present, but the launch extras are always copied,
	 * and the result is versionName.
	 */
	public static String sendTradeNoticeCheck(final Activity activity, final String an, final Handler callerHandler) {
		
		String uid = null;
		AgentName = an;
		uid = activity.getIntent().getStringExtra(TradeApp.keyUserId);
		versionName = "";
		int version = 0;
		PackageManager pm = activity.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(activity.getPackageName(), 0);
			versionName = pi.versionName;
			version = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e1) {
		}
		checkSeq  = 10;
		
		if (uid != null) {
			boolean oper = activity.getIntent().getBooleanExtra("isStageServerMode", false);
			// encSeq is derived once per value. The code reads a public Object[] field from
			// reflectedObject, calls a no-argument method on its first element, parses the result
			// to an int, and encrypts the decimal string. An empty or null array gives 0, so the
			// string "0" is encrypted.
			if (Util.isEmpty(encSeq) && reflectedObject != null && crypto != null) {
				try {
					Class testClass0 = reflectedObject.getClass();
					Field field = testClass0.getField(crypto.decrypt(""));
					Object objArray[] = (Object[])field.get(reflectedObject);
					
					int intSeq = 0;
					if (objArray != null && objArray.length > 0) {
						Class cls_Obj = objArray[0].getClass();
						Method nF_GetValue = cls_Obj.getMethod(crypto.decrypt(""));
						String SeqParseValue = nF_GetValue.invoke(objArray[0], new Object[0] ).toString();
						
						intSeq = Util.tryParseInt0(SeqParseValue);
					}
					
					encSeq = Util.guardNull(crypto.encrypt(intSeq+""));
				} catch (Exception e) {
					Log.e("lcw", "sendTradeNoticeCheck() Exception!");
					e.printStackTrace();
				}
			}
			// Runs in obsolete mode, so the check reports through testCheckCaller.
			sendTradeNoticeCheck(uid, an, version, oper, null, true, callerHandler);
		}
		
		setStockMasterData(activity);
		return versionName;
	}
	
	/**
	 * The name of the user id extra comes from crypto. Without that extra, no check runs and the
	 * caller receives what code 535 with a decrypted string as obj.
	 */
	public static void sendTradeNoticeCheckNew(final Activity activity, final String an, final Handler callerHandler) {
		
		String uid = null;
		String on = TradeApp.crypto.decrypt("");
		uid = activity.getIntent().getStringExtra(on);
		
		
		int version = 0;
		PackageManager pm = activity.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(activity.getPackageName(), 0);
			version = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e1) {
		}
		if (uid != null) {
			boolean oper = activity.getIntent().getBooleanExtra("isStageServerMode", false);
			sendTradeNoticeCheck(uid, an, version, oper, null, false, callerHandler);
		}
		else {
			if (callerHandler != null) {
				Message m = new Message();
				m.what = 535;
				m.obj = TradeApp.crypto.decrypt("");
				callerHandler.sendMessage(m);
			}
		}
	}
	
	/**
	 * Fire-and-forget request on a new thread; any failure is swallowed. h is Etc.BKDRHash of uid,
	 * and because of String.format a null argument appears as the text "null".
	 */
	public static void sendTradeNotify(String uid, String uidTest, String an, String tval) {
		final String url = String.format(
				"http://stockapi.example/mobilestock/tradenotify.aspx?uid=%s&u=%s&a=%s&cmd=trade&val=%s&h=%s",
				uid, uidTest, an, tval, Etc.BKDRHash(uid));
		new Thread(new Runnable() {
			public void run() {
				try {
					Etc.readXmlDoc(url);
				}
				catch (Exception e) {
				}
			}
		}).start();
	}
	
	/**
	 * Returns one list entry per response line. If an exception occurs, the lines read so far are
	 * returned and the reader is closed, so a failed connection yields an empty list.
	 */
	static ArrayList<String> readStockCodeMngURL() {
		String line = null;
		ArrayList<String> retList = new ArrayList<String>();
		BufferedReader reader = null;
    	try {
            URL url = new URL("http://stockapi.example/mobilestock/corpinfo/stockcodespecial.aspx");
            URLConnection connection = url.openConnection();
        
            reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            while ((line = reader.readLine()) != null) {
            	retList.add(line);
            }
            reader.close();
        } catch (Exception e) {
            app.Util.close(reader);
            Log.i("lcw", "stock list downloading error:" + e.toString());
            e.printStackTrace();
        }
        return retList;
	}
	
	/**
	 * Returns the default value unless agname exactly equals one of three agent codes. Null or
	 * empty input also gives the default.
	 */
	private static String _getTK(String agname) {
		String tk = "ehddidwmdrnjs44sleepprc";
		if (agname != null && agname.length() > 0) {
			if (agname.equals("etrade")) {
				tk = "dlxmfpdlemwmdrnjs44SleepPRC";
			}
			else if (agname.equals("hyundai")) {
				tk = "guseowmdrnjs44SleepPRC";
			}
			else if (agname.equals("sk2")) {
				tk = "dptmzpdlwmdrnjs44SleepPRC";
			}
		}
		return tk;
	}
	
	private static void finishedNoticeCheck(boolean finished) {
		noticeCheckFinished = finished;
	}
	
	public static boolean isFinishedNoticeCheck() {
		return noticeCheckFinished;
	}
	
	/**
	 * Stores a flag and a URL string, which checkPossLoan and getPossLoanUrl return unchanged.
	 */
	public static void setPossLoanCheck(boolean checkPossLoan_, String winfo) {
		checkPossLoan = checkPossLoan_;
		PossLoanUrl = winfo;
	}
	public static boolean checkPossLoan() {
		return checkPossLoan;
	}
	public static String getPossLoanUrl() {
		return PossLoanUrl;
	}
	
	/**
	 * Returns "" when the package lookup fails.
	 */
	public static String getProgramVersion() {

		PackageManager pm = TradeApp.getInstance().getPackageManager();
		String programVersion = "";

		try {
			PackageInfo packageInfo = pm.getPackageInfo(TradeApp.getInstance()
					.getPackageName(), 0);
			programVersion = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return programVersion;
	}

	/**
	 * Builds the prefilled mail body: a prompt for the user, the agent name with the version, the
	 * manufacturer and model, the OS release with its SDK level, deviceUserId and the calling
	 * class name.
	 */
	public static String buildInfoBody(String className) {

		String version = TradeApp.getProgramVersion();
		SharedPreferences sp = TradeApp.getSharedPreferences();
		String aid = TradeApp.deviceUserId;
		sp.getString("accountID", "");

		String body = "";
		body = "확인이 필요한 오류 증상을 입력해 주세요.\n(오류 화면을 첨부해 주시면 도움이 됩니다.):\n\n\n";
		body += "아래 정보는 효과적인 고객지원을 위해 제공되는 정보입니다.\n제공을 원치 않으시면 삭제 후 전송 하십시오.";
		body += "\n프로그램버전: " + TradeApp.AgentName + " " + version;
		body += "\n기기정보: " + Build.MANUFACTURER + "["
				+ Build.MODEL + "]";
		body += "\nOS: " + android.os.Build.VERSION.RELEASE
				+ "("+android.os.Build.VERSION.SDK_INT+")";
		body += "\n개인화코드: " + aid;
		body += "\nClassName: "+className;
		body += "\n";

		return body;
	}
	
	/**
	 * Maps an agent code to its display name and returns unknown codes unchanged. A null code
	 * throws NullPointerException at the first equals call.
	 */
	public static String getTradeAgentName(String an) {
		if (an.equals("hyundai")) return "KB증권";
		if (an.equals("tongyang")) return "유안타증권";
		if (an.equals("mirae")) return "미래에셋대우";
		if (an.equals("etrade")) return "이베스트투자증권";
		if (an.equals("woorimug")) return "NH투자증권";
		if (an.equals("hankook")) return "한국투자증권";
		if (an.equals("kiwoom")) return "키움증권";
		if (an.equals("hana")) return "하나금융투자";
		if (an.equals("sk")) return "SK증권";
		if (an.equals("daishin")) return "대신증권";
		if (an.equals("shinhan")) return "신한금융투자";
		if (an.equals("ibk")) return "IBK투자증권";
		if (an.equals("etofuture")) return "선물배틀";
		return an;
	}
	
	public static final String supportEMail = "고객지원팀<support@stockapi.example >";

	/**
	 * Writes the collected log tail to log.txt in a hidden folder on external storage and attaches
	 * it through FileProvider under the authority packageName + ".file.provider" to a mail
	 * chooser. If the package name cannot be found, the method returns after writing the file and
	 * never opens the chooser.
	 */
	public static void sendLogFile(String className) {
		ArrayList<String> logs = new LogCollector(TradeApp.getInstance().getBaseContext()).collect();
		String logDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.StockTradeLogs/";
		Log.d("lcw", "logdir=" + logDir);
		File dir = new File(logDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File logFile = new File(dir, "log.txt");
		FileWriter writer = null;
		try {
			logFile.createNewFile();
			writer = new FileWriter(logFile);
			// only the tail of the collected log, its last 1000 lines, is written
			int start = logs.size() - 1000;
			Iterator<String> it = logs.iterator();
			int index = 0;
			while (it.hasNext()) {
				String line = it.next();
				if (index++ >= start) {
					writer.write(line + "\n");
				}
			}
			writer.close();
		} catch (IOException e) {
			app.Util.close(writer);
			e.printStackTrace();
		}
		
		Intent intent = Etc.createEmailIntent(supportEMail, "",
				"[증권통 " + getTradeAgentName(AgentName) + " 거래모듈 로그] 제목을 입력해 주세요.",
				buildInfoBody(className));
		PackageManager pm = TradeApp.getInstance().getBaseContext().getPackageManager();
		String packageName;
		try {
			packageName = pm.getPackageInfo(TradeApp.getInstance().getBaseContext().getPackageName(), 0).packageName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			packageName = "";
		}
		if (Util.isEmpty(packageName)) {
			return;
		}
		intent.putExtra(Intent.EXTRA_STREAM,
				FileProvider.getUriForFile(TradeApp.getInstance().getBaseContext(), packageName + ".file.provider", logFile));
		Intent chooser = Intent.createChooser(intent, "메일 보내기");
		// NEW_TASK is required because the chooser is started from a non-activity context.
		chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			TradeApp.getInstance().getBaseContext().startActivity(chooser);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	public static void resetSaveTime() {
		sConnTime = "";
		dConnTime = null;
	}
	
	/**
	 * Captures the device time and stores it both as a Date and as the string from
	 * Util.convertDateToString.
	 */
	public static void setSaveTime() {
		if (!isSaveTimeEmpty()) {
			resetSaveTime();
		}
		dConnTime = Calendar.getInstance().getTime();
		sConnTime = Util.convertDateToString(dConnTime);
		printSaveTime("conn [This System]");
	}
	
	/**
	 * An empty server time either falls back to the device clock or, when useSystemTimeIfEmpty is
	 * false, leaves the stored time unchanged.
	 */
	public static void setSaveTime(String serverTime, boolean useSystemTimeIfEmpty) {
		if (Util.isEmpty(serverTime)) {
			Log.e("lcw", "ServerTime is empty!!! use system time");
			if (useSystemTimeIfEmpty) {
				setSaveTime();
			}
			return;
		}
		sConnTime = serverTime;
		dConnTime = Util.convertStringToDate(sConnTime);
		printSaveTime("conn [Server]");
	}
	
	public static boolean isSaveTimeEmpty() {
		return Util.isEmpty(sConnTime) || dConnTime == null;
	}
	
	public static void printSaveTime(String tag) {
		if (!isSaveTimeEmpty()) {
			Log.i("lcw", tag + " : time=" + dConnTime.toLocaleString() + ", yyyyMMddHHmmss=" + sConnTime);
		}
		else {
			Log.i("lcw", tag + " : time is empty.....");
		}
	}
	
	/**
	 * Falls back to deviceUserId when uid is empty and gives up if it is still empty. Each probe
	 * (app version, network type and subtype, carrier, OS, model, device id) has its own try
	 * block, and a probe that fails keeps "" or -1. The query is encrypted with a second ZCrypto
	 * and sent as skey; m gets a trailing "*".
	 */
	private static void sendErrorNotify(String errType, String m, String uid, boolean async) {
		if (Util.isEmpty(uid)) uid = Util.guardNull(TradeApp.deviceUserId);
		
		if (Util.isEmpty(uid)) {
			Log.e("lcw", "sendErrorNotify() : uid is null or empty!");
			return;
		}
		
		String appver = "";
		try {
			PackageManager pm = TradeApp.getInstance().getPackageManager();
			if (pm != null) {
				PackageInfo pi = pm.getPackageInfo(TradeApp.getInstance().getPackageName(), 0);
				if (pi != null) appver = Util.guardNull(pi.versionName);
			}
		}
		catch (Exception e) {
		}
		
		String osver = "";
		String model = "";
		// -1 remains when there is no active network.
		int nettype = -1;
		int subnettype = -1;
		try {
			ConnectivityManager cm = (ConnectivityManager)TradeApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				NetworkInfo ni = cm.getActiveNetworkInfo();
				if (ni != null) {
					nettype = ni.getType();
					subnettype = ni.getSubtype();
				}
			}
		} catch (Exception e2) {
		}
		String carriername = "";
		try {
			TelephonyManager tm = (TelephonyManager)TradeApp.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				carriername = Util.guardNull(tm.getNetworkOperatorName());
			}
		} catch (Exception e) {
		}
		
		String p = "";
		try {
			osver = Build.VERSION.RELEASE + "(" + Build.VERSION.SDK_INT+")";
			model = Build.MANUFACTURER + "[" + Build.MODEL+"]";
			if (TradeSession.getInstance() != null) {
				p = Util.guardNull(TradeSession.getInstance().deviceID);
			}
		} catch (Exception e2) {
		}
		
		try {
			
			errNotifyUrl = "http://stockapi.example/mobilestock/errnotify.aspx?skey="
					+ URLEncoder.encode(
							new ZCrypto(crypto.decrypt("")).encrypt(
									String.format("uid=%s&a=%s&vn=%s&m=%s&type=%s&os=%s&dm=%s&nettype=%d&subnettype=%d&p=%s&operator=%s"
											, Util.guardNull(uid), Util.guardNull(AgentName),
											Util.guardNull(appver), Util.guardNull(m+"*"), Util.guardNull(errType), Util.guardNull(osver),
											Util.guardNull(model),
											nettype, subnettype, Util.guardNull(p), Util.guardNull(carriername)
											))
									);
			// In sync mode the request runs inside this try block on the caller's thread; async
			// mode hands it to a new thread below.
			if (!async) {
				Etc.readXmlDoc(errNotifyUrl);
			}
		}
		catch (Exception _e) {
		}
		
		if (async) {
			new Thread(new Runnable() {
				public void run() {
					try {
						Etc.readXmlDoc(errNotifyUrl);
					}
					catch (Exception e) {
					}
				}
			}).start();
		}
	}
	
	/**
	 * Sends a broadcast with action tagAutoCheckResponce that carries the pack id, agent, action
	 * code, module name, result code and text. With killit set, doForceFinish ends the process
	 * right after the broadcast.
	 */
	public static void sendBroadcastToStockTradeManagerApp(int resNo, String txt, boolean killit) {
		
		if (getInstance() == null) {
			Log.e("lcw", "sendBroadcastToStockTradeManagerApp, getInstance() is null");
			return;
		}
		
		try {
			Intent resultIntent = new Intent();
			resultIntent.putExtra(STMComInfo.tagResStockTradePackNameStr, Globals.packID);
			resultIntent.putExtra(STMComInfo.tagResStockTradeAgentNameStr, AgentName);
			resultIntent.putExtra(STMComInfo.tagAutoCheckActionCodeInt, calledAutoCheckActionCode);
			resultIntent.putExtra(STMComInfo.tagStockTradeNameStr, stockTradeNameStr);
			resultIntent.putExtra(STMComInfo.tagAutoCheckResultInt, resNo);
			resultIntent.putExtra(STMComInfo.tagAutoCheckMessageStr, txt);
			resultIntent.setAction(STMComInfo.tagAutoCheckResponce);
			getInstance().sendBroadcast(resultIntent);

			if (killit) {
				TradeApp.doForceFinish();
			}
			
		}
		catch (Exception e) {
		}
	}
	
	/**
	 * Finishes the top activity only when it is an instance of the login activity class.
	 * System.exit(0) then ends the whole process.
	 */
	public static void doForceFinish() {
		try {
			if (TradeApp.getAppHandler() != null) {
				Activity topAct = TradeApp.getAppHandler().getActivity();
				if (topAct != null && TradeApp.getInstance().getLoginActivity().isInstance(topAct)) {
					Log.d("lcw", "AppHandler, processMsg, finish LoginForm");
					topAct.finish();
				}
			}
			System.runFinalization();
			System.exit(0);
		}
		catch (Exception e) {
		}
	}
	
	public static String getTK(String anCode) {
		return _getTK(anCode);
	}
	
	public static void slog(String msg) {
		_slog(Log.INFO, "", msg);
	}
	public static void slog(String caller, String msg) {
		_slog(Log.INFO, caller, msg);
	}
	public static void slog(int level, String msg) {
		_slog(level, "", msg);
	}
	public static void slog(int level, String caller, String msg) {
		_slog(level, caller, msg);
	}
	
	
	/**
	 * Logs nothing but an error line when msg is empty or crypto is still null, which is the case
	 * before onCreate. With DEBUG_DUMP the message is written in plain text with a marker;
	 * otherwise it is encrypted. WARN and ASSERT both go to Log.w, and unknown levels go to Log.i.
	 */
	private static void _slog(int level, String caller, String msg) {
		
		if (Util.isEmpty(msg) || crypto == null) {
			Log.e("lcw", "slog error! msg="+Util.guardNull(msg)+", caller="+Util.guardNull(caller));
			return;
		}
		
		try {
			String prefix = "";
			if (!Util.isEmpty(caller))
				prefix = "[slog:"+caller+"]";
			else
				prefix = "[slog]";
			String finalMsg;
			if (DEBUG_DUMP) {
				finalMsg = (prefix + "[*DEBUGON*]" + msg);
			}
			else {
				String enc = crypto.encrypt(msg);
				finalMsg = prefix + enc;
			}
			switch (level) {
				case Log.DEBUG : Log.d("lcw", finalMsg); break;
				case Log.VERBOSE : Log.v("lcw", finalMsg); break;
				case Log.INFO : Log.i("lcw", finalMsg); break;
				case Log.WARN :
				case Log.ASSERT : Log.w("lcw", finalMsg); break;
				case Log.ERROR : Log.e("lcw", finalMsg); break;
				default : Log.i("lcw", finalMsg); break;
			}
		}
		catch (Exception e) {
		}
	}
	
	public static void removeTopActivity(Activity activity) {
	}
	
}
