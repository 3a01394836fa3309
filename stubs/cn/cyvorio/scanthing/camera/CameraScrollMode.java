/*
 * Stand-in (stubs/): the camera of the photo-check screen. A camera is a device this host has not,
 * so the view shows no preview and each picture it takes is a plain white page.
 */
package cn.cyvorio.scanthing.camera;

public enum CameraScrollMode {
    SCROLL_HORIZONTAL
}
