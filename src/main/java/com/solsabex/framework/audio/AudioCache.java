package com.solsabex.framework.audio;

public class AudioCache {
}
