/*
 * Decides, before an order is sent, whether its value or quantity crosses a warning threshold or a
 * stricter suspend threshold, and leaves the dialog text for the caller in the static fields
 * title, msg and ref. All state is static and shared. The setWaringOrderNoti overloads choose
 * which checks run, and adjustBaseData may raise the value thresholds once a connection time
 * exists. check() then reads TradeSession for fallback prices and the share count, returns true
 * when a dialog should be shown, and sets logType to 6 for the suspend branch or 5 for the warning
 * branch. Order is a separate static holder for a pending order's form, arguments and values.
 */
package semaphore.stocktrade.core;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;

import java.util.Calendar;
import java.util.Date;

import semaphore.stocktrade.TradeApp;
import semaphore.stocktrade.ui.BaseTradeForm;
import semaphore.stocktrade.ui.TradeMain;
import semaphore.stocktrade.util.Util;

public final class WarningChecker {
	public static final int T_매수 = 0;
	public static final int T_매도 = 1;
	/**
	 * Read after check(): 4 when no dialog was chosen, 6 for the suspend branch, 5 for the warning
	 * branch; reset() puts it back to 4.
	 */
	public static int logType = 4;
	public static String LOGPRE = "[WarningChecker]";
	/**
	 * Dialog parts built by check(); they are null after reset() and after any false return from
	 * check().
	 */
	public static SpannableStringBuilder title;
	public static SpannableStringBuilder msg;
	public static SpannableStringBuilder prompt;
	public static SpannableStringBuilder ref;
	
	/**
	 * Appended in parentheses to the title of the dialog variant chosen for one AgentName value.
	 */
	public static String 계좌소유구분 = "개인";
	
	/**
	 * Set only through setWaringOrderNoti. The first two flags enable the warning and suspend
	 * checks, bForceSuspend turns a suspend hit into a refusal message, and b수량조건해제 skips both
	 * share-count quantity checks.
	 */
	static boolean bWarningOrderNoti;
	static boolean bSuspendOrderNoti;
	static boolean bForceSuspend;
	static boolean b수량조건해제; // 수량조건 해제
	
	// BaseRate 에 의한 기준수량 = 발행주식수 X BaseRate
	public static final float WAmountBaseRate = (float) 0.01; // 1%
	/**
	 * Quantity thresholds are these fractions of TradeSession.getCapitalStockCount(); for example,
	 * 1,000,000 shares gives 10,000 for the warning check and 30,000 for the suspend check.
	 */
	public static final float SAmountBaseRate = (float) 0.03; // 3%
	/**
	 * Shown in messages in place of the rates above; these strings are not derived from them.
	 */
	public final static String StrWAmountBaseRate = "1%";
	public final static String StrSAmountBaseRate = "3%";	

	// 경고/보류기준 금액기준치 (원)
	public static long WPriceBase = 1 * 1500000000L; // 15억원
	/**
	 * Value thresholds in won. They are not final because adjustBaseData may replace them with
	 * 2,000,000,000 and 5,000,000,000.
	 */
	public static long SPriceBase = 2 * 1500000000L; // 30억원
	
	/**
	 * Display forms computed at class load from the defaults: 1,500,000,000 / 100,000,000 = 15
	 * gives "15억원", and the suspend base gives 30. adjustBaseData recomputes them when it changes
	 * the bases.
	 */
	public static String StrWPriceBase = getStrPriceBase(WPriceBase);
	public static String StrSPriceBase = getStrPriceBase(SPriceBase);
	
