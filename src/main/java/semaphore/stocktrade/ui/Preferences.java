/*
 * Builds the settings screen from one of two XML layouts, chosen by Globals.disableOrderSet. The
 * reduced layout only wires the support mail, store link and version rows. The full layout also
 * mirrors Globals values into checkboxes, and extendedPreference adds a per-agent multi-login
 * checkbox or removes the trade category. Leaving with Back reloads Globals from the stored
 * preferences. The multi-login change is forwarded through TradeSession only while TradeMain
 * reports a live tab, and a sellTabToFirst change ends the whole process after confirmation.
 */
package semaphore.stocktrade.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.WindowManager;

import semaphore.stocklib.Etc;
import semaphore.stocktrade.Globals;
import semaphore.stocktrade.TradeApp;
import semaphore.stocktrade.core.TradeSession;
import semaphore.stocktrade.tradecore.R;
import semaphore.stocktrade.util.mlog;

public class Preferences extends PreferenceActivity 
	implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {
	/**
	 * Created only for the two agents matched in extendedPreference, and the multilogin branch of
	 * onPreferenceChange relies on it existing.
	 */
	CheckBoxPreference woori;
    Preference prefCustomerSupport;
    Preference prefGoStore;
    Context context;

    /**
     * Receives POST_INIT 300 ms after each focus gain; that case takes no action.
     */
    public final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case POST_INIT:
                    break;
            }
        }
    };
    
    static final int POST_INIT = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		context = this;
		
		// The reduced layout has no checkboxes and no trade category, so only the shared rows are
		// wired here.
		if (Globals.disableOrderSet) {
			addPreferencesFromResource(R.xml.preference_web);
			
			prefCustomerSupport = findPreference("prefCustomerSupport");
			prefCustomerSupport.setOnPreferenceClickListener(this);

			prefGoStore = findPreference("prefGoStore");
			prefGoStore.setOnPreferenceClickListener(this);

			Preference prefVersion = findPreference("prefVersion");
			prefVersion.setSummary(TradeApp.getProgramVersion());
		}
		else {		
			addPreferencesFromResource(R.xml.preference);
			PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			
			CheckBoxPreference chkUseNumKeyset = (CheckBoxPreference)findPreference("useNumKeyset");
			// Shows the current Globals values; the box is greyed out when the number keyset is
			// not enabled.
			chkUseNumKeyset.setChecked(Globals.useNumKeyset);
			chkUseNumKeyset.setEnabled(Globals.enableNumKeyset);
			Log.i("lcwPre", "Preference.... onCreate() : Globals.enableNumKeyset="+Globals.enableNumKeyset+", Globals.useNumKeyset="+Globals.useNumKeyset);
			
			CheckBoxPreference chkUsePresetPrice = (CheckBoxPreference)findPreference("usePresetPrice");
			chkUsePresetPrice.setChecked(Globals.usePresetPrice);	
			
			CheckBoxPreference chkSellTabToFirst = (CheckBoxPreference)findPreference("sellTabToFirst");
			// Of these checkboxes only sellTabToFirst gets a change listener, so its change goes
			// through the restart dialog in onPreferenceChange.
			chkSellTabToFirst.setOnPreferenceChangeListener(this);
			
			prefCustomerSupport = findPreference("prefCustomerSupport");
			prefCustomerSupport.setOnPreferenceClickListener(this);

			prefGoStore = findPreference("prefGoStore");
			prefGoStore.setOnPreferenceClickListener(this);

			Preference prefVersion = findPreference("prefVersion");
			prefVersion.setSummary(TradeApp.getProgramVersion());

			extendedPreference();
		}
	}
	
	
	@Override
	public void onBackPressed() {
		// Reloads Globals from the stored preferences, with argument 0, before closing, so that
		// checkbox changes made here take effect.
		Globals.setGlobalsFromPref(getBaseContext(),0);
		finish();
	}
	
	
	@Override
	public void onContentChanged() {
		super.onContentChanged();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			handler.sendEmptyMessageDelayed(POST_INIT, 300);
		}
	}
	
	
	@Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) 
    { 
		// Keeps only the low 16 bits of the request code, so 0x0001270F becomes 0x270F, which is
		// 9999, and still matches the case below.
		int req = requestCode&0x0000ffff;
        super.onActivityResult( req, resultCode, data );
        switch( req ) 
        { 
        case 9999:
            // A child screen that returns result code 9999 for request 9999 also closes this
            // screen.
            if( resultCode == 9999 ) 
            {
                finish();
            }
            break;
        } 
    }
	
	
    /**
     * Returns false in every case, so the framework's default click handling still runs after the
     * mail chooser or store page is opened.
     */
    public boolean onPreferenceClick(Preference preference) {
    	String key = preference.getKey();
    	Log.d("lcw", "pref key="+key);
    	if (key.equals("prefCustomerSupport")) {
        	// The mail body is a request header followed by the build info for this class name,
        	// and the mail title names the current trade agent.
        	String subject = "증권통고객지원팀<support@helpdesk.example >", content  = "요청내용:\n\n\n----------------------------------\n" + TradeApp.buildInfoBody(getClass().getName());
		    startActivity(Intent.createChooser(Etc.createEmailIntent(subject, "", "증권통 [" + TradeApp.getTradeAgentName(TradeApp.AgentName) + "] 거래모듈 문의", content), "메일 보내기"));
        }
    	else if (key.equals("prefGoStore")) {
    	    Globals.gotoMyStorePage(this);
        }
    	return false;
    }




	void extendedPreference()
	{
		 // May be null; it is only needed when the category is removed.
		 PreferenceScreen prefScreen = (PreferenceScreen)findPreference("mainPreference");

		// 거래모듈 사용현황		
		PreferenceCategory tradeCat = (PreferenceCategory) findPreference("tradeCat");
		// Without the category there is nowhere to add the checkbox and nothing to remove.
		if( tradeCat == null) 
		    return;

		if( TradeApp.AgentName.equals("woorituja") || 
				TradeApp.AgentName.equals("woorimug") ) {
			woori = new CheckBoxPreference(this);
			// The key is the agent name plus "multilogin", for example "wooritujamultilogin", and
			// the same key is read from TradeApp's shared preferences, defaulting to false.
			woori.setKey(TradeApp.AgentName+"multilogin");
			woori.setTitle("멀티로그인을 허용합니다");
			mlog.h(TradeApp.AgentName+"multilogin = "+TradeApp.getSharedPreferences().getBoolean(TradeApp.AgentName+"multilogin", false)); 
			tradeCat.addPreference(woori);
			woori.setChecked(TradeApp.getSharedPreferences().getBoolean(TradeApp.AgentName+"multilogin", false));
			woori.setOnPreferenceChangeListener(this);
			
			// A negative alive-tab index is treated as not logged in, so the box is disabled and a
			// summary asks the user to log in first.
			if(TradeMain.getAliveTabIndex() < 0){
				woori.setEnabled(false);
				woori.setSummary("로그인후 사용가능합니다.");
			}else{
				woori.setEnabled(true);
			}
		}
		else {
			if( prefScreen == null ) {
			    return;
			}
			
			// Agents other than the two above lose the whole trade category.
			prefScreen.removePreference(tradeCat);
		}
	}


	@Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
    	String key = preference.getKey();
    	// While a tab is alive, the key and new value are sent with sendTR and true accepts the
    	// change. Otherwise a notice is shown and false keeps the old checked state.
    	if (key.equals(TradeApp.AgentName+"multilogin") ) {
			if(TradeMain.getAliveTabIndex() >= 0){
				
				woori.setChecked(woori.isChecked());
				
				TradeSession.getInstance().sendTR(key, newValue);
				
				return true;
			}else{
				TradeApp.showNotify("로그인 후 설정가능합니다.");
				return false;
			}
			
    	}else if (key.equals("sellTabToFirst") ) {
    		
            // The change is accepted at once by returning true below. The non-cancelable dialog
            // then makes the user confirm the restart.
            final AlertDialog dialog = new AlertDialog.Builder(this).create();
            dialog.setTitle("설정 변경 확인");
            dialog.setMessage("해당 설정을 적용하기 위해서는 프로그램을 재시작해야 합니다. \n\n자동 종료 후 거래모듈을 재시작하시기 바랍니다.\n");
            dialog.setCancelable(false);
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, "확인", new TradeApp.ConfirmListener() {
                public void onClick(DialogInterface dialog, int which) {

    				// On confirm, Globals are reloaded and the screen closes. After doExitProgram,
    				// System.exit(0) ends the process, so the new tab order is applied on the next
    				// start.
    				Globals.setGlobalsFromPref(Preferences.this.getBaseContext(),0);

                    Preferences.this.finish();
                    TradeSession.getInstance().doExitProgram();
                    System.runFinalization();
                    System.exit(0);
                }
            });
            // A failed show is only logged, and the new value stays accepted.
            try {
                dialog.show();
            } catch (WindowManager.BadTokenException e) {
            	Log.e("lcw", "WindowManager.BadTokenException e = "+e.getMessage());
            } catch (Exception e) {
            	Log.e("lcw", "showConfirm Exception e = "+e.getMessage());
            }
			return true;
    	}
    	else
    		return true;
    }
}
