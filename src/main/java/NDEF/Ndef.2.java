/*
 * Builds and parses NFC Data Exchange Format (NDEF) messages as ordered lists of records, each
 * with a type name format, a type name, an optional ID and a byte payload. NdefMessage.toByteArray
 * sets the begin and end flags on its records, then joins their NdefRecord.encodeToNDEF outputs.
 * The static NdefRecord.getNestedNdefMessage parses bytes back into records, reading each header
 * flag byte and then the lengths and fields it announces. EncodeNdef wraps title, action and URI
 * records in a smart poster record, or builds a single external type record.
 */
package NDEF;

import ReferenceData.ACTION_RECORD;
import ReferenceData.TYPE_NAME_FORMAT;
import ReferenceData.URI_IDENTIFIER_CODE;

import java.util.ArrayList;
import java.util.List;

// NDEF
public class Ndef
{
	// NDEF Message
	static public class NdefMessage
	{
		/**
		 * Records are serialized in list order, and getRecords hands out this same list, so
		 * changes made through it show up in the next toByteArray.
		 */
		List<NdefRecord> _ndefRecords = new ArrayList<NdefRecord>();

		public void appendRecord(NdefRecord record)
		{
			_ndefRecords.add(record);
		}

		public void insertRecord(int index, NdefRecord record)
		{
			_ndefRecords.add(index, record);
		}

		public List<NdefRecord> getRecords()
		{
			return this._ndefRecords;
		}

		/**
		 * Returns the first record whose type name and type name format both match, or null when
		 * none does.
		 */
		public NdefRecord getRecord(NdefRecordType recordType)
		{
			for (NdefRecord record : _ndefRecords)
			{
				if ((record.getRecordType().getTypeName().equals(recordType.getTypeName())) &&
					(record.getRecordType().getTypeNameFormat()==recordType.getTypeNameFormat()))
				{
					return record;
				}
			}
			return null;
		}

		public int getNumberOfRecords()
		{
			return _ndefRecords.size();
		}

		/**
		 * Record flags are changed here: with three records only the first gets message begin and
		 * only the last gets message end, while a single record gets both. An empty message gives
		 * an empty array.
		 */
		public byte[] toByteArray() throws Exception
		{
			byte[] buffer = new byte[0];
			int index = 0;
			for (int i = 0; i < _ndefRecords.size(); i++)
			{
				// The offset where this record's bytes start is taken before the buffer grows, so
				// the copy lands right after the previous record.
				index = buffer.length;
				_ndefRecords.get(i).setMessageBegin(i == 0);
				_ndefRecords.get(i).setMessageEnd(i + 1 == _ndefRecords.size());
				byte[] tmpArray = _ndefRecords.get(i).encodeToNDEF();
				// Resize 
				buffer = (byte[]) Helper.resizeArray(buffer, buffer.length + tmpArray.length);
				System.arraycopy(tmpArray, 0, buffer, index, tmpArray.length);
			}
			return buffer;
		}
	}

	// NDEF Record Type
	public static class NdefRecordType
	{
		private TYPE_NAME_FORMAT _typeNameFormat;
		private String _typeName;

		public TYPE_NAME_FORMAT getTypeNameFormat()
		{
			return _typeNameFormat;
		}

		public void setTypeNameFormat(TYPE_NAME_FORMAT value)
		{
			_typeNameFormat = value;
		}

		public String getTypeName()
		{
			return _typeName;
		}

		/**
		 * Names longer than 255 characters after trimming are refused because the encoder writes
		 * the type length as one byte; the constructor does not apply this check.
		 */
		public void setTypeName(String value) throws Exception
		{
			if (value.trim().length() > 255)
			{
				throw new Exception("Pay load type is too long");
			}
			_typeName = value.trim();
		}

		public NdefRecordType(TYPE_NAME_FORMAT format, String name)
		{
			_typeNameFormat = format;
			_typeName = name;
		}
	}

