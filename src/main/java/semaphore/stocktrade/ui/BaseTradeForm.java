/*
 * Shared base for the order-entry tabs (매수, 매도, 정정). onCreate builds the common screen: title,
 * quote panel, order-book list and pay-type spinner. It then swaps in a sub-form layout chosen by
 * the subclass for the selected TradeHandler. Quote and order-book updates from SiseAgent arrive
 * as messages on the shared handler, which redraws the panels and may preset the price and
 * quantity fields. onResume starts that feed and onPause stops it. The TradeHandler held in
 * orderHandler does order submission, max-quantity lookup and stock selection, and this class
 * calls its initForm and initOrderPanel after each change. The selected stock and the last quote
 * are read from static state in TradeMain, TradeSession and SiseAgent.
 */
package semaphore.stocktrade.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import semaphore.stocklib.StockPrice;
import semaphore.stocktrade.Globals;
import semaphore.stocktrade.TradeApp;
import semaphore.stocktrade.core.HogaInfo;
import semaphore.stocktrade.core.OrderOption;
import semaphore.stocktrade.core.OrderType;
import semaphore.stocktrade.core.SecureAccountActivity;
import semaphore.stocktrade.core.StockData;
import semaphore.stocktrade.core.TradeSession;
import semaphore.stocktrade.sise.HogaInfoList;
import semaphore.stocktrade.sise.SiseAgent;
import semaphore.stocktrade.sise.SiseInfo;
import semaphore.stocktrade.tradecore.R;
import semaphore.stocktrade.util.Util;
import semaphore.stocktrade.util.ZCrypto;
import semaphore.stocktrade.util.mlog;

/**
 * 주식 거래창 ui 공통 부분으로 탭별 거래창은 이를 상속받아서 구현한다.
 */
public abstract class BaseTradeForm extends SecureAccountActivity implements AdapterView.OnItemSelectedListener, DatePickerDialog.OnDateSetListener, View.OnFocusChangeListener{
	public static final SimpleDateFormat dfDate = new SimpleDateFormat("yyyy/MM/dd");
	/**
	 * Used by the max-quantity popup to re-add thousands separators, so a chosen "1234" is shown
	 * as "1,234".
	 */
	public static final DecimalFormat dfPrice = new DecimalFormat("#,###");
	
    
    
    /**
     * Static, so it is shared by every form instance; onStart increments it on each start.
     */
    private static int cnt = 0;
    private static int pollCount = 3000;
    
    /**
     * Request code that onActivityResult checks; results with any other code go to the superclass.
     */
    protected static final int SELECT_STOCK_ACT = 34564;
    
    static public final int SET_PRICE = 98;
    /**
     * Handled by scrolling the order book so that its middle row sits at the list's vertical
     * centre.
     */
    public static final int LISTVIEW_SCROLL = 99;
    
    /**
     * Sent one second after the order button is pressed; its handler makes the button clickable
     * again.
     */
    public static final int MSG_RELEASE_ORDERBTN = 31;


	TextView titleTextView;
	private TextView txtCompanyname;

	private TextView tvSiseVI;
	private LinearLayout llStockInfo;
    Drawable corpNameDrawable;


	private ImageButton btnPossLoan;

    // 비정상 상태 감지 시 종료 처리
	private static final int MSG_ACHECK_FINISHED = 523;

    private TextView tvNowValue, tvUpDown, tvChangeRate, tvTotalVolume;

    private HogaListAdapter hogaListAdapter;
    protected ListView hogaList;


    protected StockCountEditText edtAmount;
    protected StockPriceEditText edtPrice;
    protected EditText edtDispWon;
    protected EditText reservStartDate, reservEndDate;
    protected RadioButton reservTypeAll, reservTypeRest;
	private Spinner orderOptions;
    
    protected EditText edtDate;
    
    private Button btnCurrentPrice;    
    protected Button btnOrder;
    protected Button btnRate;
    
        
    private Spinner payTypeList;

    
    public final static int DATE_DIALOG_ID = 0;
	/**
	 * View id of the field that opened the date picker. onCreateDialog, onPrepareDialog and
	 * onDateSet all read it, so onClick sets it before each showDialog call. It is static and
	 * therefore shared by all instances.
	 */
	private static int callerDateDlg;
	
	

	private static String packageName;

	/**
	 * Starts at 0, so the setCompanyNameTextColor(0) call in onResume changes nothing until a
	 * different market value has been seen.
	 */
	private int lastMarketGubun = 0;   // 종목명 색상 표시용 시장구분
	
	private AlertDialog mPopup;
    private int currOrderFormId;
    protected boolean isSettedStockCount_Maesu = false;
    protected boolean isSettedStockCount_Maedo = false;
    protected boolean isSettedStockCount_JungJung = false;

	/**
	 * Copy of TradeApp.as taken in onCreate; if it is empty, onStart schedules the exit message.
	 */
	private String appAs;

