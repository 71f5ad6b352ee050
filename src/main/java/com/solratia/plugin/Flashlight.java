/*
 * Toggles the device flash as a torch through the legacy android.hardware.Camera API. The
 * constructor opens the camera at once, and getCamera tries again later whenever no camera is
 * held, so the toggle methods can recover from a failed first open. Turning on sets torch mode,
 * picks a preview size and starts a preview. Turning off sets the flash mode off and stops the
 * preview. isFlashlightOn stops repeated on or off calls from doing anything, and stopCamera
 * releases the camera so that a later getCamera opens a new one.
 */
package com.solratia.plugin;

import java.io.IOException;
import java.util.List;

public class Flashlight {

    private boolean isFlashlightOn = false;
    private android.app.Activity activity ;
    private android.hardware.Camera camera;
    private android.hardware.Camera.Parameters params;
    public Flashlight(android.app.Activity act) {
        activity = act;
        getCamera();
    }

    /**
     * Camera.open throws a RuntimeException when the camera is busy or missing. The exception is
     * swallowed, so camera stays null and the on and off methods skip their work.
     */
    private void getCamera(){
        if(camera == null){
            try{
                camera = android.hardware.Camera.open();
                params = camera.getParameters();
            }catch (RuntimeException e){
            }
        }
    }
    public void onOffFlashLight(){
        // On a device without a flash this does nothing, and isFlashlightOn keeps its old value.
        if(activity.getApplicationContext().getPackageManager().hasSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA_FLASH)){
            getCamera();
            if(isFlashlightOn)
                setFlashlightOff();
            else
                setFlashlightOn();
        }
    }
    public void setFlashlightOff(){
        if(camera != null && params != null && isFlashlightOn) {
            params.setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(params);
            camera.stopPreview();
            isFlashlightOn = false;
            System.out.println("turn off flashlight!");
        }
    }
    public void setFlashlightOn(){
        if(camera == null || params == null)
            getCamera();

        if(camera != null && !isFlashlightOn){
            // Fetches fresh parameters rather than the cached ones, so the torch settings start
            // from the camera's current state.
            params = camera.getParameters();
            params.setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_TORCH);
            List<android.hardware.Camera.Size> sizes = params.getSupportedPreviewSizes();
            // Uses the first supported preview size; a preview must be configured before
            // startPreview.
            android.hardware.Camera.Size size = sizes.get(0);
            params.setPreviewSize(size.width, size.height);
            camera.setParameters(params);
            try{
                // A dummy preview surface is needed for the torch to stay lit
                camera.setPreviewTexture(new android.graphics.SurfaceTexture(0));
                camera.startPreview();
                isFlashlightOn = true;
                System.out.println("turn on flashlight!");
            }catch (IOException e) {e.printStackTrace();}
        }
    }
    public void stopCamera(){
        if(camera != null){
            camera.release();
            camera = null;
        }
    }

}
