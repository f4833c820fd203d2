/*
 * Checks two stocklib rules: the tick StockPrice.getStepValue gives on either side of each price
 * band edge, and that Crypto output for a header-sized text fits a one-byte length and decrypts
 * back.
 */
package semaphore.stocklib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StockPriceTest {
	@Test
	public void tickChangesAtEachBandEdge() {
		// Pairs of price and expected tick: 4999 still steps by 5, while 5000 steps by 10.
		int[][] edges = { { 0, 0 }, { 999, 1 }, { 1000, 5 }, { 4999, 5 }, { 5000, 10 }, { 10000, 50 },
				{ 49999, 50 }, { 50000, 100 }, { 100000, 500 }, { 499999, 500 }, { 500000, 1000 } };
		for (int[] e : edges)
			assertEquals("price " + e[0], e[1], StockPrice.getStepValue(e[0]));
	}

	@Test
	public void siseHeaderFitsItsOneByteLength() {
		byte[] plain = ("ffffffffffffffffffffffffffffff" + " " + "P01012345678").getBytes();
		byte[] enc = new Crypto("CRYPTO_KEY_PLACEHOLDER").encrypt(plain);
		assertTrue(enc.length <= 255);
		assertEquals(new String(plain), new String(new Crypto("CRYPTO_KEY_PLACEHOLDER").decrypt(enc)));
	}
}
