/*
 * Lists the search queries held by TradeSession in a ListView, using each item's text. Tapping an
 * entry records it as the session's current search, marks it with a true showDetailOnClick extra
 * and starts it as an activity.
 */
package semaphore.stocktrade.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import semaphore.stocktrade.core.SearchIntent;
import semaphore.stocktrade.core.SecureAccountActivity;
import semaphore.stocktrade.core.TradeSession;
import semaphore.stocktrade.tradecore.R;

public class SearchChoiceForm extends SecureAccountActivity implements AdapterView.OnItemClickListener {
	private ArrayAdapter<SearchIntent> listAdapter;

	private static boolean showDetailOnClick = false; 

	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	    setContentView(R.layout.search_choice);

	    SearchIntent menu[] = TradeSession.getInstance().getSearchQueries();
	    
	    // Each SearchIntent is shown through its string form in the johoe_item row layout.
	    listAdapter = new ArrayAdapter<SearchIntent>(this, R.layout.johoe_item, menu);
	    {
	    	ListView list = (ListView)findViewById(R.id.lvSearchMenu);
	    	list.setAdapter(listAdapter);
	    	list.setOnItemClickListener(this);
	    }
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list item is itself the Intent that is started, so the session's current search and
		// the launched activity share one object.
		SearchIntent item = (SearchIntent)parent.getItemAtPosition(position);
		TradeSession.getInstance().setCurrentSearchIntent(item);
		item.putExtra("showDetailOnClick", true );
		startActivity(item);
	}

}
