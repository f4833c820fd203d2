package semaphore.stocktrade.tradeweb;

import android.app.Activity;

import semaphore.stocklib.Etc;
import semaphore.stocktrade.TradeApp;
import semaphore.stocktrade.core.TradeSession;
import semaphore.stocktrade.util.Util;
import semaphore.stocktrade.util.mlog;

/**
 * The web trade module's Application: the values the host app hands in with the launch Intent,
 * and the trade-server info fetched from the tradeServerInfoUrl extra.
 */
public class XApp extends TradeApp {
	public static String testUserID = null;
	public static final String TEST_UID = "test";

	public static String USER_ID;
	public static String USER_EMAIL;
	public static String AGENT_CODE_NAME;
	public static int STOCKCODE;
	public static String currency;
	public static int favoriteID;
	public static boolean finishedStockClient = false;

	public static String tradeServerInfoUrl;
	/** base URL of the web trade page, the first line of the trade-server info */
	public static String tradeServer;

	@Override
	public void onCreate() {
		super.onCreate();
		if (TradeSession.getInstance() == null) {
			new WebTradeSession();
		}
	}

	@Override
	public Class getLoginActivity() {
		return LoginForm.class;
	}

	public static String getUserAgentName() {
		// Begins with a space so it can be appended to an existing user agent string.
		return " StockTradeWeb/" + versionName;
	}

	@Override
	public boolean initAppInfo(Activity activity) {
		super.initAppInfo(activity);
		tradeServerInfoUrl = activity.getIntent().getStringExtra("tradeServerInfoUrl");
		try {
			// Only the first line, trimmed. A missing URL or a failed request lands in the catch,
			// leaving tradeServer null.
			tradeServer = Util.tryTrim(Etc.uploadHttpData(tradeServerInfoUrl, null).split("\n")[0]);
		} catch (Exception e) {
			mlog.e("XApp, trade server info: " + e);
			tradeServer = null;
		}
		// Only the trade server decides the result; the result of super.initAppInfo is dropped.
		return !Util.isEmpty(tradeServer);
	}
}
