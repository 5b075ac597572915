package com.android.electric.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Byte and address helpers for the server frames built by CommonUtil.createCommand and read by
 * NetworkService.
 */
public class Util {

	/**
	 * 域名转换成IP地址
	 */
	public static String getIP(String host) throws UnknownHostException {
		return InetAddress.getByName(host).getHostAddress();
	}

	/**
	 * byte数组转换成十六进制字符串, lower case with no separators, for example "5a5f".
	 */
	public static String bytesToHexString(byte[] src) {
		StringBuilder sb = new StringBuilder();
		for (byte b : src) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	/**
	 * The readable form for the logs: upper case bytes separated by spaces, for example "5A 5F".
	 */
	public static String bytesToHexString2(byte[] src) {
		StringBuilder sb = new StringBuilder();
		for (byte b : src) {
			if (sb.length() > 0) {
				sb.append(' ');
			}
			sb.append(String.format("%02X", b & 0xff));
		}
		return sb.toString();
	}

	/**
	 * 十六进制字符串转换成byte数组; two hex digits make one byte.
	 */
	public static byte[] hexStringToBytes(String hexString) {
		byte[] bytes = new byte[hexString.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hexString.substring(i * 2, i * 2 + 2), 16);
		}
		return bytes;
	}

	/**
	 * Four bytes, most significant first, to an int.
	 */
	public static int byte2Int(byte[] b) {
		return ((b[0] & 0xff) << 24) | ((b[1] & 0xff) << 16) | ((b[2] & 0xff) << 8) | (b[3] & 0xff);
	}
}
