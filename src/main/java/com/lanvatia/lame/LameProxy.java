package com.lanvatia.lame;

/**
 * Static front end for the single native encoder in Lames. Every call goes through that one
 * instance, so only one encoding session exists at a time.
 */
public final class LameProxy {
	
	/**
	 * Init lame params
	 * @param inSampleRate input sample rate
	 * @param channelCount number of channels
	 * @param outSampleRate output sample rate
	 * @param outBitrate output bitrate
	 * @param scale encoder quality
	 */
	public static void init(int inSampleRate, 
			int channelCount, 
			int outSampleRate, 
			int outBitrate, 
			int scale) {
		Lames.getInstance().init(inSampleRate, channelCount, outSampleRate, outBitrate, scale);
	}
	
	/**
	 * @param buffer_l left channel samples
	 * @param buffer_r right channel samples
	 * @param samples Length of <code>buffer_l</code>
	 * @param mp3buf Write the encoded data to this byte array.
	 * @return Number of bytes encoded
	 */
	public static int encode(short[] buffer_l, 
			short[] buffer_r, 
			int samples, 
			byte[] mp3buf) {
		return Lames.getInstance().encode(buffer_l, buffer_r, samples, mp3buf);
	}

	/**
	 * @param mp3buf Write the remaining encoded data to this byte array.
	 * @return Number of bytes encoded
	 */
	public static int flush(byte[] mp3buf) {
		return Lames.getInstance().flush(mp3buf);
	}
	
	/**
	 * Close lame encoder.
	 */
	public static void close() {
		Lames.getInstance().close();
	}
	
	
	@Override
	protected final Object clone() throws java.lang.CloneNotSupportedException {
		throw new java.lang.CloneNotSupportedException();
	}
}
