import NDEF.Helper;

import java.util.Arrays;

/**
 * NTAG203 page access through the PC/SC reader's storage card commands.
 */
public class Ntag203 {

	private PcscReader _pcscReader;

	public Ntag203(PcscReader pcscReader) {
		_pcscReader = pcscReader;
	}

	/**
	 * READ BINARY of length bytes from the page on.
	 */
	public byte[] readBinary(byte page, byte length) throws Exception {
		// PC/SC storage card read: CLA FF, INS B0, P1 00, P2 the start page, Le the byte count.
		byte[] response = sendCommand(new byte[] { (byte) 0xFF, (byte) 0xB0, 0x00, page, length });
		// Drops SW1 SW2; sendCommand has already thrown unless they were 90 00.
		return Arrays.copyOf(response, response.length - 2);
	}

	/**
	 * UPDATE BINARY of length bytes of data from the page on.
	 */
	public void updateBinary(byte page, byte[] data, byte length) throws Exception {
		sendCommand(Helper.appendArrays(new byte[] { (byte) 0xFF, (byte) 0xD6, 0x00, page, length }, data));
	}

	private byte[] sendCommand(byte[] command) throws Exception {
		byte[] response = _pcscReader.transmit(command);
		byte[] status = Arrays.copyOfRange(response, response.length - 2, response.length);
		// Anything but 90 00 throws with the status word, for example 6A 82 when page 2 is
		// written.
		if (status[0] != (byte) 0x90 || status[1] != 0x00)
			throw new Exception("Operation failed. Status word: " + Helper.byteAsString(status, true));
		return response;
	}
}
