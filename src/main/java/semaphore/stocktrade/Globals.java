/*
 * Holds app-wide trading settings and account identity in static fields, loads them from the
 * default shared preferences, and offers helpers to open a store page, end the process and read
 * encoded account values. Because every field is static, the constructor, setNumKeyset and
 * setGlobalsFromPref change state seen by the whole app. The default* fields supply both the
 * starting values and the fallbacks used when a key is missing. The saved account id and nickname
 * are read from the separate PREF_NAME file.
 */
package semaphore.stocktrade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

import semaphore.stocktrade.ui.TradeMain;
import semaphore.stocktrade.util.Util;

public class Globals {
    public final static String corePackID = "semaphore.stocktrade.tradecore";
    public final static String PREF_NAME = "myCustomSharedPrefs";

    public static String tagSavedAccountId = "semaphore.stockclient.saved.accountid";
    public static String tagSavedNickname = "semaphore.stockclient.saved.nickname";

    public static String accountID = "";
    public static String nickname = "";

    public final static String tagUseNumKeyset = "useNumKeyset";
    public final static String tagUsePresetPrice = "usePresetPrice";
    public final static String tagSellTabToFirst = "sellTabToFirst";
    public final static String tagSavedPrice = "savedPrice";
    public final static String tagIsSavedPrice = "isSavedPrice";

    public static boolean defaultIsSavedPrice = true;
    public static boolean isSavedPrice = defaultIsSavedPrice;
    public static String savedPrice = ""; // 주문가 기본 저장

    public static boolean disableOrderSet = false;

    public static boolean enableNumKeyset = false;
    public static boolean defaultUseNumKeyset = false;
    public static boolean useNumKeyset = defaultUseNumKeyset;

    public static boolean defaultUsePresetPrice = true;
    public static boolean usePresetPrice = defaultUsePresetPrice;

    public static boolean defaultSellTabToFirst = false;
    public static boolean sellTabToFirst = defaultSellTabToFirst;

    public static String packID = corePackID;

    public static final int JangMagamHour = 15;
    public static final int JangMagamMin = 30;

    /**
     * Constructing an instance resets shared state: the number keyset is turned off without
     * reading preferences, and order setting is re-enabled.
     */
    public Globals() {
        disableNumkeyset();
        enableOrderSet();
    }

    public static void disableOrderSet() {
        disableOrderSet = true;
    }
    public static void enableOrderSet() {
        disableOrderSet = false;
    }
    public static void disableNumkeyset() {
        setNumKeyset(false, false, null);
    }
    public static void enableNumkeyset(Context context) {
        setNumKeyset(true, false, context);
    }

    /**
     * useNumKeyset is first reset to defaultEnable. Only when the keyset is enabled and a context
     * is given does kind 1 then replace it with the stored value, which falls back to that same
     * default.
     */
    public static void setNumKeyset(boolean enable, boolean defaultEnable, Context context) {
        enableNumKeyset = enable;
        defaultUseNumKeyset = defaultEnable;
        useNumKeyset = defaultUseNumKeyset;
        if(enableNumKeyset && context != null)
            setGlobalsFromPref(context, 1);
    }

    public static void setPackageID(final String packageID) {
        // A null or empty id is ignored, so packID keeps its previous value, which starts as
        // corePackID.
        if(packageID == null || packageID.length() <= 0) return;
        packID = packageID;
    }

    /**
     * Kind 0 loads every group, and kinds 1 to 4 load one group each; for example, kind 3 reads
     * only isSavedPrice and savedPrice. Any other kind loads nothing but still logs.
     */
    public static void setGlobalsFromPref(Context context, int kind) {
        if(context == null) return;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        if(kind == 0 || kind == 1) {
            useNumKeyset = pref.getBoolean(tagUseNumKeyset, defaultUseNumKeyset);
        }
        if(kind == 0 || kind == 2) {
            usePresetPrice = pref.getBoolean(tagUsePresetPrice, defaultUsePresetPrice);
        }
        if(kind == 0 || kind == 3) {
            isSavedPrice = pref.getBoolean(tagIsSavedPrice, defaultIsSavedPrice);
            // When saving is off, savedPrice keeps whatever value it already held.
            if(isSavedPrice) {
                savedPrice = pref.getString(tagSavedPrice, "");
            } }
        if(kind == 0 || kind == 4) {
            sellTabToFirst = pref.getBoolean(tagSellTabToFirst, defaultSellTabToFirst);
            // Kinds 0 and 4 also push the tab choice into TradeMain.
            TradeMain.setUserTabIndex(sellTabToFirst);
        }
        Log.d("lcwPre", "Globals.setGlobalsFromPref() call type=" + kind + " : enableNumKeyset=" + enableNumKeyset
                + ", useNumKeyset=" + useNumKeyset + ", usePresetPrice="
                + usePresetPrice + ", sellTabToFirst=" + sellTabToFirst);
    }

    public static void gotoMyStorePage(Activity act) {
        String targetPackID = packID;
        // Only this assignment is conditional; the intent below is built and started in every
        // case.
        if(Util.isEmpty(targetPackID) || targetPackID.equals(Globals.corePackID))
            targetPackID = "semaphore.stockclient";
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + targetPackID));
        act.startActivity(intent);
    }

    public static void doPrgExit(Activity act, int milis) {
        final TimerTask task = new TimerTask() {
            @Override
            public void run() {
                System.runFinalization();
                System.exit(0);
            }
        };
        final java.util.Timer timer = new java.util.Timer();
        // The exit runs after half the given delay, so 1000 ms schedules it at 500 ms; it then
        // ends the whole process.
        timer.schedule(task, milis/2);
    }

    public static String getStringFromPref(Context context, String tag, String def) {
        // Returns an empty string, not def, when context is null, tag is empty or reading throws.
        if(context == null || Util.isEmpty(tag)) return "";
        if(Util.isEmpty(def)) def = "";
        try {
            SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            return prefs.getString(tag, def);
        } catch (Exception e) {}
        return "";
    }

    public static String getEncID(Context context) {
        // The in-memory id wins, and the stored id is read only when it is empty. Either result is
        // passed through Util.getEncByTongSeed.
        String id = accountID;
        if(Util.isEmpty(id)) {
            id = getStringFromPref(context, tagSavedAccountId, "");
        }
        return Util.getEncByTongSeed(id, true);
    }
    public static String getEncNickname(Context context) {
        String nname = nickname;
        if(Util.isEmpty(nname)) {
            nname = getStringFromPref(context, tagSavedNickname, "");
        }
        return Util.getEncByTongSeed(nname, true);
    }
}
