package semaphore.stocktrade.util;

import java.io.IOException;

public class Base64 {
	/** Option: the URL- and file-name-safe alphabet ('-' and '_' for '+' and '/'). */
	public static final int URL_SAFE = 16;

	/**
	 * Base64 text of source; other option bits are ignored. Declares IOException, which the
	 * callers catch, though java.util.Base64 never throws it.
	 */
	public static String encodeBytes(byte[] source, int options) throws IOException {
		// Both encoders pad with '=' and add no line breaks.
		java.util.Base64.Encoder enc = (options & URL_SAFE) != 0
				? java.util.Base64.getUrlEncoder() : java.util.Base64.getEncoder();
		return enc.encodeToString(source);
	}
}
