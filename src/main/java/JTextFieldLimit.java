import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A document that refuses text past a number of characters, and tells the user why.
 */
public class JTextFieldLimit extends PlainDocument {

	private int _limit;
	private Ntag203Ndef _owner;

	public JTextFieldLimit(int limit, Ntag203Ndef owner) {
		_limit = limit;
		_owner = owner;
	}

	@Override
	public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException {
		// A null insert is dropped without a warning.
		if (str == null)
			return;
		// The whole insert is refused, never cut to fit, so one paste past the limit leaves the
		// text unchanged.
		if (getLength() + str.length() > _limit) {
			_owner.showWarningMessage("Input exceeds the maximum length of " + _limit + " characters.");
			return;
		}
		super.insertString(offset, str, attr);
	}
}
