/*
 * Builds outgoing request packets for the quote server. Each write starts with a 12-byte header of
 * three little-endian ints (signature 2, command and total length), followed by a command-specific
 * body. The quote and order-book start and stop commands carry a single int stock code.
 * AddFavListByHold carries a page number and a text list built with FavorListInfo.add.
 */
package semaphore.stocktrade.sise;

import com.jaldevex.net.AbstractPacket;
import com.jaldevex.net.PacketEncoder;
import com.jaldevex.net.PacketOutputStream;

import java.io.IOException;

import semaphore.stocktrade.TradeApp;
import semaphore.stocktrade.core.StockCodeMng;

public class SisePacket extends AbstractPacket {
	final static int headerSize = 3 * 4;
	final static int stockNameSize = 60;
	final static int userIDSize = 128;
	public final static int TRADE_HEADER_SIZE = 144;

	public final static int RegisterUserInfo = 0x0001;
	public static final int StartSingleSise = 0x000D;
    public static final int StopSingleSise = 0x000F;

    final static int packetHeaderSignature = 2;
	public static final int StartHoga = 20;
	public static final int StopHoga = 21;
	public static final int StartHogaExtra = 23;
	public static final int StopHogaExtra = 24;
    public static final int AddFavListByHold = 0x0024;

    public static final int SiseMsg = 51;
    public static final int HogaMsg = 61;
    public final static int GeneralResponse = 70;

	public final static int TradeAgentReq = 0x0065;
	public final static int TradeAgentRes = 0x0066;
	public final static int TradeAgent2Req = 0x0069;
	public final static int TradeAgent3Req = 0x006A;
	public final static int TradeAgent3Res = 0x006B;

	private byte[] data;
	private int command;
	private int iStockCode;

	/**
	 * The second argument is written as the body int for the stock-code commands.
	 */
	public SisePacket(int command, int iStockCodeOrPage) {
		this.command = command;
		this.iStockCode = iStockCodeOrPage;
	}

    private FavorListInfo favorList;

	/**
	 * This is the only constructor that sets favorList, so AddFavListByHold must be built this
	 * way, because its branch in writeInto reads favorList without a check.
	 */
	public SisePacket(FavorListInfo favorList) {
        this.command = AddFavListByHold;
	    this.favorList = favorList;
    }

    protected void prepareHeader(PacketOutputStream out, int nExtraLength) throws IOException {
		// The length counts the header itself, so a stock-code command with 4 extra bytes gives
		// 16.
		int packetLength = headerSize + nExtraLength;
		out.writeInt_LE(packetHeaderSignature);
		out.writeInt_LE(command);
		out.writeInt_LE(packetLength);
	}

	@Override
	public boolean writeInto(PacketEncoder enc) throws IOException {
		switch (command) {
			case StartSingleSise:
			case StopSingleSise:
			case StartHoga:
			case StopHoga:
			case StartHogaExtra:
			case StopHogaExtra:
				prepareHeader(enc, 4);
				enc.writeInt_LE(iStockCode);
				break;
			case AddFavListByHold:  // 관심 그룹 추가 요청
                // Example: a list "5930,1,0" is 8 bytes, so the length is 12 + 4 + 8 = 24.
                // getBytes uses the default charset for both the count and the write.
                prepareHeader(enc, 4 + favorList.favorList.getBytes().length);
                /* 관심 그룹. "종목코드,관심그룹순번,관심그룹순서" 항목들을 '|'로 구분 */
                enc.writeInt_LE(favorList.favorPage);
			    enc.write(favorList.favorList.getBytes());
			    break;
		}
		// Commands outside the switch write nothing and still return true.
		return true;
	}

    public static class FavorListInfo {
        public static final int minFavPageNo = 1;
        public static final int maxFavPageNo = 10;

        public int favorPage = 0;  // 관심 그룹 페이지(1~10)
        public int favorCnt = 0;  // 유효한 favorlist 변수 값을 만들기 위해서 필요한 카운트 변수
        public String favorList = "";

        public void add(String strStockCode, int favorPage, int order) {
            // favorCnt gates the separator, so entries join as "a,p,o|b,p,o" with no leading bar.
            // The favorPage argument goes into the entry and does not change the favorPage field.
            if(favorCnt > 0) {
                favorList += "|";
            }

            favorList += String.format("%d,%d,%d", StockCodeMng.convertIntStockCode(strStockCode), favorPage, order);
            TradeApp.slog("favorList=", favorList);
            favorCnt++;
        }
    }
}
