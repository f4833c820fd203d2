/*
 * Carries a screen's title, transaction code and column layout inside an Intent, and decodes
 * fixed-width response records with that same layout. The constructors call init, which stores the
 * ColumnInfo array and, when no header is given, builds one from the labels of the non-HIDDEN
 * columns; the title and trCode are also put into the Intent extras. readColumns walks the
 * ColumnInfo entries in order, takes each field's bytes from a PacketDecoder and formats them by
 * type into a map keyed by label. InputOption holds the state of the search condition bar: display
 * flags, defaults and a key/value map of current choices, which isSelectCompleted checks. The
 * selected stock is read from and written to TradeMain statics rather than kept here.
 */
package semaphore.stocktrade.core;

import android.app.Application;
import android.content.Intent;

import com.jaldevex.net.PacketDecoder;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Vector;

import semaphore.stocktrade.ui.TradeMain;
import semaphore.stocktrade.util.Util;

/**
 * 액티비티 간 전달하고자 하는 데이터를 저장하고 있는 클래스.
 */
public class SearchIntent extends Intent {
	/**
	 * Extra names and values offered to callers; nothing in this class reads them.
	 */
	public static final String FIELDVALUE_BUY = "매수";
	public static final String FIELDNAME_BUYSELLTYPE = "증권통거래모듈내부매수매도구분";
	public static final String FIELDVALUE_SELL = "매도";
	public static final String FIELDNAME_DANILGA = "시간외단일가호가여부";
	public static final String FIELDVALUE_YES = "YES";
	public static final String FIELDVALUE_NO = "NO";
	
	/** 상단 조회 조건 설정 정보 */
	public static class InputOption {
		public static final String KEY_SEARCH_TYPE = "KeySearchType";
		public static final String KEY_SEARCH_STARTDATE = "KeySearchStartDate";
		public static final String KEY_SEARCH_ENDDATE = "KeySearchEndDate";
		
		// visual flag
		boolean bEnable = false;
		boolean bType = false;
		boolean bDate = false;
		boolean bExtLayer = false;
		boolean bJongmok = false;

		// type selection
		public String[] arrType = null;
		/**
		 * Both the setter and the getter reset this to 0 whenever it falls outside arrType's
		 * range.
		 */
		int defaultTypeIndex = 0;
		
		// date selection
		String defaultStartDate = "", defaultEndDate = "";
		/**
		 * Zero means no limit; setDisplayDate ignores a negative argument and keeps the previous
		 * value.
		 */
		int maxDays = 0; //최대 검색 일자
		
		// Jongmok Selection
		boolean bUseJongmokChoice = false;
		
		// Extended Check button
		String titleExtCheck1 = "";
		boolean defaultExtCheck1 = false;
		/**
		 * Starts from the field initialiser's false; setDisplayExtLayer copies the new default
		 * into it only when a title is supplied.
		 */
		boolean valueExtCheck1 = defaultExtCheck1;
		String titleExtCheck2 = "";
		boolean defaultExtCheck2 = false;
		boolean valueExtCheck2 = defaultExtCheck2;
		
		/**
		 * Keys are the KEY_SEARCH_* constants; setItem never stores an empty value, so an unset
		 * choice reads back as "".
		 */
		HashMap<String, String> selected = new HashMap<String, String>();
		
		public InputOption() {
		}
		
		/**
		 * Clears every choice, then restores defaults only for sections whose flag is on; with
		 * bDate false, for example, no dates remain in the map afterwards.
		 */
		public void resetDefault() {
			if (selected == null) selected = new HashMap<String, String>();
			selected.clear();
			
			if (this.bType) {
				if (arrType != null && arrType.length > 0) setType(arrType[getDefaultTypeIndex()]);
			}
			if (this.bDate) {
				setStartDate(defaultStartDate);
				setEndDate(defaultEndDate);
			}
			if (this.bExtLayer) {
				setExtCheck1(defaultExtCheck1);
				setExtCheck2(defaultExtCheck2);
			}
			
			if (this.bJongmok) {
				this.bUseJongmokChoice = false;
			}
		}
		
