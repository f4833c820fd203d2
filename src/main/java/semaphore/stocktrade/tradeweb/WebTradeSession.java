/*
 * A TradeSession with no search queries, whose native trading methods do nothing or return empty
 * values: null for a query, empty option and handler lists, 0 for order price and number, and null
 * for the price type.
 */
package semaphore.stocktrade.tradeweb;

import android.content.Intent;
import android.os.Handler;

import java.util.ArrayList;

import semaphore.stocktrade.SecureActivity;
import semaphore.stocktrade.core.OrderArgs;
import semaphore.stocktrade.core.OrderOption;
import semaphore.stocktrade.core.OrderType;
import semaphore.stocktrade.core.SearchIntent;
import semaphore.stocktrade.core.StockData;
import semaphore.stocktrade.core.TradeSession;
import semaphore.stocktrade.ui.TradeHandler;

/**
 * The web module's session. It registers the quote connection (SiseAgent); orders and queries
 * are made in the trade web page, so the native trading requests have nothing to do here.
 */
public class WebTradeSession extends TradeSession {

	public WebTradeSession() {
		// An empty query array, so this session lists no searches.
		super(new SearchIntent[0], true);
	}

	@Override
	public SearchIntent sendSearchQuery(String searchName, Handler handler) {
		// Callers get null rather than a SearchIntent, because no query is registered.
		return null;
	}

	@Override
	public void sendTR(int intentTrCode, String intentItemCode) {
	}

	@Override
	public ArrayList<OrderOption> getOptionList() {
		return new ArrayList<OrderOption>();
	}

	@Override
	public void calcMaxOrderAmount(int amount, OrderOption options, OrderType ordType, Handler handler) {
	}

	@Override
	public void sendOrderRequest(OrderArgs orderArgs, Object passwords) {
	}

	@Override
	public void dispatchSecureInputResult(SecureActivity activity, int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void showSecureKeyboard(SecureActivity activity, int requestCode, boolean keypadOnly, String password) {
	}

	@Override
	public ArrayList<TradeHandler> getTradeHandlers(int category) {
		// An empty list for every category, so no tab gets an order handler.
		return new ArrayList<TradeHandler>();
	}

	@Override
	public int getOrderPrice(StockData bid) {
		return 0;
	}

	@Override
	public int getOrderNo(StockData bid) {
		return 0;
	}

	@Override
	public String getPriceType(StockData bid) {
		return null;
	}
}
