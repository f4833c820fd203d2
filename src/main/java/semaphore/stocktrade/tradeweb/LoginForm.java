/*
 * Takes the launch extras from the host app, runs app initialisation and a notice check, and then
 * hands off to ActWebControl with a query URL built from those values. onCreate copies the extras
 * into XApp statics and, if no userId extra was sent, shows a notice and finishes. Otherwise it
 * sets the loginRestored gate and calls initTradeApp. That task's onResult fills tvVersionName and
 * starts the new notice check. The check's completion message (or onStart) calls startLogin.
 * startLogin polls every 10 ms until tvVersionName has text, then clears the gate and opens the
 * web screen.
 */
package semaphore.stocktrade.tradeweb;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.net.URLEncoder;

import semaphore.stocktrade.Globals;
import semaphore.stocktrade.SecureActivity;
import semaphore.stocktrade.TradeApp;
import semaphore.stocktrade.core.TradeSession;
import semaphore.stocktrade.ui.Preferences;
import semaphore.stocktrade.ui.TradeMain;
import semaphore.stocktrade.util.Base64;
import semaphore.stocktrade.util.BaseTask;
import semaphore.stocktrade.util.Util;
import semaphore.stocktrade.util.mlog;

public class LoginForm extends SecureActivity implements View.OnClickListener,
														 TextView.OnEditorActionListener {
	/**
	 * Created in onCreate and used only there, to pass the stored user id when a logout was
	 * requested.
	 */
	XPassport passport;
	Activity mActivity;
	Intent stockintent;
	TradeSession session;
	TextView tvVersionName;
	
	String versionName;
	/**
	 * Gate for starting login: set by restoreLoginState, cleared by startLogin and
	 * doFinishedTestCheck. While true, the notice-check completion message or onStart starts the
	 * login.
	 */
	boolean loginRestored = false;
	/**
	 * Counts MSG_AUTO_LOGIN retries, for the log line only.
	 */
	int loginPollCount = 0;
	
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		mActivity = this;
	    stockintent = getIntent();
		
	    
		// getIntent() returns the same object as stockintent, so with a test user set these fixed
		// extras are what the reads below pick up.
		if( XApp.testUserID != null){
			Intent intent = getIntent();
			intent.putExtra("fireLogout", false);
			intent.putExtra("userId", XApp.TEST_UID);
			
			intent.putExtra("tabIndex", 0);
			intent.putExtra("stockCode", 53000);
			intent.putExtra("companyName", "우리금융");
			intent.putExtra("agentCodeName", "coinone");
			intent.putExtra("currency", "btc");
			intent.putExtra("currentFavoritePage", 0);
			intent.putExtra("colorUp", 0xFFFF5050);
			intent.putExtra("colorDown", 0xFF7070FF);
			if(XApp.testUserID != null) {
				intent.putExtra("serverAddr", "203.0.113.141");
			} else {
				intent.putExtra("serverAddr", "203.0.113.62");
			}
			intent.putExtra("serverPort", 8001);
			intent.putExtra("tradeServerInfoUrl", "http://203.0.113.182/mobilestock/tradeserver2.aspx");
			intent.putExtra("price", 0);
			intent.putExtra("isDeveloper", true);
			intent.putExtra("isStageServerMode", XApp.isStageServerMode);
		}
		
		// Launch extras become process-wide statics that startWebTrade reads later; a missing
		// string extra gives null and a missing numeric one gives 0.
		XApp.USER_ID = stockintent.getStringExtra("userId");
		XApp.USER_EMAIL = stockintent.getStringExtra("accountID");
		XApp.AGENT_CODE_NAME = stockintent.getStringExtra("agentCodeName");
		XApp.STOCKCODE = stockintent.getIntExtra("stockCode", 0);
		XApp.currency = stockintent.getStringExtra("currency");
		XApp.favoriteID = stockintent.getIntExtra("favoriteID", 0);
		
		TradeApp.AgentName = stockintent.getStringExtra("companyName");
		mlog.e("XApp.favoriteID=" + XApp.favoriteID + ", currency=" + XApp.currency);
		
		tvVersionName = ((TextView) findViewById(R.id.tvVersionName));

		ImageView iv = (ImageView) findViewById(R.id.imgTitle);
		iv.setImageResource(R.drawable.ci);
		
		// The returned version string feeds the title and the vn URL parameter; the handler is
		// passed so the check's replies arrive in handleMessage.
		versionName = TradeApp.sendTradeNoticeCheck(this, XApp.AGENT_CODE_NAME, handler);
		XApp.versionName = versionName;
		
		Globals.setPackageID("semaphore.stocktrade.tradeweb");
		Globals.disableOrderSet();
		
  		passport = new XPassport();

  		// On a requested logout, the user id saved in preferences (empty string if none) is handed
  		// to the passport together with the telephony manager.
  		if( getIntent().getBooleanExtra("fireLogout", false) == true ){
  			SharedPreferences prefs = TradeApp.getSharedPreferences();
  			String userId = prefs.getString("userId", "");
  			
  			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

			passport.setUserId(userId, tm); 
  		}
  		
		// The launch extra decides stage mode only when stage mode is off and no test user is set;
		// otherwise the current value is kept.
		if(	XApp.isStageServerMode == false && XApp.testUserID == null ) {	/* XApp.isStageServerMode 가 false 인 경우는 개발서버를 접속하지 않는 경우*/
			XApp.isStageServerMode = getIntent().getBooleanExtra("isStageServerMode", false);
			mlog.l("set isStageServerMode=" + XApp.isStageServerMode);
		}
		
		
  		// Without a userId extra, no init runs: the notice names the agent (blank if empty or the
  		// text "null") and the activity closes.
  		if( getIntent().getStringExtra("userId") == null ){
  			if (Util.isEmpty(XApp.AgentName) || "null".equals(XApp.AgentName))
  				XApp.AgentName = "";
  			TradeApp.showNotify("증권통 " + XApp.AgentName + " 거래 모듈(v" + versionName + ") 입니다.\n"
  					+ "증권통에서만 연동됩니다.\n"
						+ "증권통을 먼저 설치 하신 후 주문 기능을 이용하시기 바랍니다.");
			finish();
  		} else {
  			loginRestored = false;
			// When StockClientReceiver has flagged the host client as finished, the gate stays
			// false, so a notice-check completion will not start the login; the flag is then reset
			// for the next launch.
			if(!XApp.finishedStockClient)
				restoreLoginState();
	  		
			XApp.finishedStockClient = false;

			initTradeApp();
		}
    }
    
    
    private void showToast(String msg) {
    	Toast.makeText(this, msg,  Toast.LENGTH_LONG).show();
    }
	
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// -1 means a server configuration error: a toast is shown and the activity closes.
			case -1:
				showToast("서버설정에 오류가 있습니다. 모듈을 다시 시작해주세요");
				LoginForm.this.finish();
				break;
			// 412 shows msg.obj as a dialog that ends the process when confirmed.
			case 412:
				Log.d("lcw", "received MSG_FINISHED_TESTCHECK");
				doFinishedTestCheck((String)msg.obj);
				break;
			// Re-posts itself every 10 ms until initTradeApp's onResult has filled tvVersionName.
			// It then drops any queued copies so the login starts once.
			case TradeApp.MSG_AUTO_LOGIN:
				if(Util.isEmpty(tvVersionName.getText().toString()) ) {
					mlog.h("startLogin not yet.." + loginPollCount++);
					handler.sendEmptyMessageDelayed(TradeApp.MSG_AUTO_LOGIN, 10);
					return;
				}
				else
					handler.removeMessages(TradeApp.MSG_AUTO_LOGIN);


				startLogin("MSG_AUTO_LOGIN");
				break;
				
			case TradeApp.MSG_FINISHED_NEWNOTICECHECK:
				Log.d("lcw", "received MSG_FINISHED_NEWNOTICECHECK");
				if (loginRestored) { // skip MSG_AUTO_LOGIN
					startLogin("Handler():MSG_FINISHED_NEWNOTICECHECK");
				}
				break;
				
			case 20140326:
				mlog.h("20140326 " + "20140326");
				break;
				
			}
		}
	};
	
	
	//*** Activity Override 

	@Override
	protected void onStart() {

		super.onStart();
		// A swi value of zero or less shows the ew string, prefixed with the agent name, in a
		// dialog that ends the process.
		if (TradeApp.swi <= 0) {
			doFinishedTestCheck("<" + XApp.AgentName + "> " + getString(R.string.ew));	
		}

		// Covers the case where the notice check finished before this start, so no completion
		// message will trigger the login.
		if (loginRestored && TradeApp.isFinishedNoticeCheck()) {
			// Ready to start login
			startLogin("onStart()");
		}
	}

	/**
	 * Always returns true, so restoreLoginState always sets the gate.
	 */
	private boolean tryEnableLogin() {
		return true;
	}

	private void restoreLoginState() {
		if(tryEnableLogin()) {
			loginRestored = true;
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tvSetting) {
			openOptionsMenu();
		} 
	}
	
	/**
	 * Called from the handler or onStart; if init has not yet filled tvVersionName, it defers to
	 * the MSG_AUTO_LOGIN poll instead of building a URL from unset values.
	 */
	private void startLogin(final String caller) {
		if(Util.isEmpty(tvVersionName.getText().toString()) ) {
			mlog.e("startLogin not yet..");
			handler.sendEmptyMessageDelayed(TradeApp.MSG_AUTO_LOGIN, 10);
			return;
			}
		
		mlog.l(getClass().getSimpleName() + " : startLogin(), caller=" + caller);
  		
  		// Clearing the gate stops a later notice-check message or onStart from opening the web
  		// screen a second time.
  		loginRestored = false;
  		
		startWebTrade();
	}

	
	private void startWebTrade(){

		Intent intent = new Intent(LoginForm.this, ActWebControl.class);
		String model = "";
		
		try {
			// Encodes the device model bytes with option 16; if encoding throws, model stays an
			// empty string.
			model = Base64.encodeBytes(Build.MODEL.getBytes(), 16);
		} catch (IOException e) {

		}
	 	
	 	PackageManager pm = this.getPackageManager();
	 	PackageInfo info = null;
	 		
	 	try {
	 		info = pm.getPackageInfo(this.getPackageName(), 0);
	 	} catch (PackageManager.NameNotFoundException e) {
	 		
	 	}

	 	// AGENT_CODE_NAME must be non-null for toLowerCase. String.valueOf turns a null email or
	 	// uid into the text "null" before encoding, so USER_ID null gives "&uid=null".
	 	String url = XApp.tradeServer
	 			+ "?site=" + XApp.AGENT_CODE_NAME.toLowerCase()
	 			+ "&favoriteid=" + XApp.favoriteID
	 			+ "&email=" + URLEncoder.encode(String.valueOf(XApp.USER_EMAIL))
	 			+ "&uid=" + URLEncoder.encode(String.valueOf(XApp.USER_ID))
	 			+ "&currency=" + XApp.currency
	 			+ "&code=" + XApp.STOCKCODE
	 			+ "&device=android&v=" + Integer.toString(info.versionCode)
	 			+ "&dv=" + Build.VERSION.SDK_INT
				+ "&m=" + model
				+ "&vn=" + URLEncoder.encode(versionName)
	 			;
	 	
	 	mlog.l("startWebTrade=" + url);
		intent.putExtra("semaphore.stocktrade.tradeweb.webview.fullurl",
				url);
		intent.putExtra("semaphore.stocktrade.tradeweb.webview.agentname", XApp.AgentName);
		intent.putExtra("semaphore.stocktrade.tradeweb.webview.useragent", XApp.getUserAgentName());

		// The login screen finishes after the hand-off, so Back from the web screen does not
		// return here.
		startActivity(intent);
        finish();          
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.loginmenu, menu);
	    return true;
	}

	/**
	 * Clears the gate so pending triggers cannot start the login. Confirming the dialog finishes
	 * the activity and exits the process.
	 */
	private void doFinishedTestCheck(String msg) {
		Log.e("lcw", "doFinishedTestCheck : msg=" + msg);
		loginRestored = false;
		TradeApp.ConfirmListener listener = new TradeApp.ConfirmListener() {
			  @Override
			  public void onClick(DialogInterface dialog, int which) {
				  LoginForm.this.finish();
				  System.runFinalization();
				  System.exit(0);

			  } };
		
		TradeApp.showConfirmOnly("확인"
				, msg
				, listener);
	}
	
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    switch (item.getItemId()) {
	    // Reconnect restarts nothing in place: it ends the process.
	    case R.id.reconnect:
	    	System.runFinalization();
	    	System.exit(0);
	        return true;
	    case R.id.settings:
	    	startActivityForResult(new Intent(this, Preferences.class), 0);
	        return true;
	    case R.id.sendLog:
	    	TradeApp.sendLogFile(getClass().getName());
	    	return true;
	        
	    default:
	        return false;
	    }
	}
	
	private void doSetSelectedStock() {
		TradeMain.setSelectedStock(getIntent());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	

	@Override
	public void onResume() {	
		super.onResume();
				
	}	
	
	@Override
	protected void onDestroy() {
		handler.removeMessages(TradeApp.MSG_AUTO_LOGIN);	// only the login polling; the notice and gate messages are left
		super.onDestroy();
	}
	
	/**
	 * Sends the doWork result to onResult as the text "true" or "false"; an exception goes to
	 * onError instead. Both failure paths close the activity.
	 */
	void initTradeApp(){

		mlog.e("## initTradeApp");
		new BaseTask<String>(mActivity){
			@Override
			public String doWork(final Object... args) throws Exception {
				TradeApp.ClientIP = Util.getClientIP(true);
				TradeApp.PublicIP = Util.getPublicIP(true);
				mlog.h("TradeApp.PublicIP=" + TradeApp.PublicIP);
				
				if (XApp.getInstance().initAppInfo(mActivity) == false)
					return "false";
				else
					return "true";
			}
			
			@Override
			public void onResult(String result) {
				if(TradeApp.DEBUG_DUMP)
					TradeApp.showNotify("Warning! debug dump is ON.");
				
				// Suffix priority: DEBUG first, then a test user off stage mode, then stage mode.
				// Otherwise only the window title gains the version and titleText stays the agent
				// name.
				String titleText = XApp.AgentName;
				if (TradeApp.DEBUG) {
					titleText = titleText + " Debug";
					LoginForm.this.setTitle(LoginForm.this.getTitle() + " Debug");
				} else if (XApp.testUserID != null && XApp.isStageServerMode == false) {
					titleText = titleText + " Real";
					LoginForm.this.setTitle(LoginForm.this.getTitle() + " Real");
				} else if (XApp.isStageServerMode) {
					titleText = titleText + "(개발서버접속)";
					LoginForm.this.setTitle(LoginForm.this.getTitle() + "(개발서버접속)" + " ver." + versionName);
				} else {
					LoginForm.this.setTitle(LoginForm.this.getTitle() + "(ver." + versionName + ")");
				}
				
				((TextView) findViewById(R.id.title)).setText(titleText);
				
				// On failure tvVersionName is never filled, so no login can start before finish.
				if(result.equals("false")) {
					showToast("거래서버 정보를 가져오지 못했습니다.\n다시 시도해 주십시오.");
					finish();
					return;
				}

				// Filling tvVersionName is what releases startLogin and the MSG_AUTO_LOGIN poll.
				tvVersionName.setText(LoginForm.this.getTitle());
				TradeMain.setSelectedStock(mActivity.getIntent());

				// Its completion arrives as MSG_FINISHED_NEWNOTICECHECK, which starts the login
				// while the gate is set.
				TradeApp.sendTradeNoticeCheckNew(mActivity, XApp.AGENT_CODE_NAME, handler);
			}
			
			@Override
			public void onError() {
				// doWork threw (network or init failure): end the login as a failed init does
				showToast("거래서버 정보를 가져오지 못했습니다.\n다시 시도해 주십시오.");
				finish();
			}
		}.execute("");
	}
	
	@Override
	public void handleSecureDataInput(int requestCode, String input,
			String user_id) {
	}



	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		return false;
	}

}
