/*
 * Wraps an Activity so static bridge code can reach device services and show screens: a vibrator
 * check, the line number from TelephonyManager, a chooser for sharing an image file, and a WebView
 * page. ShowRatePage posts its work to the UI thread and replaces the activity's whole content
 * view with the WebView, so the previous view is gone until something sets it back.
 */
package com.solratia.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.AndroidRuntimeException;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.io.File;

public class LovattoClass {

    private Activity activity;

    public LovattoClass(Activity act) {

        activity = act;

    }

    public boolean CanVibrate(){
        Vibrator v = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        return v.hasVibrator();
    }


    public String PhoneNumber() {

        TelephonyManager tMgr = (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);
        // The result can be null or empty when the device does not know its line number.
        return tMgr.getLine1Number();
    }

    public void ShareImage(String path)
    {

        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);

        share.setType("image/*");

        File imageFileToShare = new File(path);

        Uri uri = Uri.fromFile(imageFileToShare);

        share.putExtra(Intent.EXTRA_STREAM, uri);
        activity.startActivity(Intent.createChooser(share, "Share via"));


    }
    public void ShowRatePage(final String url)
    {
        // Unity calls arrive on another thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Window features can only be requested before content is set, which is why
                    // this comes before setContentView below.
                    activity.getWindow().requestFeature(Window.FEATURE_PROGRESS);
                } catch (AndroidRuntimeException e) {
                    // Content is already set: the page shows without the bar.
                }
                final WebView webview = new WebView(activity);
                activity.setContentView(webview);

                webview.getSettings().setJavaScriptEnabled(true);

                webview.setWebChromeClient(new WebChromeClient() {
                    public void onProgressChanged(WebView view, int progress) {
                        // WebChromeClient reports progress from 0 to 100, while
                        // Activity.setProgress expects 0 to 10000, so a page at 45 becomes 4500.
                        activity.setProgress(progress * 100);
                    }
                });
                webview.setWebViewClient(new WebViewClient() {
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                        // Shows a short toast with the WebView's error text when a load fails.
                        Toast.makeText(activity, "Oh no! " + description, Toast.LENGTH_SHORT).show();
                    }
                });

                webview.loadUrl(url);
            }
        });

    }
}