	// NDEF Record
	public static class NdefRecord
	{
		private boolean _isMessageBegin; // MB
		private boolean _isMessageEnd; // ME
		/**
		 * True means the chunk flag (0x20) is left clear in the encoded header, which is the state
		 * the constructor sets.
		 */
		private boolean _isTerminatingRecordChunk; // Chunk Flag (eg. CF false - last chanked)
		public boolean _isShortRecord; // SR

		private NdefRecordType _recordType; // TNF + Payload Type

		private byte[] _bytePayLoad;
		public String _payLoadStr;
		/**
		 * Starts empty so a new record sets no ID length flag and writes no ID field.
		 */
		private byte[] _messageID = new byte[0]; // Id

		// Is Message Begin
		public boolean getMessageBegin()
		{
			return _isMessageBegin;
		}

		public void setMessageBegin(boolean value)
		{
			_isMessageBegin = value;
		}

		// Is Message End
		public boolean getMessageEnd()
		{
			return _isMessageEnd;
		}

		public void setMessageEnd(boolean value)
		{
			_isMessageEnd = value;
		}

		// Terminating or middle chanked: U overflow, M middle record, T
		// terminating record a message
		public boolean getTerminatingRecordChunk()
		{
			return _isTerminatingRecordChunk;
		}

		public void setTerminatingRecordChunk(boolean value)
		{
			_isTerminatingRecordChunk = value;
		}

		// ShortRecord: payload shorter than 256 bytes
		public boolean getShortRecord()
		{
			// Payloads of 0 to 255 bytes fit the one-byte length of a short record; encodeToNDEF
			// applies the same limit when it sets the 0x10 flag.
			if (_bytePayLoad.length < 256)
			{
				return true;
			} else
			{
				return false;
			}
		}

		// NDEF Record Type
		public NdefRecordType getRecordType()
		{
			return _recordType;
		}

		// Setup record Type
		public void setRecordType(NdefRecordType value)
		{
			_recordType = value;
		}

		// Get Payload byte array
		public byte[] getPayLoad()
		{
			return _bytePayLoad;
		}

		// Set Payload byte array
		public void setPayLoad(byte[] value)
		{
			_bytePayLoad = value;
		}

		// Get Payload String
		public String getPayloadStr()
		{
			// Decodes with the platform default charset, whereas setPayloadStr encodes as ASCII.
			return new String(_bytePayLoad);
		}

		// Set Payload String
		public void setPayloadStr(String sValue) throws Exception
		{
			_bytePayLoad = sValue.getBytes("ASCII");
		}

		// get MessageID
		public byte[] getMessageID()
		{
			return _messageID;
		}

		// set messageID
		public void setMessageID(byte[] value)
		{
			_messageID = value;
		}

		// Constructor
		public NdefRecord(NdefRecordType recordType)
		{
			_isMessageBegin = false; 
			_isMessageEnd = false; 

			_isTerminatingRecordChunk = true; 
			_recordType = recordType;
		}

		// Encode record to NDEF bytes
		public byte[] encodeToNDEF() throws Exception
		{
			// Header bits follow the NDEF layout: 0x80 begin, 0x40 end, 0x20 chunk, 0x10 short
			// record, 0x08 ID present, and the low three bits hold the type name format. A single
			// short well-known record with no ID gives 0x80|0x40|0x10|0x01 = 0xD1.
			byte ndefHeader = 0x00;
			byte[] ndef = new byte[0];
			if (getMessageBegin() == true)
			{
				ndefHeader |= (byte) 0x80;
			}

			if (getMessageEnd() == true)
			{
				ndefHeader |= (byte) 0x40;
			}

			if (!getTerminatingRecordChunk())
			{
				ndefHeader |= (byte) 0x20;
			}

			if (getPayLoad().length < 256)
			{
				ndefHeader |= (byte) 0x10;
			}

			if (getMessageID().length > 0)
			{
				ndefHeader |= (byte) 0x08;
			}

			ndefHeader |= (byte) getRecordType().getTypeNameFormat()
					.getTypeNameFormat();

			// Build ndef
			ndef = Helper.appendArrays(ndef, ndefHeader);
			// The trimmed type length is written here, matching the trimmed type bytes written
			// below.
			ndef = Helper.appendArrays(ndef, (byte) getRecordType().getTypeName().trim().length());
			
			if (getPayLoad().length < 256)
			{
				// Short records get one length byte; larger payloads get the bytes from
				// Helper.intToByte, which the parser reads back as four bytes.
				ndef = Helper.appendArrays(ndef, (byte) getPayLoad().length);
			} else
			{
				ndef = Helper.appendArrays(ndef, Helper.intToByte(getPayLoad().length));
			}

			if (getMessageID() != null && getMessageID().length > 0)
			{
				ndef = Helper.appendArrays(ndef, (byte) getMessageID().length);
			}
			// The field order is header, type length, payload length, optional ID length, type,
			// optional ID, then payload, the order the parser reads.
			ndef = Helper.appendArrays(ndef, getRecordType().getTypeName().trim().getBytes("ASCII"));

			if (getMessageID() != null && getMessageID().length > 0)
			{
				ndef = Helper.appendArrays(ndef, getMessageID());
			}

			ndef = Helper.appendArrays(ndef, getPayLoad());

			return ndef;
		}