		public void setEnable(boolean bEnable) {
			this.bEnable = bEnable;
		}
		public boolean isEnabled() {
			return bEnable;
		}
		
		/**
		 * A null or empty array only turns the type section off and leaves arrType as it was. An
		 * out-of-range index is clamped, so defaultIndex 5 with 3 entries selects arrType[0].
		 */
		public void setDisplayType(String[] arrStrType, int defaultIndex) {
			if (arrStrType == null || arrStrType.length <= 0) {
				this.bType = false;
			} else {
				this.bType = true;
				arrType = arrStrType; 
				if (arrType != null && arrType.length > 0) {
					setDefaultTypeIndex(defaultIndex);
					setType(arrType[getDefaultTypeIndex()]);
				}
			}
		}
		/**
		 * setStartDate and setEndDate accept only empty or 8-character strings, so a default of
		 * any other length stays stored as a default but never becomes a choice.
		 */
		public void setDisplayDate(String defaultStartDateStr, String defaultEndDateStr, int maxDays) {
			this.bDate = true;
			
			defaultStartDate = Util.guardNull(defaultStartDateStr);
			defaultEndDate = Util.guardNull(defaultEndDateStr);
			if (maxDays >= 0) this.maxDays = maxDays;
			
			setStartDate(defaultStartDate);
			setEndDate(defaultEndDate);
		}
		
		/**
		 * An empty title leaves that check's title, default and value untouched, so
		 * isDisplayedExtCheck1/2 keeps reporting whatever an earlier call set.
		 */
		public void setDisplayExtLayer(String titleExtCheck1, boolean defaultExtCheck1, String titleExtCheck2, boolean defaultExtCheck2) {
			this.bExtLayer = true;
			
			if (!Util.isEmpty(titleExtCheck1)) {
				this.titleExtCheck1 = titleExtCheck1;
				this.defaultExtCheck1 = defaultExtCheck1;
				this.valueExtCheck1 = this.defaultExtCheck1;
			}
			if (!Util.isEmpty(titleExtCheck2)) {
				this.titleExtCheck2 = titleExtCheck2;
				this.defaultExtCheck2 = defaultExtCheck2;
				this.valueExtCheck2 = this.defaultExtCheck2;
			}
		}
		public void setDisplayJongmok() {
			this.bJongmok = true;
		}
		
		public boolean isDisplayedType() {
			return this.bType;
		}
		public boolean isDisplayedDate() {
			return this.bDate;
		}
		public boolean isDisplayedExtLayer() {
			return this.bExtLayer;
		}
		public boolean isDisplayedExtCheck1() {
			return !Util.isEmpty(this.titleExtCheck1); 
		}
		public boolean isDisplayedExtCheck2() {
			return !Util.isEmpty(this.titleExtCheck2); 
		}
		public boolean isDisplayedJongmok() {
			return this.bJongmok;
		}
		/**
		 * Requires both the section flag and the user's choice; resetDefault clears only the
		 * choice.
		 */
		public boolean isUseJongmokChoice() {
			return this.bJongmok && this.bUseJongmokChoice; 
		}
		
		/**
		 * Returns "" when disabled or when every check passes; otherwise it returns the
		 * user-facing message for the first failing check, in this order: any choice made, type,
		 * dates, then stock.
		 */
		public String isSelectCompleted() {
			if (!bEnable) return ""; // disabled
			
			String strValue = null;
			// An empty map fails even when no section is displayed.
			if (selected == null || selected.size() <= 0) return "조회할 내용을 선택하세요";
			else {
				if (this.bType) { // 조회 타입을 사용할 경우
					strValue = getType();
					if (Util.isEmpty(strValue)) return "조회할 종류를 선택하세요";
				}
				if (this.bDate) { // 일자를 사용할 경우
					strValue = getStartDate();
					String strEnd = getEndDate();
					if (Util.isEmpty(strValue) || Util.isEmpty(strEnd)) return "조회할 날짜를 선택하세요";
					
					// With maxDays 30, a difference of 31 returns the message that names 30 days.
					int diffDays = Util.getDiffDays(strValue, strEnd);
					if (diffDays < 0) return "날짜 선택이 잘못되었습니다.";
					
					if (this.maxDays > 0) {
						if (diffDays > maxDays) {
							return "최대조회기간은 " + maxDays + "일입니다.";
						}
					}
				}
				if (isUseJongmokChoice()) { // 종목 선택 버튼에서 값을 잘 가져왔는지 여부 확인 
					if (Util.isEmpty(getJongmokCode()) || Util.isEmpty(getJongmokName())) {
						return "조회할 종목을 선택하세요.";
					}
				}
			}//end if
			
			return ""; // complete
		}
		
