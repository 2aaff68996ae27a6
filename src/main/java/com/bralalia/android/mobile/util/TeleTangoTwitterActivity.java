package com.bralalia.android.mobile.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a Twitter authorize page and returns the oauth_verifier when the callback URL is reached.
 */
@SuppressLint("SetJavaScriptEnabled")
public class TeleTangoTwitterActivity extends Activity {
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        WebView webView = new WebView(this);
        setContentView(webView);

        Intent intent = getIntent();

        /** get the authorize url passed with the intent */
        String url = (String) intent.getExtras().get("URL");


        final Activity activity = this;
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                AppPreferences settings = AppPreferences.getInstance(activity);
                boolean result = false;

                /** ignore all the urls expect the callback url */
                if (url.contains(settings.getTwitterCallbackUrl())) {
                    result = true;

                    Uri uri = Uri.parse(url);

                    /** extract the oauth_verifier query parameter of the callback url */
                    String oauth_verifier = uri.getQueryParameter("oauth_verifier");

                    /** send the verifier back to the caller */
                    intent.putExtra("oauth_verifier", oauth_verifier);

                    // The starting intent itself is returned as the result, carrying the verifier
                    // extra.
                    setResult(RESULT_OK, intent);

                    /** close the activity once we got the oauth verifier */
                    finish();
                }
                return result;
            }
        });

        /** enable javascript maybe needed by some services */
         WebSettings webSettings = webView.getSettings();
         webSettings.setJavaScriptEnabled(true);

        /** open the authorize url in the embedded browser */
        webView.loadUrl(url);
    }
}