		/**
		 * A null payload starts out empty, then the array is grown and the new bytes are copied
		 * after the old ones.
		 */
		public void appendPayload(byte[] paramPayLoad)
		{
			int index = 0;
			if (getPayLoad() == null)
			{
				setPayLoad(new byte[0]);
			}
			index = _bytePayLoad.length;
			setPayLoad((byte[]) Helper.resizeArray(_bytePayLoad,_bytePayLoad.length+ paramPayLoad.length));
			System.arraycopy(paramPayLoad, 0, getPayLoad(), index, paramPayLoad.length);
		}

		// Method overload
		public void appendPayload(String paramPayLoad) throws Exception{
			// Values
			int index = 0;
			
			// Act
			if (paramPayLoad == ""){
				return;
			}
			if (_bytePayLoad == null){
				_bytePayLoad = new byte[0];
			}
			index = _bytePayLoad.length;
			byte[] buffer = paramPayLoad.getBytes("ASCII");
			_bytePayLoad = (byte[]) Helper.resizeArray(_bytePayLoad, _bytePayLoad.length+ buffer.length);
			System.arraycopy(buffer, 0, _bytePayLoad, index, buffer.length);
		}
		
		// Method overload
		public void appendPayload(byte paramPayLoad){
			byte[] buffer = new byte[1];
			buffer[0] = paramPayLoad;
			appendPayload(buffer);
		}
		

		// get Payload as message
		public NdefMessage getNestedNdefMessage() throws Exception
		{
			if (getPayLoad() == null)
			{
				throw new Exception("Payload is not yet been set");
			}
			return getNestedNdefMessage(0, getPayLoad());
		}

