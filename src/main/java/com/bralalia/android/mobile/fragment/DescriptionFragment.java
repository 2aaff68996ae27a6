/*
 * Shows a service description in a WebView, either by loading the URL the host supplies or by
 * rendering the text as HTML. The host activity must implement DescriptionCallbacks: onAttach
 * casts it, loadContent asks it for the content, and onDestroy tells it the view is gone.
 * onCreateView runs setupViews, setListeners and loadContent in that order, since the latter two
 * use the views the first one finds. When the content is a link, a WebViewClient handles link
 * navigation and routes it by scheme to the web view, another app, the SMS or mail composer, or
 * the dialer.
 */
package com.bralalia.android.mobile.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.bralalia.android.mobile.util.AppUtils;
import com.bralalia.android.mobile.util.UserPreferences;
import com.bralalia.android.thailand_tango.mobile.R;

public class DescriptionFragment extends Fragment implements View.OnClickListener {

    /**
     * Context for attached activity
     */
    Context context;

    UserPreferences utils;

    /**
     * a pointer and reference to inflated layout view
     */
    View rootView;

    /**
     * reference to callbacks implemented by attached activity
     */
    DescriptionCallbacks callbacks;

    /**
     * button to close the description view, and the page load progress bar
     */
    ImageView closeButton;
    SeekBar progressBar;

    /**
     * A ui element to display HTML data of attached service
     */
    WebView webView;

    /**
     * Initialize view elements and helper objects
     */
    @SuppressWarnings({"deprecation", "ConstantConditions"})
    void setupViews() {
        context = getActivity();
        utils = UserPreferences.getInstance(context);
        webView = (WebView) rootView.findViewById(R.id.web_view_description);
        webView.getSettings().setTextZoom(100);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webView.getSettings().setJavaScriptEnabled(true);

        progressBar = (SeekBar) rootView.findViewById(R.id.seek_web_view_progress);
        // The seek bar serves only as a progress display; consuming every touch keeps the user
        // from dragging it.
        progressBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        closeButton = (ImageView) rootView.findViewById(R.id.img_close_description_view);
    }

    /**
     * Method to create a communication bridge between fragment and attaching activity
     */
    protected void attachCallbacks(Context context) {
        try {
            callbacks = (DescriptionCallbacks) context;
        } catch (ClassCastException e) {
            // Rethrown with the host's name, so a host lacking the interface fails at attach time
            // with a readable message rather than at the first callback.
            throw new ClassCastException(context.toString() + " must implement DescriptionViewCallbackListener");
        }
    }

    /**
     * Returns false when the package has no launchable activity or is not installed, and true
     * after starting it; callers pass the text left once any scheme prefix is removed.
     */
    boolean launchApp(Context context, String packageName) throws PackageManager.NameNotFoundException {
        Intent localIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        boolean flag;
        if (localIntent == null)
            flag = false;
        else {
            flag = true;
            localIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            context.startActivity(localIntent);
        }
        return flag;
    }

    // Set click listeners on the components of the description fragment ui
    void setListeners() {
        closeButton.setOnClickListener(this);
    }

