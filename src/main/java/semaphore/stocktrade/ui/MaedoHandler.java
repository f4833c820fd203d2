/*
 * Handles the 매도 form, with behaviour split by whether the order type is 자기융자상환, fixed once in the
 * constructor. For that type the base order panel setup is skipped, and initForm fills the date
 * field from the credit date. Raising the amount to its maximum needs a selected stock; without
 * one, the user is asked to pick a stock. Orders are sent without passing stock data.
 */
package semaphore.stocktrade.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import java.util.Calendar;
import java.util.Date;

import semaphore.stocktrade.TradeApp;
import semaphore.stocktrade.core.OrderType;
import semaphore.stocktrade.core.StockData;
import semaphore.stocktrade.tradecore.R;
import semaphore.stocktrade.util.mlog;

/**
 * 매도 폼 핸들러
 * */
public class MaedoHandler extends TradeHandler {
	private boolean 자기융자상환;

	public MaedoHandler(Intent stockPicker, OrderType orderType) {
		super(stockPicker, orderType);
		자기융자상환 = orderType.is자기융자상환();
	}
	
	@Override
	protected void initOrderPanel(BaseTradeForm form) {
		if(!자기융자상환)
			super.initOrderPanel(form);		
	}
	
	
	@Override
	void maximizeOrderAmount(final BaseTradeForm form){
		StockData sd = TradeMain.getSelectedStockData();
		// With no selected stock, confirming the dialog opens stock selection instead of computing
		// an amount.
		if(sd == null){
			TradeApp.showConfirm("보유 주식 선택", "보유 주식을 선택하십시오.", new TradeApp.ConfirmListener() {				
				@Override
				public synchronized void onClick(DialogInterface dialog, int whichButton) {
					selectStockForOrder(form);
					
				}
			});
			return;
		}
		super.maximizeOrderAmount(form);	
	
	}	
	
	@Override 
	public void processOrder(BaseTradeForm form){
		super.sendOrderRequest(form, null);
	}
	
	@Override
	void initForm(final BaseTradeForm form){
		StockData sd = TradeMain.getSelectedStockData();
		// Nothing is filled until a stock is selected.
		if(sd == null){
			return;
		}
		
		maximizeOrderAmount(form);
		
		mlog.l("MaedoHandler: initForm: 자기융자상환=" + 자기융자상환 );
		if(자기융자상환){
			// 상환기일 표시 (yyyyMMdd -> yyyy/MM/dd)
			String loanDate$ = getCreditDate$();
			String pay$ = null;
			 // Only an 8-character yyyyMMdd value is reformatted, so "12345678" becomes
			 // "1234/56/78". Anything else falls back to today's date in dfDate's format.
			 if (loanDate$ !=null && loanDate$.length() == 8) {
				 pay$ = loanDate$.substring(0, 4)+ "/"+ loanDate$.substring(4, 6)+ "/"+ loanDate$.substring(6, 8);					
			}
			 EditText etDate = (EditText)form.findViewById(R.id.date);	
			 if(etDate != null) {
					if(pay$ == null){
						Date date = Calendar.getInstance().getTime();	
						etDate.setText(BaseTradeForm.dfDate.format(date));
					}
					else{
						etDate.setText(pay$);
					}
			}
		}
	}
}
