/*
 * Manages the account picker and the account-password field that trading screens build on.
 * initAccountPanel fills a spinner from the TradeSession accounts and wires the selection and
 * click listeners. The secure keypad hands passwords back through handleSecureDataInput, and
 * subclasses react by overriding onAccountChanged and resetResultData. The selected index lives in
 * TradeSession and passwords live on the TradeAccount objects, not in the view. initAccountPanel
 * must run before onClick, handleSecureDataInput or the handler touch accountList and pwdAccount;
 * SecureAccountHandler applies the clear, fill, notice and enable codes below to the field and the
 * selected account.
 */
package semaphore.stocktrade.core;

import android.app.Activity;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import semaphore.stocktrade.AppHandler;
import semaphore.stocktrade.SecureActivity;
import semaphore.stocktrade.TradeApp;
import semaphore.stocktrade.tradecore.R;
import semaphore.stocktrade.util.Util;

public class SecureAccountActivity extends SecureActivity implements View.OnClickListener
{
    // handler msg
    public static final int	CLEAR_ACCOUNT_PASSWORD	= 97;
    public static final int	ENABLE_ACCOUNT_PASSWORD	= 98;
    public static final int	FILL_ACCOUNT_PASSWORD		= 99;
    public static final int	SHOW_DELAY_MSG					= 100;
    public static final int	RESET_RESULT_DATA				= 101;

    @Override
    protected AppHandler createHandler()
    {
        // Each activity instance gets its own handler bound to it, so the message branches can
        // cast getActivity() back to this class and reach pwdAccount.
        return new SecureAccountHandler(this);
    }

    private Spinner	accountList;

    /**
     * Shows the plain password of the selected account, and clicking it opens the secure keypad;
     * it stays null until the last lines of initAccountPanel run.
     */
    protected TextView pwdAccount;

