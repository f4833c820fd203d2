/*
 * Drives the form that acts on an existing order, identified by an order number kept in
 * TradeMain's selected stock data. When that number is nonzero, onResume fills the order number,
 * amount and price; otherwise it disables the order button. Tapping the order-number field hands
 * order selection to the handler. onPayTypeChanged relabels the button from the order type and
 * clears the chosen order when the type's two-character prefix changes, comparing against the
 * label saved by setSpecailData. isOnlyModifyOrder and isOnlyCancelOrder then read the button text
 * to tell the two request kinds apart.
 */
package semaphore.stocktrade.ui;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import semaphore.stocktrade.TradeApp;
import semaphore.stocktrade.core.OrderType;
import semaphore.stocktrade.core.StockData;
import semaphore.stocktrade.tradecore.R;
import semaphore.stocktrade.util.Util;
import semaphore.stocktrade.util.mlog;

public class JungjungForm extends BaseTradeForm{

	private String maxAmount$;
	private TextView orderNo;
	/**
	 * Label of the order type last saved by setSpecailData. It starts empty, and an empty label
	 * fails the length check in onPayTypeChanged, so no clear can happen until a label has been
	 * saved.
	 */
	private String oldOrderTypeLabel = "";
	/**
	 * When true, a change of order-type prefix clears the chosen order even if the stock data
	 * still carries a target page and an order type. onPayTypeChanged sets it back to true at the
	 * end of every pass, so turning it off lasts for one pass only.
	 */
	private boolean doCheckOrderType = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Both gradient stops are the same value, so the canvas gets a flat fill.
		GradientDrawable grad = new GradientDrawable(
    			GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xFF98B166, 0XFF98B166 });
	   	 
    	View layout = findViewById(R.id.canvas);
    	layout.setBackgroundDrawable(grad);
		
	}
	
	@Override 
	public int getTradeTabId(){
		return TradeMain.getTabIndex_정정();
	}
	@Override 
	protected int getSubFormId(OrderType orderType){
		return R.layout.jungjung_sub;
	}

	@Override 
	protected void initOrderPanel() {
		super.initOrderPanel();

		btnOrder.setBackgroundResource(R.drawable.btn_jungjung_shape);
		btnOrder.setTextColor(Color.WHITE);
		// The button stays disabled until onResume finds a selected order number.
		btnOrder.setEnabled(false);

		orderNo = (TextView)findViewById(R.id.orderNo);
		orderNo.setOnClickListener(this);
	}
	
	@Override 
	public void onResume(){
		super.onResume();
		
		StockData sd = TradeMain.getSelectedStockData();
		// An order number of zero means no order has been chosen, so the button is turned off and
		// the inputs are cleared.
		if(sd !=null && sd.getOrderNo()!=0){
			btnOrder.setEnabled(true);
			edtAmount.setText(orderHandler.getMaxOrderAmount$());
			
			this.orderNo.setText(""+sd.getOrderNo());
			TradeApp.slog("JungJungForm orderNo set=",""+sd.getOrderNo() );
			setPrice(sd.getOrderPrice());
		}else{
			btnOrder.setEnabled(false);
			orderNo.setText(null);
			clearEdit(false);
		}
	}

	@Override
	protected void onPayTypeChanged() {
		mlog.h("inu : onPayTypeChanged 정정");	
		super.onPayTypeChanged();
		String orderTypeLabel = orderHandler.getOrderType().getLabel();
		// The button text is the label's last two characters. isOnlyModifyOrder and
		// isOnlyCancelOrder later search that text for "정정" or "취소".
		btnOrder.setText(orderTypeLabel.substring(orderTypeLabel.length() - 2));
		btnOrder.setTextColor(Color.WHITE);
		
		StockData sd = TradeMain.getSelectedStockData();
		
		if(sd != null){
			// 주문 종류가 바뀌면 선택된 주문번호와 입력값을 비운다.
			if((doCheckOrderType 
					|| sd.tartgetPage == TradeMain.NO_PAGE
					|| sd.getValue(TradeMain.orderType) == null)
						&& orderTypeLabel != null && oldOrderTypeLabel != null
						&& orderTypeLabel.length() >= 2
						&& oldOrderTypeLabel.length() >= 2
						&& orderTypeLabel.substring(0, 2).equals(oldOrderTypeLabel.substring(0, 2)) == false  ){
				// Example: with a saved label "ab.." and a new label "ac..", the prefixes "ab" and
				// "ac" differ, so the order is cleared. A label shorter than two characters always
				// skips the clear.
				sd.clearOrderNo();
				orderNo.setText(null);
				super.clearEdit();
				
				Log.d("lcw", "JungJungForm orderNo, price, vol cleared");
			}
			
			// When an order number is both shown and stored, the button text set above is replaced
			// using the stock data's own value under that key.
			if(this.orderNo !=null && Util.isEmpty(this.orderNo.getText().toString()) == false
					&& sd.getOrderNo() > 0){
				setOrderBtnTxtEXT(sd.getValue("증권통거래모듈내부매수매도구분"));
			}
			
			// Marks the target page as consumed, so on later passes any prefix change clears the
			// order.
			sd.tartgetPage = TradeMain.NO_PAGE;
		}else{
			orderNo.setText(null);
			Log.d("lcw", "JungJungForm orderNo clear2");
			// With no selected stock, the stock count is set up once, and only while the price
			// field is empty.
			if( isSettedStockCount_JungJung == false && Util.isEmpty(edtPrice.getText().toString())){
				mlog.h("inu : onPayTypeChanged initStockCount 정정 처음한번");
				initStockCount();
				isSettedStockCount_JungJung = true;
			}
		}
		
		// The price and amount inputs follow what the current order type allows.
		boolean priceEditable = orderHandler.getOrderType().isPriceEditable();
		edtPrice.setEnabled(priceEditable);
		edtPrice.setFocusable(priceEditable);
		setEditPriceStyle();
		
		edtAmount.setEnabled(orderHandler.getOrderType().isAmountEditable());
		setCheckOrderType(true);
		
		
	}

	@Override
	public void onClick(View v) {
		// Tapping the order number lets the handler pick an order, then the inputs are cleared
		// through clearEdit(false).
		if(v.getId() == R.id.orderNo){
			orderHandler.selectStockForOrder(this);
			clearEdit(false);
		}else{
			super.onClick(v);
		}
	}
	
	@Override
	protected boolean setSpecailData(){
		if(orderHandler == null) return false;
		
		OrderType oType = orderHandler.getOrderType();
		if(oType != null){
			String otLabel = oType.getLabel();
			if(otLabel != null && otLabel.length() > 0){
				// Records the current label for the prefix comparison in onPayTypeChanged. A null
				// or empty label leaves the previous one in place.
				this.oldOrderTypeLabel = oType.getLabel();				
			}
		}
		return true;
	}
	
	@Override
	protected boolean clearSpecailCtrl(){
		orderNo.setText(null);
		return true;
	}
	@Override
	protected void setCheckOrderType(boolean value){
		this.doCheckOrderType = value;
	}
	
	@Override
	protected boolean isOnlyModifyOrder(){
		// Decided by the button text alone, so the result depends on the label set in
		// onPayTypeChanged or by setOrderBtnTxtEXT.
		String btTxt = Util.guardNull(this.btnOrder.getText().toString()); 
		if(btTxt.contains("정정")){
			return true;
		}
		return false;
	}
	@Override
	protected boolean isOnlyCancelOrder(){
		String btTxt = Util.guardNull(this.btnOrder.getText().toString());
		if(btTxt.contains("취소")){
			return true;
		}
		return false;
	}
	@Override public int getAlertTitleColor(){
		return Color.rgb(0, 200, 0);
	}

}
