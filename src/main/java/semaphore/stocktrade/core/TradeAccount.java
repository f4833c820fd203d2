/*
 * Describes one trading account in the account spinner, where toString supplies the label, and
 * keeps its password in two forms: the plain text and the encrypted text from the secure keypad.
 * When TradeApp.cr is set, setPassword stores both through cr's encryption and the getters decrypt
 * them. isSecPW records which kind of storage was used, so reads match the latest write.
 */
package semaphore.stocktrade.core;

import android.util.Log;

import semaphore.stocktrade.TradeApp;
import semaphore.stocktrade.util.Util;

public class TradeAccount
{
    private String encryptedPassword;
    
    private String plainPassword;

    private String accNo;

    private String accName;
    
    private String dispNo;
    
    private String extraField = "";
    
    private boolean isSecPW = false;
    
    private String rmsType; //"RMS" or null, RMS 계좌 구분을 위한 타입 구분 
    
    public TradeAccount(String accNo, String accName, String mix)
    {
        // accNo, accName and mix must be non-null because each is trimmed; only this constructor
        // sets rmsType to an empty string.
        this.accNo = accNo.trim();
        this.accName = accName.trim();
        this.dispNo = mix.trim();
        this.rmsType = "";
    }
    
    public TradeAccount(String accNo, String accName, String mix, String rmsType)
    {
        this.accNo = accNo.trim();
        this.accName = accName.trim();
        this.dispNo = mix.trim();
        this.rmsType = rmsType;
    }   
    
    public TradeAccount(String accNo, String accName, String mix, String rmsType, String extraField)
    {
    	this(accNo, accName, mix, rmsType);
        this.extraField = extraField;
    }
    
    public void setPassword(String plainPassword, String encryptedPassword)
    {
    	if(TradeApp.cr == null) {
    		// Without cr, both values are stored exactly as given, and the getters return them
    		// with only null guarded.
    		isSecPW =  false;
    		this.plainPassword = plainPassword;
    	    this.encryptedPassword = encryptedPassword;
    	    Log.e("tcore", "TradeAccount : isSecPW is false!!!! ");
    	    return;
    	}
    	
    	isSecPW =  true;
    	// Empty or null input encrypts to an empty string, so clearing with nulls makes both
    	// getters return an empty string.
    	this.plainPassword = encrypt(plainPassword);
    	this.encryptedPassword = encrypt(encryptedPassword);
    }
    
    public String getEncryptedPassword()
    {
    	if(!isSecPW) {
    		return Util.guardNull(encryptedPassword);
    	}
    	else {
    		return Util.guardNull(decrypt(encryptedPassword));
    	}
    }
    
    public String getPlainPassword() {
    	if(!isSecPW) {
    		return Util.guardNull(plainPassword);
    	}
    	else
    		return Util.guardNull(decrypt(plainPassword));
    }
    
    @Override
    public String toString()
    {
        if (accName == null || accName.length() == 0)
        {
            return dispNo;
        }
        else
        {
            // For example, display number 123-45 with the name Main gives the label
            // "123-45(Main)".
            return dispNo + "(" + accName + ")";
        }
    }
    
    public String getAccountNo()
    {
        return accNo;
    }
    
    public String getRmsType()
    {
        return rmsType;
    }
    
    public String getExtraField()
    {
        return extraField;
    }
    
    private static String encrypt(String plainText)
    {
    	if(Util.isEmpty(plainText) || TradeApp.cr == null) {
        	return "";
    	}
    	else {
    		return TradeApp.cr.encrypt(plainText);
    	}
    }  
    
    private static String decrypt(String cipherText)
    {
    	if(Util.isEmpty(cipherText) || TradeApp.cr == null) {
    		return "";
    	}
    	else {
    		return TradeApp.cr.decrypt(cipherText);
    	}
    } 
   
    
}
