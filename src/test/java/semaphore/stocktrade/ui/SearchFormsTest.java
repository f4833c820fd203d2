/*
 * Covers the search tab: its menu, the holdings, order-list and deposit screens, their top inputs,
 * grid sizing and synced scrolling, and how holdings are evaluated again when current prices
 * arrive. Screens are reached through open, which taps a menu row, opens the screen it started and
 * unlocks the account. Their contents are read back through rows and text, which flatten adapter
 * rows and view groups into strings.
 */
package semaphore.stocktrade.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import example.ExampleBroker;
import semaphore.stocklib.Etc;
import semaphore.stocktrade.TradeApp;
import semaphore.stocktrade.core.SearchIntent;
import semaphore.stocktrade.core.StockData;
import semaphore.stocktrade.core.TradeAccount;
import semaphore.stocktrade.core.TradeSession;
import semaphore.stocktrade.tradecore.R;
import start.Start;
import stubs.SiseServer;

public class SearchFormsTest extends Broker {
	/** The search menu of the search tab; opens item i and returns the screen it starts. */
	static <T extends Activity> T open(SearchChoiceForm menu, int i) throws Exception {
		((ListView) menu.findViewById(R.id.lvSearchMenu)).performItemClick(null, i, 0);
		// The menu starts the screen as a plain activity, so it is the next started Intent.
		T f = ExampleBroker.open(shadowOf(menu).getNextStartedActivity());
		Start.settle(300);
		f.findViewById(R.id.pwdAccount).performClick();
		Start.settle(300);
		return f;
	}

