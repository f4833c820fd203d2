package semaphore.stocktrade.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.TimeZone;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import semaphore.stocklib.Etc;
import semaphore.stocktrade.TradeApp;

public final class Util {
	private static final String PUBLIC_IP_URL = "http://quote-server.example/mobilestock/PubIPAddress.aspx";
	/**
	 * Dates below are parsed in UTC, which has no daylight shifts, so every day is exactly this
	 * long.
	 */
	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	private Util() {}

	/** True for null or "" (blanks count as text). */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static String guardNull(String s) {
		return s == null ? "" : s;
	}

	/** Trimmed text; "" for null. */
	public static String tryTrim(String s) {
		return guardNull(s).trim();
	}

	/** A stock name fit to show: trimmed, "" for null. */
	public static String guardStockName(String name) {
		return tryTrim(name);
	}

	/** As tryParseLong0; 0 also for a number out of int range. */
	public static int tryParseInt0(String s) {
		long v = tryParseLong0(s);
		// The value survives the int cast only when it fits, so "3000000000" gives 0.
		return v == (int) v ? (int) v : 0;
	}

	/** Same as tryParseInt0. */
	public static int tryParseInt(String s) {
		return tryParseInt0(s);
	}

	/** The number in s, grouping commas and blanks allowed ("12,345"); 0 when it does not parse. */
	public static long tryParseLong0(String s) {
		try {
			// Commas go before parsing: " 12,345 " gives 12345. Text with a decimal point, such as
			// "12.5", gives 0.
			return Long.parseLong(tryTrim(s).replace(",", ""));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Six-character short code: "A005930" and "5930" give "005930"; null gives "". */
	public static String makeSimpleStockCode(String code) {
		String s = tryTrim(code);
		// Drops the 'A' prefix of a seven-character code: "A005930" gives "005930".
		if (s.length() == 7 && s.charAt(0) == 'A')
			s = s.substring(1);
		// Pads with leading zeros: "5930" takes "000000".substring(4), which is "00". Empty text
		// stays empty, and six or more characters pass as they are.
		return s.length() > 0 && s.length() < 6 ? "000000".substring(s.length()) + s : s;
	}

	/** A six-character short code: digits, or digits and capital letters ("00088K"). */
	public static boolean isValidStockNo(String code) {
		return code != null && code.matches("[0-9A-Z]{6}");
	}

	/** "1,234.56" gives "1,234". */
	public static String truncDecimalPlace(String s) {
		s = guardNull(s);
		int dot = s.indexOf('.');
		return dot < 0 ? s : s.substring(0, dot);
	}

	/** Comma-grouped quantity: "1234567" gives "1,234,567". */
	public static String MoneyFormat(String digits) {
		// Text that tryParseLong0 cannot read shows as "0".
		return new DecimalFormat("#,##0").format(tryParseLong0(digits));
	}

	public static String getOnlyNumberString(String s) {
		return guardNull(s).replaceAll("[^0-9]", "");
	}

	/** value zero-padded to width digits: (3, 2) gives "03". */
	public static String makeZerfilledDigit$(int value, int width) {
		return String.format("%0" + width + "d", value);
	}

	public static int byteToIntFlags(byte b) {
		// Masks to the unsigned value, so (byte) 0x80 gives 128, not -128.
		return b & 0xFF;
	}

	public static boolean isSettedFlag(int flags, int mask) {
		return (flags & mask) != 0;
	}

	/** Text of the first node in nl, "" when there is none. */
	public static String safeGetNodeValue(NodeList nl) {
		// item(0) gives null on an empty list, which becomes "". nl itself must not be null.
		Node n = nl.item(0);
		return n == null ? "" : guardNull(n.getNodeValue());
	}

	/** yyyyMMdd shown as yyyy/MM/dd; other text as it is. */
	public static String makeDateFormat(String yyyyMMdd) {
		String s = guardNull(yyyyMMdd);
		if (s.length() != 8)
			return s;
		return s.substring(0, 4) + "/" + s.substring(4, 6) + "/" + s.substring(6);
	}

	/** Days from start to end (yyyyMMdd), negative when end comes first; -1 when either does not parse. */
	public static int getDiffDays(String start, String end) {
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
		// Strict parsing, so a day 32 fails instead of rolling into the next month.
		f.setLenient(false);
		// UTC keeps the difference a whole number of days, so the division is exact.
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			// A start one day before the end gives 1, and the reverse gives -1.
			return (int) ((f.parse(end).getTime() - f.parse(start).getTime()) / DAY_MILLIS);
		} catch (ParseException e) {
			return -1;
		}
	}

	/**
	 * Uses the local time zone and lenient parsing, unlike getDiffDays.
	 */
	public static String convertDateToString(Date d) {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(d);
	}

	/** Inverse of convertDateToString; null when s does not parse. */
	public static Date convertStringToDate(String s) {
		try {
			// parse reads from the start of the text, so characters after the 14 digits are
			// ignored.
			return new SimpleDateFormat("yyyyMMddHHmmss").parse(guardNull(s));
		} catch (ParseException e) {
			return null;
		}
	}

	/** Dotted IP text, trimmed. */
	public static String getIPFormat(String ip, boolean zeroFill) {
		return tryTrim(ip);
	}

	/** The account id or nickname enciphered with the app's cipher; urlEncode fits it for a URL parameter. */
	public static String getEncByTongSeed(String s, boolean urlEncode) {
		// null is enciphered as the empty string.
		String enc = TradeApp.crypto.encrypt(guardNull(s));
		return urlEncode ? URLEncoder.encode(enc) : enc;
	}

	/** This device's first non-loopback address (IPv4 only if ipv4); "127.0.0.1" when it has none. */
	public static String getClientIP(boolean ipv4) throws SocketException {
		// The first match in the platform's interface order wins.
		for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			for (InetAddress a : Collections.list(ni.getInetAddresses())) {
				if (!a.isLoopbackAddress() && (!ipv4 || a instanceof Inet4Address))
					return a.getHostAddress();
			}
		}
		return "127.0.0.1";
	}

	/** The address the quote server sees this device come from; "" when ipv4 and it is not IPv4. */
	public static String getPublicIP(boolean ipv4) throws Exception {
		String ip = Etc.uploadHttpData(PUBLIC_IP_URL, null).trim();
		// An IPv6 answer contains ':', so when IPv4 is asked for it gives "".
		return ipv4 && ip.indexOf(':') >= 0 ? "" : ip;
	}
}
