/*
 * Bridges Unity to Android: a UnityPlayerActivity whose static methods Unity calls by name.
 * onCreate builds the shared LovattoClass and Flashlight around UnityPlayer.currentActivity, and
 * onDestroy releases the camera. ShareImage, ShowWebPage, CanVibrate and FlashLightEvent create
 * those objects when they are null, so they also work before onCreate. Popup, toast and web-page
 * calls are posted to the UI thread, and the popup reports back to Unity through UnitySendMessage.
 * InitAudioService must run before StartAudioServis, which calls the instance it stores.
 */
package com.solratia.plugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class MainActivity extends UnityPlayerActivity
{
    /**
     * These fields are static so that the static calls from Unity share one instance each per
     * process, bound to whichever activity was current when it was built.
     */
    private static LovattoClass lovattoClass;
    private static AudioService mAudioService;
    private static Flashlight mFlashlight;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        lovattoClass = new LovattoClass(UnityPlayer.currentActivity);

        mFlashlight = new Flashlight(UnityPlayer.currentActivity);
    }
    @Override
    protected void onDestroy()
    {
        // Releases the camera when the activity ends; mFlashlight itself stays set.
        mFlashlight.stopCamera();
        super.onDestroy();
    }
    public static String GetTest()
    {
        return "Dios Te Amo";
    }

    public static void InitAudioService()
    {
        mAudioService = new AudioService();
        Activity activity = UnityPlayer.currentActivity;

        Intent svc = new Intent(activity, mAudioService.getClass());

        activity.startService(svc);


    }
    /**
     * Requires InitAudioService first; until then mAudioService is null and this throws a
     * NullPointerException.
     */
    public static void StartAudioServis(String path)
    {
        mAudioService.StartService(path);
    }

    public static void openPopup(final String title, final String message, final String cancel, final String unityDialogName) {

        final Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Pressing the button calls OnCancel with an empty string on the
                                // Unity object named by unityDialogName; the button's label is the
                                // cancel text.
                                UnityPlayer.UnitySendMessage(unityDialogName, "OnCancel", "");
                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

    }
    public static void Share(String headline, String subject, String text){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        Activity activity = UnityPlayer.currentActivity;
        // currentActivity can be null when no Unity activity is up, and then the share is skipped
        // without notice.
        if (activity != null) {
            activity.startActivity(Intent.createChooser(intent, headline));
        }
    }
    public static void ShareImage(String headline, String subject, String path)
    {
        if(lovattoClass == null)
        lovattoClass = new LovattoClass(UnityPlayer.currentActivity);

        lovattoClass.ShareImage( path);
    }
    public static void ShowWebPage(String url)
    {
        if(lovattoClass == null)
            lovattoClass = new LovattoClass(UnityPlayer.currentActivity);
        lovattoClass.ShowRatePage(url);
    }

    public static void Vibrate(int milliseconds)
    {
        Vibrator v = (Vibrator) UnityPlayer.currentActivity.getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(milliseconds);
    }
    public static void RateUs(String appname)
    {
        Activity activity = UnityPlayer.currentActivity;
        activity.startActivity( new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appname)));
    }


    public static void ShowToast(final String message)
    {

        final Activity activity = UnityPlayer.currentActivity;
        // Toast.makeText needs a thread with a Looper, so the call is posted to the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            }
        });

    }

    public  static  boolean CanVibrate()
    {
                if(lovattoClass == null)
                lovattoClass = new LovattoClass(UnityPlayer.currentActivity);
                return lovattoClass.CanVibrate();
    }
    public static void FlashLightEvent()
    {
        // After onDestroy the field still holds an instance whose camera was released.
        // onOffFlashLight then reopens the camera through getCamera.
        if(mFlashlight == null)
            mFlashlight = new Flashlight(UnityPlayer.currentActivity);
        mFlashlight.onOffFlashLight();
    }
}
