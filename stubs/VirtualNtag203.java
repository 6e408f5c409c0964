/*
 * Stand-in for an NTAG203 tag on a PC/SC contactless reader: a virtual card for Debian's
 * vsmartcard-vpcd reader driver in pcscd. It is not part of the program; the program reaches it
 * through javax.smartcardio like a real tag.
 *
 * Run: java stubs/VirtualNtag203.java [port]   (the vpcd port on localhost, 35963 by default)
 *
 * Every message both ways is a 2-byte big-endian length, then that many bytes. A 1-byte message
 * from the reader is a control (0x00 power off, 0x01 power on, 0x02 reset, 0x04 ATR); a longer
 * one is a command APDU, answered with the response data and SW1 SW2. The reader's storage card
 * commands are served: READ BINARY FF B0 00 page Le and UPDATE BINARY FF D6 00 page Lc data.
 */

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

public class VirtualNtag203 {

	static final byte[] ATR = { 0x3B, (byte) 0x8F, (byte) 0x80, 0x01, (byte) 0x80, 0x4F, 0x0C, (byte) 0xA0, 0x00,
			0x00, 0x03, 0x06, 0x03, 0x00, 0x03, 0x00, 0x00, 0x00, 0x00, 0x68 };
	static final int PAGES = 42, PAGE_SIZE = 4, FIRST_DATA_PAGE = 4, LAST_DATA_PAGE = 39;
	static final byte[] OK = { (byte) 0x90, 0x00 }, WRONG_ADDRESS = { 0x6A, (byte) 0x82 },
			NOT_SUPPORTED = { 0x6A, (byte) 0x81 };

	final byte[] memory = new byte[PAGES * PAGE_SIZE];

	VirtualNtag203() {
		byte[] start = { 0x04, 0x53, 0x2A, (byte) 0xFD, // serial number 0 to 2, check byte 0
				0x1A, 0x2B, 0x3C, 0x4D, // serial number 3 to 6
				0x40, 0x00, 0x00, 0x00, // check byte 1, internal, lock bytes
				(byte) 0xE1, 0x10, 0x12, 0x00, // capability container
				0x03, 0x00, (byte) 0xFE }; // empty NDEF message TLV, then the terminator TLV
		System.arraycopy(start, 0, memory, 0, start.length);
	}

	byte[] respond(byte[] apdu) {
		if (apdu.length < 5 || apdu[0] != (byte) 0xFF || apdu[2] != 0x00)
			return NOT_SUPPORTED;
		int page = apdu[3] & 0xFF, length = apdu[4] & 0xFF;
		if (apdu[1] == (byte) 0xB0 && apdu.length == 5) {
			if (page * PAGE_SIZE + length > memory.length)
				return WRONG_ADDRESS;
			byte[] response = new byte[length + 2];
			System.arraycopy(memory, page * PAGE_SIZE, response, 0, length);
			System.arraycopy(OK, 0, response, length, 2);
			return response;
		}
		if (apdu[1] == (byte) 0xD6 && apdu.length == 5 + length) {
			// Only pages 4 to 39 take writes here, while a real NTAG203 also accepts writes to
			// pages 2, 3, 40 and 41, where the bits of page 3 can only be set.
			if (page < FIRST_DATA_PAGE || page * PAGE_SIZE + length > (LAST_DATA_PAGE + 1) * PAGE_SIZE)
				return WRONG_ADDRESS;
			System.arraycopy(apdu, 5, memory, page * PAGE_SIZE, length);
			return OK;
		}
		return NOT_SUPPORTED;
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 35963;
		Socket socket = null;
		// pcscd may still be starting: wait for its vpcd port.
		for (int tries = 0; socket == null; tries++) {
			try {
				socket = new Socket("localhost", port);
			} catch (IOException e) {
				if (tries == 100)
					throw e;
				Thread.sleep(100);
			}
		}
		System.out.println("Virtual NTAG203 connected to vpcd on port " + port);
		VirtualNtag203 tag = new VirtualNtag203();
		DataInputStream in = new DataInputStream(socket.getInputStream());
		DataOutputStream out = new DataOutputStream(socket.getOutputStream());
		while (true) {
			byte[] message = new byte[in.readUnsignedShort()];
			in.readFully(message);
			byte[] answer = null;
			if (message.length == 1) {
				if (message[0] == 0x04)
					answer = ATR;
			} else {
				answer = tag.respond(message);
			}
			if (answer != null) {
				out.writeShort(answer.length);
				out.write(answer);
				out.flush();
			}
		}
	}
}
