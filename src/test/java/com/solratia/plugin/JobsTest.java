/*
 * Drives MainActivity's static entry points the way a game script would and checks what
 * Robolectric's shadows record: started services and activities, media players, dialogs, toasts,
 * the vibrator, the camera and the WebView. Each test starts from a freshly launched activity made
 * in launch(). The private helpers read state the plug-in keeps hidden: the field helper reads
 * private fields through reflection, and the others find the shown WebView, the vibrator service,
 * the chooser's inner send intent, or switch the device's flash feature on or off.
 */
package com.solratia.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The jobs of JOBS.md, through MainActivity launched as Unity's launcher would. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

    /**
     * Kept so that flashLightEventTogglesTorch can destroy the activity and check that its camera
     * is released.
     */
    private ActivityController<MainActivity> controller;
    private Activity activity;
    /**
     * Holds a shadow for each MediaPlayer in the order it is created, so index 0 is the player of
     * the first StartAudioServis call and index 1 the next.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Registered after setup, so any player created during launch is not in the list and the
        // indexes count only this test's players.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @Test
    public void launchAndGetTest() throws Exception {
        assertSame(activity, UnityPlayer.currentActivity);
        // Passing null as the owner reads a static field, so this checks that MainActivity's
        // static lovattoClass and mFlashlight both keep a reference to the launched activity.
        assertSame(activity, field(LovattoClass.class, field(MainActivity.class, null, "lovattoClass"), "activity"));
        assertSame(activity, field(Flashlight.class, field(MainActivity.class, null, "mFlashlight"), "activity"));
        assertEquals("Dios Te Amo", MainActivity.GetTest());
    }

    @Test
    public void audioPlaysOneFileAtATime() {
        // Without registered media info the shadow player cannot prepare these paths. A MediaInfo
        // of 1000 ms with no preparation delay lets prepare() and start() finish at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("a.mp3"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("b.mp3"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        MainActivity.InitAudioService();
        assertEquals(AudioService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        MainActivity.StartAudioServis("a.mp3");
        assertEquals(DataSource.toDataSource("a.mp3"), players.get(0).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        MainActivity.StartAudioServis("b.mp3");
        // AudioService.StartService releases the earlier player before it creates a new one, so
        // the first player ends in END while the second plays.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());
    }

    @Test
    public void audioFileThatCannotBeOpenedPlaysNothing() {
        // setDataSource throws this IOException, which StartService catches and prints. The player
        // already exists at that point but is never started.
        ShadowMediaPlayer.addException(DataSource.toDataSource("gone.mp3"), new IOException("gone"));
        MainActivity.InitAudioService();
        MainActivity.StartAudioServis("gone.mp3");
        assertFalse(players.get(0).isReallyPlaying());
    }

    @Test
    public void popupButtonSendsOnCancel() {
        MainActivity.openPopup("Title", "Message", "Close", "Dialogs");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // UnityPlayer.UnitySendMessage only prints its call, so stdout is redirected to catch it.
        // The finally block restores stdout even if the click throws.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Runs any work the click posted to the main looper before the printed text is
            // checked.
            ShadowLooper.idleMainLooper();
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("UnitySendMessage Dialogs.OnCancel()"));
    }

    @Test
    public void shareText() {
        MainActivity.Share("Headline", "Subject", "Text");
        Intent send = chooser("Headline");
        assertEquals("text/plain", send.getType());
        assertEquals("Subject", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Text", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareImage() {
        MainActivity.ShareImage("Headline", "Subject", "/sdcard/shot.png");
        // The test expects the chooser title "Share via", not the "Headline" passed in.
        Intent send = chooser("Share via");
        assertEquals("image/*", send.getType());
        assertEquals(Uri.fromFile(new File("/sdcard/shot.png")), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void webPageReplacesContent() throws Exception {
        MainActivity.ShowWebPage("https://example.com/");
        assertTrue(webView().getSettings().getJavaScriptEnabled());
        assertEquals("https://example.com/", shadowOf(webView()).getLastLoadedUrl());
        // The second call comes from a thread that is not the main thread. Idling the main looper
        // afterwards lets any work it posted there run before the URL is checked.
        Thread script = new Thread(() -> MainActivity.ShowWebPage("https://example.org/"));
        script.start();
        script.join();
        ShadowLooper.idleMainLooper();
        assertEquals("https://example.org/", shadowOf(webView()).getLastLoadedUrl());
    }

    @Test
    public void ratePageLoadErrorShowsToast() {
        new LovattoClass(activity).ShowRatePage("https://example.com/");
        // Fires the page client's error callback directly. The toast expected is "Oh no! "
        // followed by the description, so "no host" becomes "Oh no! no host".
        shadowOf(webView()).getWebViewClient().onReceivedError(webView(), -2, "no host", "https://example.com/");
        assertEquals("Oh no! no host", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void vibrate() {
        MainActivity.Vibrate(500);
        assertTrue(shadowOf(vibrator()).isVibrating());
        assertEquals(500, shadowOf(vibrator()).getMilliseconds());
    }

    @Test
    public void canVibrateFollowsDevice() {
        // The shadow vibrator reports a vibrator until the test turns that off, so CanVibrate
        // follows that setting.
        assertTrue(MainActivity.CanVibrate());
        shadowOf(vibrator()).setHasVibrator(false);
        assertFalse(MainActivity.CanVibrate());
    }

    @Test
    public void rateUs() {
        MainActivity.RateUs("com.solratia.game");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.solratia.game", intent.getDataString());
    }

    @Test
    public void showToast() {
        MainActivity.ShowToast("Hello");
        assertEquals("Hello", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    public void flashLightEventTogglesTorch() throws Exception {
        // The flash feature must be present for the toggle to reach the camera.
        setFlash(true);
        MainActivity.FlashLightEvent();
        Camera camera = camera((Flashlight) field(MainActivity.class, null, "mFlashlight"));
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        assertTrue(shadowOf(camera).isPreviewing());
        MainActivity.FlashLightEvent();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        assertFalse(shadowOf(camera).isPreviewing());
        // Destroying the activity is expected to release the camera that the toggles used.
        controller.destroy();
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void toggleWithoutFlashTouchesNoCamera() throws Exception {
        setFlash(false);
        Flashlight flashlight = new Flashlight(activity);
        flashlight.onOffFlashLight();
        // The camera field is read after the toggle, and the test expects it not to be previewing
        // when the device has no flash.
        assertFalse(shadowOf(camera(flashlight)).isPreviewing());
    }

    @Test
    public void toggleAfterStopCameraOpensCameraAgain() throws Exception {
        setFlash(true);
        Flashlight flashlight = new Flashlight(activity);
        flashlight.setFlashlightOn();
        Camera first = camera(flashlight);
        flashlight.stopCamera();
        assertTrue(shadowOf(first).isReleased());
        // After stopCamera, the next toggle must open a new camera. It leaves the flash off, and
        // only a second toggle turns the torch on.
        flashlight.onOffFlashLight();
        Camera second = camera(flashlight);
        assertNotSame(first, second);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, second.getParameters().getFlashMode());
        flashlight.onOffFlashLight();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, second.getParameters().getFlashMode());
    }

    @Test
    public void phoneNumberIsLineOneOrNull() {
        LovattoClass lovatto = new LovattoClass(activity);
        // The shadow telephony service has no line-1 number until one is set, and PhoneNumber
        // returns null until then.
        assertNull(lovatto.PhoneNumber());
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+15550100");
        assertEquals("+15550100", lovatto.PhoneNumber());
    }

    /**
     * Takes the next started activity, checks that it is a chooser with this title, and returns
     * the ACTION_SEND intent wrapped inside it.
     */
    private Intent chooser(String title) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(title, chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    /**
     * Expects the WebView to be the first child of the activity's content view.
     */
    private WebView webView() {
        return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private Vibrator vibrator() {
        return (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
    }

    private void setFlash(boolean has) {
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, has);
    }

    private static Camera camera(Flashlight flashlight) throws Exception {
        return (Camera) field(Flashlight.class, flashlight, "camera");
    }

    /**
     * getDeclaredField finds only fields declared on this exact class, not inherited ones. A null
     * owner is used for static fields.
     */
    private static Object field(Class<?> type, Object owner, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
