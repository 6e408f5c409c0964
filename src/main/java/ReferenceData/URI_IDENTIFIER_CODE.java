package ReferenceData;

/**
 * The prefix code of a URI record; the first seven are in the order of the window's prefix lists.
 */
public enum URI_IDENTIFIER_CODE
{
	/**
	 * FTP skips ahead to 0x0D, so its ordinal is not its code; take codes from
	 * getURIIdentifierCode.
	 */
	NONE((byte) 0x00), HTTP_WWW((byte) 0x01), HTTPS_WWW((byte) 0x02), HTTP((byte) 0x03), HTTPS(
			(byte) 0x04), TEL((byte) 0x05), MAIL_TO((byte) 0x06), FTP((byte) 0x0D);

	private byte _id;

	private URI_IDENTIFIER_CODE(byte id)
	{
		_id = id;
	}

	public byte getURIIdentifierCode()
	{
		return this._id;
	}
}
