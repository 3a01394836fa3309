package com.solsabex.framework.audio;

public class AudioDirUtils {
}
