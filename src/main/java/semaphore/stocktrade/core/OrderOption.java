/*
 * Describes whether an order option allows price editing, and its label.
 */
package semaphore.stocktrade.core;

public interface OrderOption {
    boolean isPriceEditable();
    CharSequence getPriceTypeLabel();

    @Override
    String toString();
}
