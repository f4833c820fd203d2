/*
 * Listens for the finish broadcast and forces the app to finish only when
 * TradeApp.callerPackageName equals that package name; other actions and other callers are
 * ignored. A missing action becomes an empty string before the comparison.
 */
package semaphore.stocktrade.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import semaphore.stocktrade.TradeApp;
import semaphore.stocktrade.util.Util;

public class StockTradeManagerReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = Util.guardNull(intent.getAction());
		if(action.equals("semaphore.stocktrademanager.finish")) {
			Log.d("tcore", "TradeCore/StockTradeManagerReceiver : GOT THE Broadcast intent of StockTradeManager force finished. agent=" + TradeApp.AgentName);
			if(!Util.isEmpty("semaphore.stocktrademanager") && TradeApp.callerPackageName.equals("semaphore.stocktrademanager")) {
				Log.w("tcore", "TradeCore/StockTradeManagerReceiver : call doForceFinish(). agent=" + TradeApp.AgentName);
				TradeApp.doForceFinish();
			}						
		}
	}
}
