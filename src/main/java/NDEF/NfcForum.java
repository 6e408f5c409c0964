/*
 * Maps the tag byte values of NFC Forum TLV blocks to named constants.
 */
package NDEF;

public class NfcForum  
{
	public enum TAGs
	{
		NULL_TLV((byte) 0x00), NDEF_MESSAGE_TLV((byte) 0x03), PROPRIETARY_TLV(
				(byte) 0xFD), TERMINATOR_TLV((byte) 0xFE); 

		private byte _id;

		private TAGs(byte id)
		{
			_id = id;
		}

		public byte getTags()
		{
			return this._id;

		}

		/**
		 * Unknown tag bytes fall back to NULL_TLV.
		 */
		public static TAGs getKeyNameTags(byte tagId)
		{
			for (TAGs key : TAGs.values())
			{
				if (key._id == tagId)
				{
					return key;
				}
			}
			return TAGs.NULL_TLV;

		}
	}

}
