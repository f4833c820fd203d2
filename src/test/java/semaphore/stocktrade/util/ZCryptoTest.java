/*
 * Checks that ZCrypto round-trips text, Korean included, under one key. It also checks that a
 * wrong key, empty input or text that isn't Base64 decrypts to an empty string.
 */
package semaphore.stocktrade.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class ZCryptoTest {
	@Test
	public void decryptUndoesEncryptUnderTheSameKeyOnly() {
		ZCrypto c = new ZCrypto("zhdj9Wkd");
		String cipher = c.encrypt("비밀번호 1234");
		assertNotEquals("비밀번호 1234", cipher);
		assertEquals("비밀번호 1234", c.decrypt(cipher));
		assertEquals("", new ZCrypto("other").decrypt(cipher));
		ZCrypto empty = new ZCrypto("");
		assertEquals("x", empty.decrypt(empty.encrypt("x")));
	}

	@Test
	public void badCipherTextGivesEmptyText() {
		ZCrypto c = new ZCrypto("zhdj9Wkd");
		assertEquals("", c.decrypt(""));
		assertEquals("", c.decrypt("rIn+oy6RzIiU3Y8cTMGuGQ=="));
		assertEquals("", c.decrypt("not base64!"));
	}
}