		public void setType(String typeStr) {
			if (Util.isEmpty(typeStr)) return;
			setItem(KEY_SEARCH_TYPE, typeStr);
		}
		public String getType() {
			return getItem(KEY_SEARCH_TYPE);
		}
		/**
		 * Reads arrType.length, so arrType must be set before this is called.
		 */
		public void setDefaultTypeIndex(int index) {
			if (index < 0 || index >= arrType.length) defaultTypeIndex = 0;
			else defaultTypeIndex = index;
		}
		public int getDefaultTypeIndex() {
			if (defaultTypeIndex < 0 || defaultTypeIndex >= arrType.length) defaultTypeIndex = 0;
			return defaultTypeIndex;
		}
		
		/**
		 * An empty date passes this test, but setItem then drops it, so the earlier start date
		 * stays in place.
		 */
		public void setStartDate(String dateStr) {
			if (Util.isEmpty(dateStr) || dateStr.length() == 8) setItem(KEY_SEARCH_STARTDATE, dateStr);
		}
		public String getStartDate() {
			return getItem(KEY_SEARCH_STARTDATE);
		}
		public void setEndDate(String dateStr) {
			if (Util.isEmpty(dateStr) || dateStr.length() == 8) setItem(KEY_SEARCH_ENDDATE, dateStr);
		}
		public String getEndDate() {
			return getItem(KEY_SEARCH_ENDDATE);
		}
		
		/**
		 * Quietly ignores a code that is not exactly 6 characters long and an empty name. The
		 * stock goes into TradeMain's static state, so every InputOption sees the same choice.
		 */
		public void setJongmok(String jongmokCode, String jongmokName) {
			if (Util.isEmpty(jongmokCode) || jongmokCode.length() != 6) return;
			if (Util.isEmpty(jongmokName)) return;
			
			// update global object
			TradeMain.setSelectedStock(jongmokCode, Util.guardStockName(jongmokName));
		}
		/**
		 * Normalises the shared stock number and falls back to a fixed 6-character code when the
		 * result has any other length, so this never returns an empty string.
		 */
		public String getJongmokCode() {
			String strCode = Util.makeSimpleStockCode(TradeMain.getSelectedStockNo());
			if (Util.isEmpty(strCode) || strCode.length() != 6) {
				strCode = "005930";
			}
			return strCode;
		}
		public String getJongmokName() {
			String strCompanyName = Util.tryTrim(TradeMain.getSelectedCompanyName());
			if (Util.isEmpty(strCompanyName)) strCompanyName = "삼성전자";
			return Util.guardStockName(strCompanyName);
		}
		
		/**
		 * Empty keys and values are ignored; the map is locked while the entry is replaced.
		 */
		public void setItem(String key, String value) {
			if (Util.isEmpty(key) || Util.isEmpty(value) || selected == null) return;
			synchronized(selected) {
				if (selected.containsKey(key)) selected.remove(key);
				selected.put(key, value);
			}
		}
		/**
		 * Returns "" for a missing key rather than null.
		 */
		public String getItem(String key) {
			if (Util.isEmpty(key) || selected == null || !selected.containsKey(key)) return "";
			synchronized(selected) {
				return selected.get(key);
			}
		}
		public void setCheckUseJongmokChoice (boolean bUseChoice) {
			this.bUseJongmokChoice = bUseChoice;
		}
		
