/*
 * Shows the rows of one search as a one-column grid of stock names beside a multi-column info
 * grid, each with a separate header grid, plus a summary list above them. onCreate uses the
 * "title" extra to look up a SearchIntent in TradeSession, then sets up headers, adapters and the
 * two GridData models. A refresh or account change clears the models and sends the query with this
 * activity's handler; each reply packet is appended to both models, which notify their adapters.
 * For one agent name and the "보유잔고" title, the last packet triggers a current-price request, and
 * the reply is used to recompute each row's evaluation and profit fields and the total in the
 * summary list. Tapping a row registers it with TradeMain, then either finishes or opens
 * StockDataForm; the menu can send the rows to a favorites page through SiseAgent.
 */
package semaphore.stocktrade.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import semaphore.stocktrade.TradeApp;
import semaphore.stocktrade.core.SearchIntent;
import semaphore.stocktrade.core.SecureAccountActivity;
import semaphore.stocktrade.core.StockCodeMng;
import semaphore.stocktrade.core.StockData;
import semaphore.stocktrade.core.TradeAccount;
import semaphore.stocktrade.core.TradeSession;
import semaphore.stocktrade.sise.SiseAgent;
import semaphore.stocktrade.sise.SisePacket;
import semaphore.stocktrade.tradecore.R;
import semaphore.stocktrade.util.Util;
import semaphore.stocktrade.util.ZCrypto;
import semaphore.stocktrade.util.mlog;

/**
 * 종목 리스트를 보여준다.
 * 조회화면 메인이 된다.
 */
