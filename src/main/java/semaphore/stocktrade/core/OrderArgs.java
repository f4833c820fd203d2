/*
 * Bundles the inputs of one order: account, stock code and name, amount, price and optional extra
 * string data. The constructors differ in how the order kind is given. The first two take an
 * OrderOption, and the first one also takes a date. The third takes a StockData instead. Whichever
 * of option and orderInfo is not passed is null, and date$ is null outside the first constructor,
 * so readers must check which one is set. extData and tradeHandler remain mutable after
 * construction.
 */
package semaphore.stocktrade.core;

import java.util.HashMap;

import semaphore.stocktrade.ui.TradeHandler;

public class OrderArgs {
    public final TradeAccount account;
    public final OrderOption option;
    public final String stockNo;
    public final String stockName;
    public final int amount;
    public final int price;
    public final StockData orderInfo;
    public final String date$;
    public HashMap<String, String> extData = null;
    /**
     * No constructor sets this field, so it stays null until a caller assigns it.
     */
    public TradeHandler tradeHandler;

    public OrderArgs(TradeAccount account,
                        OrderOption option,
                        String stockNo,
                        String stockName,
                        int amount,
                        int price,
                        String date,
                        HashMap<String, String> extData) {
        this.account = account;
        this.option = option;
        this.stockNo = stockNo;
        this.amount = amount;
        this.price = price;
        this.orderInfo = null;
        this.date$ = date;
        this.extData = extData;
        this.stockName = stockName;
    }

    public OrderArgs(TradeAccount account,
                        OrderOption option,
                        String stockNo,
                        String stockName,
                        int amount,
                        int price,
                        HashMap<String, String> extData) {
        this.account = account;
        this.option = option;
        this.stockNo = stockNo;
        this.amount = amount;
        this.price = price;
        this.orderInfo = null;
        this.date$ = null;
        this.extData = extData;
        this.stockName = stockName;
    }

    public OrderArgs(TradeAccount account,
                        StockData orderInfo,
                        String stockNo,
                        String stockName,
                        int amount,
                        int price,
                        HashMap<String, String> extData) {
        this.account = account;
        this.option = null;
        this.orderInfo = orderInfo;
        this.stockNo = stockNo;
        this.amount = amount;
        this.price = price;
        this.date$ = null;
        this.extData = extData;
        this.stockName = stockName;
    }

    public OrderOption getOption() {
        return this.option;
    }


}
