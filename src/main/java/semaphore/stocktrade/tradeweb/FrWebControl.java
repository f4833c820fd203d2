/*
 * Shows a web page in a WebView inside a fragment. The page URL and an extra user-agent suffix
 * come from saved state or fragment arguments, and both are kept across recreation. The page
 * client writes each navigation start and finish into a scrollable text area. It also reports
 * finished and failed loads through sendTradeCoinTracking, which sends a HEAD request on a
 * background thread. The failedUrl field, set in onReceivedError and cleared in onPageFinished,
 * keeps one failed load from being reported twice. Ten title taps, each within two seconds of the
 * last, reveal the URL area, and the handler resets the count once that gap passes.
 */
package semaphore.stocktrade.tradeweb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import semaphore.stocktrade.TradeApp;
import semaphore.stocktrade.util.Util;
import semaphore.stocktrade.util.mlog;

/**
 * The lint warning is silenced because onCreateView turns JavaScript on for the page.
 */
@SuppressLint("SetJavaScriptEnabled")
public class FrWebControl extends Fragment {
    /**
     * Status code (200) sent with the tracking report for a page that finished without a reported
     * error.
     */
    public final static int HTTP_STATUS_SUCCESS = HttpURLConnection.HTTP_OK;
    static final int POST_INIT = 1;
    /**
     * Message code posted two seconds after each title tap; when it is handled, the tap count goes
     * back to zero.
     */
    static final int MODE_DEV_FINISH = 658;


    OnWebEventListener listener;

    /**
     * Callbacks that a host can register through setOnWebEventListener.
     */
    public interface OnWebEventListener {
        public void onRestartApp();
        public void onFinish ();

    }

    public void setOnWebEventListener(OnWebEventListener listener) {
        this.listener = listener;
    }

    WebView mWebview;
    ProgressDialog progressDg;
    String mUrlString;
    /**
     * Text shown in tvUrl, one entry per navigation event, prefixed " - s" for a load start and "
     * - f" for a finish; emptied by cleanUrl and by hiding the URL area.
     */
    String urlList = "";
    /**
     * A suffix appended to the WebView's default user agent, not a full agent string; null means
     * the default agent is left alone.
     */
    String mUserAgent;
    String failedUrl;   // the URL whose load onReceivedError reported, until its onPageFinished
    AppCompatActivity parent;
    /**
     * Gates progress-bar updates in onProgressChanged so a hidden page does not drive the
     * activity's progress bar.
     */
    boolean isVisibleToUser = true;

    public FrWebControl() {
    }

    View frView;
    LinearLayout llUrlArea;
    TextView tvUrl;
    Button btnClose;
    Button btnClean;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be an AppCompatActivity, or this cast throws; its support action bar is
        // used here and in onCreateView.
        parent = (AppCompatActivity) activity;

        String title = "";
        if (getArguments() != null)
            title = getArguments().getString("semaphore.stocktrade.tradeweb.webview.title");

