/*
 * Defines a small broker on the trade-core library and a Robolectric test that drives it. App
 * makes one Session and names Login as its login screen. Login passes the launch extras on and
 * calls Session.login, whose delayed callback sets two accounts and opens the trading screen.
 * Session keeps its cash and order book in memory, and answers each request by posting to the
 * caller's Handler 100 ms later on the main looper. That is why run() calls Start.settle after
 * each step before it shows the next screen.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import semaphore.stocklib.Etc;
import semaphore.stocktrade.SecureActivity;
import semaphore.stocktrade.TradeApp;
import semaphore.stocktrade.core.*;
import semaphore.stocktrade.tradecore.R;
import semaphore.stocktrade.ui.*;
import start.Start;
import stubs.SiseServer;

/**
 * A minimal broker module on the trade-core library: its Application, login screen and session.
 * The session answers logins, max amounts, orders and queries from its own state; the library's
 * screens do the rest. run() takes it through the screens, printing each.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleBroker.App.class)
public class ExampleBroker {
	public static class App extends TradeApp {
		@Override
		public void onCreate() {
			super.onCreate();
			// Only the first onCreate makes a Session, and the new object is not kept here: Login
			// reaches it only through TradeSession.getInstance(), cast to Session.
			if (TradeSession.getInstance() == null) new Session();
		}

		/**
		 * AppHandler's SHOW_LOGIN case opens whatever class this returns.
		 */
		@Override public Class getLoginActivity() { return Login.class; }
	}

	/** Login screen: the quote server from the launch extras, then the session's login. */
	public static class Login extends SecureActivity {
		@Override
		protected void onCreate(Bundle b) {
			super.onCreate(b);
			// The order is app info, then the selected stock from the launch Intent, then the
			// login, whose callback opens the trading screen 100 ms later; the boolean initAppInfo
			// returns is ignored.
			TradeApp.getInstance().initAppInfo(this);
			TradeMain.setSelectedStock(getIntent());
			((Session) TradeSession.getInstance()).login(getIntent().getStringExtra(TradeApp.keyUserId));
		}

		/**
		 * Empty on purpose: Session.showSecureKeyboard calls this straight back with the PIN, and
		 * this screen has no use for it.
		 */
		@Override public void handleSecureDataInput(int mode, String title, String data) {}
	}

	/** An order type, also used as an order option. */
	public static class Kind implements OrderType, OrderOption {
		final String label;
		final boolean credit, price;
		/**
		 * The credit flag picks the limit calcMaxOrderAmount answers with; price false (CANCEL,
		 * 시장가) marks the price as not editable.
		 */
		Kind(String label, boolean credit, boolean price) { this.label = label; this.credit = credit; this.price = price; }

		public String getPriceType() { return null; }
		public boolean isCredit() { return credit; }
		public boolean isPriceEditable() { return price; }
		public boolean isAmountEditable() { return true; }
		public boolean is자기융자상환() { return false; }
		/**
		 * The confirm question is the label plus a fixed suffix, e.g. "현금 매수 주문을 내시겠습니까?".
		 */
		public String getOrderConfirmQuestion() { return label + " 주문을 내시겠습니까?"; }
		public String getLabel() { return label; }
		public CharSequence getPriceTypeLabel() { return label; }
		public String toString() { return label; }
	}

	public static class Query extends SearchIntent {
		Query(String title, String trCode, Class<?> form, String... fields) {
			super(title, trCode, TradeApp.getInstance(), form, fields, null);
			// Only the holdings query (H1) gets the add-to-favourites menu, built from its
			// held-quantity and average-price fields.
			setAddFavlistMenu(trCode.equals("H1"), "보유수량", "평균단가");
		}
	}

	public static class Session extends TradeSession {
		public static final String PIN = "0000";
		/**
		 * The last two characters of each label are the order side that sendOrderRequest stores:
		 * 매수, 매도, 정정 or 취소.
		 */
		public static final Kind BUY = new Kind("현금 매수", false, true), CREDIT_BUY = new Kind("신용 매수", true, true),
				SELL = new Kind("현금 매도", false, true), CREDIT_SELL = new Kind("신용 매도", true, true),
				MODIFY = new Kind("주문 정정", false, true), CANCEL = new Kind("주문 취소", false, false);
		/**
		 * Each row holds a code, a name, a held quantity and an average price, all as display
		 * text; sendSearchQuery copies the quantity into both 보유수량 and 매도가능.
		 */
		static final String[][] HOLDINGS = { { "005930", "삼성전자", "100", "70,500" }, { "000660", "SK하이닉스", "20", "170,000" } };
		/**
		 * Orders never change this. It is read only by the max-amount answer and by the D1 and H1
		 * answers.
		 */
		public long cash = 10000000;
		/** Orders received, order number = index + 1. */
		public final ArrayList<HashMap<String, String>> book = new ArrayList<>();

		Session() {
			// The three queries H1 (holdings), O1 (orders) and D1 (deposit) are looked up later by
			// code through query().
			super(new SearchIntent[] { new Query("잔고", "H1", SearchResultForm.class, "보유수량", "매도가능", "평균단가"),
					new Query("주문내역", "O1", SearchResultForm.class, "주문번호", "구분", "주문가격", "미체결"),
					new Query("예수금", "D1", YesookumForm.class) }, true);
			String today = Etc.dateformatYYYYMMDD.format(new Date());
			// The O1 input set up here has a type chooser defaulting to 전체 (index 0), a date range
			// of today to today, and a stock choice. sendSearchQuery filters the book by these
			// same inputs.
			SearchIntent.InputOption in = query("O1").topInputOption;
			in.setEnable(true);
			in.setDisplayType(new String[] { "전체", "매수", "매도" }, 0);
			in.setDisplayDate(today, today, 30);
			in.setDisplayJongmok();
		}

		/**
		 * This is a linear scan of the registered queries. It returns null when no query has that
		 * code.
		 */
		SearchIntent query(String trCode) {
			for (SearchIntent q : getSearchQueries()) if (q.getTrCode().equals(trCode)) return q;
			return null;
		}

		void login(final String user) {
			// The passport carries only the user id; performCertSign returns its input unchanged.
			doLogin(new TradePassport() {
				public int getidType() { return 0; }
				public String getUserId() { return user; }
				public String getCertificationIssuerName() { return null; }
				public String getSerialNumberHex() { return null; }
				public byte[] performCertSign(byte[] b, boolean validFlag) { return b; }
				public String getUserPassword() { return null; }
				public void saveLoginState() {}
				public String getPassword() { return null; }
				public String getPhoneNo() { return null; }
				public String getEncodedUserPassword() { return null; }
				public int getCertLevel() { return 0; }
				public byte[] getPublicKey() { return null; }
			});
			// The accounts arrive later, as a broker answer would. Then the progress is hidden and
			// startTrading opens TradeMain, the Intent that the test picks up with
			// Start.started().
			later(() -> {
				ArrayList<TradeAccount> accounts = new ArrayList<>();
				accounts.add(new TradeAccount("1234567801", "홍길동", "1234-5678-01"));
				accounts.add(new TradeAccount("1234567802", "홍길동 신용", "1234-5678-02"));
				setTradeAccounts(accounts);
				TradeApp.hideProgress();
				TradeApp.startTrading();
			});
		}

		/** The broker's answers come back a moment later, on the main thread. */
		static void later(Runnable r) {
			// The delay is 100 ms. Under Robolectric the posted task runs only when the main
			// looper is advanced past it.
			new Handler(Looper.getMainLooper()).postDelayed(r, 100);
		}

		/** An answer to a form's handler: arg2 99 marks the last part. */
		static void answer(Handler h, int what, Object data) {
			// The message carries what, arg1 0, arg2 99 and the data; the progress is hidden after
			// the send.
			later(() -> { Message.obtain(h, what, 0, 99, data).sendToTarget(); TradeApp.hideProgress(); });
		}

		public static HashMap<String, String> row(String... kv) {
			HashMap<String, String> m = new HashMap<>();
			// Arguments are read as key, value pairs. An odd count throws
			// ArrayIndexOutOfBoundsException on the last key.
			for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
			return m;
		}

		static String n(long v) { return TradeMain.getCommaDigits(v); }

		@Override
		public ArrayList<TradeHandler> getTradeHandlers(int tab) {
			ArrayList<TradeHandler> h = new ArrayList<>();
			// The buy tab gets cash and credit buy handlers. The sell tab gets sell handlers over
			// the holdings query, with 매도가능 as the amount field. Any other tab gets modify and
			// cancel handlers over the order list, with 미체결 as the amount field.
			if (tab == TradeMain.getTabIndex_매수()) {
				h.add(new MaesuHandler(0, BUY));
				h.add(new MaesuHandler(0, CREDIT_BUY));
			} else if (tab == TradeMain.getTabIndex_매도()) {
				h.add(new MaedoHandler(query("H1"), SELL).setAmountFieldName("매도가능"));
				h.add(new MaedoHandler(query("H1"), CREDIT_SELL).setAmountFieldName("매도가능"));
			} else {
				h.add(new JungjungHandler(query("O1"), MODIFY).setAmountFieldName("미체결"));
				h.add(new JungjungHandler(query("O1"), CANCEL).setAmountFieldName("미체결"));
			}
			return h;
		}

		@Override
		public ArrayList<OrderOption> getOptionList() {
			ArrayList<OrderOption> o = new ArrayList<>();
			// 지정가 lets the user edit the price; 시장가 does not.
			o.add(new Kind("지정가", false, true));
			o.add(new Kind("시장가", false, false));
			return o;
		}

		/** The secure keypad: this broker's demo accounts all use PIN. */
		@Override
		public void showSecureKeyboard(SecureActivity activity, int requestCode, boolean keypadOnly, String title) {
			// No keypad is shown: the screen is answered at once with the PIN and its encryption
			// by TradeApp.cr.
			activity.handleSecureDataInput(requestCode, PIN, TradeApp.cr.encrypt(PIN));
		}

		/** Cash orders: without and with unpaid funds (40% margin); credit: the credit limit. */
		@Override
		public void calcMaxOrderAmount(int price, OrderOption option, OrderType type, Handler h) {
			// The given price is used when positive, else the current price, and never less than
			// 1, so the divisions below cannot divide by zero.
			long p = Math.max(1, price > 0 ? price : getCurrentPrice());
			// With cash 10,000,000 and price 70,500, a cash order answers 141 without unpaid funds
			// and 354 with them, since cash*5/2 is cash/0.4. A credit order answers 283
			// (20,000,000/70,500) and an empty second value.
			answer(h, MSG_MAX_AVAILABLE, type.isCredit() ? new String[] { n(cash * 2 / p), "" }
					: new String[] { n(cash / p), n(cash * 5 / 2 / p) });
		}

		@Override
		public void sendOrderRequest(OrderArgs a, Object passwords) {
			// The side is the label's last two characters, e.g. "주문 취소" gives "취소" and "현금 매수"
			// gives "매수".
			String label = a.tradeHandler.getOrderType().getLabel(), side = label.substring(label.length() - 2);
			HashMap<String, String> o;
			if (a.orderInfo == null) {
				// A new order is numbered book.size()+1. Its side is stored under both 구분 and the
				// buy/sell field name, and 미체결 starts at the full amount.
				o = row("주문번호", "" + (book.size() + 1), "구분", side, SearchIntent.FIELDNAME_BUYSELLTYPE, side, "종목코드",
						a.stockNo, "종목명", a.stockName, "주문가격", "" + a.price, "미체결", "" + a.amount, "계좌",
						a.account.getAccountNo(), "일자", Etc.dateformatYYYYMMDD.format(new Date()));
				book.add(o);
			} else {
				// An existing order is found by its number minus one. A cancel lowers 미체결 and
				// stops at 0: 10 left less 4 gives 6, less 15 gives 0. Any other change replaces
				// only the price.
				o = book.get(a.orderInfo.getOrderNo() - 1);
				if (side.equals("취소")) o.put("미체결", "" + Math.max(0, Integer.parseInt(o.get("미체결")) - a.amount));
				else o.put("주문가격", "" + a.price);
			}
			// The receipt alert, like every other answer, comes 100 ms later.
			later(() -> TradeApp.showAlert("주문", label + " 접수: 주문번호 " + o.get("주문번호")));
		}

		@Override
		public SearchIntent sendSearchQuery(String trCode, Handler h) {
			SearchIntent q = query(trCode);
			if (trCode.equals("D1")) {
				// The deposit query returns right after its one answer is posted, without building
				// rows.
				answer(h, MSG_YESUKUM_DATA, row("0|예수금", n(cash), "1|주문가능금액", n(cash), "2|미수금", "0"));
				return q;
			}
			ArrayList<StockData> rows = new ArrayList<>();
			SearchIntent.InputOption in = q.topInputOption;
			if (trCode.equals("H1")) {
				// The holdings always come from HOLDINGS, and each row's sellable quantity equals
				// its held quantity.
				for (String[] s : HOLDINGS) rows.add(new StockData(s[0], trCode, s[1], row("보유수량", s[2], "매도가능", s[2], "평균단가", s[3])));
			} else {
				// An order matches when the type is 전체 or equals its side, its yyyyMMdd date lies
				// in the range (string order matches date order in that format), and, if a stock
				// choice is on, the code matches. Each row gets a copy of the map, so later edits
				// to the book don't change rows already sent.
				for (HashMap<String, String> o : book)
					if ((in.getType().equals("전체") || in.getType().equals(o.get("구분")))
							&& o.get("일자").compareTo(in.getStartDate()) >= 0 && o.get("일자").compareTo(in.getEndDate()) <= 0
							&& (!in.isUseJongmokChoice() || in.getJongmokCode().equals(o.get("종목코드"))))
						rows.add(new StockData(o.get("종목코드"), trCode, o.get("종목명"), new HashMap<>(o)));
			}
			answer(h, MSG_SEARCH_RESULT, rows.toArray(new StockData[0]));
			// Only H1 sends a second answer, with the deposit and the number of holdings rows.
			if (trCode.equals("H1")) answer(h, MSG_SEARCH_RESULT_TOPDATA, row("0|예수금", n(cash), "1|보유종목수", "" + rows.size()));
			return q;
		}

		/** Settings sent to the broker (multi-login) are kept where the settings screen reads them. */
		@Override
		public void sendTR(String type, Object value) {
			// Only Boolean values are stored, under the type string as key; commit writes them
			// before it returns.
			if (value instanceof Boolean) TradeApp.getSharedPreferences().edit().putBoolean(type, (Boolean) value).commit();
		}

		/**
		 * Order rows read back the fields that sendOrderRequest wrote, with 0 when a field is
		 * missing; the price type is always 지정가.
		 */
		@Override public int getOrderPrice(StockData d) { return d.getIntValue("주문가격", 0); }
		@Override public int getOrderNo(StockData d) { return d.getIntValue("주문번호", 0); }
		@Override public String getPriceType(StockData d) { return "지정가"; }
		@Override public void sendTR(int trCode, String itemCode) {}
		@Override public void dispatchSecureInputResult(SecureActivity a, int request, int result, Intent data) {}
	}

	/** The launch Intent of the login screen, its quote server the sise stand-in. */
	public static Intent launch() throws Exception {
		// The quote server port is whatever SiseServer.start() returns.
		return new Intent(RuntimeEnvironment.getApplication(), Login.class).putExtra("userId", "demo01")
				.putExtra("serverAddr", "127.0.0.1").putExtra("serverPort", SiseServer.start())
				.putExtra("stockCode", 5930).putExtra("companyName", "삼성전자").putExtra("tabIndex", 0);
	}

	/** The Intent a tab of TradeMain starts its form with (Robolectric keeps the tabs in its TabHost shadow). */
	public static Intent tab(TradeMain main, String label) {
		// The tab's Intent is read through the Robolectric shadows of the TabHost and its TabSpec.
		return shadowOf(shadowOf(main.getTabHost()).getSpecByTag(label)).getContentAsIntent();
	}

	/** Starts the screen an Intent names. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent i) throws Exception {
		// The class is loaded by the component's name, and setup() takes the screen through
		// create, start and resume.
		return Robolectric.buildActivity((Class<T>) Class.forName(i.getComponent().getClassName()), i).setup().get();
	}

	@Test
	public void run() throws Exception {
		Start.show(open(launch()));
		Start.settle(300);
		TradeMain main = open(Start.started());
		Start.show(main);
		String tabs = "  tabs:";
		// Each of the four tabs is made current in turn so that its tag can be printed.
		for (int i = 0; i < 4; i++) {
			main.getTabHost().setCurrentTab(i);
			tabs += " [" + main.getTabHost().getCurrentTabTag() + "]";
		}
		System.out.println(tabs);
		SearchChoiceForm menu = open(tab(main, "조회"));
		Start.show(menu);
		((ListView) menu.findViewById(R.id.lvSearchMenu)).performItemClick(null, 2, 0);
		YesookumForm deposit = open(Start.started());
		Start.settle(0);
		Start.show(deposit);
		deposit.findViewById(R.id.pwdAccount).performClick();
		Start.settle(300);
		Start.show(deposit);
		MaesuForm buy = open(tab(main, "매수"));
		Start.settle(300);
		Start.show(buy);
		// The buy form gets a further wait so that its delayed answers can arrive before it is
		// shown again.
		Start.settle(500);
		System.out.println("(the integrity gate: TradeApp.swi and TradeApp.as are not set here, so the form logs out and asks to exit)");
		Start.show(buy);
	}
}