    protected void initAccountPanel()
    {
    	TradeSession ts = TradeSession.getInstance();
    	
    	// Without a session there are no accounts to list, so the screen closes before any view is
    	// looked up.
    	if(ts == null)
    	{
    		Log.d("tcore", "SecureAccountActivity, initAccountPanel, finish() 1");
        	finish();
    		return;
    	}
    	
    	ArrayList<TradeAccount> accounts = ts.getAccounts();
    	
        if ( (accounts == null)||(accounts.size() == 0) )
        {
        	Log.d("tcore", "SecureAccountActivity, initAccountPanel, accounts == null or size = 0");        	
        	Log.d("tcore", "SecureAccountActivity, initAccountPanel, finish() 2");
        	
        	// An empty or missing account list also logs the session out before the screen closes.
        	ts.doLogout(true);        	
        	finish();
        	
            return;
        }
        accountList = (Spinner) findViewById(R.id.accountList);
        // A long press on the spinner opens the options menu instead of the normal long-click
        // handling.
        accountList.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                openOptionsMenu();
                return true;
            }
        });
        ArrayAdapter<TradeAccount> adapter = new ArrayAdapter<TradeAccount>(this, android.R.layout.simple_spinner_item, accounts);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        accountList.setAdapter(adapter);
        accountList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
            	TradeSession ts = TradeSession.getInstance();
                // When the position already matches the session's index, the stored password is
                // kept; the account is refreshed only if it already has a plain password.
                if ( ts.getSelectedAccountIndex() == position)
                {
                    // 같은 계좌를 다시 선택한 경우 비밀번호가 있을 때만 갱신
                    TradeAccount account = ts.getSelectedAccount();
                    if (account != null && !Util.isEmpty(account.getPlainPassword()))
                    {
                        onAccountChanged(account);
                    }
                }
                else
                {
                    // On a switch, the session index moves first and subclass results are reset.
                    // Then either the stored password is shown and onAccountChanged runs, or the
                    // keypad opens and onAccountChanged runs later from handleSecureDataInput.
                    TradeAccount account = ts.setSelectedAccount(position);

                    resetResultData();

                    if (Util.isEmpty(account.getPlainPassword()))
                    {
                        // Clears both halves, so confirmAccount fails for this account until a new
                        // password comes from the keypad.
                        account.setPassword(null, null);
                        pwdAccount.setText(null);
                        showTransKey(position);
                    }
                    else
                    {
                        pwdAccount.setText(account.getPlainPassword());
                        onAccountChanged(account);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });
        pwdAccount = ((TextView) findViewById(R.id.pwdAccount));
        pwdAccount.setOnClickListener(this);
        pwdAccount.setHint(TradeApp.msgAccountPasswordInputHint);
    }
    

    protected void clearAccountPassword()
    {
        TradeSession ts = TradeSession.getInstance();
    	int sel = ts.getSelectedAccountIndex();
        // Calling setSelectedAccount with the current index only obtains the selected
        // TradeAccount; the index itself stays the same.
        TradeAccount account = ts.setSelectedAccount(sel);
        account.setPassword(null, null);
        pwdAccount.setText(null);
    }

    private void showTransKey(int accountIndex)
    {
        TradeSession ts = TradeSession.getInstance();
        ts.showSecureKeyboard(this, accountIndex, true, TradeApp.msgAccountPasswordKeypadTitle);
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.pwdAccount)
        {
            showTransKey( accountList.getSelectedItemPosition() );
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // accountList is still null when initAccountPanel has not run or returned early, so the
        // restore is skipped in that case.
        if (accountList != null)
        {
            int index = TradeSession.getInstance().getSelectedAccountIndex();
            accountList.setSelection(index);
            TradeAccount account = getSelectedAccount();
            pwdAccount.setText( account.getPlainPassword() );
        }
    }

    @Override
    public final void handleSecureDataInput(int secureType, String plainPassword, String encryptedPassword)
    {
        // A keypad result with empty or null encrypted text leaves the account and the field
        // unchanged.
        if (encryptedPassword == null || encryptedPassword.length() == 0)
        {
            return;
        }
        TradeAccount account = getSelectedAccount();
        account.setPassword(plainPassword, encryptedPassword);
        pwdAccount.setText( plainPassword );

        // Runs the same refresh as picking an account that already has a password.
        onAccountChanged(account);
    }

    // called when the selected account or its password changes
    protected boolean onAccountChanged(TradeAccount account)
    {
        // 계좌가 변경된 경우에 기본적으로 refresh하도록..
        TradeSession.getInstance().sendTR("onAccountChanged", "");
        return true;
    }

    public final TradeAccount getSelectedAccount()
    {
        // Reads the spinner's current item, not TradeSession, and relies on the adapter holding
        // TradeAccount objects.
        return (TradeAccount) accountList.getSelectedItem();
    }


    protected boolean resetResultData()
    {
        // Subclasses override this to clear results shown for the previous account; it is called
        // on every switch to a different position.
        return true;
    }


    public boolean confirmAccount()
    {
        TradeAccount account = getSelectedAccount();
        // Only the encrypted half is checked, so an account with a plain password but no encrypted
        // one still gets the password alert.
        if (account == null || Util.isEmpty( account.getEncryptedPassword() ))
        {
            TradeApp.showAlert(null, TradeApp.msgPasswordRequest);
            return false;
        }
        return true;
    }


    static class SecureAccountHandler extends AppHandler
    {
        SecureAccountHandler(Activity a)
        {
            super(a);
        }

        @Override
        public void handleMessage(Message msg)
        {
            // Clears both the visible field and the stored password of the selected account.
            if (msg.what == CLEAR_ACCOUNT_PASSWORD)
            {
                SecureAccountActivity sa = (SecureAccountActivity) super.getActivity();
                sa.pwdAccount.setText(null);
                TradeAccount acct = sa.getSelectedAccount();
                acct.setPassword(null, null);
            }
            else if (msg.what == FILL_ACCOUNT_PASSWORD)
            {
                if (msg.obj != null)
                {
                    SecureAccountActivity sa = (SecureAccountActivity) super.getActivity();
                    String[] pwd = (String[]) msg.obj;
                    // msg.obj must be a String array holding the plain then the encrypted
                    // password; an array shorter than two is ignored.
                    if (pwd.length > 1)
                    {
                        sa.pwdAccount.setText(pwd[0]);
                        sa.getSelectedAccount().setPassword(pwd[0], pwd[1]);
                    }
                }
            }
            else if (msg.what == SHOW_DELAY_MSG)
            {
                if (msg.obj != null)
                {
                    TradeApp.showNotify(msg.obj.toString());
                }
            }
            if (msg.what == ENABLE_ACCOUNT_PASSWORD)
            {
                SecureAccountActivity sa = (SecureAccountActivity) super.getActivity();
                // An arg1 of 1 enables the password field and any other value disables it.
                sa.pwdAccount.setEnabled(msg.arg1 == 1);
            }
            else
            {
                super.handleMessage(msg);
            }
        }
    }

}
