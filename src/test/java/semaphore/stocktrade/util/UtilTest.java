/*
 * Checks the Util helpers with JUnit: number parsing and formatting, six-character stock codes,
 * and yyyyMMddHHmmss date strings converted both ways.
 */
package semaphore.stocktrade.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.Test;

public class UtilTest {
	@Test
	public void numbersParseWithCommasAndGiveZeroOtherwise() {
		assertEquals(12345, Util.tryParseInt0("12,345"));
		assertEquals(0, Util.tryParseInt0("abc"));
		assertEquals(0, Util.tryParseInt0(null));
		// 3000000000 is beyond int range, so the int parser gives 0, while the long parser below
		// accepts it with spaces and commas.
		assertEquals(0, Util.tryParseInt0("3000000000"));
		assertEquals(3000000000L, Util.tryParseLong0(" 3,000,000,000 "));
		// Decimals are dropped, not rounded: .56 would otherwise round up to 1,235.
		assertEquals("1,234", Util.truncDecimalPlace("1,234.56"));
		assertEquals("1,234,567", Util.MoneyFormat("1234567"));
	}

	@Test
	public void stockCodesAreSixDigits() {
		assertEquals("005930", Util.makeSimpleStockCode("5930"));
		assertEquals("005930", Util.makeSimpleStockCode("A005930"));
		assertEquals("", Util.makeSimpleStockCode(null));
		assertTrue(Util.isValidStockNo("005930"));
		assertFalse(Util.isValidStockNo("5930"));
		assertTrue(Util.isValidStockNo("00088K"));
		assertFalse(Util.isValidStockNo(null));
	}

	@Test
	public void datesConvertBothWays() {
		Date d = Util.convertStringToDate("20240305143000");
		assertEquals("20240305143000", Util.convertDateToString(d));
		assertNull(Util.convertStringToDate("bad"));
		// 27 February to 5 March 2024 is 7 days because 2024 has 29 February; the result is
		// signed, so an earlier second date gives -1.
		assertEquals(7, Util.getDiffDays("20240227", "20240305"));
		assertEquals(-1, Util.getDiffDays("20240102", "20240101"));
		assertEquals("03", Util.makeZerfilledDigit$(3, 2));
		assertEquals("2024/03/05", Util.makeDateFormat("20240305"));
	}
}
