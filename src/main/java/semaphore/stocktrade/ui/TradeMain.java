/*
 * Runs the trading screen as four tabs (buy, sell, modify/cancel, inquiry), each tab's content an
 * activity started by intent, and holds static state that other forms read and write: the selected
 * stock, the selected hoga, colors, formatters and tab positions. A tab is requested by setting
 * initialTabIndex through setNewTabIndex, selectStockData or setSelectedStock(Intent). The next
 * onResume switches to it and records the shown tab in aliveTabIndex. After that, the tab listener
 * clears tongSelectedHoga when the user moves to another tab. It also calls onTabChanged, which
 * clears orderType on the selected stock unless the change was requested through setNewTabIndex.
 */
package semaphore.stocktrade.ui;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;

import semaphore.stocktrade.TradeApp;
import semaphore.stocktrade.core.StockCodeMng;
import semaphore.stocktrade.core.StockData;
import semaphore.stocktrade.core.TradeSession;
import semaphore.stocktrade.tradecore.R;
import semaphore.stocktrade.util.Util;

// 매수/매도/정정/조회 탭을 담는 거래 화면
public class TradeMain extends TabActivity {
	/**
	 * Results of getSignColor.
	 */
	public static final String SIGN_UP = "UP";
	public static final String SIGN_DOWN = "DOWN";
	public static final String SIGN_EVEN = "EVEN";
	
	public static final String PRICETYPE_DANILGA = "시간외단일가";
	
	/**
	 * Key suffix that filterItems uses to divert entries into its extraData map.
	 */
	public static final String TAG_SHOWUPDOWNCOLOR = "KeyShowUDColor";
	
	private TabHost tabHost;
	/**
	 * Tab that onResume switches to, then sets to -1. The static default is 0, so the first resume
	 * switches to tab 0 if nothing else was requested.
	 */
	private static int initialTabIndex;
	/**
	 * Static, so getAliveTabIndex reports it to any caller. It is -1 until onResume runs and again
	 * after onDestroy.
	 */
	private static int aliveTabIndex = -1;
	/**
	 * True from setNewTabIndex until the next onTabChanged, so that one change leaves orderType on
	 * the selected stock untouched.
	 */
	private static boolean bProgIndexChange = false;
	/**
	 * Positions of the buy and sell tabs, swapped by setUserTabIndex. onCreate adds the two tabs
	 * in this order, so a swap applies only to a later onCreate.
	 */
	private static int tabRealIndex_매수 = 0;
	private static int tabRealIndex_매도 = 1;
	public static String TAB_NAME = "";
	
	/**
	 * Selection used until a caller picks a stock.
	 */
	private static String companyName = "하이닉스";
	private static String stockNo = "000660";
	/**
	 * Modify and inquiry stay at 2 and 3 because onCreate adds them after the two swappable tabs.
	 */
	public static final int TAB_FIXIDX_매수 = 0;
	public static final int TAB_FIXIDX_매도 = 1;
	public static final int TAB_FIXIDX_정정 = 2;
	public static final int TAB_FIXIDX_조회 = 3;
	
	/**
	 * -99999999 marks that no hoga has been chosen yet. The tab listener sets it to -1 on a tab
	 * switch, and onCreate treats any value above 0 as a selection, using tongSelectedBuySell
	 * directly as the tab index.
	 */
	public static int tongSelectedHoga = -99999999;
	public static int tongSelectedBuySell;
	public static int tongSelectedStockCode = -99999999;
	public static int tongSelectedIsDanilga = -99999999;
	
	/**
	 * For example, dfZeroFill turns 660 into "000660", dfPrice turns 1234567 into "1,234,567" and
	 * 1234.5 into "1,234.5", and dfRate turns 0.5 into "0.50".
	 */
	public static final DecimalFormat dfZeroFill = new DecimalFormat("000000");
	public static final DecimalFormat dfPrice = new DecimalFormat("#,###.##");
	public static final DecimalFormat dfRate = new DecimalFormat("#,##0.00");
	public static final DecimalFormat dfDecimal6 = new DecimalFormat("#,###.######");
	public static final SimpleDateFormat dfDate = new SimpleDateFormat("yy/MM/dd");
	
