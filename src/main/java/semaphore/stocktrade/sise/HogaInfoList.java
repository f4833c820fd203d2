/*
 * Decodes one little-endian record into twenty HogaInfo entries, ten sell and ten buy, plus the
 * totals, GB_JangGubun, GB_JanRyang, the sangHanGa and haHanGa prices and two flag bytes. The
 * no-argument constructor builds a zeroed placeholder, and setStockCodeOnlyResetData changes only
 * nCode.
 */
package semaphore.stocktrade.sise;

import com.jaldevex.net.PacketInputStream;

import java.io.IOException;

import semaphore.stocktrade.core.HogaInfo;
import semaphore.stocktrade.util.Util;

public class HogaInfoList {

	
	public static int JangGubun_시간외단일가 = 70;

	private HogaInfo[] hogas;
	public int nCode;
	public final int totalsellVolume;
	public final int totalbuyVolume;
	public final int GB_JangGubun;
	public final int GB_JanRyang;
	public final HogaInfo sangHanGa;
	public final HogaInfo haHanGa;

	
	
	public int exFlags;		
	public int priceLimitStep;
	
	/**
	 * Every placeholder shares the static empty array, so getHogaList returns the same array
	 * object for all of them.
	 */
	HogaInfoList() {
		hogas = empty;
		nCode = 0;
		totalsellVolume = 0;
		totalbuyVolume = 0;
		GB_JangGubun = 0;
		GB_JanRyang = 0;
		sangHanGa = new HogaInfo(0, 0, false);
		haHanGa = new HogaInfo(0, 0, false);
	}

	HogaInfoList(PacketInputStream in) throws IOException {
		HogaInfo[] hogaArr = new HogaInfo[20];

		in.readInt_LE(); 
		nCode = in.readInt_LE(); 

		// Sell levels are stored in reverse and buy levels in order. With i=0 the sell entry goes
		// to 9 and the buy entry to 10. With i=9 they go to 0 and 19. The first pair read
		// therefore meets in the middle.
		for (int i = 0; i < 10; i++) {
			int sellPrice = in.readInt_LE();
			int buyPrice = in.readInt_LE();
			int sellVolume = in.readInt_LE();
			int buyVolume = in.readInt_LE();

			hogaArr[9 - i] = new HogaInfo(sellPrice, sellVolume, true);
			hogaArr[i + 10] = new HogaInfo(buyPrice, buyVolume, false);
		}
		hogas = hogaArr;

		totalsellVolume = in.readInt_LE(); 
		totalbuyVolume = in.readInt_LE(); 
		GB_JangGubun = in.readInt_LE(); 
		GB_JanRyang = in.readInt_LE(); 
		sangHanGa = new HogaInfo(in.readInt_LE(), 0, false); 
		haHanGa = new HogaInfo(in.readInt_LE(), 0, false); 
		
		exFlags = Util.byteToIntFlags(in.readByte());
		priceLimitStep = Util.byteToIntFlags(in.readByte());
		
		// Two more bytes and one int are read past. The whole record takes 200 bytes
		// (4+4+160+24+2+2+4).
		in.skipEnforce(2);	
		in.readInt_LE(); 			

		this.hogas = hogaArr;
	}

	public HogaInfo[] getHogaList() {
		return hogas;
	}

	public void setStockCodeOnlyResetData(int _istockcode) {
		nCode = _istockcode;
	}
	
	private static final HogaInfo[] empty;
	static {
		empty = new HogaInfo[20];
		for (int i = 0; i < empty.length; i++)
			empty[i] = new HogaInfo(0, 0, i < 10);
	}

}
