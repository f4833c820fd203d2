/*
 * Immutable record of one price level: a price, the amount at that price, and whether it is on the
 * selling side.
 */
package semaphore.stocktrade.core;

public class HogaInfo {
    private final int price;
    private final int amount;
    private final boolean forSale;

    public HogaInfo(int price, int amount, boolean forSale) {
        this.price = price;
        this.amount = amount;
        this.forSale = forSale;
    }

    public final int getPrice() { return price; }
    public final int getAmount() {
        return amount;
    }

    public final boolean isForSell() {
        return forSale;
    }
}