	/* client colors */
	public static int colorDown = -9408257;	// 파랑-FF7070FF
	public static int colorUp = -44976;	// 빨강-FFFF5050
	public static int colorEven = -723724;	// 흰색-FFF4F4F4
	public static int colorNone = -5592406;	// 회색-FFAAAAAA
	public static int colorBuy = -7465450;// 빨강-FF8E1616
	public static int colorSell = -15527066;	// 파랑-FF131366
	public static final int colorTransText = 0x00FFFFFF;
	public static final int colorEstimatedPrice = 0xFF808000;	// 하이라이트 녹색-FF808000
	public static final int colorHighlight = 0xFF808000;	// 하이라이트 녹색-FF808000
	public static final int colorError = 0xFF9F2C2C;
	public static final int colorErrorDark = 0xFF772121;
	public static final int colorWarn = 0xFFC87422;
	public static final int colorWarnDark = 0xFF714213;
	public static final int colorBlack = 0xFF000000;
	public static final int colorLightGray = 0xFFCCCCCC;
	public static final int colorDarkGray = 0xFF333333;
	public static final int colorGray = 0xFF666666;	// 회색-FF666666
	public static final int colorEditPriceEnabled = 0xFFFFFFAA;	// 가용영역 배경-FFFFFFAA
	public static final int colorEditPriceDisabled = 0xAA999999;	// 가용영역 배경-AA999999
	public static final int colorNormalBackground = 0;	// 기본 배경-0
	
	public static int colorTextPrimary = 0xFFF4F4F4;	// 기본 글자색
	public static int colorSecondNormalText = 0xFF60DA4B;	// 기본 글자색
	public static final int colorPriceChanged = 0xC0FFFF00;
	
	public static final int colorIlbongCenter = 0xFFF4F4F4;	// 일봉차트 배경-FFF4F4F4
	public static final int colorCurrentPrice = 0xFFEB65C4;
	public static final int colorMA5 = 0xFFDB1BB4;
	public static final int colorMA20 = 0xFFEFAE00;
	public static final int colorMA60 = 0xFF0C9B3A;

	/**
	 * Bits tested by setExFlags.
	 */
	public static int EX_FLAG_DVI = 0x40;
	public static int EX_FLAG_SVI = 0x80;
	
	public static int NO_PAGE = -1;
	/**
	 * Set by selectStockData and cleared by setSelectedStock(String, String).
	 */
	private static StockData selectedStockData = null;
	/**
	 * Updated only by checkPossLoanJongmok.
	 */
	private static boolean possloan = false;
	
	public static int currentFavoritePage = 0;
	/**
	 * Value key that onTabChanged clears on the selected StockData.
	 */
	public static String orderType = "orderType";
	
