package com.bralalia.android.mobile.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.SeekBar;

import com.bralalia.android.mobile.application.TeleTangoApplication;
import com.bralalia.android.mobile.util.ApiCentralTT;
import com.bralalia.android.mobile.util.AppUtils;
import com.bralalia.android.mobile.util.DialogHelper;
import com.bralalia.android.mobile.util.UserPreferences;
import com.bralalia.android.thailand_tango.mobile.R;

public class TeleTangoWebViewActivity extends Activity {

    protected UserPreferences sessionManager;
    Context appContext;
    SeekBar webProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.appContext = this;
        sessionManager = UserPreferences.getInstance(appContext);
        // A terminal of exactly "Android/Mobile" locks the screen to portrait; any other terminal
        // value gets landscape.
        if (ApiCentralTT.getInstance(this).getTerminal().equals("Android/Mobile")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        setContentView(R.layout.activity_tele_tango_web_view);
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");

        webProgress = (SeekBar) findViewById(R.id.seek_web_view_progress);
        // Returning true consumes every touch, so the seek bar only displays progress and can
        // never be dragged.
        webProgress.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        WebView webView = (WebView) findViewById(R.id.feed_action_button_webview);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setWebChromeClient(new WebChromeClient(){
            // newProgress runs from 0 to 100; once it reaches 100 the bar is hidden, and nothing
            // here shows it again for later pages.
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                webProgress.setProgress(newProgress);
                if (newProgress == 100) {
                    webProgress.setVisibility(View.GONE);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Closes the progress dialog opened before in-view loads; it also runs for the
                // first page, which was loaded without one.
                DialogHelper.dismissProgressDialog();
            }
            // Always returning true means the WebView never follows a link by itself; each branch
            // below loads, launches or drops it. Branches are tested in order, so a link starting
            // with "com." is taken as a package name before any other check.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Intent intent = null;
                try {
                    // package name
                    if (url.startsWith("com.")) {
                        try {
                            boolean isLaunched = launchPackage(appContext,url);
                            AppUtils.logDebug("LAUNCH "+isLaunched);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                            AppUtils.logDebug("LAUNCH Exception "+e.getLocalizedMessage());
                        }
                    } else if (url.startsWith("app://")) {
                        // Application
                        String packageName = url.replace("app://","");
                        try {
                            boolean isLaunched = launchPackage(appContext,packageName);
                            AppUtils.logDebug("LAUNCH "+isLaunched);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                            AppUtils.logDebug("LAUNCH Exception "+e.getLocalizedMessage());
                        }
                    } else if (url.startsWith("http://") || url.startsWith("https://")) {
                        // Web view; the progress shown for a page closes in onPageFinished
                        DialogHelper.showProgress(appContext,"");
                        view.loadUrl(url);
                    } else if (url.startsWith("weblink://")) {
                        DialogHelper.showProgress(appContext,"");
                        view.loadUrl(url.replace("weblink://",""));
                    } else if (url.contains("twitter")) {
                        url = url.replace("twitter://", "");
                    } else if (url.startsWith("sms")){
                        String[] parameters = url.split("://")[1].split("/");
                        if (parameters.length > 0) {
                            Uri uri = Uri.parse("smsto:"+parameters[0]);
                            intent = new Intent(Intent.ACTION_SENDTO, uri);
                        }
                        if (parameters.length > 1) {
                            intent.putExtra("sms_body", parameters[1]);
                        }
                        if (intent !=null) {
                            startActivity(intent);
                        }
                    } else if (url.startsWith("email")){
                        // Same splitting as for sms: the first piece is the mailto: recipient, the
                        // second the subject and the third the body text, so a body containing "/"
                        // is cut off at its first slash.
                        String[] parameters = url.split("://")[1].split("/");
                        if (parameters.length > 0) {
                            Uri uri = Uri.parse("mailto:"+parameters[0]);
                            intent = new Intent(Intent.ACTION_SENDTO, uri);
                        }
                        if (parameters.length > 1) {
                            intent.putExtra(Intent.EXTRA_SUBJECT, parameters[1]);
                        }
                        if (parameters.length > 2) {
                            intent.putExtra(Intent.EXTRA_TEXT, parameters[2]);
                        }
                        if (intent !=null) {
                            startActivity(intent);
                        }
                    } else if (url.startsWith("tel")) {
                        String teleUri = url.replace("//", "");
                        intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse(teleUri));
                        startActivity(intent);
                    } else {
                        DialogHelper.showProgress(appContext,"");
                        view.loadUrl(url);
                    }
                } catch (IndexOutOfBoundsException | ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
    }

    /**
     * Returns false when the package has no launchable activity, and true once the start request
     * has been sent.
     */
    boolean launchPackage(Context context, final String packageName) throws PackageManager.NameNotFoundException {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return false;
        }
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        context.startActivity(intent);

        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The cast requires the app's Application class to be TeleTangoApplication; otherwise it
        // throws here and in onResume.
        TeleTangoApplication application = (TeleTangoApplication) getApplication();
        application.onActivityPaused(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TeleTangoApplication application = (TeleTangoApplication) getApplication();
        application.onActivityResumed(this);
    }
}
