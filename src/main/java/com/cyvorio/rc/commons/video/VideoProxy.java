package com.cyvorio.rc.commons.video;

public class VideoProxy {
}
