/*
 * Backs a list of label/value rows built from a map of strings. setData(HashMap) keeps the map as
 * given, narrows it through TradeMain.filterItems, which also receives colorItems, and passes the
 * entries on as an array. The array overload optionally sorts that array by key, swaps it into
 * items and notifies the list. getView then shows each key after its "|" and colors the value from
 * colorItems.
 */
package semaphore.stocktrade.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import semaphore.stocktrade.tradecore.R;
import semaphore.stocktrade.util.Util;

public class StockDataAdapter extends BaseAdapter {

	/**
	 * Starts as the shared empty array, so getCount is 0 before any data arrives and items is
	 * never null.
	 */
	public Map.Entry[] items = noEntries;
	private static Map.Entry[] noEntries = new Map.Entry[0];
	private LayoutInflater layoutInflater;
	private HashMap orgData;
	/**
	 * Keyed like the row keys; a value of "UP" or "DOWN" picks the value color, and anything else
	 * picks the neutral color.
	 */
	private HashMap<String,String> colorItems = new HashMap<String,String>();
	public StockDataAdapter(LayoutInflater layoutInflater) {
	    this.layoutInflater = layoutInflater;
	}

	public HashMap getData(){
		return orgData;
	}
	void setData(HashMap map, boolean sort) {
		this.orgData = map;
		
		Map.Entry[] data = null;
		// A null result leaves data null, which the array overload turns into an empty list.
		HashMap filteredData= TradeMain.filterItems(map,colorItems);// 필터링된 항목
		if(filteredData != null) data = (Map.Entry[])filteredData.entrySet().toArray(noEntries);
	    setData(data, sort);
	}
	
	
	
	void setData(Map.Entry<String, String>[] data, boolean sort) { 
	    if (data == null) {
	        data = noEntries;
	    } 
	    if (sort) {
	    	// Sorts the given array in place by the whole key string, so the prefix before "|"
	    	// fixes the order: "0|..." comes before "1|...".
	    	Arrays.sort(data, new EntryComparator());
	    }
	    items = data;
	    notifyDataSetChanged();
	}
	
	
	class EntryComparator implements Comparator<Map.Entry<String, String>> {
		public int compare(Map.Entry<String, String> e1, Map.Entry<String, String> e2) {
			return e1.getKey().compareTo(e2.getKey());
		}
	}

	
	public int getCount() {
		return items.length;
	}

	public Object getItem(int i) {
		return items[i];
	}

	public long getItemId(int i) {
		// always 0
		return 0;
	}
	
	 public final  String getColorValue(String key) {
		 // Returns "" when there is nothing to look up, which getView treats as neither up nor
		 // down.
		 if(colorItems == null || colorItems.size() <= 0 || Util.isEmpty(key)) return "";
		
		 return Util.guardNull(colorItems.get(key));
	 }
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.stockdata_row, parent, false);
		}
		convertView.setId(position);

		TextView labelView = (TextView) convertView.findViewById(R.id.label);
		TextView volumeView = (TextView) convertView.findViewById(R.id.volume);

		// A position outside items or a null entry leaves the recycled row's old text and color as
		// they were.
		if (position >= 0 && position < items.length && items[position] != null) {
			Object v = items[position].getValue();
			volumeView.setText(v != null ? Util.guardNull(v.toString()) : "");
			String keyValue = "";
			Object k = items[position].getKey();
			if(k != null) keyValue = Util.guardNull(k.toString());
			String cValue = getColorValue(keyValue); 
			if(cValue.equals("UP")){
				volumeView.setTextColor(TradeMain.colorUp); 
			}else if(cValue.equals("DOWN")) {
				volumeView.setTextColor(TradeMain.colorDown); 
			}else {
				volumeView.setTextColor(TradeMain.colorNone);
			}
			String keyStr = "";
			Object keyData = items[position].getKey();
			if(keyData != null) keyStr = Util.guardNull(keyData.toString());

			if(keyStr.contains("|")) {
				String [] tokens = keyStr.split("\\|");
				keyStr = tokens[1]; // "0|종목명" 형식이므로 | 뒤의 이름만 표시
			}
			labelView.setText(keyStr);
		}
		return convertView;
	}	
	
}
