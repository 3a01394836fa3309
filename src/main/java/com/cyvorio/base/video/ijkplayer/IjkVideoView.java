package com.cyvorio.base.video.ijkplayer;

public class IjkVideoView {
}
