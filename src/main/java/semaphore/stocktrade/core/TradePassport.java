/*
 * Declares what a logged-in identity supplies to trading code: user and password values,
 * certificate details and public key, certificate signing, and saving login state.
 */
package semaphore.stocktrade.core;

public interface TradePassport
{
    int getidType();

    String getUserId();

    String getCertificationIssuerName();

    String getSerialNumberHex();
    
    byte[] performCertSign(byte[] b, boolean validFlag);

    String getUserPassword();

    void saveLoginState();

    String getPassword();

    String getPhoneNo();

    String getEncodedUserPassword();
    
    int getCertLevel();
    
    byte[] getPublicKey();

}
