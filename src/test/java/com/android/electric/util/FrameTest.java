/*
 * Checks the bytes of the frames that CommonUtil.createCommand and Commands.GetLoginCommand build,
 * and the hex and int conversions in Util.
 */
package com.android.electric.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** The frame the server and the app exchange: header, little-endian length, sync id, type, content. */
public class FrameTest {

	@Test
	public void commandHasHeaderLittleEndianLengthSyncIdTypeAndContent() {
		byte[] frame = CommonUtil.createCommand("50", "{\"a\":\"中\"}");
		byte[] content = "{\"a\":\"中\"}".getBytes(StandardCharsets.UTF_8);
		assertEquals("5a5f5d5c", Util.bytesToHexString(Arrays.copyOf(frame, 4)));
		// The content is 11 UTF-8 bytes, because the one CJK character takes 3 bytes, so the
		// length byte is 5 + 11 = 16.
		assertEquals(5 + content.length, frame[4]);
		// Bytes 5 to 7 are the upper length bytes and bytes 8 to 11 the zero sync id.
		assertArrayEquals(new byte[] { 0, 0, 0, 0, 0, 0, 0 }, Arrays.copyOfRange(frame, 5, 12));
		// The type text "50" is read as hex and becomes the byte 0x50.
		assertEquals(0x50, frame[12]);
		assertArrayEquals(content, Arrays.copyOfRange(frame, 13, frame.length));
	}

	@Test
	public void lengthKeepsItsLeadingZeroDigits() {
		// 251 content bytes make a length of 0x100, whose low byte is 0
		char[] content = new char[251];
		Arrays.fill(content, 'x');
		byte[] frame = CommonUtil.createCommand("52", new String(content));
		assertEquals(13 + 251, frame.length);
		assertEquals(0x52, frame[12]);
		// The little-endian length bytes are put in reverse order, since byte2Int reads its first
		// byte as the most significant.
		assertEquals(0x100, Util.byte2Int(new byte[] { frame[7], frame[6], frame[5], frame[4] }));
	}

	@Test
	public void loginBodyKeepsQuotesAndBackslashesOfTheUserText() throws Exception {
		byte[] frame = Commands.GetLoginCommand("User\"3", "p\\w\"3");
		// The JSON body starts after the 13-byte head.
		JSONObject body = new JSONObject(new String(frame, 13, frame.length - 13, StandardCharsets.UTF_8));
		assertEquals(2, body.length());
		assertEquals("User\"3", body.getString("userName"));
		assertEquals("p\\w\"3", body.getString("userPwd"));
	}

	@Test
	public void hexTextAndBytesConvertBothWays() {
		byte[] bytes = { 0x5a, (byte) 0xff, 0x00, 0x0f };
		assertEquals("5aff000f", Util.bytesToHexString(bytes));
		assertEquals("5A FF 00 0F", Util.bytesToHexString2(bytes));
		assertArrayEquals(bytes, Util.hexStringToBytes("5aff000f"));
		assertEquals(0x01020304, Util.byte2Int(new byte[] { 1, 2, 3, 4 }));
		// Four 0xff bytes make the signed int -1.
		assertEquals(-1, Util.byte2Int(new byte[] { -1, -1, -1, -1 }));
	}
}
