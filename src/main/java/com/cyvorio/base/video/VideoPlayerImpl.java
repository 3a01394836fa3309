package com.cyvorio.base.video;

public class VideoPlayerImpl {
}
