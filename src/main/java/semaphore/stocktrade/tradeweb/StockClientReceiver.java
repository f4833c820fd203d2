/*
 * Reacts to the host client's finish broadcast: it sets XApp.finishedStockClient, which
 * LoginForm.onCreate reads to skip restoring login. If a TradeSession exists, it also logs out,
 * finishes the app handler's activity and ends the process.
 */
package semaphore.stocktrade.tradeweb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import semaphore.stocktrade.TradeApp;
import semaphore.stocktrade.core.TradeSession;

public class StockClientReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent.getAction().equals("semaphore.stockclient.finish")) {
			
			Log.d("lcw", "woorimug GOT THE Broadcast intent of " +
					"stockclient finished");
			
			// Set even when there is no session, so the next LoginForm launch still sees it.
			XApp.finishedStockClient = true;
			
			TradeSession session = TradeSession.getInstance();			
			if (session != null) {
				Log.d("lcw", "(stockclient finished msg) session.doLogout()");
				session.doLogout(true);
				
				Log.d("lcw", "(stockclient finished msg) now exit app");
				TradeApp.getAppHandler().getActivity().finish();
				System.runFinalization();
			  	System.exit(0);
			}
			
		}
		
	}

}
