package semaphore.stocktrade.ui;

import android.graphics.Typeface;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import semaphore.stocktrade.core.HogaInfo;
import semaphore.stocktrade.sise.HogaInfoList;
import semaphore.stocktrade.sise.SiseAgent;

/**
 * The 20-level order book of the last hoga packet: 10 asks (best ask last) above 10 bids (best
 * bid first). Prices above the previous close are drawn in the up colour, below it in the down
 * colour, and the current price in bold.
 */
public class HogaListAdapter extends BaseAdapter {
	private final Handler handler;
	private final LayoutInflater inflater;
	/**
	 * Filled from the last packet at once, so getCount works before the first refreshData.
	 */
	private HogaInfo[] rows = SiseAgent.getLastHogaPacket().getHogaList();
	private int stockCode;
	private int nowValue;
	private int lastDayPrice;

	public HogaListAdapter(Handler handler, LayoutInflater inflater) {
		this.handler = handler;
		this.inflater = inflater;
	}

	public void refreshData() {
		HogaInfoList hoga = SiseAgent.getLastHogaPacket();
		rows = hoga.getHogaList();
		notifyDataSetChanged();
		// a new stock brings the ask/bid boundary back to the middle of the list
		if (hoga.nCode != stockCode) {
			stockCode = hoga.nCode;
			handler.sendEmptyMessage(BaseTradeForm.LISTVIEW_SCROLL);
		}
	}

	/**
	 * Returns the upper price limit of the last hoga packet.
	 */
	public int setSiseData(int nowValue, int lastDayPrice) {
		// Kept for the colours and bold in getView.
		this.nowValue = nowValue;
		this.lastDayPrice = lastDayPrice;
		notifyDataSetChanged();
		return SiseAgent.getSanghangPrice();
	}

	public int getCount() {
		return rows.length;
	}

	public Object getItem(int position) {
		return rows[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Reused views are the TextViews made here.
		TextView tv = (TextView) (convertView != null ? convertView
				: inflater.inflate(android.R.layout.simple_list_item_1, parent, false));
		HogaInfo h = rows[position];
		// Codes from 990000 up carry prices in hundredths: 12345 is shown as 123.45.
		boolean codeInHundredths = stockCode >= 990000;
		// A level with price 0 (empty) shows blank, like a 0 amount.
		String price = h.getPrice() == 0 ? "" : codeInHundredths ? TradeMain.dfRate.format(h.getPrice() / 100F)
				: TradeMain.dfPrice.format(h.getPrice());
		String amount = h.getAmount() == 0 ? "" : TradeMain.dfPrice.format(h.getAmount());
		// Asks read amount then price, left-aligned; bids read price then amount, right-aligned.
		tv.setText(h.isForSell() ? amount + "\t" + price : price + "\t" + amount);
		tv.setGravity(h.isForSell() ? Gravity.LEFT : Gravity.RIGHT);
		// Up needs a known close above 0; down needs a price above 0, so empty levels stay black.
		tv.setTextColor(h.getPrice() > lastDayPrice && lastDayPrice > 0 ? TradeMain.colorUp
				: h.getPrice() < lastDayPrice && h.getPrice() > 0 ? TradeMain.colorDown : TradeMain.colorBlack);
		tv.setTypeface(null, h.getPrice() == nowValue && nowValue > 0 ? Typeface.BOLD : Typeface.NORMAL);
		// Asks and bids get different background tints.
		tv.setBackgroundColor(h.isForSell() ? 0xFFE8EEFF : 0xFFFFECEC);
		return tv;
	}
}
