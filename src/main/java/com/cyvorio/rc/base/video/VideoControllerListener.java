package com.cyvorio.rc.base.video;

public interface VideoControllerListener {
}