		public String getTitleExtCheck1() {
			return this.titleExtCheck1;
		}
		public boolean getExtCheck1() {
			return this.valueExtCheck1;
		}	
		public void setExtCheck1(boolean extCheck1) {
			this.valueExtCheck1 = extCheck1;
		}
		public String getTitleExtCheck2() {
			return this.titleExtCheck2;
		}
		public boolean getExtCheck2() {
			return this.valueExtCheck2;
		}
		public void setExtCheck2(boolean extCheck2) {
			this.valueExtCheck2 = extCheck2;
		}
	}

	/**
	 * length is the number of bytes each field takes from the packet; type chooses the decoding
	 * and formatting path in readColumns.
	 */
	protected static class ColumnInfo {
		public static final int TEXT = 0;
		public static final int COMMA_DIGITS = 1; // 쉼표가 붙는다
		public static final int HIDDEN = 2; // ColumnInfo 계산용으로만 사용되며 화면에 출력할 때는 숨긴다.
		public static final int PERCENTILE = 3; // 소수점 다음의 값 + % 가 붙는다 (0.21 -> 21.00%)
		public static final int DATE = 4; // 20121231 -> 2012/12/31
		public static final int PERCENTILE_INT = 5; // 100 + % 가 붙는다 (0 -> 100%)
		public static final int PERCENTILE_DIV = 6; // 100으로 나누고 % 가 붙는다 (995 -> 9.95%)
		public static final int PERCENTILE_INT_PURE = 12; // % 가 붙는다 (0 -> 0%)
		public static final int NATIVE_INT32 = 7; // big endian 값, 4byte
		public static final int NATIVE_INT64 = 8; // big endian 값, 8byte
		public static final int NATIVE_LITTLE_INT32 = 9; // little endian 값, 4byte
		public static final int NATIVE_LITTLE_INT64 = 10; // little endian 값, 8byte
		public static final int NATIVE_DOUBLE64 = 11; // double 값, 8byte
		public static final int COMMA_DIGITS_DIV = 13; // 쉼표와 100으로 나눈다(소숫점 2자리)
		public static final int COMMA_DIGITS_DIV_TRUNC = 14; // 쉼표와 100으로 나눠서 소수점 이하를 자른다
		public static final int TIME = 15; // 6자리를 넘는 값만 변환 (16123400 -> 16:12:34)
		public static final int NUMBER = 16; // prevent comma format
		public static final int TIME6 = 17; // 08:16:22 형식의 시간
		public static final int COMMA_DIGITS_6 = 18; // 쉼표와 6째 자리수까지 출력하여 나눈다.
		
		public final String label;
		public final int length;
		public final int type;
		
		/**
		 * When true, readColumns also stores a colour entry under the label plus "KeyShowUDColor".
		 */
		public boolean showUpDownColor = false;
		
		public ColumnInfo(String labelStr, int lengthBytes) {
			this(labelStr, lengthBytes, ColumnInfo.TEXT, false);
		}
		
		public ColumnInfo(String labelStr, int lengthBytes, int columnInfoType) {
			this(labelStr, lengthBytes, columnInfoType, false);
		}
		public ColumnInfo(String labelStr, int lengthBytes, boolean bShowUpDownColor) {
			this(labelStr, lengthBytes, ColumnInfo.TEXT, bShowUpDownColor);
		}
		public ColumnInfo(String labelStr, int lengthBytes, int columnInfoType, boolean bShowUpDownColor) {
			this.label = labelStr;
			this.length = lengthBytes;
			this.type = columnInfoType;
			this.showUpDownColor = bShowUpDownColor;
		}
	}

	/**
	 * Parallel to header and the same length; setDynamicLabel fills it and leaves "" where no
	 * label was set.
	 */
	private String[] dynamicHeader = null; // 동적으로 생성된 필드명 
	private String[] header; // 고정된 필드명 - 변경불가
	protected ColumnInfo[] columnInfos;
	private String title;
	private String trCode;
	
