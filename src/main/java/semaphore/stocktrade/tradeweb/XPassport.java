package semaphore.stocktrade.tradeweb;

import android.telephony.TelephonyManager;

import semaphore.stocktrade.core.TradePassport;

/**
 * The module's passport: the user id handed in by the host app and the phone's number. The web
 * module signs in through the trade web page, so it carries no password or certificate.
 */
public class XPassport implements TradePassport {
	private String userId;
	private String phoneNo;

	public void setUserId(String userId, TelephonyManager tm) {
		this.userId = userId;
		// A null TelephonyManager leaves the number null; getLine1Number can also return null.
		this.phoneNo = tm == null ? null : tm.getLine1Number();
	}

	public int getidType() {
		return 0;
	}

	public String getUserId() {
		return userId;
	}

	public String getCertificationIssuerName() {
		return null;
	}

	public String getSerialNumberHex() {
		return null;
	}

	public byte[] performCertSign(byte[] b, boolean validFlag) {
		// No signature: the web module has no certificate.
		return null;
	}

	public String getUserPassword() {
		return null;
	}

	public void saveLoginState() {
	}

	public String getPassword() {
		return null;
	}

	public String getPhoneNo() {
		return phoneNo;
	}

	public String getEncodedUserPassword() {
		return null;
	}

	public int getCertLevel() {
		return 0;
	}

	public byte[] getPublicKey() {
		return null;
	}
}
