/*
 * Abstract base for one kind of stock order, tying an order type to a stock-picker intent and to
 * the names of fields read from the currently selected stock's data. The chained setters configure
 * which fields supply the maximum orderable quantity, the price type and the credit date, and the
 * getters read them from TradeMain's selected stock. An order moves from sendOrderRequest, which
 * checks the form's quantity and price and builds OrderArgs, through an optional WarningChecker
 * prompt, to _sendOrderRequest, which shows a final confirmation whose OK hands the order to
 * TradeSession. Subclasses supply processOrder and may override the form hooks.
 */
package semaphore.stocktrade.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import semaphore.stocktrade.TradeApp;
import semaphore.stocktrade.core.OrderArgs;
import semaphore.stocktrade.core.OrderOption;
import semaphore.stocktrade.core.OrderType;
import semaphore.stocktrade.core.StockData;
import semaphore.stocktrade.core.TradeAccount;
import semaphore.stocktrade.core.TradeSession;
import semaphore.stocktrade.core.WarningChecker;
import semaphore.stocktrade.util.Util;

/**
 * TradeHandler
 *    * TradeHandler : 각 주문 특징 정의
 *      - 계산필드 이름 : 해당 주문 가능수량 필드 이름
 *      - 상태표시 필드 이름 : 가격구분, 신용대출일자 필드 이름
 *    * TradeTab : 각 주문별 폼(화면) 정의
 */
public abstract class TradeHandler {
	private OrderType orderType;
	private Intent stockPicker;
	private String extraFilterFieldName = null;
	private String extraFilterString = null;
	/**
	 * Null means no maximum quantity is known, so getMaxOrderAmount$ returns null and
	 * maximizeOrderAmount leaves the form alone.
	 */
	private String amountFieldName;            // 계산필드 이름 (종목잔고서비스 필드 중에서 amount 관련 필드 지정)
	private String priceTypeFieldName; 			 // 상태표시 필드 이름 => 가격구분
	private String creditDateFieldName;        // 상태표시 필드 이름 => 신용대출일자

	/**
	 * 계산필드 이름 (종목잔고서비스 필드 중에서 amount 관련 필드 지정)
	 */
	public TradeHandler setAmountFieldName(String fieldName) {
		// Each setter returns this, so a handler can be configured in one chained expression.
		this.amountFieldName = fieldName;
		return this;
	}

	/**
	 * 상태표시 필드 이름 => 가격구분
	 */
	public TradeHandler setPriceTypeFieldName(String fieldName) {
		this.priceTypeFieldName = fieldName;
		return this;
	}

	/**
	 * 상태표시 필드 이름 => 신용대출일자 (종목잔고리스트)
	 */
	public TradeHandler setCreditDateFieldName(String fieldName) {
		this.creditDateFieldName = fieldName;
		return this;
	}

	/**
	 * 종목검색 화면에 넘겨줄 필터 지정.
	 * @param fieldName 지정 필드명
	 * @param filterString 지정 값
	 */
	public TradeHandler setExtraFilter(String fieldName, String filterString) {
		// Both values are passed to the picker as extras on every selectStockForOrder call,
		// including when they are still null.
		this.extraFilterFieldName = fieldName;
		this.extraFilterString = filterString;
		return this;
	}

	TradeHandler(Intent stockPicker, OrderType orderType) {
		this.stockPicker = stockPicker;
		this.orderType = orderType;
	}

	@Override
	public String toString() {
		return orderType.getLabel();
	}

	public Intent getStockPicker() {
		return stockPicker;
	}

	/**
	 * 주문을 위한 종목검색 화면 호출 - 주문 항목별 검색 필터 적용.
	 */
	public void selectStockForOrder(Activity ctx) {
		// The extras are written into the shared intent object itself, so they stay on it for any
		// later launch of the same intent.
		stockPicker.putExtra("showDetailOnClick", false);
		stockPicker.putExtra("fromOrderTab", true);
		stockPicker.putExtra("extraFilterFieldName", extraFilterFieldName);
		stockPicker.putExtra("extraFilterString", extraFilterString);

		// The session records the intent before launch, and the result comes back to ctx under
		// BaseTradeForm.SELECT_STOCK_ACT.
		TradeSession.getInstance().setCurrentSearchIntent(stockPicker);
		ctx.startActivityForResult(stockPicker, BaseTradeForm.SELECT_STOCK_ACT);
	}