        // The title is applied only when the argument is present and not empty, so otherwise the
        // action bar keeps its current title.
        if (!Util.isEmpty(title))
            parent.getSupportActionBar().setTitle(title);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over the arguments, so after recreation the last finished page is
        // reloaded rather than the URL the fragment started with.
        if (savedInstanceState != null) {
            String url = savedInstanceState.getString("semaphore.stocktrade.tradeweb.webview.fullurl");
            if (url != null) {
                setUrlString (url);
            }
            String userAgent = savedInstanceState.getString("semaphore.stocktrade.tradeweb.webview.useragent");
            if (userAgent != null) {
                setUserAgentString(userAgent);
            }
            mlog.l("FrWebControl: onCreate, savedUrl=" + url);
        } else {
            Bundle bundle = getArguments();
            // Without arguments both fields stay null; a null agent suffix leaves the default user
            // agent unchanged.
            if (bundle != null) {
                mUrlString = bundle.getString("semaphore.stocktrade.tradeweb.webview.fullurl");
                mUserAgent = bundle.getString("semaphore.stocktrade.tradeweb.webview.useragent");
            }
        }
    }


    @SuppressLint("JavascriptInterface")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        mlog.l("FrWebControl-onCreateView");

        frView = inflater.inflate(R.layout.fragment_webview, container, false);

        llUrlArea = (LinearLayout)frView.findViewById(R.id.llUrlArea);
        tvUrl = (TextView)frView.findViewById(R.id.tvUrl);
        // Lets the URL text scroll once it grows taller than its view.
        tvUrl.setMovementMethod(new ScrollingMovementMethod());
        tvUrl.setLongClickable(true);

        // A long press copies the whole URL text to the clipboard and shows a toast, and empty
        // text copies nothing; returning false leaves the long click unconsumed.
        tvUrl.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                TextView textView = (TextView)v;

                //복사하기
                if ( textView.getText() != null && textView.getText().toString().length() > 0 ) {
                    String strCopy = textView.getText().toString();
                    ClipboardManager clipboard = (ClipboardManager) parent
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData
                            .newPlainText("TradeWeb Clipboard", strCopy);
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(parent, "클립보드에 코드가 복사 되었습니다.",Toast.LENGTH_SHORT).show();
                }

                return false;
            }
        });

        btnClose =(Button)frView.findViewById(R.id.btnClose);
        btnClean =(Button)frView.findViewById(R.id.btnClean);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showUrlArea(false);
            }
        });
        btnClean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cleanUrl();
            }
        });


        // The action bar must use a custom view that holds actionbar_title, since every step of
        // this chain is dereferenced.
        TextView tvTitle = (TextView) parent.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_title);
        tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: ten taps each under two seconds apart reach 10, show the URL area,
                // cancel the pending reset and restart from 0. A two-second pause after the fourth
                // tap lets MODE_DEV_FINISH set the count back to 0.
                devModeTapCount++;
                Log.w("lcw","checkDevMode="+devModeTapCount);
                if ( devModeTapCount >=10 ) {
                    showUrlArea(true);
                    handler.removeMessages(MODE_DEV_FINISH);
                    devModeTapCount = 0;
                } else {
                    handler.removeMessages(MODE_DEV_FINISH);
                    handler.sendEmptyMessageDelayed(MODE_DEV_FINISH, 2000L);
                }
            }
        });

        mWebview = (WebView) frView.findViewById(R.id.mWebview);

        // Read before any change so that the suffix is appended to the WebView's own default
        // agent.
        String strUserAgent = mWebview.getSettings().getUserAgentString();
        // The extra agent text is added to the end of the WebView default agent; without one the
        // default agent is kept as it is.
        if (mUserAgent != null)
            mWebview.getSettings().setUserAgentString(strUserAgent+mUserAgent);
        mWebview.getSettings().setJavaScriptEnabled(true);
        mWebview.getSettings().setDomStorageEnabled(true);

        // Gives the WebView focus on press and release when it lacks it; returning false still
        // lets the WebView handle the touch itself.
        mWebview.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                        break;
                }
                return false;
            }
        });

        mWebview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                mlog.h("startWebTrade url=" + url);

                // While the URL area is open, entries pile up on new lines. While it is hidden,
                // the text is replaced, so it holds only the latest entry.
                if ( llUrlArea.getVisibility() == View.VISIBLE) {
                    urlList += "\r\n - s" + url;
                    tvUrl.setText(urlList);
                } else {
                    urlList = " - s"+url;
                    tvUrl.setText(urlList);
                }

                // Returning false lets the WebView load the URL itself instead of the app taking
                // it over.
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onReceivedSslError(final WebView view, final SslErrorHandler sslHandler, SslError error) {
                super.onReceivedSslError(view, sslHandler, error);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                mlog.e("FrWebControl, onReceivedError, errorCode=" + errorCode + ",desc=" + description + ", failingUrl=" + failingUrl);
                // The failed load is reported with the WebView error code in place of an HTTP
                // status.
                sendTradeCoinTracking(failingUrl, view.getSettings().getUserAgentString(), errorCode);
                // Remembered so that the onPageFinished that follows for this same URL skips the
                // success report.
                failedUrl = failingUrl;
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                //로딩이 끝났을때.
                mlog.h("startWebTrade url onPageFinished =" + url);

                if ( llUrlArea.getVisibility() == View.VISIBLE) {
                    urlList += "\r\n - f"+url;
                    tvUrl.setText(urlList);
                } else {
                    urlList = " - f"+url;
                    tvUrl.setText(urlList);
                }

                // The last finished page becomes the stored URL, which onSaveInstanceState saves
                // and onCreateView reloads after recreation.
                mUrlString = url;

                // onPageFinished is also called after a failed load; that load was already reported
                // with its error code by onReceivedError, so it is not reported again as a success.
                if (url != null && url.equals(failedUrl)) {
                    failedUrl = null;
                    return;
                }
                sendTradeCoinTracking(mUrlString, view.getSettings().getUserAgentString(), HTTP_STATUS_SUCCESS);
            }
        });

        mWebview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Any progress above zero hides the indeterminate spinner. The 0 to 100 page
                // progress is scaled to the activity's 0 to 10000 range, so 45 becomes 4500.
                if (isVisibleToUser) {
                    if ( progress > 0 ) {
                        parent.setSupportProgressBarIndeterminateVisibility(false);
                    }
                    parent.setSupportProgress(progress*100);
                }
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // Without a host activity no dialog can be built, so returning false leaves the
                // alert to the WebView's default handling.
                if (parent == null)
                    return false;
                // The dialog cannot be cancelled, so the page waits until OK is pressed and
                // confirm is always called.
                new AlertDialog.Builder(parent).setTitle(getString(R.string.app_name)).setMessage(message)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        }).setCancelable(false).create().show();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                if (parent == null)
                    return false;
                // OK confirms and Cancel cancels, which gives the page's confirm() true or false;
                // because the dialog cannot be cancelled, one of the two is always called.
                new AlertDialog.Builder(parent).setTitle(getString(R.string.app_name)).setMessage(message)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                            }
                        }).setCancelable(false).create().show();
                return true;
            }
        });

        // Loads whichever URL mUrlString holds: the saved one, the argument, or one set through
        // setUrlString before the view was created.
        mWebview.loadUrl(mUrlString);

        return frView;
    }

    /**
     * Changes only the stored URL; it is loaded at the next onCreateView, and the next
     * onPageFinished overwrites it.
     */
    public void setUrlString(String url) {
        mUrlString = url;
    }

    public String getUrlString() {
        return mUrlString;
    }

    /**
     * The suffix takes effect only when onCreateView next sets up the WebView.
     */
    public void setUserAgentString(String userAgent) {
        mUserAgent = userAgent;
    }

    public String getUserAgentString() {
        return mUserAgent;
    }

    /**
     * A null URL is ignored, so the page and the stored URL stay as they are; otherwise the URL is
     * stored before loading so that it is saved even if the load fails.
     */
    private void realLoadUrl(String url) {
        if (url == null)
            return;
        mUrlString = url;
        TradeApp.slog("FrWebControl, open url=", "FrWebControl, open url=" + mUrlString);
        mWebview.loadUrl(mUrlString);
    }

    boolean isOuterUrl(String url) {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Returns true when the back press moved the page back in its history, and false so that the
     * caller handles it when there is no view or no history yet.
     */
    public boolean onBackPressed() {
        if (mWebview != null && mWebview.canGoBack()) {
            mWebview.goBack();
            return true;
        }
        return false;
    }

    /**
     * Needs onCreateView to have run first, because mWebview is null until then.
     */
    public void refreshWeb() {
        mWebview.reload();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("semaphore.stocktrade.tradeweb.webview.fullurl", mUrlString);
        outState.putString("semaphore.stocktrade.tradeweb.webview.useragent", mUserAgent);
        // The same keys are also written into the host activity's intent, keeping its extras in
        // step with the page now shown.
        parent.getIntent().putExtra("semaphore.stocktrade.tradeweb.webview.fullurl", mUrlString);
        parent.getIntent().putExtra("semaphore.stocktrade.tradeweb.webview.useragent", mUserAgent);
        mlog.l("FrWebControl: onSaveInstanceState, url=" + mUrlString);
    }

    final class MyJavaScriptInterface {

        MyJavaScriptInterface(Handler handler) {
        }

        /**
         * Only all-lowercase or all-uppercase "iframe" is matched; mixed case is not logged.
         */
        public void processHTML(String html) {
            if (html.contains("iframe") || html.contains("IFRAME")) {
                mlog.e("FrWebControl, web page contains <iframe>!!!!!");
            }
        }
    }

    /**
     * One dialog is created lazily and reused with a new message. An exception from show is
     * swallowed, which leaves the dialog hidden.
     */
    void showProgressDg(String msg) {
        if (progressDg == null) {
            progressDg = new ProgressDialog(parent);
        }
        progressDg.setMessage(msg);
        try {
            progressDg.show();
        } catch (Exception ex) {
        }
    }

    void hideProgressDg() {
        if (progressDg != null) {
            try {
                progressDg.dismiss();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Kept in a field so that onProgressChanged can skip progress updates while the page is
     * hidden.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
    }

    void doRefresh() {
    }

    /**
     * Hiding clears the URL text, so reopening starts with an empty log, while showing keeps
     * whatever text is present.
     */
    public void showUrlArea ( boolean show ) {

        if (show){
            llUrlArea.setVisibility(View.VISIBLE);
        } else {
            urlList = "";
            tvUrl.setText(urlList);
            llUrlArea.setVisibility(View.GONE);
        }

    }


    /**
     * Clears the log text but leaves the URL area open, so new entries keep appending.
     */
    private void cleanUrl() {
        urlList = "";
        tvUrl.setText(urlList);
    }

    /**
     * A Handler built without a Looper is bound to the thread that creates the fragment; it
     * handles the delayed tap-count reset.
     */
    public final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case POST_INIT:
                    break;
                case MODE_DEV_FINISH:
                    devModeTapCount = 0;
                    break;
            }
        }
    };

    /**
     * Title taps counted toward the ten that reveal the URL area; set back to zero on reveal or
     * after two idle seconds.
     */
    int devModeTapCount = 0;

    /*
    URL 로딩 요청 트래킹
     */
    public static void sendTradeCoinTracking(String url, String agent, int statusCode)
    {
        // The tracking address uses only the scheme, host and port of XApp.tradeServerInfoUrl with
        // a fixed path, and a malformed server URL ends the call without a report.
        URL serverUrl = null;
        try {
            serverUrl = new URL( XApp.tradeServerInfoUrl);
        } catch (MalformedURLException e) {
            Log.i("lcw","sendTradeCoinTracking0 ex:"+url);
            e.printStackTrace();
            return;
        }
        String strPort="";
        if ( serverUrl.getPort() > 0 ) {
            strPort=":"+String.valueOf(serverUrl.getPort());

        }
        final String trackingUrl = String.format(serverUrl.getProtocol()+"://"+serverUrl.getHost()+strPort+"/mobilestock/coin/tracking.aspx?u=%s&ua=%s&h=%d", URLEncoder.encode(url), URLEncoder.encode(agent), statusCode);

        // Android does not allow network calls on the main thread, so the request runs on a new
        // thread; the caller returns at once and never sees the outcome.
        new Thread(new Runnable() {
            public void run() {
                try {
                    URL url = new URL(trackingUrl);

                    URLConnection urlc;
                    try {
                        urlc = url.openConnection();
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                        urlc = null;
                    }
                    // A connection that is not HTTP ends the attempt in the outer catch.
                    if (!(urlc instanceof HttpURLConnection)) throw new IOException();

                    if (urlc != null) {
                        urlc.setConnectTimeout(30000);
                        urlc.setReadTimeout(30000);
                        urlc.setUseCaches(false);
                    }

                    HttpURLConnection connection = (HttpURLConnection) urlc;
                    // A HEAD request without following redirects: only the request reaching the
                    // server matters, and getResponseCode completes the exchange without reading a
                    // body.
                    connection.setInstanceFollowRedirects(false);
                    connection.setDoInput(false);
                    connection.setRequestMethod("HEAD");
                    // The tracking request has its own fixed User-Agent header; the page's agent
                    // travels in the ua parameter instead.
                    connection.setRequestProperty("User-Agent", "ZXing (Android)");

                    try {
                        try {
                            connection.connect();
                        } catch (NullPointerException npe) {
                            mlog.e("Bad URI? " + trackingUrl);
                            try {
                                throw new IOException(npe);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } catch (IllegalArgumentException iae) {
                            mlog.e("Bad URI? " + trackingUrl);
                            throw new IOException(iae);
                        }
                        int responseCode;
                        try {
                            responseCode = connection.getResponseCode();
                        } catch (NullPointerException npe) {
                            mlog.e("Bad URI? " + trackingUrl);
                            throw new IOException(npe);
                        }
                        switch (responseCode) {
                            case 300:
                            case 301:
                            case 302:
                            case 303:
                            case 307:
                                connection.getHeaderField("Location");
                                break;
                            default:
                                break;
                        }
                    } finally {
                        // Runs whether the exchange succeeded or threw, so the connection is
                        // released in both cases.
                        connection.disconnect();
                    }
                    return;
                } catch (Exception ex) {
                    Log.i("lcw","sendTradeCoinTracking2 ex:"+ex.toString());
                    ex.printStackTrace();
                }
            }
        }).start();
    }

}
