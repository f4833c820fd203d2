package semaphore.stocklib;

public class StockPrice {
	/**
	 * Price tick (호가 단위) of the exchange (KOSPI) table for a price level: 1 won under 1,000, 5
	 * under 5,000, 10 under 10,000, 50 under 50,000, 100 under 100,000, 500 under 500,000, then
	 * 1,000. 0 (no tick) for a price of 0 or less, e.g. before the first quote.
	 */
	public static int getStepValue(int price) {
		// Each limit takes the next tick: 4,999 steps by 5, 5,000 by 10.
		if (price <= 0) return 0;
		if (price < 1000) return 1;
		if (price < 5000) return 5;
		if (price < 10000) return 10;
		if (price < 50000) return 50;
		if (price < 100000) return 100;
		if (price < 500000) return 500;
		return 1000;
	}
}
