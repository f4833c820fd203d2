/*
 * Keeps one stock code subscribed over the Sise connection and passes the latest decoded snapshots
 * to Android Handlers. startSiseHogaReceive stores the code and handlers, and initChannel sends
 * the Start packets, again on every reconnect. handleResponse decodes incoming HogaInfoList and
 * SiseInfo records. It stores a record whose code matches and posts an empty message; when the
 * code differs it re-sends Stop and Start. Each packet sent through sendSimplePacket passes
 * checkSiseHogaInfo, which swaps in zeroed placeholders when the requested code changes.
 * stockChannelLock guards the code, handlers and snapshots, and the static getters read the
 * registered instance's last snapshots.
 */
package semaphore.stocktrade.sise;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import app.Main;

import com.jaldevex.net.PacketDecoder;
import com.jaldevex.net.PacketEncoder;

import java.io.IOException;

import semaphore.stocktrade.core.StockCodeMng;

public class SiseAgent extends SiseConnection {
	private static final boolean DISABLE = true;	
	
	private static HogaInfoList emptyHogaList = new HogaInfoList();
	private static SiseInfo emptySiseInfo = new SiseInfo();
	
	/**
	 * Holds the last code each kind of Start asked for. Being static, these values are shared
	 * across all instances.
	 */
	private static int iLastReqSiseStockCode = 0;	
	private static int iLastReqHogaStockCode = 0;	

	
	/**
	 * These are single shared placeholders. Each reset overwrites their nCode and points the
	 * snapshot at them, so successive resets reuse one object.
	 */
	private static  HogaInfoList resetedHogaList = new HogaInfoList();
	private static  SiseInfo resetedSiseInfo = new SiseInfo();
	
	public static final int MSG_HOGA_DATA = 0;
	public static final int MSG_SISE_DATA = 1;
	
	public static final int MSG_ADDFAVORLIST_RES = 501;

	private static SiseAgent instance;

	private PacketEncoder out = new PacketEncoder();
	private HogaInfoList lastHogaList = emptyHogaList;
	private SiseInfo lastSiseInfo = emptySiseInfo;

	private Handler hogaHandler,siseHandler;
	private Handler searchResultFormHandler;
	private Object stockChannelLock = new Object();
	private int iStockCode = 660;
	private String companyName = "하이닉스";
	private long expire_t;
	private boolean enableTrace = false;
	public boolean bExtraHoga;
	private int oldTabID;

	/**
	 * Only an instance built with reg true is served by getInstance and the static getters. A
	 * second registration trips debugAssert.
	 */
	public SiseAgent(boolean reg) {
		super("Sise");

		if (reg) {
			synchronized (getClass()) {
				Main.debugAssert(instance == null);
				instance = this;
			}
		}
	}
	

	public static SiseAgent getInstance() {
		Main.debugAssert(instance != null);
		return instance;
	}

	public void enableDebugTracing(boolean enable) {
		enableTrace = enable;
	}

	public void startSiseHogaReceive(String stockCode, Handler _siseHandler, Handler _hogaHandler) {
		synchronized (stockChannelLock) {
			iStockCode = StockCodeMng.convertIntStockCode(stockCode);
			this.hogaHandler = _hogaHandler;
			this.siseHandler = _siseHandler;
			
			initChannel();
		}
	}

	public void enableExtraHoga(boolean bCheckedState,int tabID) {
		synchronized (stockChannelLock) {
		
			// Packets go out only when the mode or tab changed and hoga reception is running.
			// Turning extra mode on stops plain reception before starting the extra stream, and
			// turning it off does the reverse. The new state is recorded even when nothing is
			// sent.
			if (bExtraHoga!=bCheckedState || oldTabID != tabID) {
				if (hogaHandler != null) {
					if (bCheckedState) {
						Log.d("lcw","SiseAgent: StartHogaExtra");
						sendSimplePacket(SisePacket.StopHoga, iStockCode);
						sendSimplePacket(SisePacket.StartHogaExtra, iStockCode);
					} else {
						Log.d("lcw","SiseAgent: StopHogaExtra");
						sendSimplePacket(SisePacket.StopHogaExtra, iStockCode);
						sendSimplePacket(SisePacket.StartHoga, iStockCode);
					}				
				}
			}
		
			bExtraHoga = bCheckedState;
			oldTabID = tabID;
		}
	}

