package com.cyvorio.rc.base.speech;

public class LanvatiaRecorder {
}
