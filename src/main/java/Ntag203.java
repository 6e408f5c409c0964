import NDEF.Helper;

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
		byte[] response = sendCommand(new byte[] { (byte) 0xFF, (byte) 0xB0, 0x00, page, length });
		byte[] data = new byte[response.length - 2];
		System.arraycopy(response, 0, data, 0, data.length);
		return data;
	}

	/**
	 * UPDATE BINARY of length bytes of data from the page on.
	 */
	public void updateBinary(byte page, byte[] data, byte length) throws Exception {
		byte[] command = Helper.appendArrays(new byte[] { (byte) 0xFF, (byte) 0xD6, 0x00, page, length }, data);
		sendCommand(command);
	}

	private byte[] sendCommand(byte[] command) throws Exception {
		byte[] response = _pcscReader.transmit(command);
		if (response[response.length - 2] != (byte) 0x90 || response[response.length - 1] != 0x00)
			throw new Exception("Operation failed. Status word: "
					+ Helper.byteAsString(new byte[] { response[response.length - 2], response[response.length - 1] }, true));
		return response;
	}
}
