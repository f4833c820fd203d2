package semaphore.stocktrade.tradeweb;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the module's AppCompat screens (the web trade screen with its action bar).
 */
public class SmActivity extends AppCompatActivity {
}
