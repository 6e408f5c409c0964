/**
 * Names the card from its PC/SC storage card ATR.
 */
public class CardSelector {

	private static final byte[] RID = { (byte) 0xA0, 0x00, 0x00, 0x03, 0x06 };
	private static final byte CAPABILITY_CONTAINER_PAGE = 3;

	private Ntag203 _ntag203;

	public CardSelector(PcscReader pcscReader) {
		_ntag203 = new Ntag203(pcscReader);
	}

	/**
	 * NTAG203 reports the MIFARE Ultralight card name 00 03, and is told apart by the third byte
	 * (0x12) of its capability container.
	 */
	public String readCardType(byte[] atr) throws Exception {
		// Indexes 7 to 14 are read below, so a shorter ATR cannot carry the RID and the card name.
		if (atr.length < 15)
			return "Unknown";
		// The RID sits at ATR bytes 7 to 11.
		for (int i = 0; i < RID.length; i++)
			if (atr[7 + i] != RID[i])
				return "Unknown";
		if (atr[13] != 0x00 || atr[14] != 0x03)
			return "Unknown";
		// This talks to the tag, so a card must still be connected; a failed status word throws
		// instead of giving "Unknown".
		byte[] capabilityContainer = _ntag203.readBinary(CAPABILITY_CONTAINER_PAGE, (byte) 4);
		return capabilityContainer[2] == 0x12 ? "NTAG203" : "MIFARE Ultralight";
	}
}
