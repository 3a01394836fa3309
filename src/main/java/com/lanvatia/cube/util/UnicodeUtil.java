package com.lanvatia.cube.util;

import java.nio.charset.Charset;

public class UnicodeUtil {

	/**
	 * Returns null for null or empty input, otherwise "\U" followed by the UTF-16 bytes as hex
	 * with the byte order mark dropped.
	 */
	public static String getUnicode(String str) {

		String result = null;
		if (str != null && !"".equals(str)) {

			byte[] bytes = str.getBytes(Charset.forName("Unicode"));
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append("\\U");

			if (bytes.length >= 2) {

				// For a little-endian mark the two bytes of each character are swapped, so each
				// character's hex comes out high byte first, with the characters kept in order.
				if (bytes[0] == (byte) -1 && bytes[1] == (byte) -2) {
					// 检验是否是小头序
					for (int j = 2; j < bytes.length; j++) {
						int i = j ^ 1;

						int a1 = (bytes[i] & 0x70) >> 4;
						// Rebuilds the high nibble from the sign bit, since bytes are signed, e.g.
						// 0xA5 gives "a5".
						int b1 = (bytes[i] >= 0) ? 0 : 8;
						int a = (byte) (a1 + b1);
						int b = (byte) (bytes[i] & 0x0f);
						stringBuilder.append(Integer.toHexString((byte) a));
						stringBuilder.append(Integer.toHexString((byte) b));
					}
				} else if (bytes[0] == (byte) -2 && bytes[1] == (byte) -1) {

					// 检验是否是大头序
					for (int i = 2; i < bytes.length; i++) {

						int a1 = (bytes[i] & 0x70) >> 4;
						int b1 = (bytes[i] >= 0) ? 0 : 8;
						int a = (byte) (a1 + b1);
						int b = (byte) (bytes[i] & 0x0f);
						stringBuilder.append(Integer.toHexString((byte) a));
						stringBuilder.append(Integer.toHexString((byte) b));
					}
				}

			}
			result = stringBuilder.toString();

		}
		return result;
	}

}
