package com.cyvorio.base.service.audio;

public class AudioListener {
}