	public void stopSiseHogaReceive() {
		synchronized (stockChannelLock) {
			this.siseHandler = null;
			this.hogaHandler = null;
			
			searchResultFormHandler = null;
			// Stop packets use the codes of the last stored snapshots, real or placeholder, not
			// iStockCode. expire_t opens a one-second window in which late sise packets are
			// dropped without a log line.
			sendSimplePacket(bExtraHoga ? SisePacket.StopHogaExtra : SisePacket.StopHoga, lastHogaList.nCode);
			
			sendSimplePacket(SisePacket.StopSingleSise, lastSiseInfo.nCode);
			expire_t = System.currentTimeMillis() + 1000;
		}
	}

	public void sendFavorList(SisePacket.FavorListInfo favorListInfo,Handler handler) {
		this.searchResultFormHandler = handler;
		synchronized (stockChannelLock) {
			
			SisePacket packet = new SisePacket(favorListInfo);
			
			postPacket(packet);
		}
	}

	/**
	 * Posting comes first, then checkSiseHogaInfo, so a Start for a new code also resets the
	 * matching snapshot.
	 */
	private void sendSimplePacket(int type, int nCode) {
		postPacket(new SisePacket(type, nCode));

		checkSiseHogaInfo(type, nCode);
	}

	

	protected void handleGeneralResponse(int packetId, PacketDecoder in) throws IOException {
		int id = in.readInt_LE();
		int value = in.readInt_LE();
		// The body is read as a 128-byte UTF-8 field and trimmed. Only AddFavListByHold is
		// forwarded, as MSG_ADDFAVORLIST_RES with arg1=value and obj=body, and only while a
		// handler is set.
		String body = in.readUtf8(128).trim();

		if (enableTrace) {
			Log.e("GEN", id + ":" + value + ":" + body);
		}

		switch (id) {
		case SisePacket.AddFavListByHold:
			if (searchResultFormHandler != null) {
				Message msg = new Message();
				msg.what = MSG_ADDFAVORLIST_RES;
				msg.arg1 = value;
				msg.obj = body;
				searchResultFormHandler.sendMessage(msg);
			}
			break;
		}
	}

	private void initChannel() {
		
		synchronized (stockChannelLock) {
			
			// A code of zero or less sends nothing. Starting hoga reception always clears
			// bExtraHoga, so after each start or reconnect extra mode stays off until
			// enableExtraHoga turns it on.
			if(iStockCode<=0)return;
			if(siseHandler!=null) {
				sendSimplePacket(SisePacket.StartSingleSise, iStockCode);
			}
			
			if (hogaHandler!=null) {
				sendSimplePacket(SisePacket.StartHoga, iStockCode);
				bExtraHoga = false;
			}		
		}
	}

	@Override
	public void onConnected() throws IOException {
		super.onConnected();
		initChannel();
	}

	@Override
	protected void handleResponse(int packetType, PacketDecoder in) throws IOException {
		if (enableTrace) {
			Log.i("sise", "recv " + packetType + ":" + in.maxAvailable());
		}

		switch (packetType) {

		case SisePacket.HogaMsg: {
			HogaInfoList hogaData = new HogaInfoList(in);
			
			synchronized (stockChannelLock) {
				if (hogaHandler == null) {
					// reception stopped; late hoga packets are dropped
				} else if (hogaData.nCode != iStockCode) {
					// A record with code 0 is dropped without resubscribing. Any other mismatch
					// stops the last stored code and starts iStockCode in the current mode.
					if (hogaData.nCode != 0) {
						if (bExtraHoga) {
							sendSimplePacket(SisePacket.StopHogaExtra, lastHogaList.nCode);
							sendSimplePacket(SisePacket.StartHogaExtra, iStockCode);
						}
						else {
							sendSimplePacket(SisePacket.StopHoga, lastHogaList.nCode);
							sendSimplePacket(SisePacket.StartHoga, iStockCode);
						}
					}
				} else {
					lastHogaList = hogaData;
					this.hogaHandler.sendEmptyMessage(MSG_HOGA_DATA);
				}
			}
		}
			break;


		case SisePacket.SiseMsg: {


			
			SiseInfo siseData = new SiseInfo(in);

			synchronized (stockChannelLock) {
				if (siseHandler == null) {
					if (System.currentTimeMillis() > expire_t) {
						Log.w("sise", siseData.nCode + " closed");
					}
				} else if (siseData.nCode != iStockCode) {
					sendSimplePacket(SisePacket.StopSingleSise, lastSiseInfo.nCode);
					sendSimplePacket(SisePacket.StartSingleSise, iStockCode);
					Log.w("sise", siseData.nCode + " != " + iStockCode);
				} else {
					lastSiseInfo = siseData;
					this.siseHandler.sendEmptyMessage(MSG_SISE_DATA);
					
					Log.w("sise", siseData.nCode + " receieved ");
				}
			}
		}
			break;
		case SisePacket.GeneralResponse:
			this.handleGeneralResponse(packetType, in);
			break;
		}
	}

