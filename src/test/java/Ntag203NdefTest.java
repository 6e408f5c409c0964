/*
 * Integration tests of the Ntag203Ndef window: @Before builds a fresh window on the event thread
 * whose message methods append to messages instead of showing dialogs. Each test reaches the
 * window's private controls by reflection, drives them through onEdt, then checks control state,
 * the APDU log, the recorded messages and, in some tests, the tag's bytes read over a separate
 * connection. Most tests first run connectTo, whose Initialize, select and Connect steps must come
 * in that order. Every test that reads NDEF data back first writes the data it expects.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import NDEF.Helper;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Drives the real window under Xvfb against the stand-in tag in "Virtual PCD 00 00" (stubs/host.sh).
 * Message dialogs are recorded instead of shown.
 */
public class Ntag203NdefTest {

	/**
	 * TAG_READER holds the NTAG203 that the tests write and read; EMPTY_READER has no card and
	 * gives the no-card error.
	 */
	private static final String TAG_READER = "Virtual PCD 00 00", EMPTY_READER = "Virtual PCD 00 01";
	/**
	 * The controls that need a card: all disabled before a successful connect and after Reset, all
	 * enabled once the tag is found.
	 */
	private static final String[] CONTROLS = { "_ButtonEncodeSmartPoster", "_ButtonEncodeUrl", "_ButtonEncodeText",
			"_ButtonEncodeVcard", "_ButtonWriteToCard", "_ButtonReadFromCard", "_TextFieldUrlUri", "_TextAreaTextMessage" };

	/**
	 * Every recorded message, prefixed Error, Information or Warning by the overrides in
	 * openWindow.
	 */
	private final List<String> messages = new ArrayList<String>();
	private Ntag203Ndef frame;

	private interface Step {
		void run() throws Exception;
	}