	public OrderType getOrderType() {
		return orderType;
	}

	/**
	 * 계산필드 이름 (종목잔고서비스 필드 중에서 amount 관련 필드 지정)을 이용하여 선택 종목의 최대 주문수량을 구함.
	 */
	public String getMaxOrderAmount$() {
		if( amountFieldName == null ) {
			return null;
		}

		// 선택된 종목의 데이터를 사용.
		StockData sd = TradeMain.getSelectedStockData();
		if ( sd == null ) {
			return null;
		}
		// A missing or unreadable field counts as 0 through the default, so the form then shows a
		// formatted zero rather than null.
		int amount = sd.getIntValue(amountFieldName, 0);
		return TradeMain.dfPrice.format(amount);
	}

	/**
	 * 상태표시 필드 이름 (=> 신용대출일자)을 이용하여 선택 종목의 신용대출일자를 구함.
	 */
	public String getCreditDate$() {
		if( creditDateFieldName == null ) {
			return null;
		}

		StockData sd = TradeMain.getSelectedStockData();
		if ( sd == null ) {
			return null;
		}
		String retVal = sd.getValue(creditDateFieldName);
		if (retVal == null) {
			return null;
		}
		// Slashes are stripped, so a value like "YYYY/MM/DD" comes back as "YYYYMMDD".
		retVal = retVal.replace("/", "");
		return retVal;
	}

	/**
	 * 상태표시 필드 이름 ( => 가격구분)을 이용하여 선택 종목의 가격구분을 구함.
	 */
	public String getPriceType() {
		if( priceTypeFieldName == null ) {
			return null;
		}
		StockData sd = TradeMain.getSelectedStockData();
		if ( sd == null ) {
			return null;
		}
		return sd.getValue(priceTypeFieldName);
	}

	/**
	 * Base handlers never abort the maximum-quantity calculation; subclasses may override this to
	 * return true.
	 */
	boolean abortMaxAmountCalculation() {
		return false;
	}

	public abstract void processOrder(BaseTradeForm bf);

	/**
	 * formPanel 초기화 작업 - 주문유형별 맞춤 초기화 ( override 가능하도록 함)
	 */
	void initForm(final BaseTradeForm formPanel) {
	}

	/**
	 * 주문 수량을 최대치로 설정하도록 폼을 업데이트
	 */
	void maximizeOrderAmount(final BaseTradeForm formPanel) {
		String maxAmount = getMaxOrderAmount$();
		if( maxAmount != null ) {
			Log.i("trd", "TradeHandler: maximizeOrderAmount=" + maxAmount);
			formPanel.edtAmount.setText(maxAmount);
		}
	}

	void initOrderPanel(final BaseTradeForm formPanel) {
		// Only forms that have a date field get it; it is filled with today's date from the device
		// clock in BaseTradeForm.dfDate format.
		if (formPanel.edtDate != null) {
			// 시스템에서 오늘 날짜 가져오기
			final Calendar calendar = Calendar.getInstance();
			Date today = calendar.getTime();
			formPanel.edtDate.setText(BaseTradeForm.dfDate.format(today));
		}
	}