public class SearchResultForm extends SecureAccountActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, 
		DatePickerDialog.OnDateSetListener
{
	/**
	 * Id handled by onCreateDialog, which builds the date picker, and onPrepareDialog, which sets
	 * it to the top input area's current date.
	 */
	public static final int DATE_DIALOG_ID = 0;
	/**
	 * Request code used by selectStockForSearch; onActivityResult reads the chosen stock only for
	 * this code.
	 */
	private static final int SELECT_STOCK_ACT = 34564;

	private static String to;
	private static int co = 1000;
	private static int in;
	
	/**
	 * Static, so it counts onCreate calls across all instances; it is set back to 0 at
	 * Integer.MAX_VALUE - 1 so the increment never overflows.
	 */
	private static int activityCounter;
	private static Resources resources;
	/**
	 * When non-empty, the add-to-favorites menu item gets a suffix, and choosing it shows this
	 * text in an alert instead of sending anything.
	 */
	public static String replaceBuyInfoToTongMenu = "";
	private GridView gvStockList;  //종목명
	private GridView gvGridInfo;
	private GridView gvGridInfoFixed;
	/**
	 * dStock backs both stock-name adapters and dInfo backs both info adapters; the fixed adapters
	 * draw a single header row and the others draw data cells.
	 */
	protected GridAdapter stockListAdapterFixed;  //종목명
	protected GridAdapter stockListAdapter;
	protected GridAdapter infoGridAdapterFixed;
	protected GridAdapter infoGridAdapter;
	
	/**
	 * dStock has the single header "종목명", so its cell adapter gives one cell per row; dInfo's
	 * headers are the query's field names.
	 */
	protected GridData dStock;
	protected GridData dInfo;
	
	/**
	 * Copied from TradeApp.swi in onCreate; a value of zero or less queues the exit confirmation.
	 */
	public static int ca; 
	/**
	 * Static because GridAdapter is a static nested class and can read only static members of this
	 * class; both heights are density-scaled in onCreate.
	 */
	public static int gridHeaderHeight;
	public static int gridCellHeight;
	
	/**
	 * Read from the "showDetailOnClick" extra in onResume; it decides whether a tap returns the
	 * stock or opens StockDataForm.
	 */
	private boolean showDetail;
	private SearchIntent query;
	private static final int MSG_CONFIRM_EXIT = 427;
	/**
	 * Page number 1 to 10 once the user picks a favorites page; 0 means none is picked yet.
	 */
	private static int selectedFavPageNo;
	
	private ListView gridViewTop;
	private StockDataAdapter listAdapter;
	private CheckBox checkboxTotalDisplay; //상단, 총합
	Button btnRefresh;  //조회 새로고침 버튼
	private SearchResultFormTopInput llTopInputArea; 
	
	SyncScrollHZScrollView srollviewInfo;
	SyncScrollHZScrollView srollviewInfoFixed;

	static int callerDateDlg;
	/**
	 * Cleared by selectStockForSearch so the next onResume skips confirmAccount once; onResume
	 * always sets it back to true.
	 */
	static boolean bConfirmAccount = true;
	
	/**
	 * Static, so the ten labels are built once per process; the index picked in the dialog plus
	 * one is the page number.
	 */
	private static String[] favPageitems;
	
	/**
	 * Both are read in onResume; when both are set, a row whose value in the named field lacks the
	 * string cannot be picked.
	 */
	private String extraFilterFieldName = null;
	private String extraFilterString = null;
	
	/**
	 * Server replies, delayed enable messages and the exit confirmation all arrive here, on the
	 * looper of the thread that creates the activity.
	 */
	private final Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what)
			{
				case TradeSession.MSG_SEARCH_RESULT:
				{
					mlog.h("MSG_SEARCH_RESULT rcv");
					// The pending reset message is cancelled once a result arrives, so it
					// cannot clear the rows just received.
					handler.removeMessages(RESET_RESULT_DATA);
					// For this message, obj carries the StockData array of one reply packet.
					StockData[] stockDatas = (StockData[])msg.obj;					

					// Non-empty packets are appended, so a reply sent in several packets adds up
					// until the next reset; an empty packet leaves the grids unchanged.
					if (stockDatas != null && stockDatas.length > 0)
						setStockDatas(stockDatas);
					else if (gvStockList.getCount() <= 0) {
						Log.d("lcw", "SearchResultForm, nodata received");
					}
										
					// The summary list is redrawn after every packet, not only after the last one.
					listAdapter.notifyDataSetChanged();
										
					// ARGS_LAST_DATA in arg2 marks the last packet of a response, so the refresh
					// button is enabled again only then.
					if (msg.arg2 == TradeSession.ARGS_LAST_DATA)
					{
						setEnableRefreshButton();
						// The query is looked up again by title here, so the price request below
						// uses the session's current SearchIntent.
						String title = Util.guardNull(getIntent().getStringExtra("title"));
						query = TradeSession.getInstance().getSearchQuery(title);
						
						/*보유잔고인 경우 현재가조회로 현재가를 요청한다*/
						if(TradeApp.AgentName.equals("kb")){
							if(title.equals("보유잔고")){								
								btnRefresh.setEnabled(false);
								// MSG_ENABLE_REFRESH_BUTTON enables the button again after 10 seconds
								// even if no price reply arrives.
								handler.sendEmptyMessageDelayed(TradeSession.MSG_ENABLE_REFRESH_BUTTON, 10000L);
								TradeApp.showProgress(query.getTableName(), "자료 수신 중입니다.", null);									
								// Holding rows are sent to request current prices; the reply,
								// MSG_SEARCH_RESULT_ETCDATA, recalculates the evaluation fields.
								TradeSession.getInstance().sendTR(TradeApp.AgentName + "현재가조회",dStock.getData(), handler);
							}
						}						
					}
				}
				break;
					
				case MSG_CONFIRM_EXIT:
					confirmExit(""+msg.arg1, (String)msg.obj);
					break;
			// Clears both grids and the summary list through doResetResultData.
			case RESET_RESULT_DATA:
				resetResultData();
				break;	
			// Repeats the current search, after the same top-input check as the refresh button.
			case 9900:
				mlog.h("9900 rcv");
				reRequest();
				break;
			
			case TradeSession.MSG_ENABLE_REFRESH_BUTTON:
				setEnableRefreshButton();
				break;
				
			// obj is the HashMap for the summary list; it is ignored if onCreate stopped before
			// the list was set up.
			case TradeSession.MSG_SEARCH_RESULT_TOPDATA:
				if (gridViewTop == null || listAdapter == null)
					break;
				
				if (msg.arg2 == TradeSession.ARGS_LAST_DATA)
					setEnableRefreshButton();
				
				listAdapter.setData((HashMap)msg.obj, true);
				
				// With top input enabled, the checkbox is labelled "상단" and is always shown
				// checked; otherwise it is labelled "총합" and is shown only when the list has rows.
				if (query.topInputOption.isEnabled()) {
					checkboxTotalDisplay.setText("상단");
					checkboxTotalDisplay.setVisibility(View.VISIBLE);
					checkboxTotalDisplay.setChecked(true);
					if (llTopInputArea != null) {
						llTopInputArea.setVisibility(checkboxTotalDisplay.isChecked() ? View.VISIBLE : View.GONE);
					}
					
					if (listAdapter.getCount() > 0) {
						gridViewTop.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (listAdapter.getCount() > 0) {
						gridViewTop.setVisibility(View.VISIBLE);
						checkboxTotalDisplay.setText("총합");
						checkboxTotalDisplay.setVisibility(View.VISIBLE);
						checkboxTotalDisplay.setChecked(true);
					} else {
						gridViewTop.setVisibility(View.GONE);
						checkboxTotalDisplay.setVisibility(View.GONE);
						checkboxTotalDisplay.setChecked(false);
					}
				}
				break;
				
			case TradeSession.MSG_SEARCH_REQ_SELECT_STOCK:
				selectStockForSearch();
				break;
				case SiseAgent.MSG_ADDFAVORLIST_RES:
					resAddFavorlist(msg);
					break;
				// Reply to the price request: obj maps each stock number to its current price, and
				// every row of dStock is recomputed from it.
				case TradeSession.MSG_SEARCH_RESULT_ETCDATA:
					 
					 	if(TradeApp.AgentName.equals("kb")){

							StockData[] itmStockData = dStock.getData();
							HashMap<String,String> mapPriceinfo = (HashMap<String,String>)msg.obj;
							double allgTotEvalPriceVal = 0;

							for(int i = 0; i < itmStockData.length; i++) {

								mlog.h("20160425 종목============" +itmStockData[i].getValue("종목명"));

								// Price is looked up by the row's stock number; quantity, purchase
								// amount and credit interest come from the row itself.
								int nowpriceVal = Util.tryParseInt(mapPriceinfo.get(itmStockData[i].getStockNo()));
								int keepCountVal = Util.tryParseInt(itmStockData[i].getValue("보유수량"));
								long purPriceVal = Util.tryParseLong0(itmStockData[i].getValue("매입금액"));
								int loanInterestVal = Util.tryParseInt(itmStockData[i].getValue("신용이자"));

								// long, as holdings worth more than about 2.1 billion won overflow int.
								long evalPriceVal = (long) nowpriceVal * keepCountVal;

								mlog.h("20160425 현재가=" + nowpriceVal);
								mlog.h("20160425 보유수량" + keepCountVal);
								mlog.h("20160425 매입금액=" + purPriceVal);
								mlog.h("20160425 신용이자=" + loanInterestVal);
								mlog.h("20160425 평가금액=" + evalPriceVal);

								double taxVal = get세금(itmStockData[i].getValue("주문시장코드"), evalPriceVal);
								mlog.h("20160425 세금b=" + taxVal);

								double feeVal = get수수료(itmStockData[i].getValue("주문시장코드"));
								// Fee is value × rate / 1e9, truncated to a multiple of ten.
								// Example: eval 500,000 at rate 15,000,000 gives 7,500 / 10 = 750,
								// then × 10 = 7,500; a purchase of 450,000 gives 6,750, so the
								// total fee is 14,250.
								double sellfeeVal = (int)(evalPriceVal * feeVal/ 1000000000/10) * 10;
								mlog.h("20160425 sellfee =" + sellfeeVal);
								double buyfeeVal = (int)(purPriceVal * feeVal/ 1000000000/10) * 10;
								mlog.h("20160425 buyfee =" + buyfeeVal);
								int totalFeeVal = (int)(sellfeeVal + buyfeeVal);

								mlog.h("20160425 수수료 =" + totalFeeVal);

								// Profit = eval − purchase − tax − fees − credit interest.
								// Continuing with 10,000 × 50 shares, code "20" (tax 1,500):
								// 500,000 − 450,000 − 1,500 − 14,250 − 0 = 34,250.
								double evalPriceDoub = evalPriceVal - purPriceVal -taxVal - totalFeeVal - loanInterestVal;
								allgTotEvalPriceVal = allgTotEvalPriceVal + evalPriceDoub;

								// Rate = profit / purchase × 100, here 34,250 / 450,000 × 100 ≈
								// 7.61; a zero purchase gives an infinite or NaN double, which the
								// check below replaces with "0.00".
								double evalPricePer = evalPriceDoub/purPriceVal * 100;
								mlog.h("20160425 평가손익 =" + evalPriceDoub);
								mlog.h("20160425 손익률" + evalPricePer);

								String EvalPriceStr = TradeMain.dfRate.format(evalPricePer);

								if(evalPriceDoub == 0 || purPriceVal == 0)
									EvalPriceStr = "0.00";

								itmStockData[i].setValue("현재가", TradeMain.dfPrice.format(nowpriceVal)); //현재가 
								itmStockData[i].setValue("평가금액", TradeMain.dfPrice.format(evalPriceVal));
								itmStockData[i].setValue("평가손익", TradeMain.dfPrice.format(evalPriceDoub));
								itmStockData[i].setValue("손익률", EvalPriceStr + "%");

								// A non-empty sign color from TradeMain is stored with the row so
								// the grid can draw the profit cell in the up or down color.
								String isColor = TradeMain.getSignColor(String.valueOf(evalPriceDoub));
								if(!Util.isEmpty(isColor)){
									String fieldKey = "평가손익KeyShowUDColor";
									itmStockData[i].setColorValue(fieldKey, isColor);
								}

								isColor = TradeMain.getSignColor(String.valueOf(evalPricePer));
								if(!Util.isEmpty(isColor)){
									String fieldKey = "손익률KeyShowUDColor";
									itmStockData[i].setColorValue(fieldKey, isColor);
								}
							}

							// dInfo now holds the same array as dStock; setData redraws the info
							// grid, and notifyDataChanged redraws the name grid.
							dInfo.setData(itmStockData);
							dStock.notifyDataChanged();

							// The summed profit of all rows is written into the summary map under
							// "01|총평가손익", and setData redraws the list.
							HashMap<String, String> hashListAdapter = listAdapter.getData();
							hashListAdapter.put("01|총평가손익", TradeMain.dfPrice.format(allgTotEvalPriceVal));

							String isColor = TradeMain.getSignColor(String.valueOf(allgTotEvalPriceVal));
							if(!Util.isEmpty(isColor)){
								String fieldKey = "01|총평가손익KeyShowUDColor";
								hashListAdapter.put(fieldKey, isColor);
							}

							listAdapter.setData(hashListAdapter, true);
						}
				break;
			}
		}
	};
	
	
	//주문시장코드별 평가금액에 대한 세금 계산
	double get세금(String 주문시장코드, long 평가금액)
	{
		// 주문시장코드 must be non-null because equals is called on it; codes not listed here, and "50",
		// give a tax of 0.
		double 세금b = 0;
		mlog.h("20160425 주문시장코드=" + 주문시장코드 + ", 평가금액=" + 평가금액);

		// Code "10" adds two 0.15% parts, each truncated on its own: 1,000,000 gives 1,500 + 1,500
		// = 3,000. "20", "40" and "60" use 0.3% and "30" uses 0.5%.
		if(주문시장코드.equals("10"))
		{
			세금b = (int)(평가금액 * 0.0015);
			세금b = 세금b + (int)(평가금액 * 0.0015);
		}
		else if (주문시장코드.equals("20"))
		{
			세금b = (int)(평가금액 * 0.003);
		}
		else if (주문시장코드.equals("30"))
		{
			세금b = (int)(평가금액 * 0.005);
		}
		else if (주문시장코드.equals("40"))
		{
			세금b = (int)(평가금액 * 0.003);
		}
		else if (주문시장코드.equals("50"))
		{

		}
		else if (주문시장코드.equals("60"))
		{
			세금b = (int)(평가금액 * 0.003);
		}
		return 세금b;
	}

	//주문시장코드별 수수료율을 계좌 부가정보(':' 구분)에서 읽는다
	double get수수료(String code)
	{
		// The account's extra field must split on ':' into at least six rates, or every fee rate
		// is 0.0.
		if(getSelectedAccount().getExtraField().split(":").length < 6)
			return 0.0;

		double af;
		String afStr = "";

		// Codes "10" to "60" pick parts 0 to 5; any other code leaves afStr empty, parsing fails,
		// and the rate becomes 0.0.
		if(code.equals("10")) {
			afStr = getSelectedAccount().getExtraField().split(":")[0];
		}else if(code.equals("20")) {
			afStr = getSelectedAccount().getExtraField().split(":")[1];
		}else if(code.equals("30")) {
			afStr = getSelectedAccount().getExtraField().split(":")[2];
		}else if(code.equals("40")){
			afStr = getSelectedAccount().getExtraField().split(":")[3];
		}else if(code.equals("50")){
			afStr = getSelectedAccount().getExtraField().split(":")[4];
		}else if(code.equals("60")){
			afStr = getSelectedAccount().getExtraField().split(":")[5];
		}

		try {
			af = Double.parseDouble(afStr);

		} catch (NumberFormatException e) {
			mlog.h("tmpvar err");
			af = 0.0;
		}

		return af;

	}

	/**
	 * Used for message 9900; it sends the query only after confirmAccount passes and every
	 * top-input option is selected.
	 */
	void reRequest(){
		if (super.confirmAccount()) {
			if (query != null && query.topInputOption != null && query.topInputOption.isEnabled() == true) {
				// 상단 입력 옵션이 모두 선택되었는지 확인한다.
				String errMsg = query.topInputOption.isSelectCompleted();
					if (!Util.isEmpty(errMsg)) {
						TradeApp.showAlert(null, errMsg);
						return;
					}
			}
			onAccountChanged(super.getSelectedAccount());
		}
	}
	
	/**
	 * 서버 응답을 처리하는 핸들러를 돌려준다.
	 */
	public Handler getHandler() {
		return handler;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        setContentView(R.layout.search_res);
        
    	super.initAccountPanel();

    	btnRefresh = (Button) findViewById(R.id.btnShowInfo);
    	btnRefresh.setOnClickListener(this);
    	resources = getResources();
    	// 45 dp and 40 dp converted to pixels with the screen density; GridAdapter uses them as
    	// header and cell heights.
    	gridHeaderHeight = (int)(resources.getDisplayMetrics().density * 45);//그리드 헤더 부분 높이 변경시 조절
    	gridCellHeight = (int)(resources.getDisplayMetrics().density * 40);//그리드 특정 컬럼 높이 변경시 조절
    	ca = TradeApp.swi;
    	dStock = new GridData();
    	dInfo = new GridData();
    	// Each model gets two adapters: a fixed one that draws the header row and one that draws
    	// the data cells.
    	stockListAdapterFixed = new GridAdapter(this, GridAdapter.TYPE_FIXED_STOCKNAME, dStock);
    	stockListAdapter = new GridAdapter(this, GridAdapter.TYPE_VAR_STOCKNAME, dStock);
    	infoGridAdapterFixed = new GridAdapter(this, GridAdapter.TYPE_FIXED_COLNAME, dInfo);
    	infoGridAdapter = new GridAdapter(this, GridAdapter.TYPE_VAR_COLUMNDATA, dInfo);
    	srollviewInfo = new SyncScrollHZScrollView(this);
    	srollviewInfoFixed = new SyncScrollHZScrollView(this);
    	// At first only the cell adapters are notified of data changes; setStockDatas adds the
    	// fixed info adapter when dynamic headers arrive.
    	dStock.setNotify(stockListAdapter); //GridData 변경 시 갱신할 어댑터
    	dInfo.setNotify(infoGridAdapter); //GridData 변경 시 갱신할 어댑터
    	activityCounter++;
    	if (activityCounter == Integer.MAX_VALUE - 1)
    		activityCounter = 0;
    	
    	to = getPackageName();
    	co = 64;
    	
    	gvStockList = (GridView) findViewById(R.id.gvStockList); //종목명 
    	gvStockList.setColumnWidth(TradeApp.dipToPixel(100)); //컬럼 넓이 
    	gvStockList.setNumColumns(1); //컬럼 갯수 
    	gvStockList.setVerticalScrollBarEnabled(false); //스크롤바 숨기기 
    	gvStockList.setAdapter(stockListAdapter); 
    	gvStockList.setOnItemClickListener(this);
    	gvStockList.setOnItemLongClickListener(this);
    	
    	GridView gvStockListFixed = (GridView) findViewById(R.id.gvStockListFixed); //종목명 (고정)
    	gvStockListFixed.setColumnWidth(TradeApp.dipToPixel(100));
    	gvStockListFixed.setNumColumns(1); 
    	gvStockListFixed.setVerticalScrollBarEnabled(false);  
    	gvStockListFixed.setAdapter(stockListAdapterFixed);  

    	String[] header = new String[1];
    	String er = TradeApp.er;
    	ZCrypto cr = TradeApp.cr;
    	
    	header[0] = "종목명";
    	dStock.setHeader(header);
		Intent thisIntent = super.getIntent();

		String title = Util.guardNull(thisIntent.getStringExtra("title"));
		// With no session, or no query for this title, the activity finishes before any view that
		// depends on query is set up.
		if (TradeSession.getInstance() == null) {
			finish();
			return;
		}
		
		query = TradeSession.getInstance().getSearchQuery(title);
		if (query == null){
			finish();
			return;
		}
		
		Log.i("lcw", "SearchResultForm: targetPage=" + query.targetPage);
		
    	String as = TradeApp.as;
    	
		TextView t = (TextView) findViewById(R.id.title);
		t.setText(title); //조회 메인화면 이름 넣기
		if (Util.isEmpty(title) == false && title.length() > 8){  //긴 제목은 글자 폭을 좁힌다
		    t.setTextScaleX(0.92F);
		}else{
			t.setTextScaleX(1F);
		}

		gvGridInfo = (GridView) findViewById(R.id.gvInfoGrid); 
		gvGridInfo.setColumnWidth(TradeApp.dipToPixel(110));
		// The column count equals the field count, so the row-major cell positions of
		// infoGridAdapter wrap into one line per row, aligned with the name grid.
		gvGridInfo.setNumColumns(query.getFieldNames().length);
		gvGridInfo.setEnabled(false);
		gvGridInfo.setAdapter(infoGridAdapter);
		
		gvGridInfoFixed = (GridView) findViewById(R.id.gvInfoGridFixed);
		gvGridInfoFixed.setColumnWidth(TradeApp.dipToPixel(110));
		gvGridInfoFixed.setNumColumns(query.getFieldNames().length);
		gvGridInfoFixed.setEnabled(false);
		gvGridInfoFixed.setAdapter(infoGridAdapterFixed);

		dInfo.setHeader(query.getFieldNames());
	
		srollviewInfo = (SyncScrollHZScrollView) findViewById(R.id.srollviewInfo);
		srollviewInfo.register(R.id.srollviewInfo, true);
		
		srollviewInfoFixed = (SyncScrollHZScrollView) findViewById(R.id.srollviewInfoFixed);
		srollviewInfoFixed.register(R.id.srollviewInfoFixed, false);
		
		// 앱 검증값이 없으면 종료 확인창을 띄운다.
    	if ( ca <= 0 || Util.isEmpty(as)){
			// Sent with a 600 ms delay through the handler; arg1 becomes the title argument of
			// confirmExit, which only logs it.
			Message msg = new Message();
			msg.what = MSG_CONFIRM_EXIT;
			msg.arg1 = 90;
			msg.obj = TradeApp.er2;

			handler.sendMessageDelayed(msg, 600);
		}
 	
    	gridViewTop = (ListView) findViewById(R.id.infoGridTopData);
		listAdapter = new StockDataAdapter(getLayoutInflater());
		gridViewTop.setAdapter(listAdapter);
		gridViewTop.setVisibility(View.GONE);
		
		checkboxTotalDisplay = (CheckBox) findViewById(R.id.chkTotalDisplay);
		checkboxTotalDisplay.setVisibility(View.GONE);
		checkboxTotalDisplay.setChecked(false);		
		checkboxTotalDisplay.setOnClickListener(this);
		// Options are reset to their defaults before setTopInput builds the top input area from
		// them.
		if(query.topInputOption!=null) {
			query.topInputOption.resetDefault();
		}
		
		llTopInputArea = (SearchResultFormTopInput) findViewById(R.id.llTopInputArea);
		setTopInput();

			if (Util.isEmpty("cookie") == false && in != 0 && !Util.isEmpty(as))
			{
				if( "cookie".equals(as))
				{
				}
			}
		
		selectedFavPageNo = 0;	
		
		if (favPageitems == null) {
			favPageitems = new String[10];
			for (int i = 0; i < favPageitems.length; i++) {
				favPageitems[i] = String.format("관심종목 %d", i+1);
			}
		}
	} // - end of onCreate()
	
	@Override
	protected void onStart() {
		super.onStart();

		// Clears the action of the launching intent; super.getIntent is needed because this
		// class's getIntent returns the SearchIntent.
		Intent it = super.getIntent();
		it.getAction();
		it.setAction("");
	}
	
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		if (parent == gvStockList) { // 종목명그리드
			StockData item = (StockData)parent.getItemAtPosition(position);
			if (item == null)
				return;

			// When the row sets "타켓페이지설정무시" to "YES", its own target page is kept unless it is
			// NO_PAGE; otherwise the query's target page always replaces it.
			String ignoreTargetPage = item.getValue("타켓페이지설정무시");
			if (ignoreTargetPage != null && ignoreTargetPage.equals("YES")) {
				Log.d("lcw", "ignoreTargetPage=" + ignoreTargetPage + ", item.tartgetPage=" + item.tartgetPage);
				if (item.tartgetPage == TradeMain.NO_PAGE)
					item.tartgetPage = query.targetPage;
			}
			else {
				item.tartgetPage = query.targetPage;
			}
						
			TradeMain.selectStockData(item); //TradeMain에 종목 등록
			// With a target page and showDetail, a one-character order type finishes the activity
			// and a longer one is shown as a notice.
			if (item.tartgetPage != TradeMain.NO_PAGE && showDetail) {
				String msg = item.getValue(TradeMain.orderType);
				Log.i("lcw", "SearchResultForm: orderType=" + msg);
				if (msg != null) {
					if (msg.length() == 1) {
						finish();
					}
					else {
						TradeApp.showNotify(msg);
					}
				}
			}
			else {
				// Without showDetail the row is returned to the caller by finishing; the stock
				// number must be valid and must pass the extra filter.
				if (showDetail == false) {
					if (Util.isValidStockNo(item.getStockNo()) == false) {
						TradeApp.showNotify("증권통에서 거래 할 수 없는 종목입니다.");
					}
					else {
						
						if (extraFilterFieldName != null && extraFilterString != null) {
							if (!item.getValue(extraFilterFieldName).contains(extraFilterString)) {
								TradeApp.showNotify("선택할 수  없는 종목입니다.");
								return;
							}
						}
						
						// The order type is dropped when there is no target page or the query does
						// not select the order type automatically.
						if (item.tartgetPage == TradeMain.NO_PAGE
								|| query.autoOrderTypeSelection == false) {
							item.removeValue(TradeMain.orderType);
						}
						finish();
					}
				}
				else {
					// With showDetail and no target page, the detail form opens with the same
					// title instead of returning.
					if (item != null){
						Intent intentStockSearch = new Intent(this, StockDataForm.class);
						intentStockSearch.putExtra("title", super.getIntent().getStringExtra("title"));
						startActivity(intentStockSearch);
					}
				}
			}
		}
	}
	
	/**
	 * A long press always opens StockDataForm, whatever showDetail says; returning true consumes
	 * the long press.
	 */
	public boolean onItemLongClick(AdapterView<?> parent, View v, 
			int position, long id)
	{
		if (parent == gvStockList) { // 종목명그리드
			StockData item = (StockData)parent.getItemAtPosition(position);
			if (item == null)
				return false;

			TradeMain.selectStockData(item);
			Intent intentStockSearch = new Intent(this, StockDataForm.class);
			intentStockSearch.putExtra("title", super.getIntent().getStringExtra("title"));
			startActivity(intentStockSearch);
			
			return true;
		}
		
		return false;
	}
	
	protected void setStockDatas(StockData[] stockDatas)
	{		
		if(getIntent() != null)
		{						
			// getIntent here returns the SearchIntent; when it has dynamic field names, those
			// become the info header labels and the fixed info adapter is notified too.
			int itmSize = getIntent().countDynamicFieldNames();
			if(itmSize > 0)
			{
				dInfo.setDynamicHeader(getIntent().getDynamicFieldNames());
				dInfo.setNotify(infoGridAdapterFixed);
			}
		}	
		
		// Rows are appended to both models in the same order, so row n of the name grid and row n
		// of the info grid describe the same stock.
		dInfo.mergeStockData(stockDatas);
		dStock.mergeStockData(stockDatas);
		dStock.notifyDataChanged();	
		dInfo.notifyDataChanged();
		mlog.h("setStockDatas....");
	}
	
	void setEnableRefreshButton()
	{
		btnRefresh.setEnabled(true);
	}
	
	/**
	 * Logs out first, then shows a dialog that cannot be cancelled; its button closes the
	 * activity, exits the program and ends the process. Any exception while building the dialog is
	 * ignored.
	 */
	private void confirmExit(String title, String msg)
	{
		Log.e("lcw", getClass().getSimpleName() + " [" + title + "]" + msg);
		try {
			TradeSession.getInstance().doLogout(true);
			AlertDialog.Builder alt = new AlertDialog.Builder(this);
			alt.setTitle("확인");
			alt.setCancelable(false);
	
			alt.setMessage(msg)
			.setPositiveButton("확인", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which)
				{
					switch (which)
					{
					case DialogInterface.BUTTON_POSITIVE:
					{
						SearchResultForm.this.finish();
						TradeSession.getInstance().doExitProgram();
						
						System.runFinalization();
						System.exit(0);
					}
						break;
					
					default:
						break;
					}
				}
			}).show();
		} catch (Exception ex)
		{
		}
	}
	
	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.btnShowInfo) {
			if (super.confirmAccount()) {
				if (query != null && query.topInputOption != null && query.topInputOption.isEnabled() == true) {
					// 상단 입력 옵션이 모두 선택되었는지 확인한다.
					String errMsg = query.topInputOption.isSelectCompleted();
						if (!Util.isEmpty(errMsg)) {
							TradeApp.showAlert(null, errMsg);
							return;
						}
				}
				onAccountChanged(super.getSelectedAccount());				
			}
		}
		else if (v.getId() == R.id.chkTotalDisplay) {
			// The checkbox shows or hides the summary list, and also the top input area when top
			// input is enabled.
			gridViewTop.setVisibility(checkboxTotalDisplay.isChecked() ? View.VISIBLE : View.GONE);
			if (query.topInputOption.isEnabled()) {
				llTopInputArea.setVisibility(checkboxTotalDisplay.isChecked() ? View.VISIBLE : View.GONE);
			}
		}
		else {
			super.onClick(v);
		}
	}
	
	@Override
	protected boolean onAccountChanged(TradeAccount selectAccount)
	{
		if (selectAccount != null // 비밀번호가 지정된 계좌만 통과한다.
				&& !Util.isEmpty(selectAccount.getEncryptedPassword())) {
			
			if (query != null && query.topInputOption != null && query.topInputOption.isEnabled() == true) {
				if (!Util.isEmpty(query.topInputOption.isSelectCompleted())) {
					return false;
				}
			}
			// Results are cleared before sending, so packets of the new reply are not appended to
			// old rows.
			doResetResultData();
			btnRefresh.setEnabled(false);
			// The button is re-enabled after 10 seconds even if the last packet never arrives.
			handler.sendEmptyMessageDelayed(TradeSession.MSG_ENABLE_REFRESH_BUTTON, 10000L);
			TradeSession.getInstance().sendSearchQuery(query.getTrCode(), handler);
			TradeApp.showProgress(query.getTableName(), "자료 수신 중입니다.", null);
			return true;
		}
		else {
			return false;
		}
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		
			// Skipped once after selectStockForSearch, so coming back from stock selection does
			// not ask for the account again.
			if(bConfirmAccount)
			{
				super.confirmAccount();
			}
			bConfirmAccount = true;
		
		// These extras come from the SearchIntent returned by getIntent, not from the launching
		// intent.
		showDetail = getIntent().getBooleanExtra("showDetailOnClick", false);
		extraFilterFieldName = getIntent().getStringExtra("extraFilterFieldName");
		extraFilterString = getIntent().getStringExtra("extraFilterString");
		Log.i("lcw", "showDetailOnClick=" + showDetail);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		// Clearing the selected stock tells TradeMain that nothing was picked; the search tab is
		// selected unless the form was opened from the order tab.
		TradeMain.selectStockData(null);
		if (getIntent().getBooleanExtra("fromOrderTab", false) == false)
			TradeMain.setNewTabIndex(TradeMain.getTabIndex_조회());
		finish();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.searchresultmenu, menu);
		
		MenuItem mi = menu.findItem(R.id.addfavlist);
		if (mi != null) {
			// The add-to-favorites item is shown only when the query allows it.
			mi.setVisible(query.enableAddFavlistMenu);
			if (!Util.isEmpty(replaceBuyInfoToTongMenu)) {
				mi.setTitle(mi.getTitle() + "(지원중지*)");
				mi.setTitleCondensed(mi.getTitleCondensed() + "(지원중지*)");
			}
		}
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		
		if (itemId == R.id.addfavlist) {
			selectTargetFavlist();
			return true;
		}
		
		return false;
	}
	
	/**
	 * 관심종목 선택하는 dialog 가 보여진다.
	 */
	private void selectTargetFavlist() {
		if (!Util.isEmpty(replaceBuyInfoToTongMenu)) {
			TradeApp.showAlert(
			"증권통에 매수정보 업데이트",
			replaceBuyInfoToTongMenu);
			return;
		}

		// Needs a query and at least one row in the name grid; gvStockList's count equals the
		// number of rows because it has one column.
		boolean itemsExists = query != null && gvStockList != null
				&& gvStockList.getCount() > 0;

		if (!itemsExists) {
			showToast("추가할 잔고목록이 없습니다. 확인바랍니다.");
			return;
		}

		selectedFavPageNo = 0;

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The title image with holding data is used only when the query names a holding-quantity
		// column.
		int imageRes = R.drawable.alert_addtofavlist_onlyjongmok;

		if (!Util.isEmpty(query.titleHoldingVol)) {
			imageRes = R.drawable.alert_addtofavlist;
		}

		LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = li.inflate(R.layout.single_choice, null);
		ImageView img = (ImageView) view.findViewById(R.id.imgTitle);
		img.setImageResource(imageRes);
		builder.setCustomTitle(view);

		// No item is preselected (-1); a pick closes the dialog, stores index + 1 as the page
		// number and sends the rows.
		builder.setSingleChoiceItems(favPageitems, -1,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						selectedFavPageNo = which + 1;
						sendToFavlist();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	private void sendToFavlist() {
		boolean itemsExists = query != null && gvStockList != null
				&& gvStockList.getCount() > 0;

		if (!itemsExists) {
			showToast("추가할 잔고 목록이 없습니다. 확인바랍니다.");
			return;
		}

		// Only pages 1 to 10 match the ten labels in favPageitems.
		if (selectedFavPageNo < 1 || selectedFavPageNo > 10) {
			showToast("선택한 관심종목 페이지가 없습니다. 확인하세요");
			Log.e("lcw", "선택한 관심종록 페이지 번호 에러. selectedFavPageNo=" + selectedFavPageNo);
			return;
		}

		SisePacket.FavorListInfo favInfo = new SisePacket.FavorListInfo();
		favInfo.favorPage = selectedFavPageNo;
		
		for (int i = 0; i < gvStockList.getCount(); i++) {
			StockData item = (StockData)gvStockList.getItemAtPosition(i);			
			if (item != null) {
				int unitqty = 0;
				int avgprice = 0;
				// Quantity and average price are sent only when the query names both columns;
				// otherwise both stay 0.
				boolean skip = Util.isEmpty(query.titleHoldingVol) || Util.isEmpty(query.titleBuyAvgPrice);
				
				if (skip == false) {
					unitqty = Util.tryParseInt0(item.getValue(query.titleHoldingVol));
					// The decimal part is cut off first so the average price parses as an int.
					avgprice = Util.tryParseInt0(Util.truncDecimalPlace(item.getValue(query.titleBuyAvgPrice)));
				}
			
				String stockNo = item.getStockNo();
				// Rows with an invalid stock number are skipped; if none remain, nothing is sent.
				if (Util.isValidStockNo(stockNo)) {
					favInfo.add(stockNo, unitqty, avgprice);
				}	
			}		
		}
		
		if (favInfo.favorCnt == 0) {
			showToast("추가할 잔고목록이 없습니다. 확인 바랍니다.");
			return;
		}

		Log.d("lcw", "selectedFavPageNo=" + selectedFavPageNo + ", 관심종목추가 cnt=" + favInfo.favorCnt);
		// The result comes back to the handler as MSG_ADDFAVORLIST_RES and is shown by
		// resAddFavorlist.
		SiseAgent.getInstance().sendFavorList(favInfo, handler);
	}
	
	private void resAddFavorlist(Message msg) {
		String errmsg = "msg:" + (String)msg.obj;
		String m;
		
		// arg1 of 0 means success; any other value is shown as the error code next to the server
		// message.
		if (msg.arg1 == 0) {
			m = "잔고종목을 관심종목에 추가하였습니다.\n(" + errmsg + ")"; // 성공시
		}
		else {
			m = "관심종목추가에 실패하였습니다.\n(code:" + msg.arg1 +", " + errmsg + ")";   // 실패시에 에러 코드와 에러 메시지 보여줌
		}
		
		showToast(m);
		Log.d("lcw", m);
	}
	
	private void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}
	
	@Override
	protected boolean resetResultData() 
	{
		return doResetResultData();
	}
	
	boolean doResetResultData()
	{
		// Returns false when called before onCreate has built the models and the list adapter.
		if (dInfo == null || dStock == null || listAdapter == null) {
			Log.e("lcw", "doResetResultData() : listAdapter is null");
			return false;
		}
		
		// Passing null makes each model use its shared empty array, so later reads never see a
		// null data array.
		dInfo.setData(null); //data reset
		dStock.setData(null);
		listAdapter.setData((HashMap)null, true);
		
		return true;
	}
	
	void setTopInput() {
		if (query == null || llTopInputArea == null)
			return;
		
		// Without top input the area is hidden and the refresh button keeps its layout text.
		if (query.topInputOption.isEnabled() == false) {
			llTopInputArea.setVisibility(View.GONE);
			return;
		}
		
		// The area gets this activity's handler and this activity before its controls are updated.
		llTopInputArea.init(handler, this);			
		
		llTopInputArea.setVisibility(View.VISIBLE);
		btnRefresh.setText("조회");				
		checkboxTotalDisplay.setText("상단");
		checkboxTotalDisplay.setVisibility(View.VISIBLE);
		checkboxTotalDisplay.setChecked(true);
		
		llTopInputArea.updateControls();
	}
	
	/**
	 * One adapter class draws all four grids; type chooses between header labels, stock names and
	 * data cells.
	 */
	private static class GridAdapter extends BaseAdapter
	{
		public static final int TYPE_FIXED_STOCKNAME = 0;
		public static final int TYPE_FIXED_COLNAME = 1;
		public static final int TYPE_VAR_STOCKNAME = 2;
		public static final int TYPE_VAR_COLUMNDATA = 3;

		private int type;
		private GridData gridData = null;
		private Context context;
		
		public GridAdapter(Context c, int type, GridData gridData)
		{
			this.context = c;
			this.type = type;
			this.gridData = gridData;
		}
		
		public GridData getGridData()
		{
			return gridData;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public int getCount()
		{
			// Fixed grids draw one header row, so their count is the column count; cell grids draw
			// rows × columns, e.g. 3 rows × 5 fields = 15 cells in 5 columns.
			if (type == TYPE_FIXED_STOCKNAME || type == TYPE_FIXED_COLNAME)
				return gridData.getHeaderSize();
			
			return gridData.getDataSize() * gridData.getHeaderSize();
		}

		public Object getItem(int position)
		{
			// The position is used directly as a row index, which matches one row per cell only in
			// the one-column name grid.
			if (position < 0 || gridData == null)
				return null;
			
			return gridData.getStockData(position);
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			TextView t;
			
			if (convertView == null)
				t =new TextView(context);
			else 
				t = (TextView)convertView;
				
			t.setId(position);
			t.setPadding(1, 2, 1, 2);
	        // Text color is set back to white every time, because a recycled view may still have
	        // the up or down color from an earlier cell.
	        t.setTextColor(Color.WHITE);
	        t.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			
			String data;

			if(type == TYPE_FIXED_STOCKNAME || type == TYPE_FIXED_COLNAME)
			{
				// 고정그리드
				data = gridData.getDynamicHeader(position);
				if (Util.isEmpty(data)) {
					data = gridData.getHeader(position);
				}
				t.setGravity(Gravity.CENTER);
				t.setHeight(gridHeaderHeight);
				t.setBackgroundColor(Color.argb(200, 150, 150, 150)); 
			}
			else if (type == TYPE_VAR_STOCKNAME)
			{
				// 변동그리드
				data = gridData.getStockName(position);
				t.setBackgroundColor(Color.argb(80, 150, 150, 150));
				t.setGravity(Gravity.CENTER);
				t.setPadding(0, 0, 0, 0);
				t.setHeight(gridCellHeight);
			}
			else
			{
				// Row-major layout: with 5 columns, position 12 is row 2, column 2.
				int row = position / gridData.getHeaderSize();
				int col = position % gridData.getHeaderSize();
				data = gridData.getData(row, col);
				t.setBackgroundColor(Color.argb(70, 150, 150, 150));
				t.setPadding(3, 0, 3, 0);
				t.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				String color = gridData.getColor(row, col);
				// Only "UP" and "DOWN" change the color; any other value leaves the text white.
				if(color.equals("UP"))
				{
					t.setTextColor(TradeMain.colorUp);
				}
				else if(color.equals("DOWN"))
				{
					t.setTextColor(TradeMain.colorDown);
				}

				t.setHeight(gridCellHeight);
			}
			
			t.setText(data);
			
			return t;
		}
	}
	
	/**
	 * Returns the SearchIntent instead of the launching intent, so every getIntent call in this
	 * class reads the query; the override is allowed because SearchIntent is a subtype of Intent.
	 */
	@Override
	public SearchIntent getIntent()
	{
		return query;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == SELECT_STOCK_ACT && data != null) {
			if (query.topInputOption.isEnabled() && llTopInputArea != null) {
				// A result only counts when top input is enabled, the stock code is positive and
				// the company name is not empty.
				int stockCode = data.getIntExtra("stockCode", -1);
				String stockName = data.getStringExtra("companyName");
				
				if (stockCode > 0 && !Util.isEmpty(stockName)) {
					llTopInputArea.setJongmok(Util.makeSimpleStockCode(StockCodeMng.convertStrStockCode(stockCode)), stockName);
				}
				
				// A favorites page of 0 or more is written back to TradeMain so the next selection
				// opens on the same page.
				int currentFavoritePage = data.getIntExtra("currentFavoritePage", -1);
				if (currentFavoritePage >= 0) {
					TradeMain.currentFavoritePage = currentFavoritePage;
				}
			}
		}
		else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	public void selectStockForSearch() {
		// Starts the stock picker through an action string, passing the current favorites page.
		Intent intent = new Intent("semaphore.stockguru.SelectStock");
		intent.putExtra("currentFavoritePage", TradeMain.currentFavoritePage);
		startActivityForResult(intent, SELECT_STOCK_ACT);
		// Set after starting the picker, so the onResume that follows the return skips
		// confirmAccount.
		bConfirmAccount = false;
	}
	
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		if (llTopInputArea == null)
			return;
		
		// DatePicker months start at 0, so 1 is added; month and day are zero-filled to two
		// digits, giving an 8-digit yyyyMMdd string.
		String date = String.valueOf(year) + Util.makeZerfilledDigit$(monthOfYear+1, 2)
				+ Util.makeZerfilledDigit$(dayOfMonth, 2);
		llTopInputArea.setDate(date);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_DIALOG_ID:
			final Calendar calendar = Calendar.getInstance();
			return new DatePickerDialog(this, this,
					calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
		}
		return null;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		if (id == DATE_DIALOG_ID) {
			DatePickerDialog datePicker = ((DatePickerDialog) dialog);
			if (dialog != null) {
				String dispdate = "";
				
				if (llTopInputArea != null) {
					dispdate = llTopInputArea.getNowDispDate();
				}
				
				// The shown date must be exactly 8 characters (yyyyMMdd); anything else makes the
				// picker show today.
				if (Util.isEmpty(dispdate) || dispdate.length() != 8) {
					final Calendar calendar = Calendar.getInstance();
					datePicker.updateDate(calendar.get(Calendar.YEAR),
							calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
				}
				else {
					// One is subtracted from the month because DatePicker months start at 0.
					datePicker.updateDate(Util.tryParseInt0(dispdate.substring(0,4)), 
							Util.tryParseInt0(dispdate.substring(4,6))-1, Util.tryParseInt0(dispdate.substring(6,8)));
				}
			}
		}
	}
	
	private static class GridData
	{
		/**
		 * Shared empty array, so data is never null after construction or setData(null).
		 */
		private static StockData[] empty = new StockData[0];
		private String[] header = new String[0];
		private String[] dynamicHeader = new String[0];
		private StockData[] data = empty;
		/**
		 * Adapters registered here are redrawn on every data change.
		 */
		private ArrayList<GridAdapter> notify = new ArrayList<GridAdapter>();
		
		/**
		 * 그리드 열 갯수
		 */
		int getHeaderSize()
		{
			if (header == null || header.length <= 0)
				return 0;
			
			return header.length;
		}
		
		public StockData[] getData() 
		{
			return data;
		}
		
		void setData(StockData[] d)
		{
			data = d == null ? empty : d;
			notifyDataChanged();
		}
		
		/**
		 * 그리드 행 갯수
		 */
		int getDataSize()
		{
			if (data == null || data.length <= 0)
				return 0;
			
			return data.length;
		}
		
		/**
		 * @param column
		 * @return 잘못된 인덱스이면 "" 를 리턴한다.
		 */
		public String getHeader(int column)
		{
			if (header == null || header.length <= 0
					|| column < 0 || column >= header.length)
				return "";
			
			return header[column];
		}
		
		public String getDynamicHeader(int column)
		{
			// A dynamic label is used only when there is one per header column; otherwise "" is
			// returned and the fixed header is used.
			if (header == null || header.length <= 0
					|| dynamicHeader == null || dynamicHeader.length <= 0
					|| header.length != dynamicHeader.length
					|| column < 0 || column >= dynamicHeader.length)
				return "";
			
			return Util.guardNull(dynamicHeader[column]);
		}

		void setHeader(String[] header)
		{
			if (header == null || header.length <= 0)
				return;
			
			this.header = header;
		}

		void setDynamicHeader(String[] header)
		{
			// Dynamic headers of a different length from the fixed headers are ignored.
			if (this.header == null || this.header.length <= 0 
					|| header == null || header.length <= 0 || this.header.length != header.length)
				return;
			
			this.dynamicHeader = header;
		}
		
		/**
		 * @param row
		 * @param column
		 * @return 잘못된 행 인덱스의 경우 "" 를 리턴한다.
		 */
		public String getData(int row, int column)
		{
			if (data == null || data.length <= 0
					|| row < 0 || row >= data.length
					|| column < 0)
				return "";
			
			// A cell is the row's value for the column's header name, with null shown as "".
			return Util.guardNull(data[row].getValue(header[column]));
		}

		public StockData getStockData(int row)
		{
			if (data == null || data.length <= 0)
				return null;
			
			return data[row];
		}
		
		public String getStockName(int row)
		{
			if (data == null || data.length <= 0)
				return "";
			
			StockData item = data[row];
			if (item == null)
				return "";
			
			return Util.guardNull(item.getCompanyName2());
		}
		
		public String getColor(int row, int column)
		{
			if (data == null || data.length <= 0
					|| row < 0 || row >= data.length
					|| column < 0)
				return "";
			
			StockData item = data[row];
			if (item == null)
				return "";
			
			return Util.guardNull(item.getColorValue(getHeader(column)));
		}

		void mergeStockData(StockData[] dataToMerge)
		{
			// Builds a new array with the old rows first and the new ones after, e.g. 20 + 20 = 40
			// rows; dataToMerge must not be null.
			StockData[] a = data;
			StockData[] tmp = new StockData[a.length + dataToMerge.length];
			System.arraycopy(a, 0, tmp, 0, a.length);
			System.arraycopy(dataToMerge, 0, tmp, a.length, dataToMerge.length);
			data = tmp;
			notifyDataChanged();
		}
		
		void setNotify(GridAdapter notify)
		{
			this.notify.add(notify);			
		}
		
		void notifyDataChanged()
		{
			if (notify == null || notify.size() <= 0)
				return;
			
			// Null entries are skipped; each registered adapter redraws from this model.
			for (GridAdapter ga : notify)
			{
				if (ga == null)
					continue;
				
				ga.notifyDataSetChanged();
			}
		}
	}
}
