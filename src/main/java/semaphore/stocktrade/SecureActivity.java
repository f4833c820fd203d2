/*
 * Base for trading screens: it hides their content with FLAG_SECURE, registers an AppHandler with
 * TradeApp, and closes itself when the trade session is gone. The handler is created once in
 * onCreate and registered again in onStart and onResume, so TradeApp points at the visible screen.
 * onStart and onStop report visibility changes to TradeApp. Instance state is neither saved nor
 * restored, and activity results go to the session.
 */
package semaphore.stocktrade;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import semaphore.stocktrade.core.TradeSession;
import semaphore.stocktrade.util.mlog;

public abstract class SecureActivity extends Activity {
    private AppHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title feature must be requested before any content is set on the window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        mlog.l("SecureActivity onCreate=" + getClass().getSimpleName());

        if (Build.VERSION.SDK_INT >= 11) {
            // FLAG_SECURE keeps the window out of screenshots and non-secure displays.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            mlog.l("SecureActivity setFlags FLAG_SECURE");
        }

        handler = createHandler();
        TradeApp.setAppHandler(handler);
    }

    /**
     * Called once from onCreate; a subclass can override it to supply its own handler.
     */
    protected AppHandler createHandler() {
        return new AppHandler(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mlog.l("SecureActivity onStart=" + getClass().getSimpleName());
        if (TradeSession.getInstance() == null) {
            Log.d("lcw", "session is null, finishing, SecureActivity, onStart");
            finish();
        } else {
            mlog.l("SecureActivity onStart=" + getClass().getSimpleName());
            TradeApp.activityStarted(handler);
            TradeApp.setAppHandler(handler);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mlog.l("SecureActivity resume=" + getClass().getSimpleName());
        TradeSession session = TradeSession.getInstance();
        // A missing session does not finish the screen here, because onStart already did. While
        // logged out, only the login activity class stays open.
        if (session == null || session.isLogedin() || TradeApp.getInstance().getLoginActivity().isInstance(this)) {
            TradeApp.setAppHandler(handler);
        } else {
            mlog.l("SecureActivity finishing=" + getClass().getSimpleName());
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mlog.l("SecureActivity stop=" + getClass().getSimpleName());
        TradeApp.activityStopped(handler);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mlog.l("SecureActivity onDestroy=" + getClass().getSimpleName());
    }

    // Instance state is deliberately not saved.
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // super is not called, so not even view state is stored.
        mlog.l("SecureActivity onSaveInstanceState");
    }

    @Override
    public void onRestoreInstanceState(final Bundle savedInstanceState) {
        mlog.l("SecureActivity: onRestoreInstanceState, now kill my shelf, because we cannot restore all the state");
    }

    /**
     * Each concrete screen must implement this to receive the data together with its input mode
     * and keypad title.
     */
    public abstract void handleSecureDataInput(int inputMode, String keypadTitle, String data);

    /**
     * The result is handed to the session without calling super. With no session it is dropped,
     * and onStart then finishes the screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (TradeSession.getInstance() != null)
            TradeSession.getInstance().dispatchSecureInputResult(this,requestCode, resultCode, data);
    }

}
