/*
 * Unit tests of the NDEF record codec: messages are built from records, encoded with toByteArray
 * and parsed back with NdefRecord.getNestedNdefMessage, with the header bytes in between checked
 * by hand. Further tests cover parse errors, the Smart Poster and external-type encoders, where MB
 * and ME land after encoding again, and the lookups from codes to prefix, action and TLV tag.
 */
package NDEF;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ReferenceData.ACTION_RECORD;
import ReferenceData.TYPE_NAME_FORMAT;
import ReferenceData.URI_IDENTIFIER_CODE;

import org.junit.Test;

public class NdefTest {

	/**
	 * Only the payload length matters to these tests, so the payload is zero-filled; the length
	 * picks between the 1-byte and 4-byte length forms.
	 */
	private static Ndef.NdefRecord record(TYPE_NAME_FORMAT format, String type, int payloadLength) {
		Ndef.NdefRecord record = new Ndef.NdefRecord(new Ndef.NdefRecordType(format, type));
		record.setPayLoad(new byte[payloadLength]);
		return record;
	}

	/**
	 * fail throws AssertionError, which catch (Exception) does not take, so a parse that succeeds
	 * still fails the test; any exception must carry exactly the given message.
	 */
	private static void assertParseFails(byte[] data, int index, String message) {
		try {
			Ndef.NdefRecord.getNestedNdefMessage(index, data);
			fail("parsed " + Helper.byteAsString(data, true));
		} catch (Exception e) {
			assertEquals(message, e.getMessage());
		}
	}

	@Test
	public void messageOfRecordsEncodesAndParsesBack() throws Exception {
		Ndef.NdefMessage message = new Ndef.NdefMessage();
		// 255 is the largest payload the 1-byte length holds and 256 the smallest that needs 4
		// bytes, so the three records cover both forms and an ID.
		message.appendRecord(record(TYPE_NAME_FORMAT.NFC_FORM_WELL_KNOWN_TYPE, "T", 255));
		Ndef.NdefRecord withId = record(TYPE_NAME_FORMAT.MEDIA_TYPE, "text/plain", 2);
		withId.setMessageID(new byte[] { 0x41, 0x42 });
		message.appendRecord(withId);
		message.appendRecord(record(TYPE_NAME_FORMAT.NFC_FORM_WELL_KNOWN_TYPE, "U", 256));

		byte[] data = message.toByteArray();

		// MB and SR on the first record, a 1-byte length of 255.
		assertEquals("9101FF54", Helper.byteAsString(new byte[] { data[0], data[1], data[2], data[3] }, false));
		// Neither MB nor ME in the middle; IL with the ID length after the payload length, the ID after the type.
		int second = 4 + 255;
		// 0x1A is SR (0x10) with IL (0x08) and type name format 2; the bytes after it are type
		// length 10, payload length 2 and ID length 2.
		assertEquals(0x1A, data[second] & 0xFF);
		assertEquals(2, data[second + 3]);
		assertEquals("AB", new String(data, second + 4 + 10, 2, "ASCII"));
		// ME and no SR on the last record: a 4-byte length of 256.
		int third = second + 4 + 10 + 2 + 2;
		// 0x41 is ME (0x40) with format 1 and no SR, so 00 00 01 00 is the payload length 256 and
		// 0x55 is the type U; the total is this 7-byte header plus the payload.
		assertEquals("41010000010055", Helper.byteAsString(new byte[] { data[third], data[third + 1],
				data[third + 2], data[third + 3], data[third + 4], data[third + 5], data[third + 6] }, false));
		assertEquals(third + 7 + 256, data.length);

		Ndef.NdefMessage parsed = Ndef.NdefRecord.getNestedNdefMessage(0, data);
		assertEquals(3, parsed.getNumberOfRecords());
		Ndef.NdefRecord first = parsed.getRecords().get(0), middle = parsed.getRecords().get(1),
				last = parsed.getRecords().get(2);
		assertTrue(first.getMessageBegin());
		assertFalse(first.getMessageEnd());
		assertEquals(255, first.getPayLoad().length);
		assertEquals(TYPE_NAME_FORMAT.MEDIA_TYPE, middle.getRecordType().getTypeNameFormat());
		assertEquals("text/plain", middle.getRecordType().getTypeName());
		assertArrayEquals(new byte[] { 0x41, 0x42 }, middle.getMessageID());
		assertFalse(middle.getMessageBegin() || middle.getMessageEnd());
		assertTrue(last.getMessageEnd());
		assertEquals(256, last.getPayLoad().length);
		// Lookup by type matches the format as well as the name: the same name under MEDIA_TYPE
		// finds nothing.
		assertEquals("U", parsed.getRecord(new Ndef.NdefRecordType(TYPE_NAME_FORMAT.NFC_FORM_WELL_KNOWN_TYPE, "U"))
				.getRecordType().getTypeName());
		assertNull(parsed.getRecord(new Ndef.NdefRecordType(TYPE_NAME_FORMAT.MEDIA_TYPE, "U")));
	}

	@Test
	public void parserRefusesBadData() throws Exception {
		byte[] uri = Helper.stringToByteArray("D1010455036162");
		// An index equal to the data length, one past the last byte, is refused.
		assertParseFails(uri, uri.length, "Invalid index");
		// 0xD3 carries type name format 3, ABSOLUTE_URI, which the parser refuses by name.
		assertParseFails(Helper.stringToByteArray("D3010055"), 0, "Type Name Format ABSOLUTE_URI is not supported.");
		// The payload length says 4, but only 3 bytes follow.
		assertParseFails(Helper.stringToByteArray("D10104550361"), 0, "Invalid record length");
		// The long form's 4-byte length is cut short.
		assertParseFails(Helper.stringToByteArray("C1010000"), 0, "Invalid record length");
	}

