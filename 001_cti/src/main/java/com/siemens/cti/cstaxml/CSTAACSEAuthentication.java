/*
 * Builds, sends and checks the handshake frames exchanged before CSTA XML traffic, on both ends of
 * a link. A client calls authenticateAgainstACSEServer: it writes the request that
 * generateACSEAuthenticationRequest builds from the fixed byte blocks and the connect string, then
 * reads one reply frame and accepts it if the first byte matches AARE_MSG_ID_BYTE. A server calls
 * authenticateACSEClient: it parses the connect string back out, lets an AuthenticationCallback
 * judge it, and answers with AARE or ABRT. Every frame starts with a two-byte big-endian body
 * length, and each reader consumes the whole body, so the stream stays aligned for the traffic
 * that follows.
 */
package com.siemens.cti.cstaxml;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class CSTAACSEAuthentication {
	
	/**
	 * Ten bytes copied into every request right after the 0x60 pair; readACSEAuthenticationRequest
	 * compares them byte for byte, so both sides must agree on them.
	 */
	private final static byte[] AARQ_APP_ID = new byte[] {
		(byte) 0xa1,0x07,
		0x06,0x05,0x2b,0x0c,0x00,(byte) 0x81,0x5a,
		(byte) 0xac,
	};

	private final static byte[] AARQ_CSTA_VERSION = new byte[] {
			(byte) 0xbe,
			0x0a,
			0x28,0x08,
			(byte) 0xa0,0x06,
			(byte) 0xa0,0x04,
			0x03,
			0x02,
			0x00,
			0x04,	
	};
	
	private final static byte AARE_MSG_ID_BYTE = (byte) 0x61;

	private final static byte[] AARE = new byte[] {
			(byte) 0x61,(byte) 0x21,
			(byte) 0xa1,0x07,
			0x06,0x05,0x2b,0x0c,0x00,(byte) 0x81,0x5a,
			(byte) 0xa2,0x03,
			0x02,
			0x01,
			0x00,
			(byte) 0xa3,0x05,
			(byte) 0xa1,0x03,
			0x02,
			0x01,
			0x00,
			(byte) 0xbe,0x0a,
			0x28,0x08,
			(byte) 0xa0,0x06,
			(byte) 0xa0,0x04,
			0x03,
			0x02,
			0x00,
			0x04,
	};
	
	/**
	 * ABRT's first byte is 0x00, which differs from AARE_MSG_ID_BYTE, so a client reading it gets
	 * false.
	 */
	private final static byte[] ABRT = new byte[] {
			0x00,
			0x08,
			0x64,0x06,
			(byte) 0x80,0x01,0x01,
			(byte) 0x81,
			0x01,
			0x06,
	};
	
	public static byte[] generateACSEAuthenticationRequest(String aConnectString) {
		
		if (aConnectString == null) {
			throw new IllegalArgumentException("Connect string must not be null");
		}
		
		// The size is both fixed blocks, plus seven framing bytes, plus the string length: for
		// "abc" that is 10 + 12 + 7 + 3 = 32 bytes.
		byte[] msg = new byte[AARQ_APP_ID.length+AARQ_CSTA_VERSION.length+7+aConnectString.length()];
		
		// The header excludes itself (30 in the example), and index 3 also excludes the 0x60 pair
		// (28). Single-byte lengths keep only their low eight bits.
		msg[0] = (byte) ((msg.length-2) >>8);
		msg[1] = (byte) (msg.length-2);
		msg[2] = 0x60;
		msg[3] = (byte) (msg.length-4);
		
		System.arraycopy(AARQ_APP_ID, 0, msg, 4, AARQ_APP_ID.length);
		
		// In the example, indices 14 to 16 hold 5, 0x80 and 3. The string fills indices 17 to 19,
		// and the version block fills 20 to 31.
		msg[4+AARQ_APP_ID.length] = (byte) (2+aConnectString.length());
		msg[5+AARQ_APP_ID.length] = (byte) 0x80;
		msg[6+AARQ_APP_ID.length] = (byte) (aConnectString.length());
		
		System.arraycopy(aConnectString.getBytes(), 0, msg, 7+AARQ_APP_ID.length, aConnectString.length());
		
		System.arraycopy(AARQ_CSTA_VERSION, 0, msg, 7+AARQ_APP_ID.length+aConnectString.length(), AARQ_CSTA_VERSION.length);
		
		return msg;
	}
	
	public static boolean checkACSEAuthenticationResponse(byte[] aMsg) {

		if (aMsg == null || aMsg.length < 1) {
			throw new IllegalArgumentException("Message to check must not be null");
		}

		return aMsg[0] == AARE_MSG_ID_BYTE; 
	}
	
	public static void sendACSEAuthenicationRequest(OutputStream anOutStr, String aConnectString) throws IOException {
		
		byte[] msg = generateACSEAuthenticationRequest(aConnectString.toString());
		anOutStr.write(msg);
		anOutStr.flush();
		
	}
	
	public static String readACSEAuthenticationRequest(InputStream anInStr) throws IOException {
		
		DataInputStream dis = new DataInputStream(anInStr);
		byte[] lengthHeader = new byte[2];
		
		dis.readFully(lengthHeader);
		int msgLength = intFromTwoByteBigEndian(lengthHeader);
		
		byte[] msg = new byte[msgLength];
		dis.readFully(msg);
		
		// The body is read in full before any check, so a rejected request still leaves the stream
		// past it. The smallest accepted body is 27 bytes, which an empty connect string produces,
		// and it yields "".
		if (msgLength < AARQ_APP_ID.length + AARQ_CSTA_VERSION.length + 5) {
			return null;
		}
		
		if (msg[0] != 0x60) {
			return null;
		}
		
		for (int i=0; i<AARQ_APP_ID.length; i++) {
			if (msg[i+2] != AARQ_APP_ID[i]) {
				return null;
			}
		}
		
		// Only the 0x60 byte, the application block and this 0x80 byte are compared; the length
		// bytes and the version block are not.
		if (msg[AARQ_APP_ID.length+3] != (byte) 0x80) {
			return null;
		}
		
		// The string starts at body offset 15 and spans the body length minus 27, so a 30-byte
		// body gives back three characters.
		return new String(msg, AARQ_APP_ID.length+5, msgLength-AARQ_APP_ID.length-AARQ_CSTA_VERSION.length-5);
	}
	
	public static void sendACSEAuthenicationResponse(OutputStream anOutStr, boolean wasSuccessful) throws IOException {
		
		if (wasSuccessful) {
			// OutputStream.write(int) keeps only the low eight bits, so AARE's 35 bytes go out
			// behind the header 0x00, 0x23, and ABRT's ten bytes behind 0x00, 0x0a.
			anOutStr.write((byte) (AARE.length/256));
			anOutStr.write((byte) AARE.length);
			anOutStr.write(AARE);
		} else {
			anOutStr.write((byte) (ABRT.length/256));
			anOutStr.write((byte) ABRT.length);
			anOutStr.write(ABRT);
		}
		
		anOutStr.flush();
	}
	
	public static boolean readACSEAuthenticationResponse(InputStream anInStr) throws IOException {
		
		if (anInStr == null) {
			throw new IllegalArgumentException("Input stream must not be null.");
		}
		
		DataInputStream inStr;
		
		if (anInStr instanceof DataInputStream) {
			inStr = (DataInputStream) anInStr;
		} else {
			inStr = new DataInputStream(anInStr);
		}
		
		byte[] lengthHeader = new byte[2];
		int length = 0;
		
		inStr.readFully(lengthHeader);
				
		length = intFromTwoByteBigEndian(lengthHeader);

		byte[] answer = new byte[length];
		inStr.readFully(answer);		
		
		// A zero-length body arrives here as an empty array, which throws IllegalArgumentException
		// instead of returning false.
		return checkACSEAuthenticationResponse(answer);
	}
	
	public static boolean authenticateAgainstACSEServer(OutputStream anOutStr, InputStream anInStr, String aConnectString) throws IOException {
		sendACSEAuthenicationRequest(anOutStr, aConnectString);
		
		return readACSEAuthenticationResponse(anInStr);
	}
	
	public static int intFromTwoByteBigEndian(byte[] aBigEndianArr) {
		if (aBigEndianArr == null || aBigEndianArr.length != 2) {
			throw new IllegalArgumentException("Array must must not be null and must have length 2");
		}
		// The masks undo sign extension: {0x01, 0x2c} gives 256 + 44 = 300, and a low byte of 0xff
		// adds 255 rather than -1.
		return ((aBigEndianArr[0] & 0xFF) << 8) + (aBigEndianArr[1] & 0xFF);
	}
	
	public static boolean authenticateACSEClient(OutputStream anOutStr, InputStream anInStr, AuthenticationCallback anAuthenticationCB) throws IOException {
		String res = readACSEAuthenticationRequest(anInStr);
		boolean success = anAuthenticationCB.authenticate(res);
		sendACSEAuthenicationResponse(anOutStr, success);
		return success;
	}
	
	public static interface AuthenticationCallback {
		public boolean authenticate(String anAuthenticationValue);
	}
	
	public static class SimpleAuthenticationCallback implements AuthenticationCallback {
		
		private String fCompVal = null;
		
		public SimpleAuthenticationCallback(String aComparisonValue) {
			fCompVal = aComparisonValue;
		}
		
		public boolean authenticate(String anAuthenticationValue) {
			// Two nulls match, and one null never matches. Since a malformed request reaches the
			// callback as null, a callback built with null accepts exactly the malformed requests.
			return (fCompVal == null && anAuthenticationValue == null) ||
				   (fCompVal != null && anAuthenticationValue != null && fCompVal.equals(anAuthenticationValue));
		}
	}
	
}