		// get Payload as message with index
		public static NdefMessage getNestedNdefMessage(int index, byte[] paramData) throws Exception
		{
			NdefMessage ndefMessage = new NdefMessage();
			

			byte typeNameFormat = 0;
			byte typeNameLength = 0x00;
			byte idLength = 0x00;
			int payloadLength = 0;
			int currentIndex = 0x00;

			byte[] tmpByteArray;
			String typeName = "";

			boolean isMessageBeginSet = false;
			boolean isMessageEndSet = false;
			boolean isIdLengthPresent = false;
			boolean isChunkFlagPresent = false;
			boolean isShortRecordSet = false;

			if (paramData.length <= index)
			{
				throw new Exception("Invalid index");
			}
			while (index < paramData.length)
			{
				// Loop through data and determine content
				currentIndex = index;
				// Only format 1 (well-known) and format 2 (media type) are parsed, and any other
				// value in the low three bits throws.
				typeNameFormat = (byte) (paramData[currentIndex] & 0x07);
				if ((typeNameFormat == 0x01) || (typeNameFormat == 0x02))
				{


					// Is Message begin set
					if ((paramData[currentIndex] & 0x80) != 0)
					{
						isMessageBeginSet = true;
					} else
					{
						isMessageBeginSet = false;
					}

					// Is Message End set
					if ((paramData[currentIndex] & 0x40) != 0)
					{
						isMessageEndSet = true;
					} else
					{
						isMessageEndSet = false;
					}

					// Is Chunck Flag present
					if ((paramData[currentIndex] & 0x20) != 0)
					{
						isChunkFlagPresent = true;
					} else
					{
						isChunkFlagPresent = false;
					}

					// Is Short Record set
					if ((paramData[currentIndex] & 0x10) != 0)
					{
						isShortRecordSet = true;
					} else
					{
						isShortRecordSet = false;
					}
					// Is the id Length present
					if ((paramData[currentIndex] & 0x08) != 0)
					{
						isIdLengthPresent = true;
					} else
					{
						isIdLengthPresent = false;
					}


					// TYPE_LENGTH
					currentIndex++;
					// Every field read is preceded by checkRange, so a truncated record throws
					// instead of reading past the array end.
					checkRange(paramData, currentIndex, 1);
					typeNameLength = paramData[currentIndex];

					// PAYLOAD_LENGTH
					currentIndex++;
					if (isShortRecordSet)
					{
						checkRange(paramData, currentIndex, 1);
						// The mask reads length bytes of 0x80 to 0xFF as 128 to 255 instead of as
						// negative values.
						payloadLength = (paramData[currentIndex]) & 0xFF;
						currentIndex++;
					} else
					{
						checkRange(paramData, currentIndex, 4);
						tmpByteArray = new byte[4];
						System.arraycopy(paramData,
								currentIndex, tmpByteArray, 0, 4);
						payloadLength = Helper.byteToInt(tmpByteArray);
						currentIndex = currentIndex + 4;
					}

					// ID_LENGTH
					if (isIdLengthPresent)
					{
						checkRange(paramData, currentIndex, 1);
						// Read only when the ID flag is set, and masked with 0xFF below before it
						// is used as a length.
						idLength = paramData[currentIndex];
						currentIndex++;
					}

					// TYPE
					checkRange(paramData, currentIndex, typeNameLength & 0xFF);
					tmpByteArray = new byte[typeNameLength & 0xFF];
					System.arraycopy(paramData, currentIndex,
							tmpByteArray, 0, typeNameLength & 0xFF);
					typeName = new String(tmpByteArray);
					currentIndex = currentIndex + (typeNameLength & 0xFF);

					// Create record
					NdefRecord ndefRecord = new NdefRecord(new NdefRecordType(
							TYPE_NAME_FORMAT
									.getKeyNameTypeNameFormat(typeNameFormat),
							typeName));

					ndefRecord.setMessageBegin(isMessageBeginSet);
					ndefRecord.setMessageEnd(isMessageEndSet);
					// A set chunk flag is stored as false, the reverse of what encodeToNDEF
					// writes.
					ndefRecord.setTerminatingRecordChunk(!isChunkFlagPresent);

					// ID
					if (isIdLengthPresent)
					{
						checkRange(paramData, currentIndex, idLength & 0xFF);
						tmpByteArray = new byte[idLength & 0xFF];
						System.arraycopy(paramData, currentIndex,
								tmpByteArray, 0, idLength & 0xFF);
						ndefRecord.setMessageID(tmpByteArray);
						currentIndex = currentIndex + (idLength & 0xFF);
					}

					// Payload
					checkRange(paramData, currentIndex, payloadLength);
					tmpByteArray = new byte[payloadLength];
					System.arraycopy(paramData, currentIndex,
							tmpByteArray, 0, payloadLength);

					ndefRecord.setPayLoad(tmpByteArray);
					currentIndex = currentIndex + payloadLength;

					index = currentIndex;

					// Add record to ndef message
					ndefMessage.appendRecord(ndefRecord);

				} else
				{
					throw new Exception("Type Name Format "
							+ TYPE_NAME_FORMAT.getKeyNameTypeNameFormat(
									typeNameFormat).toString()
							+ " is not supported.");
				}
			}

			return ndefMessage;
		}

