/*
 * Holds the trading session state the app shares: the login passport, the account list with its
 * selected index, the search intents given to the constructor, and a twelve-character device
 * identifier. The constructor registers the newest session as the static instance that getInstance
 * returns. doLogin stores the passport and clears the accounts, which a subclass fills later
 * through setTradeAccounts, so isActive follows the passport while isLogedin follows the accounts.
 * Subclasses implement the query, order and secure-keyboard operations on top of the connection
 * inherited from SiseAgent.
 */
package semaphore.stocktrade.core;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.ArrayList;

import semaphore.stocktrade.AppHandler;
import semaphore.stocktrade.SecureActivity;
import semaphore.stocktrade.TradeApp;
import semaphore.stocktrade.sise.SiseAgent;
import semaphore.stocktrade.ui.TradeHandler;
import semaphore.stocktrade.util.Util;
import semaphore.stocktrade.util.mlog;

public abstract class TradeSession extends SiseAgent {
	public static final int ARGS_LAST_DATA = 99;
	
	public static final int MSG_ERROR = Integer.MIN_VALUE;
	public static final int MSG_SEARCH_RESULT = 1;
	public static final int MSG_MAX_AVAILABLE = 2;
	public static final int MSG_YESUKUM_DATA = 3;
	public static final int MSG_MAX_AVAILABLE2 = 4;
	public static final int MSG_ENABLE_REFRESH_BUTTON = 5;
	public static final int MSG_SEARCH_RESULT_TOPDATA  = 6;
	public static final int MSG_SEARCH_REQ_SELECT_STOCK = 7;
	public static final int MSG_SEARCH_RESULT_ETCDATA  = 8;
	public static final int MSG_TRADE_REQUEST_DATA  = 9;
    public static final String KEY_PERIOD_RESERV_TYPE = "기간예약타입";
    public static final String KEY_PERIOD_RESERV_STARTDATE = "기간예약시작일";
    public static final String KEY_PERIOD_RESERV_ENDDATE = "기간예약종료일";
    public static final String NAME_PERIOD_RESERV = "기간예약";
    public static final String TYPE_PERIOD_RESERV_ALLVOL = "전량";
    public static final String TYPE_PERIOD_RESERV_RESTVOL = "잔량";

	private static TradeSession instance;
	/**
	 * Stays empty until setDeviceID runs.
	 */
	public String deviceID = ""; // 12자리 기기 식별값
	protected TradePassport passport;

	private SearchIntent[] searchIntents;
	
	private int selectedAccountIndex;
	private ArrayList<TradeAccount> tradeAccounts;
	private Intent currentSearchIntent = null;
	
	public static String titleExtraBtn = "추가"; 
	public static boolean enableExtraBtn = false;
	public int sanghanGa=0;
	protected TradeSession(SearchIntent[] searchIntents, boolean traceMode) {
		super(traceMode);
		// Each construction replaces the static instance, so getInstance returns the session built
		// last.
		instance = this;
		this.searchIntents = searchIntents;
	}
	public Intent getCurrentSearchIntent() {
		return currentSearchIntent;
	}
	public void setCurrentSearchIntent(Intent currentSearchIntent) {
		this.currentSearchIntent = currentSearchIntent;
	}
	/**
	 * Builds the identifier from the line number, prefixed "P", else the device ID's digits,
	 * prefixed "R", else the client IP's digits with no prefix, then pads or cuts to 12
	 * characters.
	 */
	public void setDeviceID(Context ctx){
		TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		
		// 전화번호를 읽고
		String phonenum = telephonyManager.getLine1Number();// 전화번호
		if(phonenum == null) phonenum="";
		phonenum = phonenum.trim();
		// Values shorter than four characters count as no number, so the device ID is used
		// instead.
		if(phonenum.length()<4){
			phonenum = "";
		}else{
			if(phonenum.startsWith("+82")) phonenum = "0"+phonenum.substring(3);
			else phonenum = phonenum+"000000000000";
			phonenum = Util.getOnlyNumberString(phonenum);
		}
		
		// 전화번호 값이 없으면 기기 ID 를 사용한다.
		if(phonenum == null || phonenum.length()==0){
			String meiNumber = telephonyManager.getDeviceId();
			if(meiNumber == null) meiNumber=""; meiNumber = meiNumber.trim();
			meiNumber = Util.getOnlyNumberString(meiNumber);
			if(meiNumber == null || meiNumber.length()==0){
				String ip = Util.getIPFormat(TradeApp.ClientIP,false);
				String[] ips = ip.split("\\.");
				// Fewer than four dotted parts or the loopback address falls back to the public
				// IP.
				if(ips.length<4 || ip.equals("127.0.0.1")){ // 루프백 주소는 식별값으로 쓰지 않음
					ip = Util.getIPFormat(TradeApp.PublicIP,false);
				}else{
					ip = String.format("%03d%03d%03d%03d", 
							Integer.parseInt(ips[0]),
							Integer.parseInt(ips[1]),
							Integer.parseInt(ips[2]),
							Integer.parseInt(ips[3])
							);
				}
				phonenum = Util.getOnlyNumberString(ip)+"000000000000";
			}else{
				phonenum = "R"+meiNumber;
			}
		}else{
			phonenum = "P"+phonenum;
		}
		// The twelve spaces pad short values and substring cuts long ones, so the result is always
		// exactly 12 characters.
		this.deviceID = (phonenum+"            ").substring(0,12);
	}
	public boolean isActive() {
		return passport != null;
	}

	public static TradeSession getInstance() {
		return instance;
	}
	
	public TradePassport getPassport() {
		return passport;
	}