	/**
	 * Runs step on the event dispatch thread and waits for it; a Runnable cannot throw checked
	 * exceptions, so one thrown inside is carried out through the one-element array and rethrown
	 * on the test thread.
	 */
	private static void onEdt(Step step) throws Exception {
		Exception[] failure = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				step.run();
			} catch (Exception e) {
				failure[0] = e;
			}
		});
		if (failure[0] != null)
			throw failure[0];
	}

	/**
	 * Reads a private field of the window by name; the cast is unchecked, so asking for the wrong
	 * type fails only where the value is used.
	 */
	@SuppressWarnings("unchecked")
	private <T> T get(String name) throws Exception {
		java.lang.reflect.Field field = Ntag203Ndef.class.getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(frame);
	}

	/**
	 * doClick runs the button's action listeners before returning, and onEdt waits for it, so the
	 * handler has finished when click returns.
	 */
	private void click(String button) throws Exception {
		onEdt(() -> this.<AbstractButton>get(button).doClick());
	}

	private void setText(String field, String text) throws Exception {
		onEdt(() -> this.<JTextComponent>get(field).setText(text));
	}

	/**
	 * Reads from the test thread; the onEdt calls before it have already finished.
	 */
	private String text(String field) throws Exception {
		return this.<JTextComponent>get(field).getText();
	}

	private void select(String comboBox, Object item) throws Exception {
		onEdt(() -> this.<JComboBox<?>>get(comboBox).setSelectedItem(item));
	}

	private Object selected(String comboBox) throws Exception {
		return this.<JComboBox<?>>get(comboBox).getSelectedItem();
	}

	/**
	 * Initialize fills the reader list and enables Connect, so the reader can be selected and
	 * connected only after it.
	 */
	private void connectTo(String reader) throws Exception {
		click("_ButtonInitialize");
		select("_ComboBoxReaderList", reader);
		click("_ButtonConnect");
	}

	/**
	 * The failing control's name is the assertion message.
	 */
	private void assertControlsEnabled(boolean enabled) throws Exception {
		for (String control : CONTROLS)
			assertEquals(control, enabled, this.<Component>get(control).isEnabled());
	}

	private String lastMessage() {
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	/** The tag's bytes from a page on, read over a connection of the test's own. */
	private static byte[] tagBytes(int page, int length) throws Exception {
		// transmit calls the event handler on every APDU, so a handler with no listeners must be
		// set even though nothing is logged.
		PcscReader reader = new PcscReader();
		reader.setEventHandler(new ReaderEvents());
		// "*" lets javax.smartcardio use any protocol the card offers.
		reader.connect(TAG_READER, "*");
		try {
			return new Ntag203(reader).readBinary((byte) page, (byte) length);
		} finally {
			// Disconnects in finally so the test's connection is released even when the read
			// throws.
			reader.disconnect();
		}
	}

	@Before
	public void openWindow() throws Exception {
		onEdt(() -> {
			// The message methods have no access modifier, so this same-package subclass can
			// override them and record each text instead of showing a dialog.
			frame = new Ntag203Ndef() {
				@Override
				void showErrorMessage(String message) {
					messages.add("Error: " + message);
				}

				@Override
				void showInformationMessage(String message) {
					messages.add("Information: " + message);
				}

				@Override
				void showWarningMessage(String message) {
					messages.add("Warning: " + message);
				}
			};
			frame.setVisible(true);
		});
	}

	@After
	public void closeWindow() throws Exception {
		onEdt(() -> frame.dispose());
	}

	@Test
	public void startsReadyWithCardControlsDisabled() throws Exception {
		assertEquals("NTAG203 NDEF Sample Code", frame.getTitle());
		assertTrue(text("_TextAreaApduLogs").startsWith("Program Ready"));
		assertControlsEnabled(false);
		assertFalse(this.<Component>get("_ButtonConnect").isEnabled());
	}

	@Test
	public void initializeListsTheVirtualReaders() throws Exception {
		click("_ButtonInitialize");
		JComboBox<?> readers = get("_ComboBoxReaderList");
		List<Object> names = new ArrayList<Object>();
		for (int i = 0; i < readers.getItemCount(); i++)
			names.add(readers.getItemAt(i));
		// Both reader names must be listed; the whole list is the failure message.
		assertTrue(names.toString(), names.contains(TAG_READER) && names.contains(EMPTY_READER));
		assertTrue(this.<Component>get("_ButtonConnect").isEnabled());
	}

	@Test
	public void connectFindsTheNtag203() throws Exception {
		connectTo(TAG_READER);
		String log = text("_TextAreaApduLogs");
		assertTrue(log, log.contains("Successfully connected to " + TAG_READER));
		// Connecting runs the card type check: << marks the READ BINARY of 4 bytes from page 3 and
		// >> the reply, whose third byte 0x12 makes CardSelector name the chip NTAG203.
		assertTrue(log, log.contains("<< FF B0 00 03 04") && log.contains(">> E1 10 12 00 90 00"));
		assertTrue(log, log.contains("Chip Type: NTAG203"));
		assertControlsEnabled(true);
	}

	@Test
	public void connectToAReaderWithoutCardShowsTheError() throws Exception {
		connectTo(EMPTY_READER);
		assertEquals("Error: No card present", lastMessage());
		assertControlsEnabled(false);
	}

	@Test
	public void readerLayerRefusesOtherCardsAndFailedCommands() throws Exception {
		connectTo(TAG_READER);
		PcscReader reader = get("_pcscReader");
		byte[] atr = reader.getAtr();
		CardSelector selector = new CardSelector(reader);
		// Byte 14 as 01 makes the card name 00 01 instead of 00 03; with that restored, byte 8,
		// the second RID byte compared from byte 7 on, is changed instead, and both give Unknown.
		atr[14] = 0x01;
		assertEquals("Unknown", selector.readCardType(atr));
		atr[14] = 0x03;
		atr[8] = 0x01;
		assertEquals("Unknown", selector.readCardType(atr));
		try {
			// Page 2 is expected to refuse the write with status 6A 82, which sendCommand puts at
			// the end of its exception text.
			new Ntag203(reader).updateBinary((byte) 2, new byte[4], (byte) 4);
			throw new AssertionError("wrote the serial number page");
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().endsWith("6A 82"));
		}
	}

	@Test
	public void writeToCardPutsTheMessageTlvOnTheTag() throws Exception {
		connectTo(TAG_READER);
		click("_ButtonWriteToCard");
		assertEquals("Error: There is no NDEF message to write. \r\nPlease encode NDEF message first.", lastMessage());

		select("_ComboBoxUriPrefix", "https://");
		setText("_TextFieldUrlUri", "a.b");
		click("_ButtonEncodeUrl");
		assertEquals("D101045504612E62", text("_TextAreaNdefMessage"));
		click("_ButtonWriteToCard");

		// The 8-byte record is wrapped as TLV 03 08 ... FE, 11 bytes, padded with 00 to 12, so
		// pages 4 to 6 are written four bytes each, as the two log lines show for the first and
		// last page.
		assertEquals("0308D101045504612E62FE00", Helper.byteAsString(tagBytes(4, 12), false));
		String log = text("_TextAreaApduLogs");
		assertTrue(log, log.contains("<< FF D6 00 04 04 03 08 D1 01\r\n>> 90 00"));
		assertTrue(log, log.contains("<< FF D6 00 06 04 2E 62 FE 00\r\n>> 90 00"));
	}

	@Test
	public void readFromCardFillsTheUriTab() throws Exception {
		connectTo(TAG_READER);
		select("_ComboBoxUriPrefix", "mailto:");
		setText("_TextFieldUrlUri", "me@a.b");
		click("_ButtonEncodeUrl");
		String encoded = text("_TextAreaNdefMessage");
		click("_ButtonWriteToCard");
		select("_ComboBoxUriPrefix", "None");
		setText("_TextFieldUrlUri", "other");

		// The fields were changed after writing, so the values checked below come only from the
		// tag; tab 1 is the URI tab.
		click("_ButtonReadFromCard");
		assertEquals("Information: URI Message Found", lastMessage());
		assertEquals(encoded, text("_TextAreaNdefMessage"));
		assertEquals(1, this.<JTabbedPane>get("_TabbedPaneNfcType").getSelectedIndex());
		assertEquals("mailto:", selected("_ComboBoxUriPrefix"));
		assertEquals("me@a.b", text("_TextFieldUrlUri"));
	}

	@Test
	public void readFromAnEmptyTagShowsTheErrorAndFillsNothing() throws Exception {
		connectTo(TAG_READER);
		PcscReader reader = get("_pcscReader");
		// Page 4 becomes an NDEF TLV of length 0 followed by the terminator, leaving no record to
		// parse.
		new Ntag203(reader).updateBinary((byte) 4, new byte[] { 0x03, 0x00, (byte) 0xFE, 0x00 }, (byte) 4);
		click("_ButtonReadFromCard");
		assertEquals("Error: Invalid index", lastMessage());
		assertEquals("", text("_TextAreaNdefMessage"));
		// The fields keep their default text and the first tab stays selected.
		assertEquals("http://www.sample-tags.example", text("_TextFieldUrlUri"));
		assertEquals(0, this.<JTabbedPane>get("_TabbedPaneNfcType").getSelectedIndex());
	}

	private static String hex(String text) {
		// String.getBytes uses the platform charset; every text passed here is ASCII.
		return Helper.byteAsString(text.getBytes(), false);
	}

	@Test
	public void encodeSmartPosterChecksItsInput() throws Exception {
		connectTo(TAG_READER);
		setText("_TextFieldSmartPosterTitle", "Hi");
		select("_ComboBoxSmartPosterUri", "http://www.");
		setText("_TextFieldSmartPosterUri", "a.b");
		select("_ComboBoxSmartPosterAction", "Save For Later");
		click("_ButtonEncodeSmartPoster");
		assertEquals("D10218" + hex("Sp") + "910105540265" + hex("nHi") + "110301" + hex("act") + "01"
				+ "5101045501" + hex("a.b"), text("_TextAreaNdefMessage"));

		setText("_TextFieldSmartPosterUri", " ");
		click("_ButtonEncodeSmartPoster");
		assertEquals("Error: Please key-in Smart Poster URI.", lastMessage());
		select("_ComboBoxSmartPosterUri", "tel:");
		setText("_TextFieldSmartPosterUri", "12a");
		click("_ButtonEncodeSmartPoster");
		assertEquals("Error: Please key-in correct tel number.", lastMessage());
		select("_ComboBoxSmartPosterUri", "None");
		setText("_TextFieldSmartPosterUri", "a.b");
		setText("_TextFieldSmartPosterTitle", "x".repeat(130));
		select("_ComboBoxSmartPosterAction", "No Action");
		click("_ButtonEncodeSmartPoster");
		// 130 title characters and 3 URI characters with no action draw a request to remove 9.
		assertEquals("Error: Input characters exceeds maximum input length. Please remove 9 characters from Title or URI.", lastMessage());
	}

	@Test
	public void encodeUriChecksItsInput() throws Exception {
		connectTo(TAG_READER);
		setText("_TextFieldUrlUri", "");
		click("_ButtonEncodeUrl");
		assertEquals("Error: Please key-in URI.", lastMessage());
		select("_ComboBoxUriPrefix", "tel:");
		setText("_TextFieldUrlUri", "+1 (555)");
		click("_ButtonEncodeUrl");
		assertEquals("Error: Please key-in correct tel number.", lastMessage());
		setText("_TextFieldUrlUri", "+1(555)-0");
		click("_ButtonEncodeUrl");
		// Payload length 0x0A is the tel: code 05 plus the nine characters; the space is the only
		// character of the refused number that this accepted one lacks.
		assertEquals("D1010A5505" + hex("+1(555)-0"), text("_TextAreaNdefMessage"));
	}

	@Test
	public void encodeTextMarksUtf16AndTheLanguageLength() throws Exception {
		connectTo(TAG_READER);
		setText("_TextAreaTextMessage", " ");
		click("_ButtonEncodeText");
		assertEquals("Error: Please key-in Message.", lastMessage());
		assertEquals("", text("_TextAreaNdefMessage"));
		select("_ComboBoxTextLanguage", "zn-CN");
		click("_RadioButtonUtf16");
		assertFalse(this.<AbstractButton>get("_RadioButtonUtf8").isSelected());
		setText("_TextAreaTextMessage", "Hi");
		click("_ButtonEncodeText");
		// Status byte 0x85 is the UTF-16 flag 0x80 with language length 5; payload length 0x0C is
		// 1 + 5 + 6, the 6 being the FE FF byte order mark and two 2-byte characters.
		assertEquals("D1010C54" + "85" + hex("zn-CN") + "FEFF00480069", text("_TextAreaNdefMessage"));
	}

	@Test
	public void encodeVCardChecksTheNames() throws Exception {
		connectTo(TAG_READER);
		setText("_TextFieldGivenName", "");
		click("_ButtonEncodeVcard");
		assertEquals("Error: Please key-in Given Name.", lastMessage());
		setText("_TextFieldGivenName", "Ann2");
		click("_ButtonEncodeVcard");
		assertEquals("Error: Please key-in correct Given Name.", lastMessage());
		setText("_TextFieldGivenName", "Mary-Ann");
		setText("_TextFieldMiddleName", "J_");
		click("_ButtonEncodeVcard");
		assertEquals("Error: Please key-in correct Middle Name.", lastMessage());
		setText("_TextFieldMiddleName", "");
		setText("_TextFieldSurname", "");
		click("_ButtonEncodeVcard");
		assertEquals("Error: Please key-in Surname.", lastMessage());
		setText("_TextFieldSurname", "St. Clair");
		click("_ButtonEncodeVcard");
		String vCard = "BEGIN:VCARD\r\nVERSION:3.0\r\nN:St. Clair;Mary-Ann;\r\nEND:VCARD\r\n\r\n";
		// The given name accepts a hyphen and the surname a dot and a space, while a digit and an
		// underscore are refused; the record is D2 (MB, ME, SR, media type), type length 0x0C for
		// text/x-vCard, then a one-byte payload length equal to the card text's length.
		assertEquals("D20C" + Helper.byteAsString(new byte[] { (byte) vCard.length() }, false) + hex("text/x-vCard")
				+ hex(vCard), text("_TextAreaNdefMessage"));
	}

	@Test
	public void smartPosterRoundTrip() throws Exception {
		connectTo(TAG_READER);
		for (String action : new String[] { "Open for editing", "No Action" }) {
			select("_ComboBoxSmartPosterTitle", "de");
			setText("_TextFieldSmartPosterTitle", "Grüße");
			select("_ComboBoxSmartPosterUri", "https://www.");
			setText("_TextFieldSmartPosterUri", "a.b/c");
			select("_ComboBoxSmartPosterAction", action);
			click("_ButtonEncodeSmartPoster");
			click("_ButtonWriteToCard");
			// Reset returns the fields to their defaults and disables the card controls, so
			// connectTo runs again and every value checked comes from the tag.
			click("_ButtonReset");
			connectTo(TAG_READER);
			click("_ButtonReadFromCard");

			assertEquals("Information: Smart Poster Message Found", lastMessage());
			assertEquals("de", selected("_ComboBoxSmartPosterTitle"));
			assertEquals("Grüße", text("_TextFieldSmartPosterTitle"));
			assertEquals("https://www.", selected("_ComboBoxSmartPosterUri"));
			assertEquals("a.b/c", text("_TextFieldSmartPosterUri"));
			assertEquals(action, selected("_ComboBoxSmartPosterAction"));
		}
	}

	@Test
	public void textRoundTripInUtf8AndUtf16() throws Exception {
		connectTo(TAG_READER);
		// This UTF-8 message is 136 bytes, so its length byte reads as negative when signed.
		String longest = "Grüße, the quick brown fox jumps over the lazy dog. ".repeat(3).substring(0, 123);
		String[][] cases = { { "_RadioButtonUtf8", longest, "_RadioButtonUtf16" }, { "_RadioButtonUtf16", "Grüße", "_RadioButtonUtf8" } };
		// Each case writes with one encoding and language de, then selects the other encoding,
		// language en and other text, so the read must restore all three.
		for (String[] each : cases) {
			select("_ComboBoxTextLanguage", "de");
			click(each[0]);
			setText("_TextAreaTextMessage", each[1]);
			click("_ButtonEncodeText");
			click("_ButtonWriteToCard");
			select("_ComboBoxTextLanguage", "en");
			click(each[2]);
			setText("_TextAreaTextMessage", "other");
			click("_ButtonReadFromCard");

			assertEquals("Information: Text Message Found", lastMessage());
			assertEquals(2, this.<JTabbedPane>get("_TabbedPaneNfcType").getSelectedIndex());
			assertEquals("de", selected("_ComboBoxTextLanguage"));
			assertTrue(this.<AbstractButton>get(each[0]).isSelected());
			assertFalse(this.<AbstractButton>get(each[2]).isSelected());
			assertEquals(each[1], text("_TextAreaTextMessage"));
		}
	}

	@Test
	public void vCardRoundTripWithoutMiddleName() throws Exception {
		connectTo(TAG_READER);
		setText("_TextFieldGivenName", "Ann");
		setText("_TextFieldMiddleName", "");
		setText("_TextFieldSurname", "Lee");
		click("_ButtonEncodeVcard");
		click("_ButtonWriteToCard");
		setText("_TextFieldGivenName", "x");
		setText("_TextFieldMiddleName", "y");
		setText("_TextFieldSurname", "z");
		click("_ButtonReadFromCard");

		assertEquals("Information: vCard Message Found", lastMessage());
		assertEquals(3, this.<JTabbedPane>get("_TabbedPaneNfcType").getSelectedIndex());
		assertEquals("Ann", text("_TextFieldGivenName"));
		// An empty middle name comes back empty; tab 3 is the vCard tab.
		assertEquals("", text("_TextFieldMiddleName"));
		assertEquals("Lee", text("_TextFieldSurname"));
	}

	@Test
	public void fieldsRefuseInputPastTheirLimits() throws Exception {
		String[] fields = { "_TextFieldSmartPosterTitle", "_TextFieldSmartPosterUri", "_TextFieldUrlUri",
				"_TextAreaTextMessage", "_TextFieldGivenName", "_TextFieldMiddleName", "_TextFieldSurname" };
		// Each field takes exactly its limit; setText with one more character is refused whole by
		// JTextFieldLimit, because the new text arrives in a single insert, leaving the field
		// empty with one warning naming the limit.
		int[] limits = { 141, 141, 136, 134, 20, 20, 20 };
		for (int i = 0; i < fields.length; i++) {
			setText(fields[i], "a".repeat(limits[i]));
			assertEquals(fields[i], limits[i], text(fields[i]).length());
			// Cleared so that only the warning from the next setText is counted.
			messages.clear();
			setText(fields[i], "a".repeat(limits[i] + 1));
			assertEquals(fields[i], "", text(fields[i]));
			assertEquals(fields[i], 1, messages.size());
			assertTrue(messages.get(0), messages.get(0).startsWith("Warning: ") && messages.get(0).contains(Integer.toString(limits[i])));
		}
	}

	private void type(String field, String keys) throws Exception {
		JTextComponent component = get(field);
		onEdt(() -> {
			// The field's tab is selected first so that the field is showing and can take focus.
			this.<JTabbedPane>get("_TabbedPaneNfcType").setSelectedComponent(component.getParent());
			component.requestFocusInWindow();
		});
		// requestFocusInWindow returns before focus moves, so this polls up to 50 times 100 ms.
		for (int i = 0; i < 50 && !component.isFocusOwner(); i++)
			Thread.sleep(100);
		assertTrue(field + " has no focus", component.isFocusOwner());
		// Each character goes as a KEY_TYPED event, which passes through the field's key filtering
		// as typing does; setText skips that filtering, which the encode tests rely on.
		for (char key : keys.toCharArray())
			onEdt(() -> component.dispatchEvent(new KeyEvent(component, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, key)));
	}

	@Test
	public void typingLetsOnlyAllowedCharactersThrough() throws Exception {
		connectTo(TAG_READER);
		setText("_TextFieldMiddleName", "");
		type("_TextFieldMiddleName", "J.1 -x_");
		// The middle name keeps letters, dot, space and hyphen, and drops the digit and the
		// underscore.
		assertEquals("J. -x", text("_TextFieldMiddleName"));

		select("_ComboBoxUriPrefix", "tel:");
		type("_TextFieldUrlUri", "+1 (5a)-9");
		assertEquals("+1(5)-9", text("_TextFieldUrlUri"));
		select("_ComboBoxSmartPosterUri", "tel:");
		type("_TextFieldSmartPosterUri", "x12");
		assertEquals("12", text("_TextFieldSmartPosterUri"));
		select("_ComboBoxSmartPosterUri", "http://");
		type("_TextFieldSmartPosterUri", "x12");
		assertEquals("x12", text("_TextFieldSmartPosterUri"));
	}

	@Test
	public void leavingAUriFieldStripsTheChosenPrefix() throws Exception {
		connectTo(TAG_READER);
		select("_ComboBoxUriPrefix", "http://");
		setText("_TextFieldUrlUri", "http://a.b");
		select("_ComboBoxSmartPosterUri", "mailto:");
		setText("_TextFieldSmartPosterUri", "mailto:me@a.b");
		for (String field : new String[] { "_TextFieldUrlUri", "_TextFieldSmartPosterUri" }) {
			JTextComponent component = get(field);
			onEdt(() -> {
				// Calls the focusLost listeners directly instead of moving focus; each field drops
				// the prefix its combo box shows.
				for (FocusListener listener : component.getFocusListeners())
					listener.focusLost(new FocusEvent(component, FocusEvent.FOCUS_LOST));
			});
		}
		assertEquals("a.b", text("_TextFieldUrlUri"));
		assertEquals("me@a.b", text("_TextFieldSmartPosterUri"));
	}

	@Test
	public void clearResetAndQuit() throws Exception {
		connectTo(TAG_READER);
		click("_ButtonClear");
		assertEquals("", text("_TextAreaApduLogs"));

		select("_ComboBoxSmartPosterAction", "Do the action");
		select("_ComboBoxTextLanguage", "de");
		click("_RadioButtonUtf16");
		setText("_TextFieldSmartPosterTitle", "x");
		setText("_TextFieldGivenName", "x");
		click("_ButtonEncodeUrl");
		onEdt(() -> this.<JTabbedPane>get("_TabbedPaneNfcType").setSelectedIndex(3));
		click("_ButtonReset");
		assertEquals("No Action", selected("_ComboBoxSmartPosterAction"));
		assertEquals("en", selected("_ComboBoxTextLanguage"));
		assertTrue(this.<AbstractButton>get("_RadioButtonUtf8").isSelected());
		assertFalse(this.<AbstractButton>get("_RadioButtonUtf16").isSelected());
		assertEquals("Sample Tag Works", text("_TextFieldSmartPosterTitle"));
		assertEquals("Given Name", text("_TextFieldGivenName"));
		assertEquals("", text("_TextAreaNdefMessage"));
		assertEquals(0, this.<JTabbedPane>get("_TabbedPaneNfcType").getSelectedIndex());
		// Reset also empties the reader list, so Initialize is needed again before Connect.
		assertEquals(0, this.<JComboBox<?>>get("_ComboBoxReaderList").getItemCount());
		assertControlsEnabled(false);
		assertFalse(this.<Component>get("_ButtonConnect").isEnabled());
		// Clear emptied the log, yet after Reset it starts with Program Ready again.
		assertTrue(text("_TextAreaApduLogs").startsWith("Program Ready"));

		click("_ButtonQuit");
		assertFalse(frame.isDisplayable());
	}
}
