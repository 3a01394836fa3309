package com.lanvatia.lame;

/**
 * Loading tries lanvatia_mp3lame first and falls back to mp3lame. If neither loads, the error from
 * the second attempt escapes the class initialiser.
 */
final class Lames {
	static {
		try {
			System.loadLibrary("lanvatia_mp3lame");
		} catch (UnsatisfiedLinkError e) {
			System.loadLibrary("mp3lame");
		}
	}
	
	private static Lames instance = new Lames();
	
	public static Lames getInstance() {
		return instance;
	}
	
	private Lames() {}

	protected native void close();
	protected native int encode(short[] buffer_l, short[] buffer_r, int samples, byte[] mp3buf);
	protected native int flush(byte[] mp3buf);
	protected native void init(int inSampleRate, int channelCount, int outSampleRate,int outBitrate, int scale);
}
