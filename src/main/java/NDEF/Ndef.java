/*
 * Builds and parses NDEF messages. An NdefMessage holds an ordered list of NdefRecord objects, and
 * each record is tagged by an NdefRecordType made of a type name format and a type name. Encoding
 * starts at NdefMessage.toByteArray, which sets each record's begin and end flags and joins the
 * bytes from each record's encodeToNDEF. Parsing goes the other way through the static
 * getNestedNdefMessage, which walks a byte array record by record and rebuilds an NdefMessage.
 * EncodeNdef uses both to build smart poster and external type messages, and it also maps enum
 * codes to text.
 */
package NDEF;

import ReferenceData.ACTION_RECORD;
import ReferenceData.TYPE_NAME_FORMAT;
import ReferenceData.URI_IDENTIFIER_CODE;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Ndef {
	public static class NdefMessage {
		/**
		 * Records stay in insertion order, and encoding and lookup both follow it. getRecords
		 * returns this same list, so changes made through it change the message.
		 */
		List<NdefRecord> _ndefRecords = new ArrayList<NdefRecord>();

		/**
		 * Append record to message
		 */
		public void appendRecord(NdefRecord record) {
			_ndefRecords.add(record);
		}

		/**
		 * Appending record into specified position
		 */
		public void insertRecord(int index, NdefRecord record) {
			// Shifts the record at index and every later one up by one. The index must be in
			// 0..size, or ArrayList throws IndexOutOfBoundsException.
			_ndefRecords.add(index, record);
		}

		/**
		 * Get all records in message
		 */
		public List<NdefRecord> getRecords() {
			return _ndefRecords;
		}

		/**
		 * Get record by type
		 */
		public NdefRecord getRecord(NdefRecordType recordType) {
			// Scans in order and returns the first record whose type name is equal as a string and
			// whose type name format is the same enum constant. It returns null when nothing
			// matches or the message is empty.
			Iterator<NdefRecord> iterator = _ndefRecords.iterator();
			while (iterator.hasNext()) {
				NdefRecord record = iterator.next();
				if (record.getRecordType().getTypeName().equals(recordType.getTypeName()) &&
						record.getRecordType().getTypeNameFormat() == recordType.getTypeNameFormat()) {
					return record;
				}
			}
			return null;
		}

		/**
		 * Count number of records in message
		 */
		public int getNumberOfRecords() {
			return _ndefRecords.size();
		}

		/**
		 * encode all records into NDEF byte array
		 */
		public byte[] toByteArray() throws Exception {		
			// The buffer grows by each record's encoded length, and idx keeps the old length,
			// where the new bytes start. For records encoding to 5 and 8 bytes, the first copy
			// lands at 0 and the second at 5, giving 13 bytes. An empty message gives a
			// zero-length array.
			byte[] buffer = new byte[0];
			int idx = 0;
			for (int i = 0; i < _ndefRecords.size(); i++) {						
				idx = buffer.length;

				// These flags are written into the stored records themselves, so each encoding sets
				// MB on the first record and ME on the last, and clears them on the others.
				_ndefRecords.get(i).setMessageBegin(i == 0);
				_ndefRecords.get(i).setMessageEnd(i + 1 == _ndefRecords.size());

				byte[] tmpArray = _ndefRecords.get(i).encodeToNDEF();				
				buffer = (byte[]) Helper.resizeArray(buffer, buffer.length + tmpArray.length);
				System.arraycopy(tmpArray, 0, buffer, idx, tmpArray.length);
			}
			return buffer;
		}
	}

	/**
	 * Ndef record types
	 */
	public static class NdefRecordType {
		private TYPE_NAME_FORMAT _typeNameFormat;
		private String _typeName;

		public TYPE_NAME_FORMAT getTypeNameFormat() {
			return _typeNameFormat;
		}

		public void setTypeNameFormat(TYPE_NAME_FORMAT value) {
			_typeNameFormat = value;
		}

		public String getTypeName() {
			return _typeName;
		}

		/**
		 * Trims before both the check and the store, so the 255 limit matches the one-byte type
		 * length field in encodeToNDEF. The constructor stores its name untrimmed and unchecked.
		 */
		public void setTypeName(String value) throws Exception {
			if (value.trim().length() > 255) {
				throw new Exception("Pay load type is too long");
			}
			_typeName = value.trim();                
		}

		public NdefRecordType(TYPE_NAME_FORMAT format, String name) {                
			_typeNameFormat = format;                
			_typeName = name;
		}
	}

	/**
	 * NDEF record
	 */
	public static class NdefRecord {		
		/**
		 * A terminating record chunk is encoded with the CF bit cleared, so true means the record
		 * is not a middle chunk.
		 */
		private boolean _isMessageBegin, _isMessageEnd, _isTerminatingRecordChunk;
		public boolean _isShortRecord; // short record indicator

		private NdefRecordType _recordType;
		private byte[] _bytePayLoad;
		/**
		 * Starts empty, so the IL flag and the ID length byte are left out of the encoding unless
		 * an ID is set.
		 */
		private byte[] _messageID = new byte[0];

		public String _payLoadStr;

		/**                         
		 * Uppermost flag of first byte of ndef message 
		 */
		public boolean getMessageBegin() {
			return _isMessageBegin;
		}
		public void setMessageBegin(boolean value) {
			_isMessageBegin = value;
		}

		/**                         
		 * Message end flag of first byte of ndef message 
		 */                
		public boolean getMessageEnd() {
			return _isMessageEnd;
		}
		public void setMessageEnd(boolean value) {
			_isMessageEnd = value;
		}

		/**                         
		 * Terminating record has RR flag and record chunks doesn't have RR in first byte of ndef message
		 */                
		public boolean getTerminatingRecordChunk() {
			return _isTerminatingRecordChunk;
		}
		public void setTerminatingRecordChunk(boolean value) {
			_isTerminatingRecordChunk = value;
		}

		/**                         
		 * True when the payload is shorter than 256 bytes
		 */
		public boolean getShortRecord() {                
			// Uses the same 256 threshold as encodeToNDEF: a 255-byte payload is short and a
			// 256-byte one is not. A payload that was never set gives a NullPointerException here.
			if (_bytePayLoad.length < 256) {
				return true;
			} else {
				return false;
			}
		}                

		/**                         
		 * Get current record type of object
		 */
		public  NdefRecordType getRecordType() {
			return _recordType;
		}

		/**                         
		 * Set current record type of object
		 */
		public void setRecordType(NdefRecordType value) {
			_recordType = value;
		}

		/**                         
		 * Get/set byte payLoad
		 */
		public byte[] getPayLoad() {            
			return _bytePayLoad;
		}
		public void setPayLoad(byte[] value) {            
			_bytePayLoad = value;
		}

		/**                         
		 * Get/set string payLoad
		 */                                
		public String getPayloadStr() {
			// Decodes with the platform default charset, while setPayloadStr encodes as ASCII, so
			// text only round-trips unchanged when it is ASCII.
			return new String(_bytePayLoad);
		}
		public void setPayloadStr(String sValue) throws Exception {
			_bytePayLoad = sValue.getBytes("ASCII");
		}

		/**                         
		 * Get/set byte messageID
		 */                
		public byte[] getMessageID() {
			return _messageID;
		}
		public void setMessageID(byte[] value) {
			_messageID = value;
		}

		/**                         
		 * Make a new NDEF record
		 */                
		public NdefRecord(NdefRecordType recordType) {                
			// A new record has no MB or ME flag and is not a chunk. Its payload stays null until
			// it is set or appended, and encodeToNDEF needs a payload.
			_isMessageBegin = false;
			_isMessageEnd = false;
			_isTerminatingRecordChunk = true;
			_recordType = recordType;
		}

		/**                         
		 * encoding to NDEF format message
		 */                
		public byte[] encodeToNDEF() throws Exception {
			// Header bits follow NDEF: 0x80 MB, 0x40 ME, 0x20 CF, 0x10 SR, 0x08 IL, and the low
			// three bits hold the type name format. A first and last record with a short payload,
			// no ID and format value 1 gives 0x80|0x40|0x10|0x01 = 0xD1.
			byte ndefHeader = 0x00;
			byte[] ndef = new byte[0];

			if (getMessageBegin()) ndefHeader |= 0x80;
			if (getMessageEnd()) ndefHeader |= 0x40;
			if (!getTerminatingRecordChunk()) ndefHeader |= 0x20;
			if (getPayLoad().length < 256) ndefHeader |= 0x10;
			if (getMessageID().length > 0) ndefHeader |= 0x08;

			ndefHeader |= getRecordType().getTypeNameFormat().getTypeNameFormat();
			ndef = Helper.appendArrays(ndef, ndefHeader);
			// The type length is one byte, and the cast keeps only its low eight bits.
			ndef = Helper.appendArrays(ndef, (byte)getRecordType().getTypeName().trim().length());

			// Short records carry a one-byte payload length. Longer ones carry four bytes from
			// Helper.intToByte, which the parser reads back with Helper.byteToInt.
			if (getPayLoad().length < 256)
			{
				ndef = Helper.appendArrays(ndef, (byte)getPayLoad().length);
			}
			else
			{
				ndef = Helper.appendArrays(ndef, Helper.intToByte(getPayLoad().length));
			}

			// Fields are written in NDEF order: header, type length, payload length, optional ID
			// length, type, optional ID, payload. Type "U" with a 10-byte payload and no ID gives
			// 3 + 1 + 10 = 14 bytes.
			if (getMessageID() != null && getMessageID().length > 0) ndef = Helper.appendArrays(ndef, (byte)getMessageID().length);                

			ndef = Helper.appendArrays(ndef, getRecordType().getTypeName().trim().getBytes("ASCII"));

			if (getMessageID() != null && getMessageID().length > 0) ndef = Helper.appendArrays(ndef, getMessageID());

			ndef = Helper.appendArrays(ndef, getPayLoad());

			return ndef;
		}


		/**                         
		 * Append payLoad to current ndef message                
		 */                
		public void appendPayload(byte[] paramPayLoad) {                
			// Treats a null payload as empty, grows the array to the combined length, and copies
			// the new bytes after the old end. With 3 existing bytes plus 2 new ones, the new
			// bytes land at indexes 3 and 4.
			int index = 0;

			if (getPayLoad() == null) setPayLoad(new byte[0]);                

			index = _bytePayLoad.length;

			setPayLoad((byte[])Helper.resizeArray(_bytePayLoad, _bytePayLoad.length + paramPayLoad.length));                

			System.arraycopy(paramPayLoad, 0, getPayLoad(), index, paramPayLoad.length);
		}

		/**                         
		 * Append payLoad to current ndef message                
		 */                
		public void appendPayload(String paramPayLoad) throws Exception {
			int index = 0;
			if (paramPayLoad == "") return;

			if (_bytePayLoad == null) _bytePayLoad = new byte[0];

			index = _bytePayLoad.length;
			// The string is encoded as ASCII before it is appended after the current payload, the
			// same way as in the byte array overload.
			byte[] buffer = paramPayLoad.getBytes("ASCII");
			_bytePayLoad = (byte[])Helper.resizeArray(_bytePayLoad, _bytePayLoad.length + buffer.length);

			System.arraycopy(buffer, 0, _bytePayLoad, index, buffer.length);                
		}

		/**                         
		 * Append payLoad to current ndef message                
		 */                
		public void appendPayload(byte paramPayLoad) {
			// Wraps a single byte so it can share the array append; this is used for the text
			// status byte and the URI prefix code.
			byte[] smallArray = new byte[1];
			smallArray[0] = paramPayLoad;                
			appendPayload(smallArray);   
		}

		/**                         
		 * Parse the payload as a nested ndef message                
		 */
		public NdefMessage getNestedNdefMessage() throws Exception {
			if (getPayLoad() ==  null) {
				throw new Exception("Payload is not yet been set");
			}
			// Parses the whole payload starting at offset 0.
			return getNestedNdefMessage(0, getPayLoad());                
		}

		/**
		 * Each loop pass reads one record and moves index past that record's payload. The loop
		 * ends when index reaches the end of the data. An index at or past the end at the start
		 * throws, so an empty array is rejected.
		 */
		public static NdefMessage getNestedNdefMessage(int index, byte[] paramData) throws Exception {
			NdefMessage ndefMessage = new NdefMessage();
			byte typeNameFormat = 0, typeNameLength = 0, idLength = 0;
			int payloadLength = 0, currentIndex = 0;
			String typeName = "";
			boolean isMessageBeginSet = false, isMessageEndSet = false, isIdLengthPresent = false,
					isChunkFlagPresent = false, isShortRecordSet = false; 

			if (paramData.length <= index) {
				throw new Exception("Invalid index");
			}

			while (index < paramData.length)
			{
				currentIndex = index;
				// The low three header bits give the type name format; the flag bits are read just
				// after.
				typeNameFormat = (byte)(paramData[currentIndex] & 0x07);

				// only well-known (1) and media (2) type name formats are parsed
				if (typeNameFormat != 1 && typeNameFormat != 2) {
					throw new Exception ("Type Name Format " + TYPE_NAME_FORMAT.getKeyNameTypeNameFormat(typeNameFormat).toString() + " is not supported.");
				}

				isMessageBeginSet = ((paramData[currentIndex] & 0x80) != 0);
				isMessageEndSet = ((paramData[currentIndex] & 0x40) != 0);
				isChunkFlagPresent = ((paramData[currentIndex] & 0x20) != 0);
				isShortRecordSet = ((paramData[currentIndex] & 0x10) != 0);
				isIdLengthPresent = ((paramData[currentIndex] & 0x08) != 0);

				currentIndex++;

				// checkRemaining runs before every field read, so truncated or oversized lengths
				// throw "Invalid record length" instead of reading past the array.
				checkRemaining(paramData, currentIndex, 1);
				typeNameLength = paramData[currentIndex];
				currentIndex++;

				if (isShortRecordSet) {
					checkRemaining(paramData, currentIndex, 1);
					// Masking makes the length unsigned: a stored byte 0xC8 gives 200, not -56.
					payloadLength = paramData[currentIndex] & 0xFF;
					currentIndex++;
				}
				else
				{                    
					checkRemaining(paramData, currentIndex, 4);
					byte[] payloadLengthBytes = new byte[4];    
					System.arraycopy(paramData, currentIndex, payloadLengthBytes, 0, 4);                        

					// A negative decoded length is rejected later, because checkRemaining refuses
					// a negative count.
					payloadLength = Helper.byteToInt(payloadLengthBytes);
					currentIndex += 4;
				}

				if (isIdLengthPresent)
				{
					checkRemaining(paramData, currentIndex, 1);
					idLength = paramData[currentIndex];
					currentIndex++;
				}

				// Masked for the same unsigned reason as the short payload length, so type names
				// up to 255 bytes are read.
				int typeNameSize = typeNameLength & 0xFF;
				checkRemaining(paramData, currentIndex, typeNameSize);
				byte[] typeNameBytes = new byte[typeNameSize];
				System.arraycopy(paramData, currentIndex, typeNameBytes, 0, typeNameSize);
				typeName = new String(typeNameBytes);

				currentIndex += typeNameSize;

				NdefRecord ndefRecord = new NdefRecord(new NdefRecordType(TYPE_NAME_FORMAT.getKeyNameTypeNameFormat(typeNameFormat), typeName));
				ndefRecord.setMessageBegin(isMessageBeginSet);
				ndefRecord.setMessageEnd(isMessageEndSet);
				// CF set means a non-terminating chunk, the inverse of how encodeToNDEF writes the
				// flag.
				ndefRecord.setTerminatingRecordChunk(!isChunkFlagPresent);

				if (isIdLengthPresent)
				{
					int idSize = idLength & 0xFF;
					checkRemaining(paramData, currentIndex, idSize);
					byte[] messageIdBytes = new byte[idSize];
					System.arraycopy(paramData, currentIndex, messageIdBytes, 0, idSize);

					ndefRecord.setMessageID(messageIdBytes);
					currentIndex += idSize;
				}

				checkRemaining(paramData, currentIndex, payloadLength);
				byte[] payloadBytes = new byte[payloadLength];
				System.arraycopy(paramData, currentIndex, payloadBytes, 0, payloadLength);
				ndefRecord.setPayLoad(payloadBytes);

				currentIndex += payloadLength;
				// The next record starts right after this payload. MB and ME are only stored, so
				// bytes after a record with ME set are still parsed.
				index = currentIndex;

				ndefMessage.appendRecord(ndefRecord);
			}
			return ndefMessage;
		}

		private static void checkRemaining(byte[] data, int offset, int count) throws Exception {
			// Comparing count with data.length - offset avoids the int overflow that offset +
			// count could cause. For a 10-byte array, offset 8 and count 3 throws because 3 > 2.
			if (count < 0 || offset < 0 || offset > data.length || count > data.length - offset) {
				throw new Exception("Invalid record length");
			}
		}
	}

	public static class EncodeNdef {
		/**
		 * Builds an inner message of an optional title "T" record, an optional "act" record and a
		 * "U" record, encodes it, and wraps the bytes as the payload of a single "Sp" record.
		 */
		public static byte[] encodeSmartPoster(String titleLanguage, String title, byte uriPrefix, String uri, ACTION_RECORD action) throws Exception {                
			byte[] buffer = new byte[0];                       
			byte statusByte = 0;
			boolean useUtf8 = true; 

			NdefMessage ndefMessage = new NdefMessage();                

			//<T>
			if (!title.trim().isEmpty())
			{
				if (!useUtf8) statusByte |= 0x80;

				// Bit 0x80 clear marks UTF-8 text; since useUtf8 is true it stays clear. The low
				// bits hold the language code length, so "en" gives 0x02. The payload is then the
				// status byte, the ASCII language code and the UTF-8 title.
				statusByte |= titleLanguage.length();

				NdefRecord tmpRecord = new NdefRecord(new NdefRecordType(TYPE_NAME_FORMAT.NFC_FORM_WELL_KNOWN_TYPE, "T"));
				// toByteArray resets MB and ME on every inner record, so this flag is overwritten
				// during encoding.
				tmpRecord.setMessageBegin(true);
				tmpRecord.appendPayload(statusByte);
				tmpRecord.appendPayload(titleLanguage);
				tmpRecord.appendPayload(title.getBytes("UTF-8"));
				ndefMessage.appendRecord(tmpRecord);
			}

			//<act>                
			if (action != null)
			{
				NdefRecord tmpRecord = new NdefRecord(new NdefRecordType(TYPE_NAME_FORMAT.NFC_FORM_WELL_KNOWN_TYPE, "act"));

				tmpRecord.appendPayload(action.getActionRecord());

				ndefMessage.appendRecord(tmpRecord);
			}

			//<U>                
			NdefRecord tmpRecord = new NdefRecord(new NdefRecordType(TYPE_NAME_FORMAT.NFC_FORM_WELL_KNOWN_TYPE, "U"));
			// The URI payload is one prefix code byte followed by the rest of the URI in ASCII.
			tmpRecord.appendPayload(uriPrefix);
			tmpRecord.appendPayload(uri);                    
			ndefMessage.appendRecord(tmpRecord);

			// encode the records collected so far                
			buffer = ndefMessage.toByteArray();

			//<Sp>                
			tmpRecord = new NdefRecord(new NdefRecordType(TYPE_NAME_FORMAT.NFC_FORM_WELL_KNOWN_TYPE, "Sp"));
			// A single record in a message gets both flags from toByteArray in any case.
			tmpRecord.setMessageBegin(true);
			tmpRecord.setMessageEnd(true);

			tmpRecord.appendPayload(buffer);                
			ndefMessage = new NdefMessage();
			ndefMessage.appendRecord(tmpRecord);

			buffer = ndefMessage.toByteArray();
			return buffer;
		}

		/**
		 * Produces a one-record message of the external type format, with MB and ME set and the
		 * string payload appended as ASCII.
		 */
		public static byte[] encodeNfcForumExternalType(String type, String paramPayload) throws Exception {                
			byte[] buffer = new byte[0];
			NdefMessage ndefMessage = new NdefMessage();

			NdefRecord tmpRecord = new NdefRecord(new NdefRecordType(TYPE_NAME_FORMAT.NFC_FORM_EXTERNAL_TYPE, type));
			tmpRecord.setMessageBegin(true);
			tmpRecord.setMessageEnd(true);

			tmpRecord.appendPayload(paramPayload);                

			ndefMessage.appendRecord(tmpRecord);
			buffer = ndefMessage.toByteArray();                
			return buffer;
		}

		/**                         
		 * Get URI Record code as string equivalent
		 */
		public static String getURIIdentifierCode(URI_IDENTIFIER_CODE code)
		{                
			// NONE maps to an empty prefix, and constants not listed map to "Unknown". A null code
			// throws NullPointerException at the switch.
			switch(code)
			{                    
			case NONE:
				return "";                    

			case HTTP_WWW:
				return "http://www.";
			case HTTPS_WWW:
				return "https://www.";
			case HTTP:
				return "http://";
			case HTTPS:
				return "https://";
			case TEL:
				return "tel:";
			case MAIL_TO:
				return "mailto:";
			case FTP:
				return "ftp://";
			default:
				return "Unknown";
			}                
		}

		// Get the uri identifier code
		public static String getUriIdentifierCode(URI_IDENTIFIER_CODE code)
		{

			// Returns the same mapping as getURIIdentifierCode, including "Unknown" for unlisted
			// constants.
			switch (code)
			{
			case NONE:
				return "";
			case HTTP_WWW:
				return "http://www.";
			case HTTPS_WWW:
				return "https://www.";
			case HTTP:
				return "http://";
			case HTTPS:
				return "https://";
			case TEL:
				return "tel:";
			case MAIL_TO:
				return "mailto:";
			case FTP:
				return "ftp://";
			default:
				return "Unknown";
			}

		}

		/**                         
		 * Get action record code as string equivalent
		 */                
		public static String getActionCode(ACTION_RECORD code)
		{
			// Gives a readable label for each listed action and an empty string for any other
			// constant.
			switch(code)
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
