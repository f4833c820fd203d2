/*
 * Keeps a two-way lookup between public stock codes and the app's internal integer codes, built
 * from CSV lines by setStockCodeList and read by getIntCode, getPubCode and the convert methods.
 * Both Hashtables and lastUpdated are static, so every caller shares one table, and a rebuild
 * clears both maps before refilling them. Lookups return 0 or an empty string when the maps look
 * inconsistent, and the convert methods then fall back to the code itself. checkDownloaded decides
 * from lastUpdated whether the loaded list still counts as current.
 */
package semaphore.stocktrade.core;

import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

import semaphore.stocktrade.util.Util;

public class StockCodeMng {
	public final static String stockMngURL = "http://mobile.example/mobilestock/corpinfo/stockcodespecial.aspx";
	public final static String stockCodeConvertURL = "http://mobile.example/mobilestock/corpinfo/StockCodeConvert.aspx"; 

	private final static String TAG = "tcoreStockCodeMng";
	
	static DateFormat dfDate = new SimpleDateFormat("dd/MM/yyyy");
	static DateFormat dfDateTime = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
	static Hashtable<String, String> stockCodeListToInt = new Hashtable<String, String>();
	static Hashtable<String, String> stockCodeListToPub = new Hashtable<String, String>();
	/**
	 * Stays empty until a rebuild completes, which makes checkDownloaded return false.
	 */
	static String lastUpdated = "";
	
	public static void setStockCodeList(ArrayList<String> data) {
		if(data == null || data.size() <= 0) {
			Log.e(TAG, "setStockCodeList : data=" + (data == null ? "is null" : "size is 0"));
		}
		if(stockCodeListToInt == null) {
			Log.e(TAG, "setStockCodeList : stockCodeList is null");
		}
		
		int stockCodeLines = 0;		
		String[] stockCodeLineData;
		String pubStockCode;
		Integer stockCode;
		
		try {
			synchronized (stockCodeListToInt) {
				// The lock on stockCodeListToInt covers clearing and refilling both maps; the
				// lookup methods do not take this lock.
				stockCodeListToInt.clear(); stockCodeListToPub.clear();
				for (String line : data){
					if(Util.isEmpty(line)) {
						Log.i(TAG, "stockcode error line=" + stockCodeLines + ", data is empty!!!");
						continue;
					}
					stockCodeLineData = line.split(",");//-- csv 라인 , 로 분리
					if(stockCodeLineData.length < 2) {
						Log.i(TAG, "stockcode error=(" + line + ") line=" + stockCodeLines);
						Log.i(TAG, "stockcode error line=" + stockCodeLines);
						continue;
					}
					// Only lines with at least two fields are counted, so the line numbers in the
					// log messages count accepted lines, not positions in the data.
					stockCodeLines++;
					
					//internal convert
					stockCode = Util.tryParseInt0(Util.tryTrim(stockCodeLineData[0]));
					// A line whose first field parses to zero or less is skipped after being
					// counted.
					if(stockCode <= 0)
						continue;

					//external 공용 convert
					pubStockCode = Util.makeSimpleStockCode(Util.tryTrim(stockCodeLineData[1])); 
				
					Log.i(TAG, "pubStockCode(공용)=" + pubStockCode + ", stockCode(내부사용)=" + stockCode);
					// Each accepted line adds one entry per direction; a code repeated on one side
					// overwrites in one map only, which leaves the two maps different in size.
					stockCodeListToInt.put(pubStockCode, stockCode + "");
					stockCodeListToPub.put(stockCode + "", pubStockCode);					
				}
			}
			// lastUpdated is refreshed only when the loop finishes without an exception.
			lastUpdated = dfDateTime.format(new Date());
		}
		catch(Exception e) {
			Log.i(TAG, "setStockCodeList() : stock list downloading error:" + e.toString());
			e.printStackTrace();
		}		
	}
	public static boolean isEmpty() {
		if(stockCodeListToInt == null || stockCodeListToInt.size() <= 0
			|| stockCodeListToPub == null || stockCodeListToPub.size() <= 0
			|| stockCodeListToInt.size() != stockCodeListToPub.size())
			return true;
		else
			return false;
	}
	public static int getIntCode(String pubStockCode) {
		if(isEmpty())
			return 0;
		if(Util.isEmpty(pubStockCode))
			return 0;
		
		// Keys were stored after makeSimpleStockCode, so the input goes through it too before the
		// lookup.
		String pubCode = Util.makeSimpleStockCode(pubStockCode);
		
 		if (stockCodeListToInt.containsKey(pubCode)) {
			return Util.tryParseInt0(stockCodeListToInt.get(pubCode));
		}
		else
			return 0;
	}		
	public static String getPubCode(int stockCode) {
		if(isEmpty())
			return "";
		if(stockCode <= 0)
			return "";
		
		String key = stockCode + "";
		
		if (stockCodeListToPub.containsKey(key)) {
			return Util.makeSimpleStockCode(stockCodeListToPub.get(key));
		}
		else
			return "";
	}	
	public static boolean checkDownloaded() {
		//-- 동기화가 며칠째 안되냐? -- 일별로 1회만 하도록 함.
		if(isEmpty() || Util.isEmpty(lastUpdated))
			return false;

		Date dtLastUpdated = null;
		
		try {
			// Tries the date-time form written by setStockCodeList first, then the date-only form.
			dtLastUpdated = dfDateTime.parse(lastUpdated);
		} catch (ParseException e1) {
			try {
				dtLastUpdated = dfDate.parse(lastUpdated);
			} catch (ParseException e2) {
				dtLastUpdated = null;
			}
		}
		
		if(dtLastUpdated == null)
			return false;

		Date dtToday = Calendar.getInstance().getTime();
		
		
		// Only equality of the dd/MM/yyyy strings matters here, which tells whether both dates
		// fall on the same calendar day.
		int result = dfDate.format(dtLastUpdated).compareTo(dfDate.format(dtToday));
		
		// Same day example: a list loaded at 08:30 counts as current when checked at 08:50 but not
		// at 10:00, because after 9 o'clock only a list loaded at 9 or later passes; a list from
		// an earlier day never passes.
		if(result == 0) {//-- 같은 날짜인가?
			//-- 9시전엔 항상 true, 9시이후엔 다운받은 게 오전9시 이전이면 false반환, 아니면 true반환 
			if(dtToday.getHours() < 9)
				return true;
			else if(dtLastUpdated.getHours() < 9)// dtLastUpdated < 9시 
				return false;
			else
				return true;
		} else
			return false;
	}
	public static int convertIntStockCode(String stockCode) {
		if(!Util.isValidStockNo(stockCode))
			return 0;
		
		String pubStockCode = stockCode;
		int stIntCode = StockCodeMng.getIntCode(pubStockCode);
		// When the table has no entry, the given code string is parsed and used directly as the
		// internal code.
		if( stIntCode <= 0) {
			//-- 종척테이블에 내부 대체용코드가 없는 경우 고유코드를 그냥 내부사용토록 함.
			stIntCode = Util.tryParseInt0(pubStockCode);
		}
		return stIntCode;
	}	
	public static String convertStrStockCode(int stockCode) {
		if(stockCode <= 0)
			return "";
		
		String stRealStockCode = getPubCode(stockCode);
		// When the reverse lookup finds nothing, the internal number itself is formatted as the
		// public code.
		if(Util.isEmpty(stRealStockCode)) {
			//--고유코드 없는 상품은 내부코드로 단순코드를 만듦
			stRealStockCode = Util.makeSimpleStockCode(stockCode + "");
		}
		return stRealStockCode;
	}
}
