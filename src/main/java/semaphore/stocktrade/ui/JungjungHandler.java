/*
 * Gates the 정정 form's handler on a chosen order. Both the maximum amount and the order request go
 * to the base handler only when TradeMain's selected stock data has a nonzero order number.
 */
package semaphore.stocktrade.ui;

import android.content.Intent;

import semaphore.stocktrade.TradeApp;
import semaphore.stocktrade.core.OrderType;
import semaphore.stocktrade.core.StockData;

/**
 * 정정 폼 핸들러
 * */
public class JungjungHandler extends TradeHandler {
	private boolean priceEditable; 

	public JungjungHandler(Intent stockPicker, OrderType orderType) {
		super(stockPicker, orderType);
	}
	
	@Override
	public String getMaxOrderAmount$(){
		StockData sd = TradeMain.getSelectedStockData();
		// Returns null when no order is chosen; onResume only calls this once a number is present.
		if(sd !=null && sd.getOrderNo()!=0)
			return super.getMaxOrderAmount$();
		else
			return null;
	}

	@Override
	public void processOrder(BaseTradeForm form){	
		StockData sd = TradeMain.getSelectedStockData();
		if(sd !=null && sd.getOrderNo()!=0){			
			super.sendOrderRequest(form, sd);
			// After sending, clears the inputs and the order-number field.
			form.clearEdit();
			form.clearSpecailCtrl();
		} else
			TradeApp.showAlert("주문", "정정할 주문을 선택하십시오");		
	}




}