    // Load the content of a description url into the web view
    @SuppressWarnings("ConstantConditions")
    void loadContent() {
        webView.setBackgroundColor(Color.parseColor("#ffffff"));
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress runs from 0 to 100; the bar hides at 100 and shows again as soon as a
                // later page load reports less.
                progressBar.setProgress(newProgress);
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        // The URL is asked for at load time, so callbacks must already have been set by onAttach.
        String url = callbacks.getContentUrl();
        // Only content with one of these prefixes is treated as a link; anything else falls to the
        // HTML branch at the end.
        if (url != null && (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("weblink://") || url.startsWith("com.")
                || url.startsWith("app://") || url.startsWith("sms://") || url.startsWith("email://") || url.startsWith("tel://"))) {
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String appURL) {
                    // The method always returns true, so the WebView never navigates by itself;
                    // each branch decides what happens, and web links are loaded explicitly.
                    try {
                        // A bare package name such as com.example.app is launched as an app rather
                        // than loaded.
                        if (appURL.startsWith("com.")) {
                            try {
                                AppUtils.logDebug("LAUNCH " + launchApp(context, appURL));
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                                AppUtils.logDebug("LAUNCH Exception " + e.getLocalizedMessage());
                            }
                        }
                        else if (appURL.startsWith("app://")) {
                            String channelURL = appURL.replace("app://", "");
                            try {
                                AppUtils.logDebug("LAUNCH " + launchApp(context, channelURL));
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                                AppUtils.logDebug("LAUNCH Exception " + e.getLocalizedMessage());
                            }
                        }
                        else if (appURL.startsWith("http://") || appURL.startsWith("https://")) {
                            view.loadUrl(appURL);
                        }
                        else if (appURL.startsWith("weblink://")) {
                            String finalURL = appURL.replace("weblink://", "");
                            view.loadUrl(finalURL);
                        }
                        else if (appURL.contains("twitter")) {
                            String twitterUrl = appURL.replace("twitter://", "");
                        }
                        else if (appURL.startsWith("sms")) {
                            // Both sms://number/body and the short sms:number (or smsto:number) forms.
                            String[] smsParts = appURL.replaceFirst("^sms(to)?:(//)?", "").split("/");
                            Uri smsUri = null;
                            Intent smsIntent = null;
                            if (smsParts.length > 0) {
                                smsUri = Uri.parse(("smsto:") + smsParts[0]);
                                smsIntent = new Intent(Intent.ACTION_SENDTO, smsUri);
                            }
                            if (smsParts.length > 1)
                                smsIntent.putExtra("sms_body", smsParts[1]);
                            if (smsIntent != null)
                                startActivity(smsIntent);
                        }
                        else if (appURL.startsWith("email")) {
                            String[] emailParts = appURL.split("://")[1].split("/");
                            Uri emailUri = null;
                            Intent emailIntent = null;
                            if (emailParts.length > 0) {
                                emailUri = Uri.parse(("mailto:") + emailParts[0]);
                                emailIntent = new Intent(Intent.ACTION_SENDTO, emailUri);
                            }
                            if (emailParts.length > 1)
                                emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailParts[1]);
                            if (emailParts.length > 2)
                                emailIntent.putExtra(Intent.EXTRA_TEXT, emailParts[2]);
                            if (emailIntent != null)
                                startActivity(emailIntent);
                        }
                        else if (appURL.startsWith("tel")) {
                            String dialerAction = "//";
                            String telNumber = appURL.replace(dialerAction, "");
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse(telNumber));
                            startActivity(intent);
                        }
                        else {
                            // Any other scheme is handed to the web view unchanged.
                            view.loadUrl(appURL);
                        }
                    } catch (IndexOutOfBoundsException | ActivityNotFoundException e) {
                        // A link with no app to take it (no dialer, no mail app) leaves the page as it is.
                        e.printStackTrace();
                    }
                    return true;
                }
            });
            // Loading starts only after the client is set, so links on the first page are already
            // routed.
            webView.loadUrl(url);
        }
        else
            webView.loadDataWithBaseURL("", "<font color=\"#333333\">" + url + "</font>", "text/html", "UTF-8", "");
    }

    /**
     * call back method to attach activity callbacks on older api's
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // On API 23 and up the framework calls onAttach(Context), whose super call also lands
        // here; the version check keeps the cast from running twice.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            attachCallbacks(activity);
    }

    /**
     * call back method to attach activity callbacks for api 23+
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attachCallbacks(context);
    }

    // On click listener method as per View.OnClickListener interface
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_close_description_view:
                ((Activity) context).onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * method to inflate and set content view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_description_view, container, false);
        setupViews();
        setListeners();
        loadContent();
        return rootView;
    }

    /**
     * activity callback interface
     */
    public interface DescriptionCallbacks {

        // method to return the service url or description text
        String getContentUrl();

        // method to be called when description fragment is destroyed
        void onDescriptionDestroyed();
    }

    // notify the attached activity that the fragment is destroyed
    @Override
    public void onDestroy() {
        // The host is told before the framework's own teardown runs.
        callbacks.onDescriptionDestroyed();
        super.onDestroy();
    }
}