	/**
	 * Set from boardIndex; the shorter constructor passes TradeMain.NO_PAGE.
	 */
	public int targetPage;

	public boolean autoOrderTypeSelection = false;
	
	public InputOption topInputOption = new InputOption();
	
	public static final String IGNORE_TARGETPAGE = "타켓페이지설정무시";
	public static final String IGNORE_TARGETPAGE_YES = "YES";
	public static final String IGNORE_TARGETPAGE_NO = "NO";
	
	/**
	 * This form keeps no column layout or header and puts only the title extra; the trCode field
	 * is set to "-1".
	 */
	protected SearchIntent(String title, Application app, Class<?> cls, String trCode) {
		super(app, cls);
		this.title = title;
		this.trCode = "-1";
		super.putExtra("title", this.title);
	}
	protected SearchIntent(String title, String trCode, Application app, Class<?> cls, String[] headerS, ColumnInfo[] columnInfos) {
		super(app, cls);
		
		init(title, trCode, app, cls, headerS, columnInfos, TradeMain.NO_PAGE);
	}
	protected SearchIntent(String title, String trCode, Application app, Class<?> cls, String[] headerS, ColumnInfo[] columnInfos, int boardIndex) {
		super(app, cls);
		
		init(title, trCode, app, cls, headerS, columnInfos, boardIndex);
	}
	
	public boolean enableAddFavlistMenu = false;
	public String titleHoldingVol = "";
	public String titleBuyAvgPrice = "";
	
	/**
	 * Both titles are replaced only when both are non-empty; otherwise the earlier titles stay.
	 */
	protected void setAddFavlistMenu(boolean enableOption, String titleMyHoldings, String titleAverage) {
		enableAddFavlistMenu = enableOption;
		
		if(titleMyHoldings != null && titleMyHoldings.length() > 0 && titleAverage != null && titleAverage.length() > 0) {
			titleHoldingVol = titleMyHoldings;
			titleBuyAvgPrice = titleAverage;
		}
	}
	
	protected SearchIntent(String title, String trCode, Application app, Class<?> cls, String[] headerS, ColumnInfo[] columnInfos, int boardIndex, boolean bAutoOrderTypeSelect) {
		super(app, cls);
		
		this.autoOrderTypeSelection = bAutoOrderTypeSelect;
		init(title, trCode, app, cls, headerS, columnInfos, boardIndex);
	}
	
	/**
	 * Must run after the Intent is built, because it writes the "trCode" and "title" extras into
	 * it.
	 */
	private void init(String title, String trCode, Application app, Class<?> cls, String[] headerS, ColumnInfo[] columnInfos, int boardIndex) {
		this.targetPage = boardIndex;
		
		this.title = title;
		this.columnInfos = columnInfos;
		this.trCode = trCode;

		if(headerS == null && columnInfos != null) {
			Vector<String> labels = new Vector<String>();
			int icol = columnInfos.length;
			// The loop runs from the last column to the first and inserts each visible label at the
			// front, so a generated header lists them in column order; HIDDEN columns are left out,
			// so header and columnInfos indexes need not line up.
			while (--icol >= 0) {
				if (columnInfos[icol].type != ColumnInfo.HIDDEN) labels.add(0, columnInfos[icol].label);
			}
			headerS = new String[labels.size()];
			labels.copyInto(headerS);
		}
		super.putExtra("trCode", trCode);
		super.putExtra("title", this.title);
		this.header = headerS;
	}

	public final String getTrCode() {
		return this.trCode;
	}
	public final String getTableName() {
		return this.title;
	}
	public final String[] getFieldNames() {
		return this.header;
	}
	public final String[] getDynamicFieldNames() {
		return this.dynamicHeader;
	}
	/**
	 * Counts only non-empty entries, so the result is 0 until setDynamicLabel has stored a label.
	 */
	public int countDynamicFieldNames() {
		int cnt = 0;
		if(dynamicHeader != null && dynamicHeader.length > 0) {
			for (String row : dynamicHeader) {
				if(Util.isEmpty(row)) continue;
				++cnt;
			}
		}
		return cnt;
	}
	public String toString() {
		return this.title;
	}