	/**
	 * Set only after adjustBaseData finishes its comparison, so the adjustment is retried on every
	 * check() until TradeApp.dConnTime is known, and is never repeated after that. An exception
	 * also leaves the flag false, so the next call tries again.
	 */
	public static boolean checkFinishedAdjustBaseData = false;
	// 접속일이 2015-06-13 이전이거나 KB인 경우 기준금액을 상향조정
	public static void adjustBaseData() {
		if (checkFinishedAdjustBaseData) {
			// 이미 처리를 했음
			return;
		}
		if (TradeApp.dConnTime == null) {
			return; // 아직 접속하지 않음
		}

		// Builds a fixed cut-off date from a cleared Calendar so that no time-of-day fields leak
		// in; MONTH is zero-based. The thresholds are raised when the connection time is before
		// that date or when AgentName matches one value.
		try {
			Calendar cal = Calendar.getInstance();
			cal.clear();
			cal.set(Calendar.YEAR, 2015);
			cal.set(Calendar.MONTH, 5); // base : 0
			cal.set(Calendar.DAY_OF_MONTH, 13);
			Date laterDate = cal.getTime();
			if (laterDate == null) {
				return;
			}

			if (TradeApp.dConnTime.compareTo(laterDate) < 0
					|| TradeApp.AgentName.equals("kb")) {
				WPriceBase = 20 * 100000000L; // 20억원
				SPriceBase = 50 * 100000000L; // 50억원
				StrWPriceBase = getStrPriceBase(WPriceBase);
				StrSPriceBase = getStrPriceBase(SPriceBase);
				Log.d("lcw", "주문착오 기준값 변경(과거데이터) StrWPriceBase=" + StrWPriceBase + ", StrSPriceBase=" + StrSPriceBase);
			}

		} catch (Exception e) {
			Log.e("lcw", "WarningChecker : setWaringOrderNoti exception!");
			return;
		}
		checkFinishedAdjustBaseData = true;
	
	}
	/**
	 * Default setup: both checks on, no forced refusal, and quantity checks active.
	 */
	public static void setWaringOrderNoti() {
		setWaringOrderNoti(true, true, false);
	}
	
	/**
	 * Always clears b수량조건해제; use the four-argument overload to keep the quantity checks off.
	 */
	public static void setWaringOrderNoti(boolean misSet, boolean msusSet, boolean mfSusSet) {
		bWarningOrderNoti = misSet;
		bSuspendOrderNoti = msusSet;
		bForceSuspend = mfSusSet;
		b수량조건해제 = false;
	}

	// 수량조건 해제 여부까지 설정
	public static void setWaringOrderNoti(boolean misSet, boolean msusSet, boolean mfSusSet, boolean mSetApmount) {
		// Same as the three-argument form, but the caller also decides whether the quantity checks
		// are skipped.
		bWarningOrderNoti = misSet;
		bSuspendOrderNoti = msusSet;
		bForceSuspend = mfSusSet;
		b수량조건해제 = mSetApmount;
	}

