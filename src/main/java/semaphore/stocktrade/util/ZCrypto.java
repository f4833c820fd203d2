package semaphore.stocktrade.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import semaphore.stocklib.Crypto;

/** String cipher keyed by a string: UTF-8 text through {@link Crypto}, Base64 text out. */
public class ZCrypto {
	private final Crypto crypto;

	public ZCrypto(String key) {
		crypto = new Crypto(key);
	}

	public String encrypt(String plain) {
		// UTF-8 is used both ways, so decrypt with the same key gives back any text.
		return Base64.getEncoder().encodeToString(crypto.encrypt(plain.getBytes(StandardCharsets.UTF_8)));
	}

	/** The plain text, or "" when cipher is null or not text that encrypt made with the same key. */
	public String decrypt(String cipher) {
		try {
			return new String(crypto.decrypt(Base64.getDecoder().decode(cipher)), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException | NullPointerException e) {
			return "";
		}
	}
}
