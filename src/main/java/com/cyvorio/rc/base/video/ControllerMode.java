package com.cyvorio.rc.base.video;

public enum ControllerMode {
}
