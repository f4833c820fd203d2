/*
 * Handles the 매수 form's amount and order flow. Stock choice is handed to another activity through
 * an intent. The maximum buy amount is requested asynchronously from TradeSession, and the result
 * goes to the form's handler. doMaximizedOrderAmount is raised when a request is sent and consumed
 * by abortMaxAmountCalculation, which reports and clears it in one call. Orders are sent without
 * passing stock data.
 */
package semaphore.stocktrade.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import semaphore.stocktrade.TradeApp;
import semaphore.stocktrade.core.OrderType;
import semaphore.stocktrade.core.TradeSession;
import semaphore.stocktrade.sise.SiseAgent;

/**
 * 매수 폼 핸들러
 * */
public class MaesuHandler  extends TradeHandler {
	
	private boolean doMaximizedOrderAmount;
	/**
	 * Request code sent with the selection intent, used to match the returned result.
	 */
	private static final int SELECT_STOCK_ACT = 34564;
	private int maxAmountType;
	
	public MaesuHandler(int maxAmountType, OrderType orderType) {
		super(null, orderType);
		this.maxAmountType = maxAmountType;
	}

	@Override
	void initOrderPanel(BaseTradeForm form){
		super.initOrderPanel(form);
		
		// The date field is hidden when the layout has one, and the rate button is always enabled.
		if(form.edtDate!=null)
			form.edtDate.setVisibility(View.GONE);
		form.btnRate.setEnabled(true);
		
	}
	
	
	@Override
	public void selectStockForOrder(Activity activity){
		Intent callIntent = new Intent("semaphore.stockguru.SelectStock"); 
		// Passes the current favorite group to the selecting activity, and this app's package name
		// too when the app instance exists.
		callIntent.putExtra("currentFavoritePage",  TradeMain.currentFavoritePage);	//관심주식 그룹 전송
		if(TradeApp.getInstance()!=null)
			callIntent.putExtra("callerSemaTradeModulePackageName",   TradeApp.getInstance().getPackageName());
		activity.startActivityForResult(callIntent, SELECT_STOCK_ACT);
	}
	
	protected boolean hasFixedAmount(){
		return false;
	}
	
	
	protected void sendCalcAvailableReq(final int orderPrice, final BaseTradeForm form){
		doMaximizedOrderAmount = true;
		// The flag is set before the request, so abortMaxAmountCalculation reports true for it.
		TradeSession.getInstance().calcMaxOrderAmount(orderPrice, form.getOrderOption(), getOrderType(), form.handler);
		TradeApp.showProgress(null, "매수 가능수량 조회 중입니다.", null);
	}


	@Override void maximizeOrderAmount(BaseTradeForm form) {
		int orderPrice = form.getOrderPrice();
		// 가격 미입력 시 현재가 기준으로 계산할지 확인한다.
		if(orderPrice ==0 && form.getOrderOption().isPriceEditable()){
			final int currPrice = SiseAgent.getCurrentPrice();
			TradeApp.showConfirm("매수 가능 수량 조회", "가격이 설정되지 않았습니다\n 현재가("+currPrice+"원)을 기준으로 계산하시겠습니까?", new TradeApp.ConfirmListener(){
				@Override
				public synchronized void onClick(DialogInterface dialog, int whichButton) {
					
					form.setPrice(currPrice);	
					sendCalcAvailableReq(currPrice,form);
				}
			});
			return;
		}
		
		
		sendCalcAvailableReq(orderPrice,form);
	}

	
	@Override
	boolean abortMaxAmountCalculation(){
		// Read-and-reset: after a request, the first call returns true and later calls return
		// false until the next request.
		boolean res = doMaximizedOrderAmount ;
		doMaximizedOrderAmount = false;
		return res;
	}
	
	
	@Override 
	public void processOrder(BaseTradeForm form){
		super.sendOrderRequest(form, null);
		
	}

}