	/**
	 * Without a registered instance, each call returns a new zeroed object rather than a shared
	 * placeholder.
	 */
	public static SiseInfo getLastSisePacket() {
		if (instance == null) {
			return new SiseInfo();
		} else {
			return instance.lastSiseInfo;
		}
	}

	public static HogaInfoList getLastHogaPacket() {
		if (instance == null) {
			return new HogaInfoList();
		} else {
			return instance.lastHogaList;
		}
	}

	public static int getCurrentPrice() {
		if (instance == null)
			return 0;
		else
			return instance.lastSiseInfo.nowValue;
	}

	public static int getCurrentIntStockCode() {
		if (instance == null)
			return 0;
		else
			return instance.lastSiseInfo.nCode;
	}

	public static int getSanghangPrice() {
		// Each link in the chain is checked for null, and any missing one yields 0.
		if (instance == null || instance.lastHogaList == null || instance.lastHogaList.sangHanGa == null)
			return 0;
		else
			return instance.lastHogaList.sangHanGa.getPrice();
	}

	public static int getHahanPrice() {
		if (instance == null || instance.lastHogaList == null || instance.lastHogaList.haHanGa == null)
			return 0;
		else
			return instance.lastHogaList.haHanGa.getPrice();
	}
	
	public static int getCapitalStockCount() {
		if (instance == null || instance.lastSiseInfo == null)
			return 0;
		else
			return instance.lastSiseInfo.capitalstock;
	}

	/**
	 * Suppose the last hoga request was 660. A StartHoga for 5930 resets the hoga snapshot and
	 * records 5930, and a second StartHoga for 5930 changes nothing. A code of 0 or less is
	 * recorded without a reset. Stop types match no case and leave the recorded codes unchanged.
	 */
	public static void checkSiseHogaInfo(int _itype, int _istockcode){
		
		switch(_itype){
			case SisePacket.StartSingleSise:  
				if (_istockcode > 0 && iLastReqSiseStockCode!=_istockcode) {
					resetLastSiseInfo(_istockcode);
 				}
				iLastReqSiseStockCode= _istockcode;
				break;
			case SisePacket.StartHoga:  
			case SisePacket.StartHogaExtra:  
				if (_istockcode > 0 && iLastReqHogaStockCode!=_istockcode) {
					resetLastHogaInfo(_istockcode);
				}
				iLastReqHogaStockCode = _istockcode;
				break;
		}
	}
	
	public static void resetLastSiseInfo(int _istockcode) {
		if(instance==null){
			Log.e("lcw","[chkSHBuf] resetLastSiseInfo : instance is null");
			return;
		}
		Log.w("lcw","[chkSHBuf] resetLastSiseInfo : iStockCode="+_istockcode);
		
		// The placeholder keeps its zeroed data and only its code changes. The handler is then
		// notified, so its owner sees the reset at once.
		resetedSiseInfo.setStockCodeOnlyResetData(_istockcode);
		instance.lastSiseInfo = resetedSiseInfo;
		if(instance.siseHandler!=null) {
			instance.siseHandler.sendEmptyMessage(SiseAgent.MSG_SISE_DATA);		
		}
	}
	
	public static void resetLastHogaInfo(int _istockcode){
		if(instance==null){
			Log.e("lcw","[chkSHBuf] resetLastHogaInfo : instance is null");
			return;
		}
		
		Log.d("lcw","[chkSHBuf] resetLastHogaInfo : iStockCode="+_istockcode);
	
		resetedHogaList.setStockCodeOnlyResetData(_istockcode);
		instance.lastHogaList = resetedHogaList;
		if(instance.hogaHandler!=null){
			instance.hogaHandler.sendEmptyMessage(MSG_HOGA_DATA);
		}
	}
}