	/**
	 * 주문 구분별 서버에 주문을 보내기전 공통으로 수행하는 사전 검사작업.
	 * 확인 메세지 표시 및 해당 메세지에서 주문 OK 에 대한 콜백 메서드(_sendOrderRequest())를 등록 함.
	 * @param formPanel 주문 폼 인스턴스
	 * @param sdRealTimePrice 정정 대상 주문 데이터 - 정정일때만 필요함.
	 */
	protected void sendOrderRequest(final BaseTradeForm formPanel,
			final StockData sdRealTimePrice) {
		// A modify-tab order cannot go ahead without the original order's data, since that data is
		// what builds its OrderArgs.
		if ((formPanel == null)
				|| ((formPanel.getTradeTabId() == TradeMain.getTabIndex_정정())
					&& (sdRealTimePrice == null))) {
			Log.e("trd", "sendOrderRequest : 주문 form is null 또는 정정 주문정보 is null. skip.");
			return;
		}

		// Thousands separators are removed before parsing, so "1,200" parses as 1200; an empty
		// field leaves amount at 0 and hits the "enter a quantity" alert.
		String strAmount = formPanel.edtAmount.getText().toString()
				.replace(",", "");
		int amount = 0;

		if ((strAmount != null) && (strAmount.length() > 0)) {
			try {
				amount = Integer.parseInt(strAmount);
			} catch (Exception e) {
				TradeApp.showAlert("주문", "주문수량을 확인해주세요");
				return;
			}
		}
		if (amount <= 0) {
			TradeApp.showAlert("주문", "주문수량을 입력하세요");
			return;
		}

		int price = 0;
		boolean isFloatPrice = false;
		// A disabled price field, such as one for a market order, skips parsing and leaves price
		// at 0.
		if (formPanel.edtPrice.isEnabled()) {
			String strPrice = formPanel.edtPrice.getText().toString()
					.replaceAll(",", "");
			// Removing the dot turns "12.50" into the integer 1250 with isFloatPrice set; the
			// confirmation later shows 1250 / 100.0 = 12.5 through dfRate.
			if (strPrice.contains(".")) {
				strPrice = strPrice.replaceAll("\\.", "");
				// 0000.00% 형식으로 입력받은것처럼 처리하고자 할때
				isFloatPrice = true;
			}

			try {
				price = Integer.parseInt(strPrice);
			} catch (Exception e) {
				TradeApp.showAlert("주문", "주문가격을 확인해주세요");
				return;
			}
			if (price <= 0) {
				TradeApp.showAlert("주문", "주문가격을 입력하세요");
				return;
			}
		}

		TradeAccount acnt = formPanel.getSelectedAccount();
		OrderArgs args;
		String logString = "";

		// New orders are built from the selected order option and the form's extra data; modify
		// orders are built from the original order's data and pass no extra data.
		if (sdRealTimePrice == null) {
			OrderOption option = formPanel.getOrderOption();
			logString = (option == null) ? "" : Util
					.guardNull(option.toString());

			HashMap<String, String> extData = formPanel.getExtData();

			// A period-reservation order needs at least three extra-data entries and a readable
			// reservation description, which is appended to the option label for the confirmation
			// text.
			if (logString.contains("기간예약")) {
				if (extData == null || extData.size() < 3) {
					TradeApp.showAlert("기간예약", "예약할 기간을 선택해주세요.");
					return;
				}
				String reserv = reservString(extData);
				if (Util.isEmpty(reserv)) {
					TradeApp.showAlert("기간예약", "예약할 기간을 선택해주세요.");
					return;
				}
				logString = logString + reserv;
			}

			if (formPanel.edtDate != null) {
				String utcDate = formPanel.edtDate.getText().toString()
						.replaceAll("/", "");
				args = new OrderArgs(acnt, option, formPanel.getStockCode(),
						formPanel.getStockName(), amount, price, utcDate, extData);
			} else {
				args = new OrderArgs(acnt, option, formPanel.getStockCode(),
						formPanel.getStockName(), amount, price, extData);
			}
		} else {
			args = new OrderArgs(acnt, sdRealTimePrice,
					formPanel.getStockCode(), formPanel.getStockName(), amount, price,
					null);
		}

		// The pre-order warning check runs only when enabled, and on the modify tab only when the
		// form says it is a pure modification.
		if( WarningChecker.isEnabled()
				&& (formPanel.getTradeTabId() != TradeMain.getTabIndex_정정() || formPanel.isOnlyModifyOrder()) ) {
			// 정정 주문 아닐때 || 정정 주문 실행 여건시만 검사.

			boolean isSellOrder = (formPanel.getTradeTabId() != TradeMain
					.getTabIndex_매수())
					&& (formPanel.getTradeTabId() != TradeMain
							.getTabIndex_정정())
					|| (formPanel.getTradeTabId() == TradeMain
							.getTabIndex_정정() && !Util.guardNull(
							sdRealTimePrice.getValue("증권통거래모듈내부매수매도구분"))
							.equals("매수"));
			// With no order option the market-price check stays on; otherwise it follows whether
			// the option lets the price be edited.
			boolean allowMarketPriceCheck = (formPanel.getOrderOption() != null) ? formPanel
					.getOrderOption().isPriceEditable() : true;

			boolean needWarningAnswer = WarningChecker.check(amount, price,
					isSellOrder ? WarningChecker.T_매도 : WarningChecker.T_매수, allowMarketPriceCheck);
			if (!needWarningAnswer) {
				//사전주문 에러체크 결과 정상이면.. 그대로 서버로 주문 전송.
				_sendOrderRequest(formPanel, args, logString, amount, price,
						isFloatPrice);
			} else {
				TradeApp.slog(
						WarningChecker.LOGPRE + "주문오류체크 결과. title=",
						WarningChecker.title + ", msg=" + WarningChecker.msg
								+ ", isForceSuspend()="
								+ WarningChecker.isForceSuspend()
								+ ", logType=" + WarningChecker.logType);

				// Log type 6 combined with a forced suspend only shows a notice with no listener,
				// so the order is never sent.
				if ((WarningChecker.logType == 6)
						&& WarningChecker.isForceSuspend()) {

					// 주문 불가 안내만 표시
					TradeApp.showConfirmCustom(WarningChecker.title,
							WarningChecker.msg, null, null, WarningChecker.ref,
							null, true, WarningChecker.logType);
				} else {
					// 경고 확인 후 주문 진행
					TradeApp.ConfirmListener listener = new TradeApp.ConfirmListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							_sendOrderRequest(WarningChecker.Order.form,
									WarningChecker.Order.orderArgs,
									WarningChecker.Order.orderOption,
									WarningChecker.Order.amount,
									WarningChecker.Order.price,
									WarningChecker.Order.isFloatPrice);
						}
					};
					// The pending order is stored in WarningChecker's static Order fields before
					// the dialog opens, and the OK callback reads it back from there rather than
					// from these locals.
					WarningChecker.Order.set(formPanel, args, logString,
							amount, price, isFloatPrice);
					// When the agent name matches this value, the same warning dialog is shown
					// with "예"/"아니오" as the button texts.
					if( TradeApp.AgentName.equals("northbank")) {
						TradeApp.showConfirmCustomAndBtnText(
								WarningChecker.title,
								WarningChecker.msg, null, null,
								WarningChecker.ref, listener, false,
								WarningChecker.logType, "예", "아니오");
					} else {
						TradeApp.showConfirmCustom(WarningChecker.title,
								WarningChecker.msg, null, null,
								WarningChecker.ref, listener, false,
								WarningChecker.logType);
					}
				}
			}
		} else {
			// 사전 경고 검사를 하지 않는 경우 그냥 서버로 주문 전송.
			_sendOrderRequest(formPanel, args, logString, amount, price, isFloatPrice);
		}
	}

	/**
	 * Builds and shows the final confirmation dialog; the order goes to TradeSession only when the
	 * user accepts it.
	 */
	private void _sendOrderRequest(final BaseTradeForm formPanel,
			final OrderArgs orderArgs, String logOrderType, int amount,
			int orderPrice, boolean isFloatPrice) {

		if ((formPanel == null) || (orderArgs == null)) {
			Log.e("trd", "_sendOrderRequest : 주문 form is null 또는 args is null. skip.");
			return;
		}

		final String desc1 = "종목: " + formPanel.getStockInfo();
		final String desc2 = "\n수량: " + TradeMain.dfPrice.format(amount) + " 주";
		final OrderType orderOption = getOrderType();
		final String question = orderOption.getOrderConfirmQuestion();

		String typecaption = orderOption.getPriceType();

		// A fixed price-type caption from the order type replaces the numeric price; otherwise the
		// price is shown in won, or as a rate when it was typed with a decimal point, followed by
		// the bracketed option text when there is one.
		String specialTypeCaption = (typecaption == null ) ? ((isFloatPrice) ? "\n가격: "
				+ TradeMain.dfRate.format(orderPrice / 100.0f) : "\n가격: "
				+ TradeMain.dfPrice.format(orderPrice) + " 원")
				+ ((Util.isEmpty(logOrderType) ? "" : "[" + logOrderType + "]"))
				: "\n가격: " + typecaption;

		String oAccount = "계좌 " + formPanel.getSelectedAccount().toString();
		// The args carry this handler so the session request can be linked back to the handler
		// that made it.
		orderArgs.tradeHandler = this;

		TradeApp.ConfirmListener listener = new TradeApp.ConfirmListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				TradeSession session = TradeSession.getInstance();
				session.sendOrderRequest(orderArgs, getOrderType());
			}
		};

		String orderType = (Util.isEmpty(orderOption.getLabel())) ? "" : "["
				+ orderOption.getLabel() + "]";
		SpannableStringBuilder sb = new SpannableStringBuilder(orderType
				+ " 주문확인");
		// The colour and bold spans cover only the bracketed order label, leaving " 주문확인" in
		// default style.
		sb.setSpan(new ForegroundColorSpan(formPanel.getAlertTitleColor()), 0,
				orderType.length(),
				SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
		sb.setSpan(new StyleSpan(Typeface.BOLD), 0, orderType.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);

		SpannableStringBuilder sb1 = new SpannableStringBuilder( desc1 + desc2 + specialTypeCaption);

		ForegroundColorSpan grayColorSpan1 = new ForegroundColorSpan(-86);
		// This span starts right after the stock and quantity lines, so it covers exactly the
		// price caption.
		sb1.setSpan(grayColorSpan1, desc1.length() + desc2.length(),
				desc1.length() + desc2.length() + specialTypeCaption.length(),
				SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);

		StyleSpan boldSpan1 = new StyleSpan(Typeface.BOLD);
		sb1.setSpan(boldSpan1, 0, orderType.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);

		// An empty account string or an empty question is passed as null rather than as an empty
		// span.
		TradeApp.showConfirmCustom(sb
				, (Util.isEmpty(oAccount)) ? null	: new SpannableStringBuilder(oAccount)
				, sb1
				, (Util.isEmpty(question)) ? null	: new SpannableStringBuilder(question)
				, null
				, listener
		);
	}

	/**
	 * Builds a ", 종류: …, 기간: YYYY/MM/DD ~ YYYY/MM/DD" suffix from the reservation type and start
	 * and end dates in extData; the type reads "잔량" when its text contains that word, else "전량".
	 */
	String reservString(HashMap<String, String> extData) {
		if (extData != null && extData.size() > 0) {
			String kind = Util.guardNull(extData.get("기간예약타입"));
			String start = Util.guardNull(extData.get("기간예약시작일"));
			String end = Util.guardNull(extData.get("기간예약종료일"));

			// Returns "" when the type is missing or either date is shorter than eight characters,
			// which sendOrderRequest treats as no period chosen.
			if (Util.isEmpty(kind) || Util.isEmpty(start) || start.length() < 8 || Util.isEmpty(end) || end.length() < 8) {
				return "";
			}

			String retStr = kind.contains("잔량") ? ", 종류: " + "잔량"
					: ", 종류: " + "전량";
			// Characters 0-4, 4-6 and 6-8 of each date are taken as year, month and day; any
			// characters beyond the eighth are ignored.
			retStr += (", 기간: " + start.substring(0, 4) + "/"
					+ start.substring(4, 6) + "/" + start.substring(6, 8) + " ~ " + end.substring(0, 4) + "/" + end.substring(4, 6) + "/" + end.substring(6, 8));
			return retStr;
		}
		return "";
	}
}