	/** Texts of a list's or grid's rows (label and value rows joined). */
	static String rows(Activity a, int id) {
		// Each row is built through getView with a new ListView parent and no recycled view.
		Adapter ad = ((android.widget.AdapterView<?>) a.findViewById(id)).getAdapter();
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < ad.getCount(); i++) s.append(text(ad.getView(i, null, new ListView(a)))).append(';');
		return s.toString();
	}

	static String text(View v) {
		// Only TextViews give text; any other leaf gives an empty string.
		if (!(v instanceof ViewGroup)) return v instanceof TextView ? ((TextView) v).getText().toString() : "";
		String s = "";
		// Children are joined by blanks and the result is trimmed, so an empty child inside a
		// group still leaves a doubled blank.
		for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s += text(((ViewGroup) v).getChildAt(i)) + " ";
		return s.trim();
	}

	@Test
	public void menuResultGridDetailFavouritesAndDeposit() throws Exception {
		SearchChoiceForm menu = Broker.<SearchChoiceForm>form(login(ExampleBroker.launch()), "조회").get();
		assertEquals("잔고;주문내역;예수금;", rows(menu, R.id.lvSearchMenu));
		SearchResultForm holdings = open(menu, 0);
		query(holdings);
		assertEquals("삼성전자;SK하이닉스;", rows(holdings, R.id.gvStockList));
		// Three cells per stock, the same values the detail screen labels 보유수량, 매도가능 and 평균단가.
		assertEquals("100;100;70,500;20;20;170,000;", rows(holdings, R.id.gvInfoGrid));
		assertEquals("예수금 10,000,000;보유종목수 2;", rows(holdings, R.id.infoGridTopData));
		((GridView) holdings.findViewById(R.id.gvStockList)).performItemClick(null, 0, 0);
		StockDataForm detail = ExampleBroker.open(shadowOf(holdings).getNextStartedActivity());
		assertEquals("삼성전자(005930)", text(detail, R.id.title));
		assertEquals("종목명 삼성전자;보유수량 100;매도가능 100;평균단가 70,500;", rows(detail, R.id.infoGrid));
		shadowOf(holdings).clickMenuItem(R.id.addfavlist);
		// Item 1 of the group alert stands for group 2: the server gets each holding as its code
		// without leading zeros, its amount and its average price, and the toast reports group 2.
		shadowOf(alert()).clickOnItem(1);
		Start.settle(1000);
		assertTrue(SiseServer.received().contains("36 2 5930,100,70500|660,20,170000"));
		assertEquals("잔고종목을 관심종목에 추가하였습니다.\n(msg:관심그룹 2에 2종목 추가)", ShadowToast.getTextOfLatestToast());
		YesookumForm deposit = open(menu, 2);
		assertEquals("예수금 10,000,000;주문가능금액 10,000,000;미수금 0;", rows(deposit, R.id.infoGrid));
	}

	static void date(SearchResultForm f, int field, Calendar day) throws InterruptedException {
		f.findViewById(field).performClick();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		d.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Start.settle(0);
		query(f);
	}

	@Test
	public void topInputsChooseTypeDatesAndStock() throws Exception {
		String today = Etc.dateformatYYYYMMDD.format(new Date());
		session.book.add(ExampleBroker.Session.row("주문번호", "1", "구분", "매수", "종목코드", "005930", "종목명", "삼성전자", "일자", today));
		session.book.add(ExampleBroker.Session.row("주문번호", "2", "구분", "매도", "종목코드", "000660", "종목명", "SK하이닉스", "일자", today));
		SearchResultForm orders = open(Broker.<SearchChoiceForm>form(login(ExampleBroker.launch()), "조회").get(), 1);
		Spinner type = orders.findViewById(R.id.spnSearchType);
		assertEquals("전체 3", type.getSelectedItem() + " " + type.getCount());
		query(orders);
		assertEquals("삼성전자;SK하이닉스;", rows(orders, R.id.gvStockList));
		type.setSelection(2);
		query(orders);
		assertEquals("SK하이닉스;", rows(orders, R.id.gvStockList));
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, -1);
		// An end date of yesterday is refused.
		date(orders, R.id.etEndDate, day);
		assertEquals("|날짜 선택이 잘못되었습니다.", said());
		// btnOneWeek restores a valid range after each refused one.
		orders.findViewById(R.id.btnOneWeek).performClick();
		// Yesterday less 40 more days is 41 days back, past the 30-day limit.
		day.add(Calendar.DATE, -40);
		date(orders, R.id.etStartDate, day);
		assertEquals("|최대조회기간은 30일입니다.", said());
		orders.findViewById(R.id.btnOneWeek).performClick();
		type.setSelection(0);
		// Ticking chkboxJongmok limits the query to the stock shown beside it, 삼성전자 here.
		orders.findViewById(R.id.chkboxJongmok).performClick();
		assertEquals("삼성전자 005930", text(orders.findViewById(R.id.llJongmok)));
		query(orders);
		assertEquals("삼성전자;", rows(orders, R.id.gvStockList));
		orders.findViewById(R.id.btnSelectJongmok).performClick();
		ShadowActivity.IntentForResult picker = picker(orders);
		// stockCode 660 comes back padded as 000660, and the next query lists only that stock.
		shadowOf(orders).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("stockCode", 660).putExtra("companyName", "SK하이닉스"));
		assertEquals("SK하이닉스 000660", text(orders.findViewById(R.id.llJongmok)));
		query(orders);
		assertEquals("SK하이닉스;", rows(orders, R.id.gvStockList));
	}

	static SearchResultForm holdings() throws Exception {
		SearchResultForm f = open(Broker.<SearchChoiceForm>form(login(ExampleBroker.launch()), "조회").get(), 0);
		query(f);
		return f;
	}

	@Test
	public void gridHeightCountsAPartialLastRow() throws Exception {
		SimpleGridView grid = holdings().findViewById(R.id.gvInfoGrid);
		// 6 cells over 4 columns round up to 2 rows; each row adds one to gridCellHeight, under
		// one header.
		grid.setNumColumns(4); // 6 cells: a full row and a partial one
		grid.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		assertEquals(2 * (SearchResultForm.gridCellHeight + 1) + SearchResultForm.gridHeaderHeight, grid.getMeasuredHeight());
	}

	@Test
	public void dataScrollsPastANarrowerHeaderAndBack() throws Exception {
		SearchResultForm f = holdings();
		SyncScrollHZScrollView data = f.findViewById(R.id.srollviewInfo), header = f.findViewById(R.id.srollviewInfoFixed);
		((SimpleGridView) f.findViewById(R.id.gvInfoGridFixed)).setNumColumns(2);
		Start.settle(100);
		data.scrollTo(200, 0);
		// At 200 the header can't follow past its own range, so it stops at its child's width less
		// its own width.
		assertEquals("200 " + (header.getChildAt(0).getWidth() - header.getWidth()), data.getScrollX() + " " + header.getScrollX());
		data.scrollTo(150, 0);
		data.scrollTo(50, 0);
		// Scrolled back within range, the header follows the data exactly again.
		assertEquals(50, header.getScrollX());
	}

	/**
	 * kb's holdings are evaluated again when current prices arrive (MSG_SEARCH_RESULT_ETCDATA): tax
	 * and fees by order market code, the fee rates from the account's extra field, amounts past
	 * int's range.
	 */
	@Test
	public void currentPricesReevaluateHoldingsByMarketCode() throws Exception {
		TradeMain main = login(ExampleBroker.launch());
		// fee rates by code 10:20:30:40:50:60, in 10^-9
		session.getAccounts().set(0, new TradeAccount("1234567801", "홍길동", "1234-5678-01", null, "0:0:150000:0:0:3000000"));
		SearchResultForm holdings = open(Broker.<SearchChoiceForm>form(main, "조회").get(), 0);
		query(holdings);
		GridView grid = holdings.findViewById(R.id.gvStockList);
		StockData big = (StockData) grid.getItemAtPosition(0), small = (StockData) grid.getItemAtPosition(1);
		big.setValue("주문시장코드", "30");
		// 40,000 × 71,500 = 2,860,000,000, past int's maximum of 2,147,483,647.
		big.setValue("보유수량", "40000");
		// The profit rate is taken on this cost: 24,848,000 / 2,820,000,000 ≈ 0.88%.
		big.setValue("매입금액", "2,820,000,000");
		small.setValue("주문시장코드", "10");
		small.setValue("매입금액", "3,400,000");
		HashMap<String, String> prices = new HashMap<>();
		prices.put("005930", "71500");
		prices.put("000660", "175500");
		String agent = TradeApp.AgentName;
		// The evaluation depends on this agent name; the old name is put back in finally because
		// the field is static and behindTheGate does not reset it.
		TradeApp.AgentName = "kb";
		try {
			Message.obtain(holdings.getHandler(), TradeSession.MSG_SEARCH_RESULT_ETCDATA, prices).sendToTarget();
			Start.settle(0);
		} finally {
			TradeApp.AgentName = agent;
		}
		// 2,860,000,000 - 2,820,000,000 - tax 0.5% 14,300,000 - fees 429,000 + 423,000 (rate 150000)
		assertEquals("2,860,000,000 24,848,000 0.88%", big.getValue("평가금액") + " " + big.getValue("평가손익") + " " + big.getValue("손익률"));
		// 3,510,000 - 3,400,000 - tax 2 x 5,265, no fee
		assertEquals("3,510,000 99,470", small.getValue("평가금액") + " " + small.getValue("평가손익"));
		// The total is the sum of both profits: 24,848,000 + 99,470 = 24,947,470.
		assertTrue(rows(holdings, R.id.infoGridTopData).contains("24,947,470"));
	}

	/** A query whose type list is gone hides the type spinner it had filled. */
	@Test
	public void anEmptyTypeListEmptiesTheTypeSpinner() throws Exception {
		SearchResultForm orders = open(Broker.<SearchChoiceForm>form(login(ExampleBroker.launch()), "조회").get(), 1);
		Spinner type = orders.findViewById(R.id.spnSearchType);
		assertEquals(3, type.getCount());
		SearchIntent.InputOption in = orders.getIntent().topInputOption;
		String[] types = in.arrType;
		// The type list is swapped on the intent's option object and restored in finally, so the
		// option is left as it was found.
		in.arrType = new String[0];
		try {
			((SearchResultFormTopInput) orders.findViewById(R.id.llTopInputArea)).updateControls();
		} finally {
			in.arrType = types;
		}
		assertEquals(0, type.getAdapter().getCount());
		assertEquals(View.GONE, type.getVisibility());
	}
}