	/**
	 * Adds byte lengths, HIDDEN columns included, since those bytes are still read; columns of 6,
	 * 20 and a hidden 4 give 30. Null entries are skipped.
	 */
	public int getTotalLength() {
		int ret = 0;
		for (int i = 0; i < this.columnInfos.length; i++) {
			if (this.columnInfos[i] == null) continue;
			ret += this.columnInfos[i].length;
		}
		return ret;
	}

	/**
	 * Same sum as the instance method, but a null array gives 0.
	 */
	public static int getTotalLength(ColumnInfo[] columnInfos) {
		if (columnInfos == null) return 0;
		
		int ret = 0;
		for (int i = 0; i < columnInfos.length; i++) {
			if (columnInfos[i] == null) continue;
			ret += columnInfos[i].length;
		}
		return ret;
	}

    /**
     * When one side is null the other array itself is returned, not a copy; otherwise a new array
     * holds the base columns followed by new1.
     */
    public static final ColumnInfo[] mergeComumnInfo(ColumnInfo[] baseColumn, ColumnInfo[] new1) {
    	if (baseColumn == null && new1 == null) return null;
    	if (baseColumn == null) return new1;
    	if (new1 == null) return baseColumn;
    	
        ColumnInfo cols[] = new ColumnInfo[baseColumn.length + new1.length];
        System.arraycopy(baseColumn, 0, cols, 0, baseColumn.length);
        System.arraycopy(new1, 0, cols, baseColumn.length, new1.length);
        return cols;
    }

    /**
     * ByteBuffer reads big-endian unless told otherwise and uses only the first 8 bytes; fewer
     * bytes throw BufferUnderflowException.
     */
    public static long byte2Int64(byte[] bytes, boolean littleEndian) {
        ByteBuffer bb = ByteBuffer.wrap(bytes);
        if (littleEndian) bb.order(ByteOrder.LITTLE_ENDIAN);
		return bb.getLong();
    }
    
    /**
     * Uses only the first 4 bytes, so any longer array has its extra bytes ignored.
     */
    public static int byte2Int32(byte[] bytes, boolean littleEndian) {
        ByteBuffer bb = ByteBuffer.wrap(bytes);
        if (littleEndian) bb.order(ByteOrder.LITTLE_ENDIAN);
		return bb.getInt();
    }

	public HashMap<String, String> readColumns(PacketDecoder in) throws IOException {
		return readColumns(in, columnInfos);
	}
    
