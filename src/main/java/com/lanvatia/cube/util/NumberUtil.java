/*
 * Converts between byte arrays and 16-bit sample arrays; null or empty input gives null.
 */
package com.lanvatia.cube.util;

public class NumberUtil {
	   public static short[] bytes2shorts(byte[] bytes){
		      /*
		       * 每两个字节合成一个short,
		       * 前一个字节为高8位,后一个字节为低8位
		       * */
		      if(null != bytes){
		          final int bytes_len = bytes.length;
		          if(bytes_len>0){
		              if(0==bytes_len%2){
		                  short[] shorts = new short[bytes_len>>1];
		                  // Big-endian: {0x12, 0x34} gives 0x1234. For {(byte)0xFF, (byte)0x80},
		                  // the sign-extended high part -256 plus the unsigned 128 gives -128,
		                  // that is 0xFF80.
		                  for(int i=0;i<bytes_len;i+=2){
		                      // 低字节按无符号取值,避免符号扩展
		                      shorts[i>>1] = (short) ((short) (bytes[i]<<8)+(short)(bytes[i+1] & 0xff));
		                  }
		                  return shorts;
		              }else{
		                  /*
		                   * 数组长度除以2余数等于1
		                   * 即最后剩余最后一个字节
		                   * 需要对它单独处理
		                   * */
		                  short[] shorts = new short[1+(bytes_len>>1)];
		                  // The odd last byte becomes a high byte with a zero low byte, so {0x12,
		                  // 0x34, 0x56} gives {0x1234, 0x5600}.
		                  for(int i=0;i<bytes_len;i+=2){
		                      if(i+1<bytes_len){//最后一次循环时容易下标越界
		                          shorts[i>>1] = (short) ((short) (bytes[i]<<8)+(short)(bytes[i+1] & 0xff)) ;
		                      }else{
		                          shorts[i>>1] = (short) ((short) (bytes[i]<<8)+(short)(0)) ;
		                      }
		                  }
		                  return shorts;
		              }
		          }
		      }
		      return null;
		  }
	   	// short[]转变成byte[],每个short低字节在前
	   	public static byte[] shorts2bytes(short[] shorts){
	   		if (null != shorts) {
	   			final int shorts_len=shorts.length;
	   			if (shorts_len>0) {
	   				// The order is the reverse of bytes2shorts: 0x1234 becomes {0x34, 0x12}, so a
	   				// round trip through both swaps each pair.
	   				byte[] bytes=new byte[shorts_len<<1];
	   				for (int i = 0; i < shorts_len; i++) {
	   					bytes[i<<1] = (byte)(shorts[i] &0x00ff);
	   					// Masking with 0xff00 after sign extension keeps the shifted value in
	   					// 0..255, so -2 (0xFFFE) yields {0xFE, 0xFF}.
	   					bytes[(i<<1) + 1] = (byte)(((shorts[i]) & 0xff00)>>8);
	   				}
	   				return bytes;
	   			}
	   		}
	   		return null;
	   	}
}