	public static boolean isEnabled() {
		return bWarningOrderNoti || bSuspendOrderNoti;
	}
	/**
	 * A forced refusal needs the suspend check enabled as well as bForceSuspend.
	 */
	public static boolean isForceSuspend() {
		return bSuspendOrderNoti && bForceSuspend;
	}
	/**
	 * Called at the start of every check() so that a false result never leaves an earlier dialog's
	 * text behind.
	 */
	public static void reset() {
		title = null;
		msg = null;
		prompt = null;
		ref = null;
		logType = 4;
	}
	/**
	 * Thresholds are adjusted and the outputs reset before anything else, so the fields reflect
	 * only this call. A non-positive amount, or a price that is still non-positive after the
	 * fallback, returns false with nothing set.
	 */
	public static boolean check(int mAmount, int mPrice, int buySellType, boolean bOrderPriceSet) {
		adjustBaseData();
		reset();
		
		if (!isEnabled()) {
			Log.d("lcw", LOGPRE+"체크설정 disable 경고체크 skip");
			return false;
		}
		
		int amount = mAmount;
		int price = mPrice;
		if (amount <= 0) {
			Log.e("lcw", LOGPRE+"주문수량 오류. 경고체크 skip! amount="+amount);
			return false;
		}

		String strEstimatedPrice = "";
		// With no price given, T_매수 uses TradeSession.getSanghangPrice(), T_매도 uses
		// getHahanPrice(), and any other type uses getCurrentPrice(). strEstimatedPrice labels the
		// result in the explanation text.
		if (!bOrderPriceSet || price <= 0) {
			// 단가없는 현재가주문
			strEstimatedPrice = "(현재가)";
			switch (buySellType) {			
			// 단가 미지정시 매수는 상한가, 매도는 하한가로 추정
			case T_매수 :
				strEstimatedPrice = "(상한가)";
				price = TradeSession.getSanghangPrice(); // 상한가
				break;
			case T_매도 :
				strEstimatedPrice = "(하한가)";
				price = TradeSession.getHahanPrice(); // 하한가
				break;
			default:
				price = TradeSession.getCurrentPrice(); // 현재가
				break;
			}
		}

		if (price <= 0) {
			Log.e("lcw", LOGPRE+"주문단가 오류. 경고체크 skip! price="+price);
			return false;
		}

		// Widened to long before multiplying so that large orders do not overflow int: 50,000 ×
		// 100,000 = 5,000,000,000, which is above the default suspend base. A non-positive product
		// is only logged, and the orderPrice > 0 guards below then skip the value checks.
		long ordPrice = price;
		long ordAmount = amount;
		long orderPrice = ordPrice * ordAmount;
		if (orderPrice <= 0) {
			Log.e("lcw", LOGPRE+"주문금액 오류 orderPrice="+orderPrice+", price="+price+", amount="+amount);
		}
		
		String strOrderPriceMain = TradeMain.getCommaDigits(orderPrice) + "원";
		String strAmount = TradeMain.getCommaDigits(ordAmount) + "주";
		
		String strExplainOrderPrice = TradeMain.getCommaDigits(ordPrice) + "원" + strEstimatedPrice + " x " + strAmount;
		TradeApp.slog(LOGPRE+"strExplainOrderPrice=", strExplainOrderPrice+", totalPrice="+orderPrice);
		
		String strPriceInfo;
		// strEstimatedPrice is non-empty only when the caller gave no price or a non-positive one,
		// which selects the estimate label.
		if (Util.isEmpty(strEstimatedPrice)) {
			strPriceInfo ="※ 주문금액 = " + strExplainOrderPrice;
		} else {
			strPriceInfo ="※ 주문금액[추정치] = " + strExplainOrderPrice;
		}
		int capitalCount = TradeSession.getCapitalStockCount();
		if (capitalCount <= 0) {
			Log.e("lcw", LOGPRE+"상장수식수 에러. 상장주식수/발행주식수에 의한 주문제한 체크 skip. capitalCount="+capitalCount);
		}
		
		
		// Multiplies as float, then truncates. If capitalCount <= 0, both results are
		// non-positive, and the wab > 0 and sab > 0 guards then skip the quantity checks.
		long wab = (long) ((float)capitalCount * WAmountBaseRate);
		long sab = (long) ((float)capitalCount * SAmountBaseRate);
		
		TradeApp.slog(LOGPRE+" wab=", wab+", sab="+sab+", capital="+capitalCount);
		
		// 보류기준 우선 적용
		if (bSuspendOrderNoti) {
			if (orderPrice > 0 && orderPrice > SPriceBase) {
				if (TradeApp.AgentName.equals("hana")) {
					msg = new SpannableStringBuilder("주문금액이 " + StrSPriceBase + "을 초과하는 이상주문입니다.\n\n주문처리하시겠습니까?");
					title = new SpannableStringBuilder("주문착오방지_보류확인(" + 계좌소유구분 + ")");
				} else {
					msg = new SpannableStringBuilder("주문금액["+strOrderPriceMain+"]이 " + StrSPriceBase + "을 초과합니다.");
					// Offset 5 is the length of the text before the bracket, so the colour and
					// bold spans cover exactly strOrderPriceMain.
					msg.setSpan(new ForegroundColorSpan(0xFFFFFFAA), 5, 5 + strOrderPriceMain.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					msg.setSpan(new StyleSpan(Typeface.BOLD), 5, 5  + strOrderPriceMain.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					
					if (bForceSuspend) {
						title = new SpannableStringBuilder("보류기준 주문불가");
						msg.append("\n\n주문금액이 " + StrSPriceBase + " 이하가 되도록 분할주문하십시요.\n");
					} else {
						title = new SpannableStringBuilder("보류기준 주문확인");
						msg.append("\n\n주문을 진행 하시겠습니까?\n([확인]시 주문확인창 계속)\n");
					}
					title.setSpan(new StyleSpan(Typeface.BOLD), 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					ref = new SpannableStringBuilder(strPriceInfo);
				}
				
				logType = 6;
				return true;
			} else if(!b수량조건해제){	// 수량조건 해제시 skip
				if (sab > 0 && ordAmount > sab) {
					msg = new SpannableStringBuilder("주문수량["+strAmount+"]이 발행주식수 " + StrSAmountBaseRate + "를 초과합니다.");
					
					if (bForceSuspend) {
						title = new SpannableStringBuilder("보류기준 주문불가");
						msg.append("\n\n주문수량이 상장주식 " + StrSAmountBaseRate + "[" + TradeMain.getCommaDigits(sab) + "주]이하가 되도록 분할주문하십시요.\n");
					} else {
						title = new SpannableStringBuilder("보류기준 주문확인");
						msg.append("\n\n주문을 진행 하시겠습니까?\n([확인]시 주문확인창 계속)\n");
					}
					title.setSpan(new StyleSpan(Typeface.BOLD), 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					logType = 6;
					return true;
				}
			}
		}
		
		if (bWarningOrderNoti) {
			// A warning fires for a value above WPriceBase; when the suspend check is on, values
			// above SPriceBase belong to that band instead.
			if (orderPrice > 0 && orderPrice > WPriceBase && (orderPrice <= SPriceBase || !bSuspendOrderNoti)) {
				if (TradeApp.AgentName.equals("hana")) {
					title = new SpannableStringBuilder("주문착오방지_경고확인(" + 계좌소유구분 + ")");
					title.setSpan(new StyleSpan(Typeface.BOLD), 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					msg = new SpannableStringBuilder("주문금액이" + StrWPriceBase + "을 초과하는 이상주문입니다.\n\n주문처리하시겠습니까?");
				} else {
					title = new SpannableStringBuilder("경고기준 주문확인");
					title.setSpan(new StyleSpan(Typeface.BOLD), 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					msg = new SpannableStringBuilder("주문금액["+strOrderPriceMain+"]이 " + StrWPriceBase + "을 초과합니다.\n\n주문을 진행 하시겠습니까?\n([확인]시 주문확인창 계속)\n");
					msg.setSpan(new ForegroundColorSpan(0xFFFFFFAA), 5, 5 + strOrderPriceMain.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					msg.setSpan(new StyleSpan(Typeface.BOLD), 5, 5  + strOrderPriceMain.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					ref = new SpannableStringBuilder(strPriceInfo);
				}
				logType = 5;
				return true;
			} else if(!b수량조건해제){ // 수량조건 해제시 skip
				// Requires both wab and sab to be positive, so a missing share count disables this
				// check. Amounts above sab are left to the suspend band when that check is on.
				if (wab > 0 && sab > 0 && ordAmount > wab && (ordAmount <= sab || !bSuspendOrderNoti)) {
					title = new SpannableStringBuilder("경고기준 주문확인");
					title.setSpan(new StyleSpan(Typeface.BOLD), 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					msg = new SpannableStringBuilder("주문수량["+strAmount+"]이 발행주식수 " + StrWAmountBaseRate + "를 초과합니다.\n\n주문을 진행 하시겠습니까?\n([확인]시 주문확인창 계속)\n");
					logType = 5;
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Static holder for one pending order. Each set() overwrites every field, and nothing in this
	 * class reads them.
	 */
	public static class Order {
		public static BaseTradeForm form;
		public static OrderArgs orderArgs;
		
		public static String orderOption = "";
		public static int amount;
		public static int price;
		public static boolean isFloatPrice;

		public static void set(BaseTradeForm mForm, OrderArgs mOrderArgs, String mOrderOption, int mAmount, int mPrice, boolean mIsFloatPrice) {
			form = mForm;
			orderArgs = mOrderArgs;

			orderOption = Util.guardNull(mOrderOption);
			amount = mAmount;
			price = mPrice;
			isFloatPrice = mIsFloatPrice;
		}
	}

	/**
	 * Values below 100,000,000 print as whole won; otherwise integer division truncates to 억
	 * units, so 2,500,000,000 gives "25억원" and 150,000,000 gives "1억원".
	 */
	public static String getStrPriceBase(long priceBase) {
		return priceBase < 100000000L ? priceBase + "원" : priceBase / 100000000L + "억원";
	}

}