	Bundle savedInstanceState;

	
	/**
	 * Builds the tabs and highlights the first one but does not switch tabs. That switch is left
	 * to onResume.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.trade_tab);
		 tabHost = getTabHost();		
		
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// Tab ids are the labels given to addTab, so a substring test also matches
				// "정정/취소".
				String valTabId = Util.guardNull(tabId);
				int tabIndex = -1;
				if (valTabId.contains("매수")) {
					tabIndex = getTabIndex_매수();
					changeTabBackground(R.drawable.tab_indicator_masu, R.drawable.tab_underline_theme);
				} else if (valTabId.contains("매도")) {
					tabIndex = getTabIndex_매도();
					changeTabBackground(R.drawable.tab_indicator_mado, R.drawable.tab_underline_theme);
				} else if (valTabId.contains("정정")) {
					tabIndex = getTabIndex_정정();
					changeTabBackground(R.drawable.tab_indicator_jungjung, R.drawable.tab_underline_theme);
				} else if (valTabId.contains("조회")) {
					tabIndex = getTabIndex_조회();
					changeTabBackground(R.drawable.tab_indicator_search, R.drawable.tab_underline_theme);
				}
				
				TAB_NAME = valTabId;
				// Only a switch away from an already tracked tab clears the hoga. For example,
				// aliveTabIndex 0 and a tap on tab 2 sets tongSelectedHoga to -1.
				if (tabIndex >= 0 && aliveTabIndex >= 0 && tabIndex != aliveTabIndex) {
					tongSelectedHoga = -1;
				}
				// Once onResume has set a tab, each change is recorded and passed on to the
				// activity's onTabChanged (not while the tabs are being set up).
				if (aliveTabIndex >= 0) {
					// An id that matched no label leaves tabIndex at -1 and keeps the previous
					// tab.
					if (tabIndex >= 0) aliveTabIndex = tabIndex;
					TradeMain.this.onTabChanged(tabId);
				}
			}
		});
		
		// A value of -1 here, before the first tab is added and selected, keeps the listener from
		// clearing the selected hoga or orderType while the tabs are set up. onResume assigns the
		// real value.
		aliveTabIndex = -1;
		// 매수/매도 탭 순서는 사용자 설정을 따름
		if (getTabIndex_매수() == 0) {
			addTab("매수", MaesuForm.class, R.drawable.tradebuy);
			addTab("매도", MaedoForm.class, R.drawable.tradesell);
		} else {
			addTab("매도", MaedoForm.class, R.drawable.tradesell);
			addTab("매수", MaesuForm.class, R.drawable.tradebuy);
		}
		
		addTab("정정/취소", JungjungForm.class, R.drawable.trademodify);
		addTab("조회", SearchChoiceForm.class, R.drawable.tradereport);

		// 첫 번째 탭(매수/매도) 배경 강조
	    if (getTabIndex_매수() == 0) {
	    	changeTabBackground(R.drawable.tab_indicator_masu, R.drawable.tab_underline_theme);
	    } else {
	    	changeTabBackground(R.drawable.tab_indicator_mado, R.drawable.tab_underline_theme);
	    }
		
	    // 호가가 선택되어 있으면 매수/매도 구분에 맞는 탭으로 이동
		if (tongSelectedHoga > 0) {
			initialTabIndex = tongSelectedBuySell;
		}
		// - 탭 간 구분선 제거
		tabHost.getTabWidget().setDividerDrawable(null);
	}

	@Override
	protected void onResume() {
		// Assigning aliveTabIndex before setCurrentTab lets the listener forward the switch to
		// onTabChanged without taking it for a move away from another tab.
		Log.i("lcw", "+++TradeMain onResume: initialTabIndex=" + initialTabIndex);
		super.onResume();
		if (initialTabIndex >= 0) {
			// Set first, so the listener does not take this switch for a user's move.
			aliveTabIndex = initialTabIndex;
			tabHost.setCurrentTab(initialTabIndex);
			initialTabIndex = -1;
		}
		// Also when no tab was asked for, so tab changes are tracked from the first resume on.
		aliveTabIndex = tabHost.getCurrentTab();
	}
	
	/**
	 * isMaesu true places buy at index 1 and sell at 0. False restores buy 0 and sell 1.
	 */
	public static void setUserTabIndex(boolean isMaesu) {
		if (isMaesu) {
			tabRealIndex_매수 = 1;
			tabRealIndex_매도 = 0;
		} else {
			tabRealIndex_매수 = 0;
			tabRealIndex_매도 = 1;
		}
	}
	public static int getTabIndex_매수() {
		return tabRealIndex_매수;
	}
	public static int getTabIndex_매도() {
		return tabRealIndex_매도;
	}
	public static int getTabIndex_정정() {
		return TAB_FIXIDX_정정;
	}
	public static int getTabIndex_조회() {
		return TAB_FIXIDX_조회;
	}
	
	/**
	 * Marking the change as programmatic keeps the following onTabChanged from clearing orderType.
	 */
	public static void setNewTabIndex(int newIndex) {
		initialTabIndex = newIndex;
		bProgIndexChange = true;
	}
	
	public static int getAliveTabIndex() {
		return aliveTabIndex;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
	    // Logout returns result code 999 to the caller. The reconnect item exits the process
	    // outright.
	    if (item.getItemId() == R.id.logout) {
			setResult(999);
			TradeSession.getInstance().doLogout(false);
		    Log.d("lcw", "TradeMain, onOptionsItemSelected, finish()");
			finish();
			return true;
		} else if (item.getItemId() == R.id.reconnect) {
			TradeSession.getInstance().doExitProgram();
			System.runFinalization();
			System.exit(0);
			return true;
		} else if (item.getItemId() == R.id.sendLog) {
			TradeApp.sendLogFile(this.getClass().getName());
			return true;
		} else if (item.getItemId() == R.id.settings) {
			Intent settingsIntent = new Intent(this, Preferences.class);
			startActivityForResult(settingsIntent, 0);
			return true;
		}
		
		return false;
	}
	
	@Override
	public void onBackPressed() {
	    Log.d("lcw", "TradeMain, onBackPressed, finish()");
		finish();
	}
	
	/**
	 * The label also serves as the tab id that the change listener matches.
	 */
	private void addTab(String labelId, Class<?> c, int drawableId) { 
		TabHost tabHost = getTabHost(); 
		TabHost.TabSpec spec = tabHost.newTabSpec(labelId);
		View tabIndicator = createTabView(tabHost.getContext(), labelId, drawableId);
		spec.setIndicator(tabIndicator);
		Intent i = new Intent(this, c);
		spec.setContent(i);
		tabHost.addTab(spec);
	}
	
	/**
	 * Inflates tabs_bg and sets only the label text.
	 */
	private static View createTabView(final Context context, final String text, final int drawableID) {
		View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);
		TextView tv = (TextView) view.findViewById(R.id.tabsText);
		tv.setText(text);
		