	/**
	 * Created with the no-argument constructor, so it uses the looper of the creating thread (the
	 * main thread for an activity). Quote, order-book and session messages are therefore handled
	 * on the UI thread.
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SiseAgent.MSG_HOGA_DATA:
					refreshHogaList();
					break;
				case SiseAgent.MSG_SISE_DATA:
					refreshSise();
					break;
				case TradeSession.MSG_MAX_AVAILABLE:
					// msg.obj is a String array: index 0 is the count excluding 미수 and index 1 the
					// count including it. An empty index 1 means there is a single figure, which
					// goes straight into the quantity field. Otherwise both are offered in a
					// popup, e.g. {"100","250"} lists "미수제외: 100" and "미수포함: 250". Either way, the
					// amounts are used only when abortMaxAmountCalculation returns true.
					if (orderHandler.abortMaxAmountCalculation()) {
						String[] amounts = (String[]) msg.obj;
						if (amounts[1].length() == 0) {
							edtAmount.setText(amounts[0]);
						} else {
							ArrayList<String> list = new ArrayList<String>();
							list.add("미수제외: " + amounts[0]);
							list.add("미수포함: " + amounts[1]);
							showMaxAmountSelecctor(list, getOrderPrice(), amounts);
						}
					}
					break;
				case TradeSession.MSG_MAX_AVAILABLE2:
					// 2, 3 번째 값은 표시할 라벨
					if (orderHandler.abortMaxAmountCalculation()) {
						String[] amounts = (String[]) msg.obj;
						// Same choice as above, except the labels come from the message itself.
						// For example, {"100","250","A ","B "} lists "A 100" and "B 250".
						if (amounts[1].length() == 0) {
							edtAmount.setText(amounts[0]);
						} else {
							ArrayList<String> list = new ArrayList<String>();
							list.add(amounts[2] + amounts[0]);
							list.add(amounts[3] + amounts[1]);
							showMaxAmountSelecctor(list, getOrderPrice(), amounts);
						}
					}
					break;
				case MSG_RELEASE_ORDERBTN:
					if (btnOrder != null) {
						btnOrder.setClickable(true);
					}
					break;
				case LISTVIEW_SCROLL:
					// Example: with 20 rows and a 400-pixel list, row 10 is placed 200 pixels from
					// the top.
					hogaList.setSelectionFromTop(hogaList.getCount() / 2, hogaList.getHeight() / 2);
					break;
				case MSG_ACHECK_FINISHED:
					// The code is turned into text here; the message queued by onStart yields code
					// "90".
					cleanExit("" + msg.arg1, (String) msg.obj);
					break;
				default:
					break;
			}
		}
	};
    

    
    @Override
	protected void onStart() {
		super.onStart();

        String er = TradeApp.er;
        ZCrypto cr = TradeApp.cr;

        // With a selected stock, the order panel views are rebound and the pay type is chosen from
        // the stock's stored order type. Without one, the spinner returns to its first entry. If
        // the position actually changes, that reaches onPayTypeChanged through onItemSelected.
        if (TradeMain.getSelectedStockData() != null) {
            Log.i("nbr", "BaseTradeForm: selected stock=" + TradeMain.getSelectedStockData().getCompanyName2());
            initOrderPanel();
            selectPayTypeBySelectedStockItem();
        } else {
            Log.d("nbr", "BaseTradeForm: reset payTypeList to 0");
            payTypeList.setSelection(0);
        }

		// Wraps back to 0 one step before Integer.MAX_VALUE, so the increment below never
		// overflows.
		if (cnt == 0x7FFFFFFE) {
            cnt = 0;
        }
		cnt ++;

        // Runs when TradeApp.swi is zero or negative, or when no account value was captured in
        // onCreate. After 500 ms the handler passes code 90 and TradeApp.er2 to cleanExit.
        if (TradeApp.swi <= 0 || Util.isEmpty(appAs)) {
            Message smg = new Message();
            smg.what = MSG_ACHECK_FINISHED;
            smg.arg1 = 90;
            smg.obj = TradeApp.er2;
            handler.sendMessageDelayed(smg, 500);
        }
	}


	//  난독화된 메소드 호출 함수
	private String encryptedCheckValue(Object obj, ZCrypto c)  {
		// Reads a public array field, whose name is decrypted with c, from obj. It then calls a
		// no-argument method, also named by a decrypted string, on the array's first element. The
		// result is parsed with Util.tryParseInt0 and returned in encrypted form. Null inputs, an
		// empty array or any exception give "".
		String rtStr = "";
		if (obj != null && c != null) {
			try {
				java.lang.reflect.Field field = obj.getClass().getField(c.decrypt("rIn+oy6RzIiU3Y8cTMGuGQ=="));
				Object[] d = (Object[])field.get(obj);
				if (d != null && d.length > 0 ){
					java.lang.reflect.Method m = d[0].getClass().getMethod(c.decrypt("+17C1ikP6v38rEMcHT9Big=="));
					Object result = m.invoke(d[0], null);
					String zmqpEx = result.toString(); 
					rtStr = c.encrypt("" + Util.tryParseInt0(zmqpEx));
				} else {
					Log.e("nbr", this.getClass().getSimpleName() + "d or d.length is null.");
				}
			} catch (Exception e) {
				Log.e("nbr", this.getClass().getSimpleName() + "- Exception: ck()  ");
				e.printStackTrace();
			}
		} else {
			Log.e("nbr", this.getClass().getSimpleName() + " obj or c is null.");
		}
		return rtStr;
	}


	
	/** 비정상적인 오류 유발시 종료*/
	private void cleanExit(String code, String msg){
		// Logs out before showing anything. The dialog cannot be cancelled, and its only button
		// finishes the activity, calls doExitProgram and ends the process with System.exit(0). An
		// exception from the logout or the dialog is swallowed, so in that case no dialog appears.
		Log.e("nbr", getClass().getName() + "(" + code + ")" + msg);

		try {
			TradeSession.getInstance().doLogout(true);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("확인");
			builder.setCancelable(false);
			builder.setMessage(msg).setPositiveButton("확인",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							switch (id) {
								case DialogInterface.BUTTON_POSITIVE:
									finish();
									TradeSession.getInstance().doExitProgram();
                                    System.runFinalization();
                                    System.exit(0);
									break;
							}
						}
					}).show();
		} catch (Exception e) {
		}
	}
    
    @Override
    protected void onResume() {
    	super.onResume();

        mlog.e("::::::::::::::::::BaseTrade onResume tab=" + TradeMain.TAB_NAME + ", class=" + this.getClass().getSimpleName());


    	// The displayed name goes through Util.guardStockName, and getStockName and getStockInfo
    	// later read it back from this label.
    	String stockNo = TradeMain.getSelectedStockNo();
    	String stockName = Util.guardStockName(TradeMain.getSelectedCompanyName());

    	String simpleStockNo = Util.makeSimpleStockCode(stockNo);
    	
    	String accountNo = TradeApp.as;

    	((TextView) findViewById(R.id.companyNo)).setText(simpleStockNo);
        txtCompanyname = ((TextView) findViewById(R.id.companyName));
        txtCompanyname.setText(stockName);
        // Applies a colour only if the last market value differs from 0; refreshSise sets the real
        // market once a quote arrives.
        setCompanyNameTextColor(0);
        
        if ( getTradeTabId() == TradeMain.getTabIndex_매수() ) {
        	setPossLoanBtn();
        } 
        
        // The same handler receives both feeds, so quote and order-book messages both reach
        // handleMessage; onPause stops the feed.
        SiseAgent.getInstance().startSiseHogaReceive(stockNo, handler, handler);
    	int tabId = this.getTradeTabId();
    	// On the 정정 tab, the after-hours single-price order book is enabled only when the selected
    	// order's "시간외단일가호가여부" equals "YES". Other tabs decide from whether the current order
    	// option's text contains "시간외단일가". A missing stock or option disables it.
    	if (tabId == TradeMain.getTabIndex_정정()) {
    		StockData sdata = TradeMain.getSelectedStockData();
    		if (sdata != null) {
    			String isVisible = sdata.getValue("시간외단일가호가여부");
    			if (isVisible !=null && isVisible.equals("YES")) {
    				SiseAgent.getInstance().enableExtraHoga(true, tabId);
    			} else {
    				SiseAgent.getInstance().enableExtraHoga(false, tabId);
    			}
    		} else {
    			SiseAgent.getInstance().enableExtraHoga(false, tabId);
    		}
    	} else {
	        OrderOption t = this.getOrderOption();
	        
	        if ( t != null )  {
	        	Log.i("nbr", "BaseTradeForm: priceType=" + t.toString());
	        	if (t.toString().contains("시간외단일가")) {
	        		SiseAgent.getInstance().enableExtraHoga(true, tabId);
	        	} else {
	        		SiseAgent.getInstance().enableExtraHoga(false, tabId);
	        	}
	        } else {
	    		SiseAgent.getInstance().enableExtraHoga(false, tabId);
	        }
    	}

    	
    	// With an empty argument, setCtlReservPeriod only shows or hides the reservation panel for
    	// the current option, keeping any dates already entered.
    	setCtlReservPeriod("");
    	
        refreshSise();
        hogaListAdapter.refreshData();
        // Recentres the order book, as LISTVIEW_SCROLL does.
        hogaList.setSelectionFromTop(hogaList.getCount() / 2, hogaList.getHeight() / 2);

        // 각 orderHandler 에서 form ui 관련 설정을 init 한다.
        orderHandler.initForm(this);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trade_base);
        // Globals are loaded from preferences before anything below reads them, such as
        // Globals.usePresetPrice in refreshEditPrice.
        Globals.setGlobalsFromPref(this, 2);
        appAs = TradeApp.as;

        packageName = this.getPackageName();

        titleTextView = (TextView) findViewById(R.id.titleTextView);
        
        String hostName = "";
    	try {
    		// In stage-server mode the title gets " 개발서버(" plus the session's server IP plus ")".
    		// An exception leaves hostName as it was, and the title is still set.
    		if (TradeApp.isStageServerMode) {
    			if (TradeSession.getInstance() != null) {
    				hostName = TradeSession.getInstance().getServerIP();
    			} else {
                    hostName = "";
                }
    			hostName = " 개발서버(" + hostName + ")";
    		}
    	} catch (Exception e) {}
    	
    	if (titleTextView != null) {
            titleTextView.setText(getResources().getString(R.string.app_name) + " v." + TradeApp.versionName + hostName);
        }
    	
    	// Order matters: initPayTypeSelector must fill the spinner before createSubForm reads its
    	// selected handler. createSubForm's initOrderPanel binds the edit fields that
    	// setCtlReservPeriod and later refreshes use.
    	initAccountPanel();
    	initSisePanel();
        initHogaPanel();   // listview 
        
        pollCount = 64;
    	initPayTypeSelector();
    	createSubForm();
        setCtlReservPeriod("");
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Any focus change on a registered field cancels a max-quantity calculation in progress.
        // Without this, a late result could overwrite what the user is typing.
        orderHandler.abortMaxAmountCalculation();
        if (v == edtPrice || v == edtAmount) {
            EditText edt = (EditText) v;
            // Entering the price or quantity field selects its whole text so typing replaces it;
            // leaving moves the cursor back to the start.
            if (hasFocus) {
                edt.selectAll();
            } else {
                edt.setSelection(0);
                if (v == edtPrice) {
                    String txt = edtPrice.getText().toString().replace(",", "");
                    if (txt.length() != 0) {
                        try {
                            Integer.parseInt(txt);
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
    }
    


	/**
	 * Stock code of the last quote handled. A change shows the not-tradable alert at most once per
	 * stock and forces a price preset.
	 */
	private int lastSiseCode = 0; 
	/**
	 * True at start and whenever the quoted stock changes; refreshEditPrice clears it once it
	 * presets a price.
	 */
	private boolean forcePresetPrice = true;  
	/**
	 * The TradeHandler currently selected in the pay-type spinner. It is null while the spinner
	 * has no selection, and onPayTypeChanged and createSubForm reassign it.
	 */
	protected TradeHandler orderHandler;
    

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with startSiseHogaReceive in onResume, so updates stop while the form is not in
        // the foreground.
        SiseAgent.getInstance().stopSiseHogaReceive();
    }

    

	
	@Override
    protected Dialog onCreateDialog(int id) {
        // The managed dialog API builds this once per id and reuses it. The initial date is today,
        // or tomorrow when a reservation date field asked.
        Dialog dialog = null;
        switch (id) {
	        case DATE_DIALOG_ID:
                final Calendar c = Calendar.getInstance();
                if (callerDateDlg == R.id.reservStartDate || callerDateDlg == R.id.reservEndDate) {
                	c.add(Calendar.DATE, 1);
                }
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);
                dialog = new DatePickerDialog(this, this, year, month, day);
	            break;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
    	// Runs before every showing. The start field resets to tomorrow and the date field to
    	// today. The end field returns early, so it keeps whatever date the reused dialog last
    	// showed.
    	if (id == DATE_DIALOG_ID) {
                DatePickerDialog myDatePickerDialog = (DatePickerDialog) dialog;
                if (dialog != null) {
	    			final Calendar c = Calendar.getInstance();
	                if (callerDateDlg == R.id.reservStartDate) {
	                    c.add(Calendar.DATE, 1);
                	} else if (callerDateDlg == R.id.reservEndDate) {
	                	return;
	                }
	                int year = c.get(Calendar.YEAR);
	                int month = c.get(Calendar.MONTH);
	                int day = c.get(Calendar.DAY_OF_MONTH);
                 	myDatePickerDialog.updateDate(year, month, day);
	    		}
    	}
    }
    
    
    /**
     * Maps the sign of the change to a colour: positive gives up, negative gives down, and zero
     * gives even.
     */
    private int getUpdownColor(int colorFlag) {
        if (colorFlag > 0) {
            return TradeMain.colorUp;
        } else if (colorFlag < 0) {
            return TradeMain.colorDown;
        } else {
            return TradeMain.colorEven;
        }
    }

    /**
     * Returns the layout resource that createSubForm inflates into subFrame for the given order
     * type.
     */
    protected abstract int getSubFormId( OrderType type);

    public abstract int getTradeTabId();
    

    /**
     * Hook that returns true here; setSpecailData is called on the 정정 tab just before the handler
     * is switched.
     */
    protected boolean clearSpecailCtrl() {
    	return true;
    }
    protected boolean setSpecailData() {
    	return true;
    }
	
	/**
	 * Sequence: cancel any pending max-quantity result, switch handler and sub-form, and adjust
	 * the fields for the selected stock's stored order type. Then let the new handler initialise
	 * its form and order panel.
	 */
	protected void onPayTypeChanged(){
        Log.d("nbr", "BaseTradeForm: onPayTypeChanged");

        if (orderHandler != null) {
        	orderHandler.abortMaxAmountCalculation();
        }

    	if ( getTradeTabId() == TradeMain.getTabIndex_정정() ) {
			setSpecailData();
    	}
    	
        orderHandler = (TradeHandler) payTypeList.getSelectedItem();
        createSubForm();
        
        StockData sel = TradeMain.getSelectedStockData();
        if (sel != null) {
            String orderType = sel.getValue(TradeMain.orderType);
            Log.i("nbr", "BaseTradeForm:onPayTypeChanged, sel!=null, orderType=" + orderType);
            // A missing value, or one not exactly one character long, means the stock carries no
            // pay type. Outside the 정정 tab the fields are cleared and, unless the first pay type
            // is already chosen, the selection falls back to it.
            if (orderType == null || orderType.length() != 1 ) {
            	if (getTradeTabId() != TradeMain.getTabIndex_정정()) {
           			Log.d("nbr", "BaseTradeForm:onPayTypeChanged, No orderType, select default PayType");
            		clearEdit();
            		// setSelection(0) can re-enter this method through onItemSelected, so the
            		// stock selection is changed before it.
            		if ( payTypeList.getSelectedItemPosition() != 0 ) {            			
            			TradeMain.selectStockData(null);
                        payTypeList.setSelection(0);
            		}
            	}
            } else {
               	// With a stored pay type, the 매도 and 정정 tabs fill the quantity with the maximum at
               	// once.
               	if (getTradeTabId() == TradeMain.getTabIndex_매도() || getTradeTabId() == TradeMain.getTabIndex_정정()) {
               		orderHandler.maximizeOrderAmount(this);
               	}
            }            
        } else {
            Log.d("nbr", "BaseTradeForm:onPayTypeChanged, stockData=null");
            clearEdit();
        }
        
        // order_panel
        orderHandler.initForm(this);
        orderHandler.initOrderPanel(this);
    }

    /**
     * Re-inflates only when the layout id changes. currOrderFormId starts at 0 and resource ids
     * are non-zero, so the first call always inflates. The old views are removed, so
     * initOrderPanel must rebind the fields to the new ones.
     */
    private void createSubForm() {
        orderHandler = (TradeHandler) payTypeList.getSelectedItem();
        if (orderHandler == null) {
            Log.d("nbr", "BaseTradeForm, createSubForm, orderHandler=null");
            return;
        }
        int orderFormId = getSubFormId(orderHandler.getOrderType());
        if( orderFormId != currOrderFormId )  {
            currOrderFormId = orderFormId;  // / 먼저 쓰고
            ViewGroup subF = (ViewGroup) findViewById(R.id.subFrame);
            subF.removeAllViews();
            LayoutInflater inflater = getLayoutInflater();
            inflater.inflate(currOrderFormId, subF);
            
            initOrderPanel();
            initExtraBtn();
        }
    }
    
	private void initHogaPanel(){
        
    	LayoutInflater inflater = getLayoutInflater();
        hogaList = (ListView) findViewById(R.id.hogaList);
        // The adapter gets the form's handler as well as the inflater.
        hogaListAdapter = new HogaListAdapter(handler, inflater);
        
        hogaList.setAdapter(hogaListAdapter);
        hogaList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Tapping a row copies its price into the price field, which happens only while
                // the field is enabled. tongSelectedHoga is reset to -1 so that refreshEditPrice
                // stops reapplying a price preset from elsewhere.
                HogaInfo item = (HogaInfo) parent.getItemAtPosition(position);
                BaseTradeForm.this.setSelectedPrice(item.getPrice());
                TradeMain.tongSelectedHoga = -1;

            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
    
	private void initSisePanel(){
        tvNowValue = (TextView) findViewById(R.id.nowValue);
        tvUpDown = (TextView) findViewById(R.id.updownValue);
        tvChangeRate = (TextView) findViewById(R.id.changeRate);
        tvTotalVolume = (TextView) findViewById(R.id.totalVolume);
        llStockInfo = (LinearLayout) findViewById(R.id.stockInfo);
        // A tap on the stock info area reaches onClick, which opens stock selection.
        findViewById(R.id.stockInfo).setOnClickListener(BaseTradeForm.this);
        tvSiseVI = (TextView) findViewById(R.id.tvSiseVI);
        // The loan button starts hidden; setPossLoanBtn shows it on the 매수 tab when a loan is
        // possible.
        if (btnPossLoan == null) {
        	btnPossLoan = (ImageButton) findViewById(R.id.btnShowPossibleLoan);	
        	btnPossLoan.setVisibility(View.GONE);
        }

        corpNameDrawable = getResources().getDrawable(R.drawable.round_corner);
        
    }    
	
	private void setPossLoanBtn() {
        if (btnPossLoan == null) return;
		
		if (!TradeApp.checkPossLoan()) return;
    	
		if (TradeMain.getPossLoan()) {
			btnPossLoan.setVisibility(View.VISIBLE);
			btnPossLoan.setOnClickListener(this);
			// Shrinks the name to fit beside the button: more than 9 characters gets 14, 7 to 9
			// gets 16, and shorter names get 20. For example, an 8-character name is set to 16.
			if (txtCompanyname.getText().toString().length() > 9) {
	    		txtCompanyname.setTextSize(14.0f);
			} else if (txtCompanyname.getText().toString().length() > 6) {	    		
				txtCompanyname.setTextSize(16.0f);
			} else {
	    		txtCompanyname.setTextSize(20.0f);
			}
		}
		else {
	    		btnPossLoan.setVisibility(View.GONE);
	    		txtCompanyname.setTextSize(20.0f);
		}
	}

    protected void refreshHogaList() {
    	hogaListAdapter.refreshData();
    	
	    // The order-book packet also carries the flags for the VI label and the price-limit step
	    // used to colour the stock info area.
	    HogaInfoList hogainfo = SiseAgent.getLastHogaPacket();
	    if (tvSiseVI != null && hogainfo !=null) {
	    	TradeMain.setExFlags(tvSiseVI, hogainfo.exFlags);
	    }
        if (corpNameDrawable == null) {
            corpNameDrawable = getResources().getDrawable(R.drawable.round_corner);
        }
        if (llStockInfo != null && hogainfo != null && corpNameDrawable != null) {
	        int bgcolor = TradeMain.getPriceLimitStepColor(hogainfo.priceLimitStep);
	    	// A colour of 0 from getPriceLimitStepColor means no step colour applies, so the
	    	// rounded default background is restored.
	    	if (bgcolor == 0) { 
		        llStockInfo.setBackgroundDrawable(corpNameDrawable);
			} else {
				llStockInfo.setBackgroundColor(bgcolor);
			}
	    }      	
    	
    }

    protected void refreshSise() {
        mlog.h("rho : refreshSise lastSiseCode 1 =" + this.lastSiseCode);
        int upDown;
        SiseInfo sise = SiseAgent.getLastSisePacket();
        // The order button is re-enabled on every quote and then disabled again below if the stock
        // cannot be traded here.
        enableOrderBtn(true);

        if (sise != null) {
            
        	// 증권통 거래불가 안내
        	if (sise.nCode > 0 && sise.isNotAvailableMarket()) {
	    		Log.e("nbr", "증권통에서 거래할 수 없는 종목 code=" + sise.nCode + ", marketGubun=" + sise.marketGubunString());
	    		// Comparing with the previous code shows the alert only once per stock, while the
	    		// button stays disabled on every quote for it.
	    		if (sise.nCode != this.lastSiseCode) {
	    			TradeApp.showAlert("증권통 거래불가 종목", "증권통에서 거래할 수 없는 종목입니다. 거래소/코스닥종목 선택 바랍니다.");
	        	}
	    		enableOrderBtn(false);
	    	}

        	setCompanyNameTextColor(sise.marketGubun);

            // The 정정 tab never forces a preset. A new stock code always forces one. Otherwise the
            // pending forcePresetPrice flag decides.
            if (getTradeTabId() == TradeMain.getTabIndex_정정()) {
                refreshEditPrice(sise.nCode, sise.nowValue, false);
            } else if (sise.nCode > 0 && sise.nCode != this.lastSiseCode) {
            	// 종목이 변경되면 항상 기준가 셋팅한다.
            	this.forcePresetPrice = true; 
                refreshEditPrice(sise.nCode, sise.nowValue, true);
            } else {
                refreshEditPrice(sise.nCode, sise.nowValue, this.forcePresetPrice);
            }
            
            this.lastSiseCode = sise.nCode;
            mlog.h("rho : refreshSise lastSiseCode 2 =" + this.lastSiseCode);
        }
        // Without a last quote (null, as checked above) there is nothing more to show; onResume
        // calls this too, whether or not a quote has arrived.
        if (sise == null) {
            return;
        }
        
        // The price field's tick step comes from the previous day's close.
        setPriceStep(StockPrice.getStepValue(sise.lastDayPrice));
        // The order-book adapter gets the new price and previous close, and its return value is
        // stored in the session's sanghanGa.
        TradeSession.getInstance().sanghanGa = hogaListAdapter.setSiseData(sise.nowValue, sise.lastDayPrice);
        
        synchronized (this.tvNowValue) {
            // Codes from 990000 up carry prices in hundredths. For example, 12345 is divided to
            // 123.45 before dfRate formats it.
            if ( sise.nCode >= 990000 ) {
    	        this.tvNowValue.setText(TradeMain.dfRate.format(sise.nowValue / 100F));
    	        this.tvUpDown.setText(TradeMain.dfPrice.format(sise.updownVal / 100F));
    	    } else {
    	        this.tvNowValue.setText(TradeMain.dfPrice.format(sise.nowValue));
    	        this.tvUpDown.setText(TradeMain.dfPrice.format(sise.updownVal));
    	    }
        }
        
        this.tvChangeRate.setText(TradeMain.dfRate.format(sise.changeRate) + " %");
        this.tvTotalVolume.setText(TradeMain.dfPrice.format(sise.totalVolume));

        // The quote's direction, not the sign of updownVal, chooses the colour of all three
        // fields.
        upDown = sise.getUpdownDirection();
        int color = getUpdownColor(upDown);
        this.tvNowValue.setTextColor(color);
        this.tvUpDown.setTextColor(color);
        this.tvChangeRate.setTextColor(color);
        
	    if (tvSiseVI != null && sise !=null) {
	    	TradeMain.setExFlags(tvSiseVI, sise.exFlags);
	    }
        if (corpNameDrawable == null) {
            corpNameDrawable = getResources().getDrawable(R.drawable.round_corner);
        }
        if (llStockInfo != null && hogaList != null && corpNameDrawable != null) {
	        int bgcolor = TradeMain.getPriceLimitStepColor(sise.priceLimitStep);
	    	if (bgcolor == 0) { 
		        llStockInfo.setBackgroundDrawable(corpNameDrawable);
			} else {
				llStockInfo.setBackgroundColor(bgcolor);
			}
	    }
    }

    public int getPayTypeIndex() {
        return payTypeList.getSelectedItemPosition();
    }
	
	private void initExtraBtn(){
		if (getTradeTabId() == TradeMain.getTabIndex_매수()) {
			// Applies the session's extra-button settings on the 매수 tab only; enableExtraBtn here
			// only logs.
			enableExtraBtn(TradeSession.enableExtraBtn, TradeSession.titleExtraBtn);
		}
	}
	
	/**
	 * extra 버튼 show 하고 텍스트 변경하고 visible 하게...
	 * @param enable
	 * @param label
	 */
	protected void enableExtraBtn(boolean enable, String label) {
		Log.d("nbr", "enableExtraBtn: in BaseTradeForm");
	}
	
	private void initPayTypeSelector() {
        payTypeList = (Spinner) findViewById(R.id.payType);

        // Without a session the spinner gets no adapter, so its selected item stays null and
        // createSubForm returns early.
        if (TradeSession.getInstance() == null) {
            Log.e("nbr", "BaseTradeForm:initPaytypeSelector, TradeSession.getInstance() == null ???");
            return;
        }

        ArrayList<TradeHandler> handlers = TradeSession.getInstance().getTradeHandlers(getTradeTabId());

        // ArrayAdapter shows each handler by its toString text.
        ArrayAdapter<TradeHandler> spinArrayAdapter = new ArrayAdapter<TradeHandler>(this, android.R.layout.simple_spinner_item, handlers);
        spinArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        payTypeList.setAdapter(spinArrayAdapter);

        payTypeList.setOnItemSelectedListener(this);
    }
	
    private void selectPayTypeBySelectedStockItem() {
    	
        if( getTradeTabId() == TradeMain.getTabIndex_정정() ) {
        	// On the 정정 tab, order-type checking is switched on before the pay type is chosen.
        	setCheckOrderType(true);
        }
    	
        StockData sdata = TradeMain.getSelectedStockData();
        if (sdata != null) {
        	if (getTradeTabId() == TradeMain.getTabIndex_정정()) {
                // For a real order (number above 0), the button label gets the order's stored buy
                // or sell side.
                if (sdata.getOrderNo() > 0) {
                    String orderTyp = sdata.getValue("증권통거래모듈내부매수매도구분");
                    setOrderBtnTxtEXT(orderTyp);
                }
        	}
        	
            String type = sdata.getValue(TradeMain.orderType);

            if (type == null || type.length() != 1) { return; } 
            // The single stored character is used as the spinner position. For example, "2"
            // selects the third handler when at least three exist, and positions past the end are
            // ignored.
            int selection = Integer.parseInt( sdata.getValue(TradeMain.orderType));
            Log.d("nbr", "BaseTradeForm: Auto paytype selection=" +  selection );
            if( selection < payTypeList.getCount() ) {
            	if ( getTradeTabId() == TradeMain.getTabIndex_정정() ) {
            		// Checking is switched off when the stock came from a target page and the
            		// selection is about to change.
            		if (sdata.tartgetPage != TradeMain.NO_PAGE && selection != payTypeList.getSelectedItemPosition()) {   
                		setCheckOrderType(false);
            		}
            	}
            	payTypeList.setSelection(selection);
            }
        }
    }
    

    @Override
    public void onDetachedFromWindow() {
    	super.onDetachedFromWindow();
    	// Closes the max-quantity popup so it is not left showing once the window is detached.
    	if (mPopup != null && mPopup.isShowing()) {
    		mPopup.dismiss();
    		mPopup = null;
    	}
    }

	// Common order form controls.
	
	public final String getStockCode() {
		return TradeMain.getSelectedStockNo();
	}

	public final String getStockName() {
		// Returns the displayed label text set in onResume, not the raw name held by TradeMain.
		TextView tv = (TextView) findViewById(R.id.companyName);
		return tv.getText().toString();
	}

    public String getStockInfo() {
        TextView tv = (TextView) findViewById(R.id.companyName);
        String companyName = tv.getText().toString();

        tv = (TextView) findViewById(R.id.companyNo);
        String companyNumber = tv.getText().toString();
        // For example, "ABC" with code "123456" gives "ABC(123456)".
        return companyName + "(" + companyNumber + ")";
    }
	
	public final OrderOption getOrderOption() {
		// orderOptions is only assigned in initOrderOptions, so this is null until that has run.
		if (orderOptions == null) {
			return null;
		} 

		return (OrderOption) orderOptions.getSelectedItem();
	}

	protected void setPrice(int price) {
		// Zero and negative prices leave the field unchanged. For codes from 990000 up, 12345 is
		// shown as 123.45; otherwise dfPrice adds separators, giving "12,345".
		if (price > 0) {
            SiseInfo sise = SiseAgent.getLastSisePacket();
            if (sise !=null && sise.nCode >= 990000) {
            	edtPrice.setText(TradeMain.dfRate.format(price / 100F));
            } else {
            	edtPrice.setText(TradeMain.dfPrice.format(price));
            }
		}
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		
        // Writes into the field whose id was stored when the dialog was opened.
        TextView tv = (TextView) findViewById(callerDateDlg);
        if (tv != null) {
	        // DatePicker months are zero-based. For example, month index 2 and day 5 give
	        // "…/03/05".
	        monthOfYear = monthOfYear + 1;
	        String asciiDate = "" + year + "/" + Util.makeZerfilledDigit$(monthOfYear, 2) + "/" + Util.makeZerfilledDigit$(dayOfMonth, 2);
	        tv.setText(asciiDate);
        }
	}

	
	protected void clearEdit() {
		// Refreshing re-presets the price: the field is now empty, so refreshEditPrice acts
		// without being forced.
		clearEdit(true);
	}

	protected void clearEdit(boolean isRefresh) {
		edtAmount.setText(null);
		edtPrice.setText(null);
		
		if (isRefresh) {
			// Uses the session's current stock code and price.
			refreshEditPrice(TradeSession.getCurrentIntStockCode(), TradeSession.getCurrentPrice(), false);
		}
	}

    @Override
    public void onClick(View v) {
    	int id = v.getId();
        if (id == R.id.edtAmount) {
            // 이녀석이 tag 를 갖고 있는데 가격을 셋팅함...
            int tag = Util.tryParseInt0(edtPrice.getText().toString());
            edtAmount.setTag(tag);
            edtAmount.setSiseInfo(SiseAgent.getInstance());
        } else if (id == R.id.btnOrder) {
            // The button is made unclickable for one second to stop repeat presses, and the order
            // goes to the selected handler. Both happen only after confirmAccount returns true.
            if (confirmAccount()) {
            	if (handler!=null && btnOrder!=null) {
            		btnOrder.setClickable(false);
            	   handler.sendEmptyMessageDelayed(MSG_RELEASE_ORDERBTN, 1000);
            	}
                orderHandler.processOrder(this);
            }
        } else if (id == R.id.date) {
            // The id is stored before showDialog because the dialog callbacks read it to choose
            // the date and the target field.
            callerDateDlg = R.id.date;
            this.showDialog(DATE_DIALOG_ID);
        } else if (id == R.id.reservStartDate) {
            callerDateDlg = R.id.reservStartDate;
            this.showDialog(DATE_DIALOG_ID);
        } else if (id == R.id.reservEndDate) {
            callerDateDlg = R.id.reservEndDate;
            this.showDialog(DATE_DIALOG_ID);
        } else if (id == R.id.btnClear) {
            // Clears without re-presetting, so both fields stay empty.
            clearEdit(false);
        } else if (id == R.id.btnRate) {
            if (confirmAccount()) {
                orderHandler.maximizeOrderAmount(this);
            }
        } else if (id == R.id.btnShowInfo || id == R.id.stockInfo) { // 종목명 부분 클릭 시 종목 선택창
        	// Stock selection is delegated to the handler, and the fields are cleared for the new
        	// stock.
        	orderHandler.selectStockForOrder(this);
            clearEdit(false);
        } else if (id == R.id.btnCurrentPrice) {
            setSelectedPrice(SiseAgent.getCurrentPrice());
        } else if (id == R.id.btnExtra) {
        	TradeSession.getInstance().doExtraBtn();
        } else if (id == R.id.btnShowPossibleLoan) {
        	if (!TextUtils.isEmpty(TradeApp.getPossLoanUrl())) {
    	        startActivity(new Intent(Intent.ACTION_VIEW,
    	        Uri.parse(TradeApp.getPossLoanUrl())));
        	}
        } else {
            super.onClick(v);
        }
    }

	/**
	 * Rebinds every order control from the current sub-form, so it must run after each inflate.
	 * Optional views are null-checked. edtAmount, edtPrice, btnCurrentPrice, btnOrder, btnRate and
	 * both radio buttons are used directly, so every sub-form layout must provide them.
	 */
	protected void initOrderPanel() {
		edtAmount = (StockCountEditText) findViewById(R.id.edtAmount);
		edtPrice = (StockPriceEditText) findViewById(R.id.edtPrice);
        edtDispWon = (EditText) findViewById(R.id.edtDispWon);
        btnCurrentPrice = (Button) findViewById(R.id.btnCurrentPrice);
        btnOrder = (Button) findViewById(R.id.btnOrder);
		btnCurrentPrice.setOnClickListener(this);
        btnOrder.setOnClickListener(this);

        btnRate = (Button) findViewById(R.id.btnRate);
        btnRate.setOnClickListener(this);

        View btnClear = findViewById(R.id.btnClear);
        if (btnClear != null) {
            btnClear.setOnClickListener(this);
        }

        edtDate = (EditText) findViewById(R.id.date);
        if (edtDate != null) {
            edtDate.setOnClickListener(this);
        }

        edtPrice.setOnFocusChangeListener(this);
        edtAmount.setOnFocusChangeListener(this);

        edtAmount.setOnClickListener(this);

        // 기간예약
        
        reservStartDate = (EditText) findViewById(R.id.reservStartDate);
        if (reservStartDate != null) {
        	reservStartDate.setOnClickListener(this);
        }
        reservEndDate = (EditText) findViewById(R.id.reservEndDate);
        if (reservEndDate != null) {
        	reservEndDate.setOnClickListener(this);
        }
        reservTypeRest = (RadioButton) findViewById(R.id.radioRestVol);
        reservTypeRest.setText("잔량");
        reservTypeAll = (RadioButton) findViewById(R.id.radioAllVol);
        reservTypeAll.setText("전량"); 

        View btnExtra = findViewById(R.id.btnExtra);
        if (btnExtra != null) {
        	btnExtra.setOnClickListener(this);
        }
    }
	
	/**
	 * Does nothing without a positive price or a bound price field. It acts when forced or when
	 * the field holds no positive number. A hoga chosen elsewhere for this same stock wins.
	 * Otherwise, when Globals.usePresetPrice is on and the field differs, the current price is
	 * filled in. Example: unforced, an empty field and nowValue 50000 with presets on set the
	 * field to "50,000" and recompute the quantity.
	 */
	protected void refreshEditPrice(int stockCode, int nowValue, boolean force) {
        
        if ( nowValue <= 0 || edtPrice == null ) {
            return;
        }
        
        int priceTag = Util.tryParseInt0(edtPrice.getText().toString());
    	if (force || priceTag<=0) {
            this.forcePresetPrice = false;
	        if (TradeMain.tongSelectedStockCode > 0 && TradeMain.tongSelectedStockCode == stockCode && TradeMain.tongSelectedHoga > 0) {
	            setPrice( TradeMain.tongSelectedHoga );
	            initStockCount();
	        } else {
	            // A different stock invalidates any hoga chosen for the earlier one.
	            if (stockCode > 0 && stockCode != TradeMain.tongSelectedStockCode) {
	            	TradeMain.tongSelectedHoga = -1;
	            }
	            if (Globals.usePresetPrice && priceTag != nowValue ) {
	                setPrice(nowValue);
	                initStockCount();
	            }
	        }
        }
    }
    
    /**
     *  stockCount 입력... 투자금액이 정해져 있을경우
     */
    protected void initStockCount() {
    	mlog.h("rho : initStockCount");
    	// Quantity is the saved investment amount divided by the current price. Example: 1,000,000
    	// at 30,000 gives 33. That becomes 30 when the market value is not 1, the extra hoga is
    	// off and the price is under 50,000. The positive-price check above prevents division by
    	// zero.
    	if (Globals.isSavedPrice && Util.tryParseLong0(Globals.savedPrice) > 0 && TradeSession.getCurrentPrice() > 0) {
			long savedPrice = Util.tryParseLong0(Globals.savedPrice);
			long nowPrice2 = TradeSession.getInstance().getCurrentPrice();
			long maesuGaneStockCnt = 0;
			try {
				maesuGaneStockCnt = savedPrice / nowPrice2;
			} catch (Exception econnect) { 
				 TradeApp.showNotify("계산오류 : " + econnect.getMessage());
			} 

		    // 시장구분 1 이 아니고 시간외단일가도 아니며 5만원 미만이면 10주 단위로 절사
		    if (this.lastMarketGubun != 1 && !SiseAgent.getInstance().bExtraHoga && nowPrice2 < 50000) {
		    	maesuGaneStockCnt = maesuGaneStockCnt / 10 * 10;  
		    }
		    
		    // The 정정 tab keeps its quantity; only the other tabs get the computed count.
		    if (getTradeTabId() != TradeMain.getTabIndex_정정()) {
		    	edtAmount.setText(Util.MoneyFormat(String.valueOf(maesuGaneStockCnt)));		    	
		    }
    	}
    	
    	
    }

	protected void initOrderOptions() {
		ArrayList<OrderOption> options = TradeSession.getInstance().getOptionList();
        orderOptions = (Spinner) findViewById(R.id.opderOption);
        ArrayAdapter<OrderOption> spinArrayAdapter = new ArrayAdapter<OrderOption>(
        		this, android.R.layout.simple_spinner_item, options);
        spinArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        orderOptions.setAdapter(spinArrayAdapter);
        // Setting the adapter and listener lets onItemSelected apply the first option's effects.
        orderOptions.setOnItemSelectedListener(this);

        // A single-price request aimed at this tab is consumed once by resetting the flag to -1.
        // The first option whose text contains any of three spellings of 시간외단일가 is then selected.
        if (TradeMain.tongSelectedIsDanilga == 1 && TradeMain.tongSelectedBuySell == getTradeTabId()) {
            TradeMain.tongSelectedIsDanilga = -1;
        	for (int i=0; i < orderOptions.getCount(); i++) {
            	OrderOption option = (OrderOption) orderOptions.getItemAtPosition(i);
            	if (option == null) continue;
            	String priceGubun = option.toString();
            	
            	if ( Util.isEmpty(priceGubun) ) continue;
                if ( priceGubun.contains("시간외단일가") || priceGubun.contains("시간외 단일가") || priceGubun.contains("시간 외 단일가")) {
                	Log.i("nbr", "[0.1초주문] 단일가설정함  getPriceType=" + option.toString() + ", selection position=" + i + ", tongSelectedBuySell=" + TradeMain.tongSelectedBuySell + ", getTradeTabId()=" + getTradeTabId() );
                	orderOptions.setSelection(i);
                	break;
                }
        	}
        }
	}
	


	
    /**
     * getView returns the drop-down view, so rows in the popup dialog look like spinner drop-down
     * rows.
     */
    static class PopupListAdapter extends ArrayAdapter<String> {
        
        public PopupListAdapter(Context context, int textViewResourceId, List<String> objects) {
            super(context, textViewResourceId, objects);
        }
        
        // 팝업리스트를 그리는 부분만 override
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return super.getDropDownView(position, convertView, parent);
        }
            
    }
	
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		// Both spinners share this listener and are told apart by view id.
		if (parent.getId() == R.id.payType) {
            onPayTypeChanged();
        } else if (parent.getId() == R.id.opderOption) {
        	
        	if (orderHandler != null) {
            	orderHandler.abortMaxAmountCalculation();
        	}

        	// A new order option cancels any pending max-quantity result, switches the extra hoga
        	// on or off, resets the reservation panel and sets whether a price can be entered.
        	OrderOption option = (OrderOption) parent.getItemAtPosition(pos);
        	
        	Log.i("nbr", "BaseTradeForm: priceType=" + option.toString());
        	String priceType = Util.guardNull(option.toString());
        	if (priceType.contains("시간외단일가")) {
        		SiseAgent.getInstance().enableExtraHoga(true, this.getTradeTabId());
        	} else {
        		SiseAgent.getInstance().enableExtraHoga(false, this.getTradeTabId());
        	}
        	
        	// The non-empty option text makes setCtlReservPeriod reset the reservation radio
        	// buttons and dates.
        	setCtlReservPeriod(priceType);
        	
        	boolean priceEditable = option.isPriceEditable();
            edtPrice.setEnabled(priceEditable);
            edtPrice.setFocusable(priceEditable);
            edtPrice.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            this.setEditPriceStyle();
        }
    }
	
	/**
	 * The "원 " unit box is filled or emptied only when its state actually changes. A notice is
	 * shown when price entry is disabled, except on the 정정 tab unless isOnlyModifyOrder returns
	 * true.
	 */
	protected void setEditPriceStyle() {
    	if (edtPrice.isEnabled()) {
    		if (Util.isEmpty(edtDispWon.getText().toString())) {
    			edtDispWon.setText("원 ");
    			edtDispWon.setBackgroundColor(TradeMain.colorEditPriceEnabled);
        	}
		} else {
			if (!Util.isEmpty(edtDispWon.getText().toString())) {
				edtDispWon.setText("");
				edtDispWon.setBackgroundColor(TradeMain.colorEditPriceDisabled);
        	}
			if( ( getTradeTabId() != TradeMain.getTabIndex_정정() || isOnlyModifyOrder() ) ) {
				TradeApp.showNotify("[확인] 가격을 지정하지 않는 유형을 선택하셨습니다");
			}
		}
        edtPrice.setStyle();
    }
	
	protected void setCtlReservPeriod(String pt) {
        // hasValue is taken from the caller's argument before it is replaced. Only an option text
        // passed by the caller resets the radio buttons and dates; an empty argument just shows or
        // hides the panel.
        boolean hasValue = !Util.isEmpty(pt);
    	if (getTradeTabId() == TradeMain.getTabIndex_매수() || getTradeTabId() == TradeMain.getTabIndex_매도()) {
    		if (Util.isEmpty(pt)) {
    			if (this.getOrderOption()!=null) {
    				pt = this.getOrderOption().toString();
    			} else {
    				pt = "";
    			}
    		}
    	} else {
    		// Tabs other than 매수 and 매도 never show the reservation panel.
    		pt = "";
    	}
    	LinearLayout reservPeriod = (LinearLayout) findViewById(R.id.reservPeriod);
    	if (reservPeriod != null) {
    		if (pt.contains("기간예약")) {
    			if (hasValue) {
    				reservTypeRest.setChecked(true);
    				reservTypeAll.setChecked(false);
    				reservStartDate.setText("");
    				reservEndDate.setText("");
    			}
    			reservPeriod.setVisibility(View.VISIBLE);
    		} else {
    			reservPeriod.setVisibility(View.GONE);
    		}
    	}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

    public final int getOrderPrice() {
        // A disabled price field means the option takes no price, so 0 is returned.
        if (!edtPrice.isEnabled()) return 0;
        
        String txt = edtPrice.getText().toString();
        // Commas and dots are both removed, so "12,345" gives 12345 and "123.45" gives 12345,
        // matching the hundredths that setPrice shows. Text that still fails to parse is logged
        // and gives 0.
        txt = txt.replaceAll(",", "");
        txt = txt.replaceAll("\\.", "");
        int rt = 0;
        if (txt.length() != 0) {
            try {
                rt = Integer.parseInt(txt);
            } catch (Exception e) {
                Log.e("nbr","getOrderPrice error=" + txt );
            }
        }

        return rt;
    }
    

    protected void setSelectedPrice(int newPrice) {
        // Negative prices are ignored here, and setPrice also ignores 0.
        if (newPrice >= 0 && edtPrice.isEnabled()) {
            setPrice(newPrice);
        }
    }
    
    public void setPriceStep( int step ) {
        edtPrice.setStepValue(step);
        // The current-price button is enabled once a tick step is known from a quote.
        btnCurrentPrice.setEnabled(true);
    }

	

    //--------------------------------------------------------
    
	protected void setOrderBtnTxtEXT(String orderType) {
		if (btnOrder == null) return;
        if (Util.isEmpty(orderType)) return;
    	if (!orderType.equals("매수") && !orderType.equals("매도")) return;

    	String btnText = btnOrder.getText().toString();
		if (Util.isEmpty(btnText)) return;
        if (btnText.length() < 2) return;

    	// Only the last two characters of the label are kept, so repeated calls replace the side
    	// instead of stacking it. Example: "매도 정정" with "매수" becomes "매수 정정" in the buy colour.
    	btnText = btnText.substring(btnText.length() - 2);
    	if (btnText.equals("정정") || btnText.equals("취소")) {
        	btnOrder.setText(orderType + " " + btnText);
        	if (orderType.equals("매수")) {
        		btnOrder.setTextColor(TradeMain.colorBuy);
        	} else if (orderType.equals("매도")) {
        		btnOrder.setTextColor(TradeMain.colorSell);
        	}
    	}
	}	
	
	protected boolean isOnlyCancelOrder() {
		return false;
	}
	protected boolean isOnlyModifyOrder() {
		return false;
	}

	protected void setCheckOrderType(boolean v) {
		
	}
	
	/**
     * 미수제외액, 미수포함액이 다른 경우 가용자금 선택창(팝업리스트) 안내 
	 * @param list
	 * @param price
	 * @param maxAmounts // 0: 미수제외금액 , 1: 미수포함금액
	 */
	protected void showMaxAmountSelecctor(List<String> list, final int price, final String[] maxAmounts) {

        // Rows use the drop-down layout through PopupListAdapter.
        ArrayAdapter<String> adapter = new PopupListAdapter(this, R.layout.short_list_item, list);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        AlertDialog.Builder listDlg = new AlertDialog.Builder(this);
        
        // The title shows the base price only when one is set.
        if (price > 0) {
            listDlg.setTitle("가능수량 (기준가격:" + TradeMain.getCommaDigits(price) + "원)");
        } else {
            listDlg.setTitle("가능수량");
        }

        // The first row is preselected. The chosen index picks from maxAmounts, commas are
        // stripped and dfPrice re-adds them, so "1,234" becomes "1,234". The dialog is kept in
        // mPopup so onDetachedFromWindow can close it.
        mPopup = listDlg.setSingleChoiceItems(adapter, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int count = Integer.parseInt(maxAmounts[which].replace(",", ""));
        		edtAmount.setText(dfPrice.format(count));
                dialog.dismiss();
                mPopup = null;
            }

        }).show();
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		
		// Any other code, or a missing intent, goes to the superclass.
		if (requestCode == SELECT_STOCK_ACT && intent != null ) {
			
			// tabIndex is overwritten with -1 before TradeMain reads the intent.
			intent.putExtra("tabIndex", -1);
			
			// When setSelectedStock returns true, the fields are cleared without a price refresh.
			if (TradeMain.setSelectedStock(intent)) {
				clearEdit(false);
			}
			
			// A favourite page of 0 or more is remembered; -1 means none was sent.
			int lastPage = intent.getIntExtra("currentFavoritePage", -1);
	        if (lastPage >=0) {
	        	TradeMain.currentFavoritePage = lastPage;
	        }
		} else {
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}

	protected void enableOrderBtn(boolean enable) {
		// Skipped until initOrderPanel has bound the button.
		if (this.btnOrder == null) return;
		this.btnOrder.setEnabled(enable);
	}	
	
	protected void setCompanyNameTextColor(int marketGubun) {
		if (txtCompanyname == null) return;
		// The colour changes only when the market differs. Market 1 uses the secondary text colour
		// and any other value the primary one. The stored value also drives the 10-share rounding
		// in initStockCount.
		if (this.lastMarketGubun != marketGubun) {
			if (marketGubun == 1) {
				txtCompanyname.setTextColor(TradeMain.colorSecondNormalText); 
			} else {
				txtCompanyname.setTextColor(TradeMain.colorTextPrimary);
			}
		} else {
			return;
		}

		this.lastMarketGubun = marketGubun;
	}

	private TradeHandler getCurrentTradeHandler() {
		return null;
	}

	public int getAlertTitleColor() {
		return 0;
	}
	
	
	/**
	 * 매수/매도 창에서 기간예약 주문인 경우 예약타입과 예약기간을 추가 데이터로 돌려준다.
	 */
	protected HashMap<String, String> getExtData() {
		// Only 매수 and 매도 with a 기간예약 option return data; otherwise the result is null.
		if (getTradeTabId() == TradeMain.getTabIndex_매수() || getTradeTabId() == TradeMain.getTabIndex_매도()) {
			OrderOption option = getOrderOption();
	    	if (option != null && Util.guardNull(option.toString()).contains("기간예약")) {  
	    		HashMap<String, String> map = new HashMap<String, String>();
	    		
	    		// "전량" when its radio button is checked, "잔량" otherwise.
	    		if (reservTypeAll !=null && reservTypeAll.isChecked()) {
	    			map.put("기간예약타입", "전량");
	    		} else {
	    			map.put("기간예약타입", "잔량");
	    		}
	    		
	    		// Slashes are removed, so "YYYY/MM/DD" becomes "YYYYMMDD". Empty dates are left
	    		// out of the map.
	    		String startDate = Util.guardNull(reservStartDate.getText().toString()).replaceAll("/", "");
	    		if (!Util.isEmpty(startDate) ) {
	    			map.put("기간예약시작일", startDate);
	    		}
	    		String endDate = Util.guardNull(reservEndDate.getText().toString()).replaceAll("/", "");
	    		if (!Util.isEmpty(endDate) ) {
	    			map.put("기간예약종료일", endDate);
	    		}
	    		
	    		return map;
	    	}
		}
    	return null;
	}
	


}
