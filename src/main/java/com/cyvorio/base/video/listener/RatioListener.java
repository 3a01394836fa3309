package com.cyvorio.base.video.listener;

public class RatioListener {
}