		return view;
	}
	
	@Override 
	public void onDestroy() {
		super.onDestroy();
		Log.i("lcw", "+++TradeMain-onDestroy  aliveTabIndex = " + aliveTabIndex);
		// Resetting makes a new instance start untracked, as onCreate also ensures.
		aliveTabIndex = -1;
	}

	/**
	 * For example, 1500000 gives "1,500,000" and 12.345 gives "12.35" (two fraction digits at
	 * most).
	 */
	public static String getCommaDigits(long value) {
		return dfPrice.format(value);
	}

	public static String getCommaDigits(double value) {
		return dfPrice.format(value);
	}

	/**
	 * For example, 3 gives "3.00".
	 */
	public static String getPercentileDigits(double value) {
		return dfRate.format(value);
	}

	public static String getDecimal6Digits(double value) {
		return dfDecimal6.format(value);
	}

	/**
	 * A null argument only clears the data. Otherwise the stock's target page becomes the pending
	 * tab, and stockNo and companyName change only when the stock number is valid, so an invalid
	 * number keeps the previous selection.
	 */
	public static void selectStockData(StockData stockData) {
		if (stockData == null) {
			selectedStockData = null;
			return;
		}
		
		setNewTabIndex(stockData.tartgetPage);
		selectedStockData = stockData;
		if (selectedStockData != null && Util.isValidStockNo(stockData.getStockNo())) {
			stockNo = selectedStockData.getStockNo();
			companyName = selectedStockData.getCompanyName2();
			checkPossLoanJongmok();
		}
	}
	
	public static StockData getSelectedStockData() {
 		return selectedStockData;
	}
	
	public static String getSelectedStockNo() {
		return stockNo;
	}

	public static String getSelectedCompanyName() {
		return companyName;
	}

	/**
	 * The code is normalized by Util.makeSimpleStockCode. Any StockData is dropped, so
	 * getSelectedStockData returns null afterwards.
	 */
	public static void setSelectedStock(String stockNo, String compName) {
		TradeMain.stockNo = Util.makeSimpleStockCode(stockNo);
		TradeMain.companyName = compName;
		selectedStockData = null;
		
		checkPossLoanJongmok();
		
	}
	
	public static boolean setSelectedStock(Intent intent) {
		// An absent tabIndex gives -1, so onResume switches no tab.
		initialTabIndex = intent.getIntExtra("tabIndex", -1);	// 탭 이동을 위한 필수 정보
		int stockCode = intent.getIntExtra("stockCode", -1);	// 탭 이동을 위한 필수 정보
		String companyName = intent.getStringExtra("companyName");	// 탭 이동을 위한 필수 정보
		// The selection changes only when stockCode is above 0 and a company name is given. Colors
		// and the favorite page are still read when it is not.
		boolean valid = (stockCode > 0 && companyName != null);
		
		// 탭 이동과 관계 없이 항시 필요한 정보
		int currentPage = intent.getIntExtra("currentFavoritePage", -1);
		int colorUpParam = intent.getIntExtra("colorUp", -1);
		// -1 means the extra was absent, so a color of -1 (opaque white) cannot be passed this
		// way.
		if (colorUpParam != -1) {	// 새로 전달된 경우에만 반영
			colorUp = colorUpParam;
		}
		int colorDownParam = intent.getIntExtra("colorDown", -1);
		if (colorDownParam != -1) {	// 새로 전달된 경우에만 반영
			colorDown = colorDownParam;
		}
		if (currentPage >= 0) {
			currentFavoritePage = currentPage;
		}

		if (valid) {
			String stockNo = StockCodeMng.convertStrStockCode(stockCode);
			setSelectedStock(stockNo, companyName);
		}
		
		return valid;
	}

	/**
	 * Reached from the tab listener only once aliveTabIndex is 0 or more.
	 */
	public void onTabChanged(String tabId) {
		Log.d("lcw", "onTabChanged=" + tabId);
		TAB_NAME = tabId;
		// Only a tab change the user made clears the stored order type.
		if (bProgIndexChange == false) {
			StockData stockData = getSelectedStockData();
			if (stockData != null) {
				stockData.setValue(orderType, null);
			}
		}
		bProgIndexChange = false;
	}
	
	public static boolean getPossLoan() {
		return possloan;
	}
	
	/**
	 * When TradeApp.checkPossLoan() is false, possloan keeps its previous value.
	 */
	public static void checkPossLoanJongmok() {
		if (TradeApp.checkPossLoan() == false) {
			return;
		}
		
		possloan = isLoanJongmok(stockNo);
	} 
	
	static boolean isLoanJongmok(String stockCode) {
		boolean result = false;
		return result;
	}

	/**
	 * Copies the map but moves each key ending in the tag into extraData, with the tag removed and
	 * only when the value is non-empty. For example, "priceKeyShowUDColor"="1" becomes extraData
	 * "price"="1" and is not copied. Null or empty input is returned as is. On a non-String entry
	 * the exception is logged and the entries copied so far are returned.
	 */
	@SuppressWarnings("unchecked")
	public static HashMap filterItems(HashMap dataItems, HashMap<String, String> extraData) {
		if (dataItems == null || dataItems.size() <= 0) {
			return dataItems;
		}
		
		HashMap filteredItems = new HashMap();
		
		try {
			String key;
			String value;
			for (Object keyObj : dataItems.keySet()) {
				key = (String) keyObj;
				value = (String) dataItems.get(keyObj);
				if (key.endsWith(TAG_SHOWUPDOWNCOLOR)) {
					if (Util.isEmpty(value) == false) {
						extraData.put(key.replace(TAG_SHOWUPDOWNCOLOR, ""), value);
					}
					continue;
				}
				filteredItems.put(key, value);
			}
		} catch (Exception e) {
			Log.e("lcw", "Exception! filterItems()"); 
		}
		
		return filteredItems;
	}
	
	/**
	 * For example, "-1,234" becomes "-1234", and parseInt gives DOWN. "+0.5%" becomes "+0.5",
	 * where parseInt fails, so parseDouble gives 0.5 and UP. Null, empty or unparseable input
	 * gives EVEN.
	 */
	public static String getSignColor(String value) {
		String result = SIGN_EVEN;
		
		if (value == null || value.length() <= 0) {
			return result;
		}
		
		try {
			// 유효한 숫자로 변환
			value = value.replace(",", "");
			value = value.replace("%", "");
			value = value.replace(" ", "");
			value = value.replace("\\.", "");
			
			if (value.length() <= 0) {
				return result;
			}
			
			try {
				int val = Integer.parseInt(value);
				result = val > 0 ? SIGN_UP : (val < 0 ? SIGN_DOWN : SIGN_EVEN);
			} catch (Exception ex1) {
				Double val = Double.parseDouble(value);
				result = val > 0 ? SIGN_UP : (val < 0 ? SIGN_DOWN : SIGN_EVEN);
			}
		} catch (Exception ex) {
			/* nothing to do */
		}
		
		return result;
	}
	
	public static void setExFlags(TextView tv, int exFlags) {
		if (tv == null) {
			return;
		}
		
		boolean isOn = exFlags != 0;
		boolean isCurrentVI = tv.getVisibility() == View.VISIBLE;
		// Zero flags on a view that is already hidden needs no work.
		if (isOn == false && isOn == isCurrentVI) {
			return;
		}
		
		if (isOn == false) {
			tv.setVisibility(View.GONE);
		} else {
			// Both bits select vibg_both and only SVI selects vibg_static. Any other non-zero
			// value, DVI alone or other bits, selects vibg_dynamic.
			if (Util.isSettedFlag(exFlags, EX_FLAG_SVI) && Util.isSettedFlag(exFlags, EX_FLAG_DVI)) {
				tv.setBackgroundResource(R.drawable.vibg_both);
			} else if (Util.isSettedFlag(exFlags, EX_FLAG_SVI)) {
				tv.setBackgroundResource(R.drawable.vibg_static);
			} else {
				tv.setBackgroundResource(R.drawable.vibg_dynamic);
			}
			tv.setVisibility(View.VISIBLE);
		}
		tv.invalidate();
	}
	
	/* change tab indicator background */
	void changeTabBackground(int backgroundImg, int backgroundDeactiveImg) {
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            if (i == tabHost.getCurrentTab()) {
                tabHost.getTabWidget().getChildAt(i).setBackgroundResource(backgroundImg);
            } else {
                tabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.tab_underline_theme);
            }
        }
	}
	
	/**
	 * A step of 1 or less, or above 3, gives 0 (transparent). Step 2 gives the dark warning color
	 * and step 3 the dark error color.
	 */
	public static int getPriceLimitStepColor(int priceLimitStep) {
		int result = 0;
		if (priceLimitStep <= 1) {
			result = 0;
		} else if (priceLimitStep == 2) {
			result = colorWarnDark;
		} else if (priceLimitStep == 3) {
			result = colorErrorDark;
		}
		return result;
	}
}
