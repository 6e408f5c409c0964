package ReferenceData;

/**
 * The action of a Smart Poster "act" record; the order matches the codes.
 */
public enum ACTION_RECORD
{
	/**
	 * The byte is the act record payload, so OPEN_FOR_EDITING writes 02.
	 */
	DO_THE_ACTION((byte) 0x00), SAVE_FOR_LATER((byte) 0x01), OPEN_FOR_EDITING((byte) 0x02);

	private byte _id;

	private ACTION_RECORD(byte id)
	{
		_id = id;
	}

	public byte getActionRecord()
	{
		return this._id;
	}
}
