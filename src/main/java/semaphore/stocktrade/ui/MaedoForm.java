/*
 * Sets up the 매도 trade form: a flat background, its tab index, a credit or regular sub-layout
 * chosen from the order type, and a styled order button wired to this form. It also sets up the
 * stock count once.
 */
package semaphore.stocktrade.ui;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import semaphore.stocktrade.core.OrderType;
import semaphore.stocktrade.tradecore.R;
import semaphore.stocktrade.util.Util;
import semaphore.stocktrade.util.mlog;

public class MaedoForm extends BaseTradeForm{
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		GradientDrawable grad = new GradientDrawable(
    			GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xFF88A8CD, 0XFF88A8CD });
	   	 
    	View layout = findViewById(R.id.canvas);
    	layout.setBackgroundDrawable(grad);
	}

	@Override 
	public int getTradeTabId(){
		return TradeMain.getTabIndex_매도();
	}
	
	@Override 
	protected int getSubFormId(OrderType orderType){
		
		// Credit order types get their own sub-layout; all others use the regular one.
		return orderType.isCredit() ? R.layout.maedo_credit_sub : R.layout.maedo_sub;
	}
	
	@Override 
	protected void initOrderPanel() {
		super.initOrderPanel();
		
		initOrderOptions();


		Button btnOrder = (Button)findViewById(R.id.btnOrder);
		// Registers the form itself, so button taps reach BaseTradeForm's click handling.
		btnOrder.setOnClickListener(this);

		btnOrder.setBackgroundResource(R.drawable.btn_mado_shape);
		btnOrder.setTextColor(Color.WHITE);
	}
	
	@Override
	protected void onPayTypeChanged() {
		super.onPayTypeChanged();
		
		mlog.h("inu : onPayTypeChanged 매도");	
		// initStockCount runs only on the first pass that finds an empty price field; after that
		// the flag blocks later passes.
		if( isSettedStockCount_Maedo == false && Util.isEmpty(edtPrice.getText().toString())){
			mlog.h("inu : onPayTypeChanged initStockCount 매도 처음한번");
			initStockCount();
			isSettedStockCount_Maedo = true;
		}
	}

	@Override public int getAlertTitleColor(){
		return TradeMain.colorDown;
	}

}
