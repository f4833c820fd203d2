/*
 * Shows the deposit (예수금) inquiry for the selected account as a list. A query is sent through
 * TradeSession together with this form's handler, and the replies arrive as messages that fill the
 * list adapter. The refresh button stays disabled from each query until either a timed re-enable
 * message or the last data message arrives. Message 9900 re-sends the query, and message 200 logs
 * out and ends the program after a dialog.
 */
package semaphore.stocktrade.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import java.util.HashMap;

import semaphore.stocktrade.TradeApp;
import semaphore.stocktrade.core.SecureAccountActivity;
import semaphore.stocktrade.core.TradeAccount;
import semaphore.stocktrade.core.TradeSession;
import semaphore.stocktrade.tradecore.R;
import semaphore.stocktrade.util.mlog;

public class YesookumForm extends SecureAccountActivity implements View.OnClickListener {
	private StockDataAdapter listAdapter;
	Button btnRefresh;
	
	/**
	 * The handler is created on the thread that builds the activity, so replies are handled on
	 * that thread's looper. It is passed to TradeSession with each query.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Data has arrived, so the pending "no data" message is cancelled. arg2 set to
				// ARGS_LAST_DATA re-enables refresh immediately instead of waiting for the timeout.
				case TradeSession.MSG_YESUKUM_DATA:	// 예수금 자료 수신
				mlog.h("MSG_YESUKUM_DATA rcv");
				handler.removeMessages(RESET_RESULT_DATA);
				if (msg.arg2 == TradeSession.ARGS_LAST_DATA) {
					setEnableRefreshButton();
				}
				// msg.obj must be a HashMap of the received fields.
				listAdapter.setData((HashMap) msg.obj, true);
				listAdapter.notifyDataSetChanged();
				break;
				
				case RESET_RESULT_DATA:	// 자료 없음
					resetResultData();
					break;
					
				// Re-queries only when confirmAccount passes.
				case 9900:
					mlog.h("9900 rcv");
					reRequest();
					break;
				case TradeSession.MSG_ENABLE_REFRESH_BUTTON:	// 조회 버튼 재활성화
					setEnableRefreshButton();
					break;
				// arg1 carries the error code and obj the message text shown in the dialog.
				case 200:	// 치명적 오류
					doFinish(msg.arg1+"", (String)msg.obj);
					break;
				default :
					break;
			}
		}
	};
	
	void reRequest() {
		if (super.confirmAccount()) {
			onAccountChanged(super.getSelectedAccount());
		}
	}
	
	public Handler getHandler() {
		return handler;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yesookum);
		
		super.initAccountPanel();
		
		btnRefresh = (Button) findViewById(R.id.btnShowInfo);
		btnRefresh.setOnClickListener(this);
		
		ListView listGrid = (ListView) findViewById(R.id.infoGrid);
		listAdapter = new StockDataAdapter(getLayoutInflater());
		listGrid.setAdapter(listAdapter);
	}
	
	void setEnableRefreshButton() {
		btnRefresh.setEnabled(true);
	}
	
	/**
	 * Only checks the account. No query is sent until the button is pressed or an account change
	 * arrives.
	 */
	@Override
	public void onResume() {
		super.onResume();
		super.confirmAccount();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnShowInfo) {
			if (super.confirmAccount()) {
				onAccountChanged(super.getSelectedAccount());
			}
		} else {
			super.onClick(v);
		}
	}
	
	/**
	 * Logs out first, then asks the user to confirm before finishing and exiting the process.
	 */
	private void doFinish(String n, String m){
		Log.e("lcw", "YesookumForm *"+n+"* "+m);
		try{
				TradeSession.getInstance().doLogout(true);
				
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("확인");
				builder.setCancelable(false);
				builder.setMessage(m)
				.setPositiveButton("확인", 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if(which==DialogInterface.BUTTON_POSITIVE) {
							YesookumForm.this.finish();
							TradeSession.getInstance().doExitProgram();
							System.runFinalization();
							System.exit(0);
						}
					}
				}).show();
		}
		catch(Exception e){
			// Without the dialog the session is already logged out, so the form ends the program
			// as the dialog's button would.
			Log.e("lcw", "YesookumForm: fatal-error dialog failed", e);
			finish();
			TradeSession.getInstance().doExitProgram();
			System.runFinalization();
			System.exit(0);
		}
	}

	/**
	 * Clears old rows before sending. The transaction code comes from the intent that started this
	 * form, and a progress dialog stays up while data is received.
	 */
	@Override
	public boolean onAccountChanged(TradeAccount account) {
		doResetResultData();
		btnRefresh.setEnabled(false);
		
		// The refresh button is disabled until MSG_ENABLE_REFRESH_BUTTON arrives, which is 10 seconds
		// from now, or until data with arg2 set to ARGS_LAST_DATA is received. This stops repeated
		// queries in between.
		handler.sendEmptyMessageDelayed(TradeSession.MSG_ENABLE_REFRESH_BUTTON, 10000);
		
		String trCode = getIntent().getStringExtra("trCode");
		TradeSession.getInstance().sendSearchQuery(trCode, handler);
		TradeApp.showProgress("예수금 조회", "자료 수신 중입니다.", null);
		
		return true;
	}
	
	@Override 
	protected boolean resetResultData() {
		return doResetResultData();
	}
	
	/**
	 * Returns false when called before onCreate has created the adapter.
	 */
	boolean doResetResultData() {
		if (listAdapter == null) {
			Log.e("lcw", "doResetResultData() : (Yeasu) listAdapter is null");
			return false;
		}
		listAdapter.setData((HashMap) null, true);
		return true;
	}
}
