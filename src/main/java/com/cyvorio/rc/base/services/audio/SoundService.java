package com.cyvorio.rc.base.services.audio;

public interface SoundService {
}
