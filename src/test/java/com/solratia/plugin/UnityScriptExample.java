/*
 * Runs one walk-through test that launches MainActivity and sets up the device's shadows: a camera
 * flash, a playable audio file and a line-1 phone number. It then calls each static method in turn
 * and prints a line with what Robolectric recorded for it. It asserts nothing, so it fails only if
 * a call throws, for example when an expected intent, dialog or player is missing.
 */
package com.solratia.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The start: plays the part of Unity, which can't run here. Launches MainActivity as the launcher
 * would, calls each static method once as a game's script would, and prints what the device shows.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityScriptExample {

    @Test
    public void run() {
        // setup() runs the activity through create, start and resume, so the static methods that
        // follow have a live activity to use.
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // What a real phone has: a flash, an audio file and a phone number.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        // Registers a 60000 ms track at this path, so the player created by StartAudioServis can
        // prepare and start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/music.mp3"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // A one-element array lets the listener lambda store the shadow, since a lambda can only
        // capture effectively final locals.
        final ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((made, shadow) -> player[0] = shadow);
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+15550100");
        System.out.println("launch: UnityPlayer.currentActivity is " + UnityPlayer.currentActivity);

        System.out.println("GetTest: " + MainActivity.GetTest());

        MainActivity.InitAudioService();
        // InitAudioService is expected to have started AudioService, and the started service's
        // short class name is printed.
        System.out.println("InitAudioService: started " + shadowOf(activity).getNextStartedService().getComponent().getShortClassName());
        MainActivity.StartAudioServis("/sdcard/music.mp3");
        System.out.println("StartAudioServis: player " + player[0].getState() + ", playing /sdcard/music.mp3: "
                + player[0].getDataSource().equals(DataSource.toDataSource("/sdcard/music.mp3")));

        MainActivity.openPopup("Game over", "Try again?", "OK", "PopupHandler");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // A missing title, message or button would make this line or the next one throw.
        System.out.println("openPopup: dialog \"" + shadowOf(dialog).getTitle() + "\" / \"" + shadowOf(dialog).getMessage() + "\"; clicking OK");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the handler for the OK click run, so UnitySendMessage prints PopupHandler's
        // callback.
        ShadowLooper.idleMainLooper();

        MainActivity.Share("Tell a friend", "My score", "I scored 100!");
        // Each share call starts a chooser activity, and the helper takes the next one from the
        // queue, so it must run right after its own call.
        System.out.println("Share: " + chooser(activity));
        MainActivity.ShareImage("Look", "Screenshot", "/sdcard/shot.png");
        System.out.println("ShareImage: " + chooser(activity));

        MainActivity.ShowWebPage("https://example.com/");
        WebView webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        System.out.println("ShowWebPage: WebView loads " + shadowOf(webView).getLastLoadedUrl());

        MainActivity.Vibrate(500);
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        System.out.println("Vibrate: vibrating for " + shadowOf(vibrator).getMilliseconds() + " ms");
        System.out.println("CanVibrate: " + MainActivity.CanVibrate());

        MainActivity.RateUs("com.solratia.game");
        System.out.println("RateUs: " + shadowOf(activity).getNextStartedActivity().getDataString());

        MainActivity.ShowToast("Welcome back!");
        System.out.println("ShowToast: " + ShadowToast.getTextOfLatestToast());

        // The label is printed without a line end, so anything the toggle itself prints follows it
        // on the same line.
        System.out.print("FlashLightEvent: ");
        MainActivity.FlashLightEvent();
        System.out.print("FlashLightEvent: ");
        MainActivity.FlashLightEvent();

        System.out.println("PhoneNumber: " + new LovattoClass(activity).PhoneNumber());
    }

    /**
     * Returns the chooser's title with the wrapped send intent's MIME type and extras, ready to
     * print.
     */
    private static String chooser(Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        return "chooser \"" + chooser.getCharSequenceExtra(Intent.EXTRA_TITLE) + "\" for " + send.getType() + " " + send.getExtras();
    }
}
