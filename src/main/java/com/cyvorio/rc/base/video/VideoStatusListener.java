package com.cyvorio.rc.base.video;

public interface VideoStatusListener {
}
