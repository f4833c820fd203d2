/*
 * Sets up the 매수 trade form in the same way as the other trade forms: a flat background, a tab
 * index, a credit or regular sub-layout chosen by order type, a styled order button and a one-time
 * stock count setup. It also controls how the extra button is shown and labelled.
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

public class MaesuForm extends BaseTradeForm{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GradientDrawable grad = new GradientDrawable(
    			GradientDrawable.Orientation.TOP_BOTTOM,new int[] { 0xFFD68B80, 0XFFD68B80});
	   	 
    	View layout = findViewById(R.id.canvas);
    	layout.setBackgroundDrawable(grad);
	}
	
	@Override 
	public int getTradeTabId(){
		return TradeMain.getTabIndex_매수();
	}
	
	@Override 
	protected int getSubFormId(OrderType orderType){
		// Credit order types load the credit sub-layout.
		return orderType.isCredit() ? R.layout.maesu_credit_sub : R.layout.maesu_sub;
	}
	
	@Override 
	protected void initOrderPanel() {
		super.initOrderPanel();

		initOrderOptions();

		Button btnOrder = (Button)findViewById(R.id.btnOrder);
		btnOrder.setOnClickListener(this);

		btnOrder.setBackgroundResource(R.drawable.btn_masu_shape);
		btnOrder.setTextColor(Color.WHITE);
	
	}
	
	@Override
	protected void enableExtraBtn(boolean enable, String value){
		Button btnExtra = (Button)findViewById(R.id.btnExtra);
		if(enable)
			btnExtra.setVisibility(View.VISIBLE);
		else
			btnExtra.setVisibility(View.GONE);
		if(value!=null && value.length()>0)
			btnExtra.setText(value);
	}
	
	
	
	@Override
	protected void onPayTypeChanged() {
		super.onPayTypeChanged();
		
		mlog.h("inu : onPayTypeChanged 매수");
		// The stock count is set up at most once, and only while the price field is empty.
		if( isSettedStockCount_Maesu == false && Util.isEmpty(edtPrice.getText().toString())){
			mlog.h("inu : onPayTypeChanged initStockCount 매수 처음한번");
			initStockCount();
			isSettedStockCount_Maesu = true;
		}
	}

	@Override public int getAlertTitleColor(){
		return TradeMain.colorUp;
	}

}
