/*
 * Shows the selected stock's search-result fields as a sorted list titled with the company name
 * and stock number. onCreate reads the result name from the "title" extra, fetches that query's
 * field names, builds a map from prefixed labels to values and hands it to the adapter with
 * sorting on. A missing stock, query or field list stops before the list is filled.
 */
package semaphore.stocktrade.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;

import semaphore.stocktrade.core.SearchIntent;
import semaphore.stocktrade.core.SecureAccountActivity;
import semaphore.stocktrade.core.StockData;
import semaphore.stocktrade.core.TradeSession;
import semaphore.stocktrade.tradecore.R;
import semaphore.stocktrade.util.Util;

public class StockDataForm extends SecureAccountActivity implements View.OnClickListener
{
	protected StockDataAdapter listAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.stock_data);

		ListView listView = (ListView) findViewById(R.id.infoGrid);
		listAdapter = new StockDataAdapter(getLayoutInflater());
		listView.setAdapter(listAdapter);
		
		StockData sd = TradeMain.getSelectedStockData();
		if (sd == null) return;

		String title = getIntent().getStringExtra("title");
		SearchIntent query =TradeSession.getInstance().getSearchQuery(title);
		if(query == null) return;
		String[] fieldNames = query.getFieldNames();
		if(fieldNames == null || fieldNames.length <= 0) return;
		
		// 동적변경 필드명 표시
		String[] fieldDNames = null;
		if(query.countDynamicFieldNames() > 0) { 
			fieldDNames = query.getDynamicFieldNames();
			// Dynamic names are used only when their count matches the field names, so index j
			// means the same field in both arrays.
			if(fieldDNames == null || fieldDNames.length != fieldNames.length) fieldDNames = null;
		}
		
		
		HashMap data = new HashMap();
		data.put("0|종목명", sd.getCompanyName2());
		for (int j = 0; j < fieldNames.length; j++) {
			String fName = fieldNames[j];
			if(fieldDNames != null && !Util.isEmpty(fieldDNames[j])) {
				fName = fieldDNames[j];
			}
			// The prefix is the character '1' + j ('1' for j=0, '3' for j=2), so sorting keeps
			// field order after the "0|" name row and equal labels never collide. Values are still
			// read by the original field name.
			data.put((char)(49+j) +"|"+ fName.replace("\n", ""), sd.getValue(fieldNames[j]));
		} 
		listAdapter.setData(data, true);
		
		TextView tvTitle = (TextView) findViewById(R.id.title);
		String name = Util.guardNull(sd.getCompanyName2());
		tvTitle.setText(!Util.isEmpty(sd.getStockNo()) ? (name + "(" + sd.getStockNo() + ")") : name);
	}

	@ Override
	public void onResume()
	{
		super.onResume();
	}

	@ Override
	public void onPause()
	{
		super.onPause();
	}
}
