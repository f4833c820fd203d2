/*
 * Holds one quote snapshot for a stock code, decoded from a fixed little-endian binary record read
 * off a PacketInputStream. Both constructors then derive the previous close and the change rate.
 * The field order in the stream constructor is the wire layout, so the reads cannot be reordered.
 * getUpdownDirection turns the state code into a sign that both constructors use for that
 * derivation, and isNotAvailableMarket and marketGubunString classify marketGubun.
 */
package semaphore.stocktrade.sise;

import android.util.Log;

import com.jaldevex.net.PacketInputStream;

import java.io.IOException;

import semaphore.stocktrade.util.Util;

public class SiseInfo {
	public static final int UPDOWN_SANGHAN = 1;
	public static final int UPDOWN_UP      = 2;
	public static final int UPDOWN_BOHAP   = 3;
	public static final int UPDOWN_DOWN    = 4;
	public static final int UPDOWN_HAHAN   = 5;
	
	public static final int MARKET_GUBUN_KOSPI  = 0;
	public static final int MARKET_GUBUN_KOSDAQ = 1;

	public int nCode;              // 종목코드

	public final int updownVal;    // 대비 (예: 700)
	public final int updownState;  // 대비 상태 1:상한, 2:상승, 3:보합(변동없음), 4:하락, 5:하한
	public final int nowValue;     // 현재가격. 종가
	public final int startValue;   // 시가
	public final int highValue;    // 고가
	public final int lowValue;     // 저가
	public final int sellHoga;     // 매도호가
	public final int buyHoga;      // 매수호가
	public final int totalVolume;  // 누적 거래량
	public final byte totalPrice[];   // 누적 거래대금

	// 상장주식수.
	public final int capitalstock;
	
	public final int GB_chegyulGa;  // 체결가격
	public final int transTime;     // 거래시간
	public final int buymoment;
	public final int selmoment;
	
	public int tradeVolume;        // 체결량
	public int marketType;         // 장구분
	public int marketStateGubunCode; // 세부 장 상태 구분 코드
	public int priceLimitStep;     // 가격변동단계
	
	public int exFlags;  // 부가 정보 비트 플래그

	public final int marketGubun;	// 0:KOSPI, 1:KOSDAQ, 2:지수, 3:선물, 99:지원하지 않는 종목코드
	public final float changeRate;      // 등락율 (예: -1.96)
	public final int lastDayPrice;   // 전일 종가, 서버로 부터 받지 않고 클라이언트에서 계산

	/**
	 * 종목 코드를 포함한 모든 데이터를 비운 상태로 생성한다.
	 */
	SiseInfo() {
		nCode = 0;
		
		updownVal = 0;
		updownState = 0;
		nowValue = 0;
		
		startValue = 0;
		highValue = 0;
		lowValue = 0;
		
		sellHoga = 0;
		buyHoga = 0;
		
		totalVolume = 0;
		totalPrice = null;
		
		capitalstock = 0;
		
		GB_chegyulGa = 0;
		transTime = 0;
		buymoment = 0;
		selmoment = 0;

		marketGubun = 0;
		
		// With every field zero, lastDayPrice comes out 0 and changeRate becomes 0 divided by 0 in
		// float arithmetic, which gives NaN.
		final int updownFactor = getUpdownDirection();
		lastDayPrice = nowValue - updownVal * updownFactor;
		changeRate = updownVal * 100.0F / lastDayPrice * updownFactor;
	}

	/**
	 * Consumes 140 bytes in this order: eleven ints up to totalVolume, 16 bytes of totalPrice,
	 * eight more ints, one skipped byte, the price-limit byte, 42 skipped bytes, the market byte,
	 * 2 skipped bytes and the flags byte. Changing any skip count shifts every later field.
	 */
	SiseInfo(final PacketInputStream in) throws IOException {
		in.readInt_LE();  // 사용하지 않는 값
		nCode = in.readInt_LE();

        updownState = in.readInt_LE();

        updownVal = in.readInt_LE();

        nowValue = in.readInt_LE();

        startValue = in.readInt_LE();

        highValue = in.readInt_LE();

        lowValue = in.readInt_LE();

        sellHoga = in.readInt_LE();

        buyHoga = in.readInt_LE();

        totalVolume = in.readInt_LE();

		totalPrice = in.readBytes(16);
		
		capitalstock = in.readInt_LE();
		// A non-positive listed share count is only logged, and the value is kept as read.
		if (capitalstock <= 0) {
			Log.e("lcw", "sise. 상장주식 수 에러!. nCode=" + nCode + ", capitalstock=" + capitalstock);
		}

        GB_chegyulGa = in.readInt_LE();
        transTime = in.readInt_LE();
        buymoment = in.readInt_LE();
        selmoment = in.readInt_LE();
        tradeVolume = in.readInt_LE();
        marketType = in.readInt_LE();

        // 세부 장 상태 구분
        marketStateGubunCode = in.readInt_LE();
        in.skipBytes(1);

        // 가격제한.
        priceLimitStep = Util.byteToIntFlags(in.readByte());

        // 사용하지 않는 영역은 건너뛴다.
        in.skipBytes(42);

        // 종목구분.
        marketGubun = in.read();

		if (isNotAvailableMarket()) {
			Log.i("lcw", "sise info : isNotAvailableMarket!!! nCode=" + nCode + ", marketGubun=" + marketGubunString() + "(" + marketGubun + ")");
		}

		in.skipBytes(2);

        exFlags = Util.byteToIntFlags(in.readByte());

		// Example: state 4 with updownVal 700 and nowValue 35000 gives factor -1, lastDayPrice
		// 35700 and changeRate 700*100/35700*-1, about -1.96. A lastDayPrice of 0 makes the float
		// division give an infinite or NaN rate.
		final int updownFactor = getUpdownDirection();
		lastDayPrice = nowValue - updownVal * updownFactor;
		changeRate = updownVal * 100.0F / lastDayPrice * updownFactor;
	}

	/**
	 * States 1 and 2 give 1, 3 gives 0, and 4 and 5 give -1. Any other value below 3, such as the
	 * 0 from the empty constructor, gives 1, and any value above 3 gives -1.
	 */
	public final int getUpdownDirection() {
		return (updownState < UPDOWN_BOHAP? 1 : (updownState > UPDOWN_BOHAP? -1 : 0));
	}

	/**
	 * True for every code other than 0 and 1, so index, futures and 99 all count as not available.
	 */
	public boolean isNotAvailableMarket() {
		return marketGubun != MARKET_GUBUN_KOSPI && marketGubun != MARKET_GUBUN_KOSDAQ;
	}

	public String marketGubunString() {
		String gubunStr = "알수 없는 시장구분";
		switch (marketGubun) {
		case 0: gubunStr = "거래소"; break;
		case 1: gubunStr = "코스닥"; break;
		case 2: gubunStr = "지수"; break;
		case 3: gubunStr = "선물"; break;
		case 99: gubunStr = "지원하지 않는 종목코드"; break;
		}
		// The numeric code is appended in parentheses after the label, including for codes the
		// switch does not know.
		return gubunStr + "(" + marketGubun + ")";
	}

	/**
	 * Assigns only nCode. Every other field keeps its value, and most are final, so they cannot be
	 * cleared here.
	 */
	public void setStockCodeOnlyResetData(final int nCode) {
		this.nCode = nCode;
	}
}