		/**
		 * Comparing length to the space left after offset, not offset plus length to the array
		 * size, keeps a huge length from overflowing int. With 10 bytes, offset 8 and length 3,
		 * the 3 bytes asked for exceed the 2 that are left and it throws.
		 */
		private static void checkRange(byte[] data, int offset, int length) throws Exception
		{
			if (length < 0 || offset < 0 || offset > data.length || length > data.length - offset)
			{
				throw new Exception("Invalid NDEF record length");
			}
		}
	}


	public static class EncodeNdef
	{
		// Encode Smartposts - encode the payloadtype "Sp"
		public static byte[] encodeSmartPoster(String titleLanguage, String title, byte uriPrefix, String uri, ACTION_RECORD action) throws Exception
		{
			byte[] buffer = new byte[0];

			boolean useUtf8 = true;
			byte statusByte = 0x00;

			NdefMessage ndefMessage = new NdefMessage();

			if (!title.trim().equals(""))
			{
				if (useUtf8 == false) // UTF-16
				{
					statusByte = (byte) 0x80;
				}
				// Collapse status byte

				statusByte = (byte) (statusByte | (byte) titleLanguage.length());

				NdefRecord tmpRecord = new NdefRecord(new NdefRecordType(
						TYPE_NAME_FORMAT.NFC_FORM_WELL_KNOWN_TYPE, "T"));
				tmpRecord.setMessageBegin(true);
				tmpRecord.appendPayload(statusByte);
				tmpRecord.appendPayload(titleLanguage);
				tmpRecord.appendPayload(title.getBytes("UTF-8"));

				ndefMessage.appendRecord(tmpRecord);
			}
			if (action != null)
			{
				NdefRecord tmpRecord = new NdefRecord(new NdefRecordType(
						TYPE_NAME_FORMAT.NFC_FORM_WELL_KNOWN_TYPE,
						"act"));
				tmpRecord.appendPayload(action.getActionRecord());

				ndefMessage.appendRecord(tmpRecord);
			}

			// Appen URI as a ndefRecord
			NdefRecord tmpRecord = new NdefRecord(new NdefRecordType(
					TYPE_NAME_FORMAT.NFC_FORM_WELL_KNOWN_TYPE, "U"));
			// The URI record payload is the prefix byte followed by the URI text in ASCII.
			tmpRecord.appendPayload(uriPrefix);
			tmpRecord.appendPayload(uri);
			ndefMessage.appendRecord(tmpRecord);

			// get message
			buffer = ndefMessage.toByteArray();


			// Encode all the subrecords in a smartpost record

			tmpRecord = new NdefRecord(new NdefRecordType(
					TYPE_NAME_FORMAT.NFC_FORM_WELL_KNOWN_TYPE, "Sp"));
			tmpRecord.setMessageBegin(true);
			tmpRecord.setMessageEnd(true);
			tmpRecord.appendPayload(buffer);

			buffer = tmpRecord.encodeToNDEF();

			ndefMessage = new NdefMessage();
			ndefMessage.appendRecord(tmpRecord);

			// get message
			buffer = ndefMessage.toByteArray();

			return buffer;
		}

		// encode nfc forum external type
		public static byte[] encodeNfcForumExternalType(String type, String paramPayload) throws Exception
		{
			byte[] buffer = new byte[0];

			NdefMessage ndefMessage = new NdefMessage();

			NdefRecord tmpRecord = new NdefRecord(new NdefRecordType(
					TYPE_NAME_FORMAT.NFC_FORM_EXTERNAL_TYPE, type));
			tmpRecord.setMessageBegin(true);
			tmpRecord.setMessageEnd(true);
			tmpRecord.appendPayload(paramPayload);

			buffer = tmpRecord.encodeToNDEF();

			ndefMessage = new NdefMessage();
			ndefMessage.appendRecord(tmpRecord);

			// get message
			buffer = ndefMessage.toByteArray();

			return buffer;
		}

		// Get action code
		public static String getActionCode(ACTION_RECORD code)
		{
			switch (code)
			{
			case DO_THE_ACTION:
				return "Do the action";
			case SAVE_FOR_LATER:
				return "Save for later";
			case OPEN_FOR_EDITING:
				return "Open for editing";
			default:
				return "";
			}
		}
	}
}
