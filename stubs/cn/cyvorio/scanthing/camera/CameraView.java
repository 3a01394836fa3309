/*
 * Stand-in (stubs/): the camera of the photo-check screen. A camera is a device this host has not,
 * so the view shows no preview and each picture it takes is a plain white page, handed to its
 * callbacks after takePicture() has returned.
 */
package cn.cyvorio.scanthing.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class CameraView extends FrameLayout {

    private final List<CameraCaptureCallback> callbacks = new ArrayList<CameraCaptureCallback>();

    public CameraView(Context context) {
        super(context);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setModes(CameraScrollMode scrollMode, CameraDisplayMode displayMode) {
    }

    public void addCallback(CameraCaptureCallback callback) {
        callbacks.add(callback);
    }

    public void setPlaySounds(boolean playSounds) {
    }

    public void setFlash(FlashMode flash) {
    }

    /** Opens the camera: there is no preview to show, and nothing to report. */
    public void start() {
    }

    public void stop() {
    }

    public void destroy() {
        callbacks.clear();
    }

    /** Takes a picture: a plain white page (600 by 800, JPEG), handed to the callbacks on the next turn of the main thread. */
    public boolean takePicture() {
        Bitmap page = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
        page.eraseColor(Color.WHITE);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        page.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        final byte[] data = jpeg.toByteArray();
        post(new Runnable() {
            @Override
            public void run() {
                for (CameraCaptureCallback callback : new ArrayList<CameraCaptureCallback>(callbacks)) {
                    callback.onPictureTaken(data);
                }
            }
        });
        return true;
    }
}