	@Test
	public void smartPosterHoldsTitleActionAndUri() throws Exception {
		byte[] poster = Ndef.EncodeNdef.encodeSmartPoster("en", "Hi", URI_IDENTIFIER_CODE.HTTPS.getURIIdentifierCode(),
				"a.b", ACTION_RECORD.OPEN_FOR_EDITING);

		// The poster is one Sp record with MB and ME, whose payload is itself a message of title,
		// action and URI records.
		Ndef.NdefMessage outer = Ndef.NdefRecord.getNestedNdefMessage(0, poster);
		assertEquals(1, outer.getNumberOfRecords());
		Ndef.NdefRecord sp = outer.getRecords().get(0);
		assertEquals("Sp", sp.getRecordType().getTypeName());
		assertTrue(sp.getMessageBegin() && sp.getMessageEnd());
		Ndef.NdefMessage inner = sp.getNestedNdefMessage();
		assertEquals(3, inner.getNumberOfRecords());
		// Title payload: status byte 02 (UTF-8, language length 2), then en and Hi; the URI
		// payload below is code 04 followed by a.b.
		assertEquals("02656E4869", Helper.byteAsString(inner.getRecords().get(0).getPayLoad(), false));
		assertEquals("act", inner.getRecords().get(1).getRecordType().getTypeName());
		assertArrayEquals(new byte[] { 0x02 }, inner.getRecords().get(1).getPayLoad());
		assertEquals("04612E62", Helper.byteAsString(inner.getRecords().get(2).getPayLoad(), false));

		// No title and no action leave the URI record alone.
		inner = Ndef.NdefRecord.getNestedNdefMessage(0,
				Ndef.EncodeNdef.encodeSmartPoster("en", " ", (byte) 0, "x", null)).getRecords().get(0).getNestedNdefMessage();
		assertEquals(1, inner.getNumberOfRecords());
		assertEquals("U", inner.getRecords().get(0).getRecordType().getTypeName());
	}

	@Test
	public void externalTypeIsOneRecord() throws Exception {
		// 0xD4 is MB, ME and SR with format 4, then type length 8, payload length 2, the eight
		// bytes of ab.com:t and the two of hi.
		assertEquals("D4080261622E636F6D3A746869",
				Helper.byteAsString(Ndef.EncodeNdef.encodeNfcForumExternalType("ab.com:t", "hi"), false));
		// The type length counts the trimmed name that is written.
		assertEquals("D4080261622E636F6D3A746869",
				Helper.byteAsString(Ndef.EncodeNdef.encodeNfcForumExternalType(" ab.com:t ", "hi"), false));
	}

	@Test
	public void encodingAgainMovesBeginAndEndToTheNewFirstAndLast() throws Exception {
		Ndef.NdefMessage message = new Ndef.NdefMessage();
		message.appendRecord(record(TYPE_NAME_FORMAT.NFC_FORM_WELL_KNOWN_TYPE, "T", 1));
		// This first encoding runs while the record is both first and last; the second encoding
		// must leave MB only on the new first record and ME only on the new last.
		message.toByteArray();
		message.appendRecord(record(TYPE_NAME_FORMAT.NFC_FORM_WELL_KNOWN_TYPE, "U", 1));
		message.insertRecord(0, record(TYPE_NAME_FORMAT.NFC_FORM_WELL_KNOWN_TYPE, "U", 1));

		Ndef.NdefMessage parsed = Ndef.NdefRecord.getNestedNdefMessage(0, message.toByteArray());
		for (int i = 0; i < 3; i++) {
			assertEquals(i == 0, parsed.getRecords().get(i).getMessageBegin());
			assertEquals(i == 2, parsed.getRecords().get(i).getMessageEnd());
		}
	}

	@Test
	public void codesNameTheirPrefixesAndActions() {
		// Both spellings, getURIIdentifierCode and getUriIdentifierCode, map a code to its prefix
		// text; NONE gives the empty string.
		assertEquals("https://www.", Ndef.EncodeNdef.getURIIdentifierCode(URI_IDENTIFIER_CODE.HTTPS_WWW));
		assertEquals("", Ndef.EncodeNdef.getURIIdentifierCode(URI_IDENTIFIER_CODE.NONE));
		assertEquals("ftp://", Ndef.EncodeNdef.getUriIdentifierCode(URI_IDENTIFIER_CODE.FTP));
		assertEquals("mailto:", Ndef.EncodeNdef.getUriIdentifierCode(URI_IDENTIFIER_CODE.MAIL_TO));
		assertEquals("Save for later", Ndef.EncodeNdef.getActionCode(ACTION_RECORD.SAVE_FOR_LATER));
	}

	@Test
	public void tagBytesNameTheirTags() {
		// 0x03 and 0xFE name the NDEF message and terminator TLVs; 0x42 is expected to come back
		// as NULL_TLV.
		assertEquals(NfcForum.TAGs.NDEF_MESSAGE_TLV, NfcForum.TAGs.getKeyNameTags((byte) 0x03));
		assertEquals(NfcForum.TAGs.TERMINATOR_TLV, NfcForum.TAGs.getKeyNameTags((byte) 0xFE));
		assertEquals(NfcForum.TAGs.NULL_TLV, NfcForum.TAGs.getKeyNameTags((byte) 0x42));
	}
}
