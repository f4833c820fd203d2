/*
 * Hosts the web-view fragment FrWebControl under a custom action bar that shows a title, the app
 * version and a refresh button. The start URL comes from the intent, or from the saved state after
 * recreation. onSaveInstanceState saves the current URL back. A back press either finishes at once
 * or is first offered to the fragment.
 */
package semaphore.stocktrade.tradeweb;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import semaphore.stocktrade.util.Util;

public class ActWebControl extends SmActivity implements FrWebControl.OnWebEventListener {

    FrWebControl frWebControl;
    boolean finishOnBack = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_web);

        // 커스텀 뷰를 보여 주기 위한 준비 작업.
        ActionBar bar = getSupportActionBar();

        bar.setDisplayShowCustomEnabled(true);
        bar.setDisplayShowTitleEnabled(false);

        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.actionbar_titleview, null);
        TextView tv = (TextView)v.findViewById(R.id.actionbar_title);
        TextView tvVer = (TextView)v.findViewById(R.id.actionbar_version);
        ImageView imgRefresh = (ImageView)v.findViewById(R.id.imgRefresh);
        imgRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (frWebControl != null) frWebControl.refreshWeb();
            }
        });
        bar.setCustomView(v);

        String title = (String) getIntent().getCharSequenceExtra("semaphore.stocktrade.tradeweb.webview.title");
        // An empty or missing title extra falls back to XApp.AgentName, and either way the fixed
        // prefix is shown first.
        tv.setText("증권통 " + (Util.isEmpty(title)? XApp.AgentName : title));
        tvVer.setText(XApp.versionName);

        finishOnBack = getIntent().getBooleanExtra("semaphore.stocktrade.tradeweb.finishonback", false);

        String strUrl = (String) getIntent().getCharSequenceExtra("semaphore.stocktrade.tradeweb.webview.fullurl");
        // After recreation the saved URL replaces the intent URL, so the page last shown is
        // reopened rather than the original one.
        if(savedInstanceState != null) {
            strUrl = savedInstanceState.getString("semaphore.stocktrade.tradeweb.webview.fullurl");
        }
        frWebControl = new FrWebControl();
        frWebControl.setOnWebEventListener(this);
        frWebControl.setUrlString(strUrl);
		frWebControl.setArguments(getIntent().getExtras());  // 추가 적으로 액티비티로 부터 전달 받은 파라매터들을 프래그먼트로 더 전달해 준다.
        frWebControl.setHasOptionsMenu(true);

        // A new fragment is created and replaces whatever occupies llFrHolder on every onCreate,
        // including after recreation.
        getSupportFragmentManager().beginTransaction().replace(R.id.llFrHolder, frWebControl).commit();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putBoolean("saved", true);
        savedInstanceState.putString("semaphore.stocktrade.tradeweb.webview.fullurl", frWebControl.getUrlString());  // 기존의 오픈 url 상태가 변경되었을 수 있으므로 새로 업데이트해준다.
    }

    @Override
    public void onBackPressed() {
        // With finishOnBack set, the fragment is never asked. Otherwise the activity finishes only
        // when the fragment's onBackPressed returns false.
        if(finishOnBack) {
            finish();
        } else if(!frWebControl.onBackPressed()) {
            finish();
        }
    }

    @Override
    public void onRestartApp() {

    }

    @Override
    public void onFinish() {

    }
}
