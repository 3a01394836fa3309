package com.cyvorio.rc.base.eye;

public interface EyeTimerListener {
}
