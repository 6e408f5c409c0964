package ReferenceData;

/**
 * The 3-bit type name format of an NDEF record header.
 */
public enum TYPE_NAME_FORMAT
{
	EMPTY((byte) 0x00), NFC_FORM_WELL_KNOWN_TYPE((byte) 0x01), MEDIA_TYPE((byte) 0x02), ABSOLUTE_URI(
			(byte) 0x03), NFC_FORM_EXTERNAL_TYPE((byte) 0x04), UNKNOWN((byte) 0x05), UNCHANGED(
			(byte) 0x06), RESERVED((byte) 0x07);

	private byte _id;

	private TYPE_NAME_FORMAT(byte id)
	{
		_id = id;
	}

	public byte getTypeNameFormat()
	{
		return this._id;
	}

	/**
	 * Only the low three bits name a format, so every byte maps to one of the eight.
	 */
	public static TYPE_NAME_FORMAT getKeyNameTypeNameFormat(byte typeNameFormat)
	{
		// Relies on declaration order matching codes 0 to 7; 0xD1 gives 1,
		// NFC_FORM_WELL_KNOWN_TYPE.
		return TYPE_NAME_FORMAT.values()[typeNameFormat & 0x07];
	}
}
