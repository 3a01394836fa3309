/*
 * Stand-in (stubs/): the camera of the photo-check screen. A camera is a device this host has not,
 * so the view shows no preview, takes no picture and tells its callbacks so through onError.
 */
package cn.cyvorio.scanthing.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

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

    /**
     * There is no camera to open: each callback hears onError.
     */
    public void start() {
        for (CameraCaptureCallback callback : callbacks) {
            callback.onError(new CameraErrorInfo("no camera"));
        }
    }

    public void stop() {
    }

    public void destroy() {
        callbacks.clear();
    }

    /**
     * False: no picture is taken.
     */
    public boolean takePicture() {
        return false;
    }
}
