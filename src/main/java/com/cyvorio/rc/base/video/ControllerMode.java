package com.cyvorio.rc.base.video;

/**
 * Where the controller's bars are: OUT lays them over the video, shown until the video plays.
 */
public enum ControllerMode {
    OUT
}