	/**
	 * Columns must be listed in packet order, because each one takes its length of bytes in
	 * sequence. A HIDDEN column still takes its bytes but adds no entry, and duplicate labels
	 * overwrite earlier values.
	 */
	public HashMap<String, String> readColumns(PacketDecoder in, ColumnInfo[] colInfo) throws IOException {
		HashMap<String, String> map = new HashMap<String, String>();
		int i = -1;
		while (++i < colInfo.length) {
			String val;
			
			if (colInfo[i].type == ColumnInfo.NATIVE_INT32 || colInfo[i].type == ColumnInfo.NATIVE_INT64 
					|| colInfo[i].type == ColumnInfo.NATIVE_LITTLE_INT32 || colInfo[i].type == ColumnInfo.NATIVE_LITTLE_INT64) {
				final boolean littleEndian = (colInfo[i].type == ColumnInfo.NATIVE_LITTLE_INT32 || colInfo[i].type == ColumnInfo.NATIVE_LITTLE_INT64); 
				// All length bytes are read, but only the first 4 or 8 are decoded, which keeps
				// the stream aligned for the next column.
				final byte[] bytes = in.readBytes(colInfo[i].length);
				long longValue = 0;
				if (colInfo[i].type == ColumnInfo.NATIVE_INT32 || colInfo[i].type == ColumnInfo.NATIVE_LITTLE_INT32) longValue = byte2Int32(bytes, littleEndian);
				else if (colInfo[i].type == ColumnInfo.NATIVE_INT64 || colInfo[i].type == ColumnInfo.NATIVE_LITTLE_INT64) longValue = byte2Int64(bytes, littleEndian);
				
				if (colInfo[i].type == ColumnInfo.NUMBER) {
					val = "0";
					try {
						val = Util.tryTrim(String.valueOf(longValue));
					}
					catch (Exception e) {
						
					}
				}
				else {
					val = "0";
					try {
						// If formatting throws, the value stays "0".
						val = Util.tryTrim(TradeMain.getCommaDigits(longValue));
					}
					catch (Exception e) {

					}
				}
				
				map.put(colInfo[i].label, val);
			}
			else if (colInfo[i].type == ColumnInfo.NATIVE_DOUBLE64) {
				val = Double.toString(in.readDouble());
				map.put(colInfo[i].label, val);
			}
			else if (colInfo[i].type == ColumnInfo.NUMBER) {
				// The text goes through an int and back to a string, so it loses any leading
				// zeros.
				int data = Util.tryParseInt0(in.readByteString(colInfo[i].length)); // 0으로 채운다음에 byte로 읽는다.
				val = String.valueOf(data);
				map.put(colInfo[i].label, val);
			}
			else {
				// The text field is trimmed first, so the length checks below see trimmed lengths.
				val = Util.tryTrim(in.readMBCS(colInfo[i].length));
				switch (colInfo[i].type) {
				// An empty value counts as "0". Integer parsing is tried first; "12.5" fails it,
				// parses as a double and, having a fraction, gets percentile formatting, while
				// "12.0" gets comma formatting. If both parses fail, the raw text is kept.
				case ColumnInfo.COMMA_DIGITS:
					if (val.length() == 0) val = "0";
					try {
						val = TradeMain.getCommaDigits(Long.parseLong(val));
					}
					catch (Exception e1) {
						try {
							boolean bPercentile = false;
							final double dVal = Double.parseDouble(val);
							final long lVal = (long)dVal;
							if (dVal - (double)lVal != 0) bPercentile = true;
							
							if (bPercentile) val = TradeMain.getPercentileDigits(dVal);
							else val = TradeMain.getCommaDigits(dVal);
						}
						catch (Exception e2) {
							
						}
					}
					map.put(colInfo[i].label, val);
					break;
					
				case ColumnInfo.HIDDEN:
					break;
					
                case ColumnInfo.COMMA_DIGITS_6:
                    if (val.length() == 0) val = "0";
                    try {
                        val = TradeMain.getDecimal6Digits(Long.parseLong(val));
                    }
                    catch (Exception e1) {
                        try {
                            val = TradeMain.getDecimal6Digits(Double.parseDouble(val));
                        }
                        catch (Exception e2) {
                            
                        }
                    }
                    map.put(colInfo[i].label, val);
                    break;

				// "0.21" fails the long parse, becomes 21.0 through the double path, and gets "%"
				// appended.
				case ColumnInfo.PERCENTILE:
					if (val.length() == 0) val = "0";
					try {
						val = TradeMain.getPercentileDigits(Long.parseLong(val) * 100) + "%";
					}
					catch (Exception e1) {
						try {
							val = TradeMain.getPercentileDigits(Double.parseDouble(val) * 100) + "%";
						}
						catch (Exception e2) {
							
						}
					}
					map.put(colInfo[i].label, val);
					break;
				case ColumnInfo.PERCENTILE_INT:
				case ColumnInfo.PERCENTILE_INT_PURE:
					if (val.length() == 0) val = "0";
					try {
						val = TradeMain.getCommaDigits(Long.parseLong(val)) + "%";
					}
					catch (Exception e1) {
						try {
							val = TradeMain.getCommaDigits(Double.parseDouble(val)) + "%";
						}
						catch (Exception e2) {
							
						}
					}
					// For PERCENTILE_INT, an empty or zero value shows as "100%";
					// PERCENTILE_INT_PURE keeps "0%".
					if (colInfo[i].type != ColumnInfo.PERCENTILE_INT_PURE && val.equals("0%")) val = "100%";
					
					map.put(colInfo[i].label, val);
					break;
				// "995" parses as a long and divided by 100 gives 9.95 before "%" is added.
				case ColumnInfo.PERCENTILE_DIV:
					if (val.length() == 0) val = "0";
					try {
						val = TradeMain.getPercentileDigits((double)Long.parseLong(val) / 100) + "%";
					}
					catch (Exception e1) {
						try {
							val = TradeMain.getPercentileDigits(Double.parseDouble(val) / 100) + "%";
						}
						catch (Exception e2) {
							
						}
					}
					map.put(colInfo[i].label, val);
					break;
					
				case ColumnInfo.COMMA_DIGITS_DIV:
				case ColumnInfo.COMMA_DIGITS_DIV_TRUNC:
					if (val.length() == 0) val = "0";
					try {
						val = TradeMain.getPercentileDigits((double)Long.parseLong(val) / 100);
					}
					catch (Exception e1) {
						try {
							val = TradeMain.getPercentileDigits(Double.parseDouble(val) / 100);
						}
						catch (Exception e2) {
							
						}
					}
					// The truncating variant cuts the decimal part from the already formatted
					// string.
					if (colInfo[i].type == ColumnInfo.COMMA_DIGITS_DIV_TRUNC) val = Util.truncDecimalPlace(val);
					map.put(colInfo[i].label, val);
					break;
					
				case ColumnInfo.DATE:
					// Only exactly 8 characters are reformatted; any other length is stored
					// unchanged.
					if (val.length() == 8) {
						val = val.substring(0, 4) + "/" + val.substring(4, 6) + "/" + val.substring(6);
					}
					map.put(colInfo[i].label, val);
					break;
					
				case ColumnInfo.TIME:
					// Needs more than 6 characters, so "16123400" becomes "16:12:34" while a
					// 6-character value stays as it is; TIME6 reformats at 6 or more.
					if(val.length() > 6) val = val.substring(0, 2) + ":" + val.substring(2, 4) + ":" + val.substring(4, 6);
					map.put(colInfo[i].label, val);
					break;
					
				case ColumnInfo.TIME6:
					if(val.length() >= 6) val = val.substring(0, 2) + ":" + val.substring(2, 4) + ":" + val.substring(4, 6);
					map.put(colInfo[i].label, val);
					break;

				default: // plain text
					map.put(colInfo[i].label, val); 
					break;
				}
			}
			
			// The colour comes from the formatted value, or for HIDDEN from the raw trimmed text,
			// and is added even when the HIDDEN value itself was not.
			if (colInfo[i].showUpDownColor) {
				final String strColor = TradeMain.getSignColor(val);
				map.put(colInfo[i].label + "KeyShowUDColor", strColor);
			}
		}
		return map;
	}

	/**
	 * Builds dynamicHeader on first use, and rebuilds it if header's length has changed, which
	 * wipes earlier labels. It sets the label at the first header index equal to fieldName; that
	 * index follows header, which leaves out HIDDEN columns, not columnInfos. An unknown name
	 * changes nothing.
	 */
	public void setDynamicLabel(String fieldName, String strEachFieldLabel) {
		if(Util.isEmpty(fieldName) || Util.isEmpty(strEachFieldLabel)) return;
		if(header == null || header.length <= 0) return;
		
		if(dynamicHeader == null || dynamicHeader.length != header.length) {
			dynamicHeader = new String[header.length];
			int iRepair = 0;
			while(iRepair < dynamicHeader.length) {
				dynamicHeader[iRepair] = "";
				++iRepair;
			}
		}
		
		int i = 0;
		while(i < header.length) {
			if(Util.isEmpty(header[i])) {
				++i;
				continue;
			}
			
			if(!header[i].equals(fieldName)) {
				++i;
				continue;
			}
			
			//change value
			dynamicHeader[i] = strEachFieldLabel;
			break;
		}
		
	}
}
