/*
 * Holds one stock's fields from a response as a key-to-value map, plus a separate map of color
 * values. The full constructor normalises the stock number, lets TradeMain.filterItems build the
 * stored map and fill colorItems, and takes an order number from TradeSession; the map-only
 * constructor sets none of these. Order price and price type are not stored here but asked of
 * TradeSession for this object.
 */
package semaphore.stocktrade.core;

import java.util.HashMap;
import java.util.Map;

import semaphore.stocktrade.ui.TradeMain;
import semaphore.stocktrade.util.Util;

public class StockData
{
    private String stockNo;

    private String companyName;

    private HashMap items;
    
    private HashMap<String, String> colorItems = new HashMap<String, String>();
    
    private String trCode;

    private String priceType;
    
    private int orderNo;
    
    public int tartgetPage;
    
    public StockData(String stockNo, String trCode, String companyName, HashMap items)
    {
    	this.stockNo = Util.makeSimpleStockCode(stockNo);
        this.companyName = companyName;
        // colorItems is created by its field initializer before this body runs, so filterItems can
        // fill it here.
        this.items = TradeMain.filterItems(items, colorItems);

        this.trCode = trCode;
        this.orderNo = TradeSession.getInstance().getOrderNo(this);
    }
    
    /**
     * stockNo and trCode stay null and orderNo stays 0 with this constructor.
     */
    public StockData(HashMap items)
    {
        this.items = items;
        this.companyName = "";
    }

    public final String getStockNo()
    {
        return Util.guardNull(stockNo);
    }

    public final String getCompanyName2()
    {
        return companyName;
    }

    public final String getValue(String key)
    {
        Object r = items.get(key);
        return r == null ? null : r.toString();
    }

    public final void setValue(String key, String value)
    {
        items.put(key, value);
    }
    
    public final void setColorValue(String key, String value)
    {
    	colorItems.put(key, value);
    }

    public final void removeValue(String key)
    {
        items.remove(key);
    }

    public final HashMap getItems()
    {
        return items;
    }
    
    public final void appendItems(HashMap items)
    {
    	if(items == null)
    		return;
        // With no map yet, the given map itself is adopted rather than copied, so later setValue
        // calls also change the caller's map.
        if (this.items == null)
        	this.items = items;
        else
        	this.items.putAll(items);
    }

    public final String getColorValue(String ext)
    {
    	if(colorItems == null || colorItems.size()<= 0 || Util.isEmpty(ext))
    		return "";
    	
    	String result = colorItems.get(ext);
    	if(Util.isEmpty(result)) {
    		// Falls back to the key with KeyShowUDColor appended, and returns null when neither
    		// key is present.
    		result = colorItems.get(ext + "KeyShowUDColor");
    	}
    	
    	return result;
    }
    
    public final int getIntValue(String name, int def)
    {
        try
        {
            // Strips leading zeros but keeps the last digit, then removes commas: "001,200" gives
            // 1200 and "000" gives 0; a missing key or a non-number returns def.
            return Integer.parseInt( getValue(name).replaceFirst("^0+(?!$)", "").replaceAll(",", "") );
        }
        catch (Exception e)
        {
            return def;
        }
    }

    public String getTrCode() {
		return trCode;
	}
	
    public int getOrderNo() {
		return orderNo;
	}
    
    public void clearOrderNo() {
		this.orderNo = 0;
	}
    
	public int getOrderPrice() {
		return TradeSession.getInstance().getOrderPrice(this);
	}
	
    public String getPriceType() {
		return TradeSession.getInstance().getPriceType(this);
	}
    
    public Map.Entry[] getEntries()
    {
        // Passing the shared zero-length array lets toArray allocate a Map.Entry array of the
        // right size.
        return (Map.Entry[]) items.entrySet().toArray(noEntries);
    }
    
    Map.Entry[] noEntries = new Map.Entry[0];
}
