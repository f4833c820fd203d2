package semaphore.stocktrade.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TabHost;

import java.util.HashMap;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import example.ExampleBroker;
import semaphore.stocktrade.Globals;
import semaphore.stocktrade.core.StockData;
import semaphore.stocktrade.tradecore.R;

public class TradeMainTest extends Broker {
	/** Each tab in order, with the form its Intent starts. */
	static String[] tabs(TradeMain main) {
		TabHost th = main.getTabHost();
		// Four tabs are read, each checked by the Intent it would start.
		String[] t = new String[4];
		for (int i = 0; i < 4; i++) {
			th.setCurrentTab(i);
			// The greedy ".*\\." drops the package, so "semaphore.stocktrade.ui.MaesuForm" gives
			// "MaesuForm".
			t[i] = th.getCurrentTabTag() + ">" + ExampleBroker.tab(main, th.getCurrentTabTag()).getComponent().getClassName().replaceAll(".*\\.", "");
		}
		return t;
	}

	@Test
	public void loginOpensTheFourTabsAndTheMenu() throws Exception {
		TradeMain main = login(ExampleBroker.launch());
		assertArrayEquals(new String[] { "매수>MaesuForm", "매도>MaedoForm", "정정/취소>JungjungForm", "조회>SearchChoiceForm" }, tabs(main));
		ShadowActivity menu = shadowOf(main);
		menu.clickMenuItem(R.id.settings);
		assertEquals(Preferences.class.getName(), picker(main).intent.getComponent().getClassName());
		menu.clickMenuItem(R.id.sendLog);
		Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
		assertNotNull(((Intent) mail.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));
		menu.clickMenuItem(R.id.logout);
		// Logout finishes TradeMain with result code 999 and ends the session's login.
		assertEquals(999, menu.getResultCode());
		assertTrue(main.isFinishing());
		assertFalse(session.isLogedin());
	}

	@Test
	public void sellTabFirstSettingPutsTheSellTabFirst() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// commit writes at once, before setGlobalsFromPref reads the setting.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(Globals.tagSellTabToFirst, true).commit();
		Globals.setGlobalsFromPref(app, 4); // as at the next start
		// a quote level picked on the buy side opens the buy tab, now the second
		TradeMain main = login(ExampleBroker.launch().putExtra("hoga", 71000).putExtra("tabIndex", 0));
		assertEquals("매수", main.getTabHost().getCurrentTabTag());
		assertEquals("매도>MaedoForm", tabs(main)[0]);
	}

	/** A tab the module switches to keeps the level picked for it; a tab the user picks drops it. */
	@Test
	public void tabChangesAreTrackedAndOnlyTheUsersDropThePickedLevel() throws Exception {
		ActivityController<TradeMain> c = main(ExampleBroker.launch().putExtra("hoga", 71000).putExtra("tabIndex", 0));
		TabHost th = c.get().getTabHost();
		// After the start, the alive tab is 0 and the preset level is kept.
		assertEquals("0 71000", TradeMain.getAliveTabIndex() + " " + TradeMain.tongSelectedHoga);
		th.setCurrentTab(2);
		// The user's tab change drops the level to -1.
		assertEquals("2 -1", TradeMain.getAliveTabIndex() + " " + TradeMain.tongSelectedHoga);
		// the host picks a sell level meanwhile: the module opens the sell tab on resuming
		c.pause();
		TradeMain.tongSelectedHoga = 70000;
		TradeMain.setSelectedStock(new Intent().putExtra("tabIndex", TradeMain.getTabIndex_매도()));
		c.resume();
		assertEquals("매도", th.getCurrentTabTag());
		// A switch made by the module keeps 70,000.
		assertEquals("1 70000", TradeMain.getAliveTabIndex() + " " + TradeMain.tongSelectedHoga);
		th.setCurrentTab(0);
		assertEquals("0 -1", TradeMain.getAliveTabIndex() + " " + TradeMain.tongSelectedHoga);
	}

	/** The order type a search result set for its tab survives the switch to it, not the user's next one. */
	@Test
	public void theUsersTabChangeClearsTheSelectedStocksOrderType() throws Exception {
		ActivityController<TradeMain> c = main(ExampleBroker.launch());
		TabHost th = c.get().getTabHost();
		StockData sd = new StockData("005930", "O1", "삼성전자", new HashMap<String, String>());
		sd.setValue(TradeMain.orderType, "1");
		sd.tartgetPage = TradeMain.getTabIndex_정정();
		try {
			c.pause();
			TradeMain.selectStockData(sd);
			c.resume();
			// The order type set by the search result survives the module's switch to the modify
			// tab.
			assertEquals("정정/취소 1", th.getCurrentTabTag() + " " + sd.getValue(TradeMain.orderType));
			th.setCurrentTab(0);
			assertEquals(null, sd.getValue(TradeMain.orderType));
		} finally {
			// The selection is cleared in finally, so a failed assertion doesn't leave it for
			// later tests.
			TradeMain.selectStockData(null);
		}
	}
}