	public void doLogin(TradePassport passport) {
		this.passport = passport;
		tradeAccounts = null;
		mlog.l("goLogin, set tradeAccounts to null");

		TradeApp.showProgress("로그인", "로그인 절차 처리 중입니다.", loginCancelListener);
	}
	
	public void doLogout(boolean disconnectFlag) {
		// When the caller package matches, only the accounts are cleared and stored passwords are
		// kept; exceptions here are ignored.
		if( !Util.isEmpty("semaphore.stocktrademanager") && TradeApp.callerPackageName.equals("semaphore.stocktrademanager")){
			try{
				tradeAccounts = null;
				if(disconnectFlag){
					super.removePendingRequests();
					super.disconnect();
				}
				if(TradeApp.calledByAutoProc) {
					TradeApp.doForceFinish();
				}
			}catch(Exception ex){}
			return;
		}
		
		try {
			SharedPreferences sp = TradeApp.getSharedPreferences();
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("userPassword", "");
			editor.putString("userPasswordEnc", "");
			editor.putString("certPassword", "");
			editor.putString("certPasswordEnc", "");
			editor.commit();	
			Log.i("tsn", "doLogout, set tradeAccounts to null");
			tradeAccounts = null;
			if(disconnectFlag){
				// The passport is cleared only on a full disconnect, so isActive stays true after
				// doLogout(false).
				passport = null;
				super.removePendingRequests();
				super.disconnect();
			}	
		} catch(Exception ex) {
			handleException(-1, ex);
		}finally{
			TradeApp.re = "";
		}
	}

	public boolean isLogedin() {
		return (tradeAccounts != null);
	}

	/**
	 * Cancelling the login progress dialog disconnects, then clears saved passwords and accounts
	 * without clearing the passport.
	 */
	DialogInterface.OnCancelListener loginCancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public synchronized void onCancel(DialogInterface dialog) {
			disconnect();
			doLogout(false);
		}
	};

	DialogInterface.OnCancelListener connectCancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public synchronized void onCancel(DialogInterface dialog) {
			disconnect();
		}
	};

	protected void notifyConnecting() {
		TradeApp.showProgress(null, "네트웍 연결 중입니다.", connectCancelListener);
	}

	public ArrayList<TradeAccount> getAccounts() {
		return tradeAccounts;
	}
	
	public TradeAccount setSelectedAccount(int index) {
		// The index is stored before the lookup, so an out-of-range index is kept even though get
		// throws.
		selectedAccountIndex = index;
		return tradeAccounts.get(index);
	}

	public TradeAccount getSelectedAccount() {
		// Returns null before login, since accounts are null until setTradeAccounts runs.
		if (tradeAccounts == null) return null;
		return tradeAccounts.get(selectedAccountIndex);
	}

	public int getSelectedAccountIndex() {
		return selectedAccountIndex;
	}

	public SearchIntent getSearchQuery(int trCode) {
        // Scans from the end, so when two intents share a code the last one in the array wins; the
        // int is boxed before equals.
        int i = searchIntents.length;
		while (--i >= 0) {
			if (searchIntents[i].getTrCode().equals(trCode)) {
				return searchIntents[i];
			}
		}
		return null;
	}
	
	public SearchIntent getSearchQuery(String queryName) {
        int i = searchIntents.length;
		// Matches on toString(), returning null when nothing matches.
		while (--i >= 0) {
			if (searchIntents[i].toString().equals(queryName)) {
				return searchIntents[i];
			}
		}
		return null;
	}

	public abstract SearchIntent sendSearchQuery(String searchName, Handler handler);

	public void sendTR(int type, Object params) {};
	
	public void sendTR(String type,	Object params) {};
	
	public void sendTR(String searchName, Object params, Handler handler) {}
	
	public abstract void sendTR(int intentTrCode, String intentItemCode);
	
	public abstract ArrayList<OrderOption> getOptionList();
	
	public abstract void calcMaxOrderAmount(int amount, OrderOption options, OrderType ordType, Handler handler);
	
	public abstract void sendOrderRequest(OrderArgs orderArgs, Object passwords);
	
	protected void setTradeAccounts(ArrayList<TradeAccount> account) {
		if (account!=null) 	mlog.l("TradeSession, setTradeAccounts size=" + account.size());
		this.tradeAccounts = account;
		// Each new account list resets the selection to the first account.
		this.selectedAccountIndex = 0;
	}
	
	public SearchIntent[] getSearchQueries() {
		return searchIntents;
	}

	public abstract void dispatchSecureInputResult(SecureActivity activity, int requestCode, int resultCode, Intent data);
	
	public abstract void showSecureKeyboard(SecureActivity activity, int requestCode, boolean keypadOnly, String password);
	
	public abstract ArrayList<TradeHandler> getTradeHandlers(int category);
	
	public abstract int getOrderPrice(StockData bid);

	public abstract int getOrderNo(StockData bid);
	
	public abstract String getPriceType(StockData bid);
	
	public void doLogoutWithViewFinish(boolean disconnectFlag, boolean exitChk) {
		// Logs out first so stored credentials are cleared before the current activity finishes.
		this.doLogout(disconnectFlag);
		AppHandler ah = TradeApp.getAppHandler();
		if (ah!=null && ah.getActivity()!=null) { 
			ah.getActivity().finish();
		}
		// With exitChk the subclass exit hook runs and then the whole process terminates.
		if (exitChk){
			getInstance().doExitProgram();
			System.runFinalization();
			System.exit(0);
		}
	}

	public void doExitProgram() {}
	
	public void doExtraBtn(){}
	public static void setExtraBtn(boolean flag,String title){
		enableExtraBtn = flag;
		// A null or empty title keeps the previous button label while the flag still changes.
		if(title != null && title.length()>0){
			titleExtraBtn = title;
		}
	}
		

}
