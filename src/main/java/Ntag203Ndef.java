/*
 * Builds a Swing window that turns form input into NDEF Smart Poster, URI, Text or vCard messages,
 * shows each message as hex text, writes it to an NTAG203 card through a PC/SC reader, and reads a
 * card back into the matching form. The user goes through the steps in order. Initialize lists the
 * readers and enables Connect. Connect opens the card, checks its ATR and turns the forms on. An
 * encode button fills the NDEF message area, and Write to Card sends whatever hex that area holds.
 * Read from Card fills the same area and the matching tab, so a read message can be written again
 * unchanged. The Ntag203 object made at connect time is shared by the read and write paths, and
 * every APDU sent or received reaches the log through the reader event callbacks.
 */
import NDEF.Helper;
import NDEF.Ndef;
import NDEF.NfcForum;
import NDEF.VCard;

import ReferenceData.ACTION_RECORD;
import ReferenceData.TYPE_NAME_FORMAT;
import ReferenceData.URI_IDENTIFIER_CODE;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.ParseException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/// <summary>
/// This sample code demonstrates how to encode/decode NDEF Message for 
/// NFC Type Tag 2(NTAG203).  
/// 
/// It also shows how to read/write NDEF Message from/to NTAG203 card.
/// 
/// The four types of encoding are supported:
///     1. Smart Poster
///     2. URI
///     3. Text
///     4. vCard
/// 
/// Once the NDEF Message is encoded or decoded, the result is displayed in readable byte format.
/// </summary>
public class Ntag203Ndef extends JFrame implements ReaderEvents.TransmitApduHandler, ActionListener, KeyListener {

	private JPanel _contentPane;
	private JPanel _PanelSmartPoster;
	private JTextField _TextFieldSmartPosterTitle;
	private JTextField _TextFieldSmartPosterUri;
	private JTextField _TextFieldUrlUri;
	private JTextField _TextFieldGivenName;
	private JTextField _TextFieldMiddleName;
	private JTextField _TextFieldSurname;
	private JButton _ButtonEncodeSmartPoster;
	private JButton _ButtonEncodeText;
	private JButton _ButtonEncodeUrl;
	private JButton _ButtonInitialize;
	private JButton _ButtonConnect;
	private JButton _ButtonEncodeVcard;
	private JButton _ButtonWriteToCard;
	private JButton _ButtonReadFromCard;
	private JButton _ButtonClear;
	private JButton _ButtonReset;
	private JButton _ButtonQuit;
	private JTabbedPane _TabbedPaneNfcType;
	private JComboBox<String> _ComboBoxReaderList;
	/**
	 * Language code for the Smart Poster title record. On read, the code is picked by its text,
	 * and a code not in this list leaves the current choice in place.
	 */
	private JComboBox<String> _ComboBoxSmartPosterTitle;
	/**
	 * The selected index is used directly as an index into URI_IDENTIFIER_CODE.values() when
	 * encoding, and readFromCard sets it straight from the identifier byte. The entries must
	 * therefore stay in the same order as that enum.
	 */
	private JComboBox<String> _ComboBoxSmartPosterUri;
	private JComboBox<String> _ComboBoxSmartPosterAction;
	private JComboBox<String> _ComboBoxTextLanguage;
	/**
	 * Same rule as the Smart Poster prefix list: the index goes into URI_IDENTIFIER_CODE.values()
	 * on encode and comes from the payload's first byte on read, so the order must match the enum.
	 */
	private JComboBox<String> _ComboBoxUriPrefix;
	private JTextArea _TextAreaTextMessage;
	private JTextArea _TextAreaApduLogs;
	private JTextArea _TextAreaNdefMessage;
	/**
	 * The two radio buttons are not in a ButtonGroup; their own listeners keep them exclusive. The
	 * encoders test only the UTF-16 button, so any state where it is clear means UTF-8.
	 */
	private JRadioButton _RadioButtonUtf8;
	private JRadioButton _RadioButtonUtf16;


	/**
	 * Owns the reader event handler, which this frame listens to for APDU logging. It is also
	 * wrapped by _readerFunctions, which gives access to the PC/SC connection.
	 */
	private PcscReader _pcscReader;
	/**
	 * Null until connect succeeds, and recreated on every connect so it is bound to the current
	 * connection. Both writeToCard and readFromCard send their commands through it.
	 */
	private Ntag203 _ntag203;
	private ReaderFunctions _readerFunctions;
	/**
	 * Card type worked out from the ATR in connect; the forms are enabled only when it equals
	 * "NTAG203".
	 */
	private String _cardName;

	/**
	 * Serves two purposes: it is the character limit for the Smart Poster title and URI fields,
	 * and it is the largest encoded message size, in bytes, that any encoder will show. A longer
	 * message is rejected and the user is told how many bytes are over.
	 */
	private int _maximumInputLength = 141;
	/**
	 * Anchored at both ends, so find() succeeds only when the whole trimmed text is made of the
	 * listed characters; one stray character rejects it.
	 */
	private String _telNumberPattern = "^[\\d-(+)]+$";
	private String _namePattern = "^[a-zA-Z-. ]+$";
	/**
	 * Scratch regex state shared by every validation; each check compiles or re-matches into these
	 * fields, overwriting the last result.
	 */
	Pattern _pattern ;
	Matcher _matcher;

	final byte BLOCK_3 = 3;
	final byte WRITEREAD_LEN = 16;
	/**
	 * Byte readFromCard scans for to find the end of the message TLV.
	 */
	final byte TERMINATOR_TLV = (byte)0xFE;

	/** 
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// Builds and shows the frame on the Swing event dispatch thread. Any exception thrown
		// during construction is printed to stderr, and in that case no window appears.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					Ntag203Ndef frame = new Ntag203Ndef();
					frame.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/** 
	 * Create the frame.
	 */
	public Ntag203Ndef() throws ParseException {

		// The reader and its event listener are set up before any widgets exist. This way the
		// frame is registered for onSendCommand and onReceiveCommand before any APDU can be sent.
		_pcscReader = new PcscReader();
		_pcscReader.setEventHandler(new ReaderEvents());
		_pcscReader.getEventHandler().addEventListener(this);
		_readerFunctions = new ReaderFunctions(_pcscReader);

		setFont(new Font("Verdana", Font.PLAIN, 10));
		setTitle("NTAG203 NDEF Sample Code");
		setResizable(false);
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		setBounds(100, 100, 843, 475);
		_contentPane = new JPanel();
		_contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(_contentPane);
		// The null layout means every component is placed by the pixel bounds set next to it, and
		// the frame is made non-resizable to match.
		_contentPane.setLayout(null);

		JLabel lblSelectReader = new JLabel("Select Reader:");
		lblSelectReader.setFont(new Font("Verdana", Font.PLAIN, 10));
		lblSelectReader.setBounds(10, 11, 106, 14);
		_contentPane.add(lblSelectReader);

		_ComboBoxReaderList = new JComboBox<String>();
		_ComboBoxReaderList.setFont(new Font("Verdana", Font.PLAIN, 10));
		_ComboBoxReaderList.setBounds(10, 26, 412, 20);
		_contentPane.add(_ComboBoxReaderList);

		_ButtonInitialize = new JButton("Initialize");
		_ButtonInitialize.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				initialize();
			}
		});
		_ButtonInitialize.setFont(new Font("Verdana", Font.PLAIN, 10));
		_ButtonInitialize.setBounds(10, 57, 130, 23);
		_contentPane.add(_ButtonInitialize);

		_ButtonConnect = new JButton("Connect");
		_ButtonConnect.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				connect();
			}
		});
		// Stays disabled until initialize finds at least one reader. resetFields disables it
		// again, and enableControls never touches it.
		_ButtonConnect.setEnabled(false);
		_ButtonConnect.setFont(new Font("Verdana", Font.PLAIN, 10));
		_ButtonConnect.setBounds(292, 57, 130, 23);
		_contentPane.add(_ButtonConnect);

		JLabel lblApduLogs = new JLabel("APDU Logs:");
		lblApduLogs.setFont(new Font("Verdana", Font.PLAIN, 10));
		lblApduLogs.setBounds(430, 11, 135, 14);
		_contentPane.add(lblApduLogs);

		JScrollPane scrollPaneApduLogs = new JScrollPane();
		scrollPaneApduLogs.setBounds(432, 26, 398, 381);
		_contentPane.add(scrollPaneApduLogs);

		_TextAreaApduLogs = new JTextArea();
		_TextAreaApduLogs.setFont(new Font("Verdana", Font.PLAIN, 10));
		_TextAreaApduLogs.setEditable(false);
		scrollPaneApduLogs.setViewportView(_TextAreaApduLogs);

		_TabbedPaneNfcType = new JTabbedPane(JTabbedPane.TOP);
		_TabbedPaneNfcType.setFont(new Font("Verdana", Font.PLAIN, 10));
		_TabbedPaneNfcType.setBounds(10, 107, 412, 170);
		_contentPane.add(_TabbedPaneNfcType);

		_PanelSmartPoster = new JPanel();
		_TabbedPaneNfcType.addTab("Smart Poster", null, _PanelSmartPoster, null);
		_PanelSmartPoster.setLayout(null);

		JLabel lblTitle = new JLabel("Title");
		lblTitle.setFont(new Font("Verdana", Font.PLAIN, 10));
		lblTitle.setBounds(10, 11, 36, 19);
		_PanelSmartPoster.add(lblTitle);

		_ComboBoxSmartPosterTitle = new JComboBox<String>();
		// Every form control starts disabled; connect enables them all through enableControls once
		// an NTAG203 is recognised.
		_ComboBoxSmartPosterTitle.setEnabled(false);
		_ComboBoxSmartPosterTitle.setModel(new DefaultComboBoxModel<String>(new String[] {"en", "zn-CN", "de"}));
		_ComboBoxSmartPosterTitle.setFont(new Font("Verdana", Font.PLAIN, 10));
		_ComboBoxSmartPosterTitle.setBounds(56, 10, 110, 20);
		_PanelSmartPoster.add(_ComboBoxSmartPosterTitle);

		JLabel lbluri = new JLabel("*URI");
		lbluri.setFont(new Font("Verdana", Font.PLAIN, 10));
		lbluri.setBounds(10, 41, 46, 14);
		_PanelSmartPoster.add(lbluri);

		JLabel lblAction = new JLabel("Action");
		lblAction.setFont(new Font("Verdana", Font.PLAIN, 10));
		lblAction.setBounds(10, 73, 46, 14);
		_PanelSmartPoster.add(lblAction);

		_ComboBoxSmartPosterUri = new JComboBox<String>();
		// Changing the prefix clears the URI text so the new prefix is not paired with text typed
		// for the old one. Because setSelectedIndex also fires this listener, readFromCard must
		// set the prefix before it sets the text.
		_ComboBoxSmartPosterUri.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				_TextFieldSmartPosterUri.setText("");
			}
		});
		_ComboBoxSmartPosterUri.setEnabled(false);
		_ComboBoxSmartPosterUri.setModel(new DefaultComboBoxModel<String>(new String[] {"None", "http://www.", "https://www.", "http://", "https://", "tel:", "mailto:"}));
		_ComboBoxSmartPosterUri.setFont(new Font("Verdana", Font.PLAIN, 10));
		_ComboBoxSmartPosterUri.setBounds(56, 41, 110, 20);
		_PanelSmartPoster.add(_ComboBoxSmartPosterUri);

		_ComboBoxSmartPosterAction = new JComboBox<String>();
		_ComboBoxSmartPosterAction.setEnabled(false);
		_ComboBoxSmartPosterAction.setModel(new DefaultComboBoxModel<String>(new String[] {"No Action", "Do the action", "Save For Later", "Open for editing"}));
		_ComboBoxSmartPosterAction.setFont(new Font("Verdana", Font.PLAIN, 10));
		_ComboBoxSmartPosterAction.setBounds(56, 70, 341, 20);
		_PanelSmartPoster.add(_ComboBoxSmartPosterAction);

		_TextFieldSmartPosterTitle = new JTextField();
		_TextFieldSmartPosterTitle.setEnabled(false);
		_TextFieldSmartPosterTitle.setFont(new Font("Verdana", Font.PLAIN, 10));
		_TextFieldSmartPosterTitle.setBounds(171, 10, 226, 20);
		_PanelSmartPoster.add(_TextFieldSmartPosterTitle);
		_TextFieldSmartPosterTitle.setColumns(10);
		// setDocument replaces the field's content model. The default text is set afterwards so it
		// lands in the length-limited document; set before, it would be lost with the old
		// document.
		_TextFieldSmartPosterTitle.setDocument(new JTextFieldLimit(_maximumInputLength, this));
		_TextFieldSmartPosterTitle.setText("Sample Tag Works");

		_TextFieldSmartPosterUri = new JTextField();
		_TextFieldSmartPosterUri.addKeyListener(this);
		_TextFieldSmartPosterUri.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent arg0) {

				if(_TextFieldSmartPosterUri.getText().trim().startsWith(_ComboBoxSmartPosterUri.getSelectedItem().toString())){
					_TextFieldSmartPosterUri.setText(_TextFieldSmartPosterUri.getText().substring(_ComboBoxSmartPosterUri.getSelectedItem().toString().length()));
				}
			}
		});
		_TextFieldSmartPosterUri.setEnabled(false);
		_TextFieldSmartPosterUri.setFont(new Font("Verdana", Font.PLAIN, 10));
		_TextFieldSmartPosterUri.setBounds(171, 41, 226, 20);
		_PanelSmartPoster.add(_TextFieldSmartPosterUri);
		_TextFieldSmartPosterUri.setColumns(10);
		_TextFieldSmartPosterUri.setDocument(new JTextFieldLimit(_maximumInputLength, this));
		_TextFieldSmartPosterUri.setText("http://www.sample-tags.example");

		JLabel lblRequiredFields = new JLabel("* Required fields");
		lblRequiredFields.setFont(new Font("Verdana", Font.PLAIN, 10));
		lblRequiredFields.setBounds(10, 117, 121, 14);
		_PanelSmartPoster.add(lblRequiredFields);

		_ButtonEncodeSmartPoster = new JButton("Encode Smart Poster");
		// Exceptions that escape the encoder go to stderr only; the encoder logs its own failures
		// inside its try block.
		_ButtonEncodeSmartPoster.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				try {
					encodeToNdefSmartPoster();
				} catch (Exception e) {
					e.printStackTrace();
				} 
			}
		});
		_ButtonEncodeSmartPoster.setEnabled(false);
		_ButtonEncodeSmartPoster.setFont(new Font("Verdana", Font.PLAIN, 10));
		_ButtonEncodeSmartPoster.setBounds(237, 108, 160, 23);
		_PanelSmartPoster.add(_ButtonEncodeSmartPoster);

		JPanel PanelUrl = new JPanel();
		_TabbedPaneNfcType.addTab("URI", null, PanelUrl, null);
		PanelUrl.setLayout(null);

		JLabel lblUniformResourceIdentifier = new JLabel("*Uniform Resource Identifier (URI):");
		lblUniformResourceIdentifier.setFont(new Font("Verdana", Font.PLAIN, 10));
		lblUniformResourceIdentifier.setBounds(10, 24, 211, 14);
		PanelUrl.add(lblUniformResourceIdentifier);

		_ComboBoxUriPrefix = new JComboBox<String>();
		_ComboBoxUriPrefix.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				_TextFieldUrlUri.setText("");
			}
		});
		_ComboBoxUriPrefix.setEnabled(false);
		_ComboBoxUriPrefix.setFont(new Font("Verdana", Font.PLAIN, 10));
		_ComboBoxUriPrefix.setModel(new DefaultComboBoxModel<String>(new String[] {"None", "http://www.", "https://www.", "http://", "https://", "tel:", "mailto:"}));
		_ComboBoxUriPrefix.setBounds(10, 49, 110, 20);
		PanelUrl.add(_ComboBoxUriPrefix);

		_TextFieldUrlUri = new JTextField();
		_TextFieldUrlUri.addKeyListener(this);
		_TextFieldUrlUri.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				if(_TextFieldUrlUri.getText().trim().startsWith(_ComboBoxUriPrefix.getSelectedItem().toString())){
					_TextFieldUrlUri.setText(_TextFieldUrlUri.getText().substring(_ComboBoxUriPrefix.getSelectedItem().toString().length()));
				}

			}
		});
		_TextFieldUrlUri.setEnabled(false);
		_TextFieldUrlUri.setFont(new Font("Verdana", Font.PLAIN, 10));
		_TextFieldUrlUri.setBounds(128, 49, 269, 20);
		PanelUrl.add(_TextFieldUrlUri);
		_TextFieldUrlUri.setColumns(10);
		_TextFieldUrlUri.setDocument(new JTextFieldLimit(136, this));
		_TextFieldUrlUri.setText("http://www.sample-tags.example");

		JLabel lblRequiredFields_1 = new JLabel("* Required fields");
		lblRequiredFields_1.setFont(new Font("Verdana", Font.PLAIN, 10));
		lblRequiredFields_1.setBounds(10, 117, 110, 14);
		PanelUrl.add(lblRequiredFields_1);

		_ButtonEncodeUrl = new JButton("Encode URI");
		_ButtonEncodeUrl.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				try {
					encodeToNdefUrl();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		});
		_ButtonEncodeUrl.setEnabled(false);
		_ButtonEncodeUrl.setFont(new Font("Verdana", Font.PLAIN, 10));
		_ButtonEncodeUrl.setBounds(237, 108, 160, 23);
		PanelUrl.add(_ButtonEncodeUrl);

		JPanel PanelText = new JPanel();
		_TabbedPaneNfcType.addTab("Text", null, PanelText, null);
		PanelText.setLayout(null);

		JLabel lblLanguage = new JLabel("Language");
		lblLanguage.setFont(new Font("Verdana", Font.PLAIN, 10));
		lblLanguage.setBounds(10, 21, 63, 14);
		PanelText.add(lblLanguage);

		JLabel lblmessage = new JLabel("*Message");
		lblmessage.setFont(new Font("Verdana", Font.PLAIN, 10));
		lblmessage.setBounds(10, 46, 63, 14);
		PanelText.add(lblmessage);

		_ComboBoxTextLanguage = new JComboBox<String>();
		_ComboBoxTextLanguage.setEnabled(false);
		_ComboBoxTextLanguage.setFont(new Font("Verdana", Font.PLAIN, 10));
		_ComboBoxTextLanguage.setModel(new DefaultComboBoxModel<String>(new String[] {"en", "zn-CN", "de"}));
		_ComboBoxTextLanguage.setBounds(75, 18, 110, 20);
		PanelText.add(_ComboBoxTextLanguage);

		JScrollPane scrollPaneTextMessage = new JScrollPane();
		scrollPaneTextMessage.setBounds(75, 46, 322, 53);
		PanelText.add(scrollPaneTextMessage);

		_TextAreaTextMessage = new JTextArea();
		_TextAreaTextMessage.setEnabled(false);
		_TextAreaTextMessage.setFont(new Font("Verdana", Font.PLAIN, 10));
		scrollPaneTextMessage.setViewportView(_TextAreaTextMessage);
		_TextAreaTextMessage.setDocument(new JTextFieldLimit(134, this));
		_TextAreaTextMessage.setText("Hello World!");

		JLabel lblRequiredFields_2 = new JLabel("* Required fields");
		lblRequiredFields_2.setFont(new Font("Verdana", Font.PLAIN, 10));
		lblRequiredFields_2.setBounds(10, 117, 129, 14);
		PanelText.add(lblRequiredFields_2);

		_ButtonEncodeText = new JButton("Encode Text");
		_ButtonEncodeText.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					encodeToNdefMessage();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		});
		_ButtonEncodeText.setEnabled(false);
		_ButtonEncodeText.setFont(new Font("Verdana", Font.PLAIN, 10));
		_ButtonEncodeText.setBounds(237, 108, 160, 23);
		PanelText.add(_ButtonEncodeText);

		_RadioButtonUtf8 = new JRadioButton("UTF 8");
		// Selecting UTF 8 clears UTF 16. Clicking an already selected button can clear it, since
		// there is no group, and that leaves both clear, which the encoders treat as UTF-8.
		_RadioButtonUtf8.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (_RadioButtonUtf8.isSelected()) {
					_RadioButtonUtf8.setSelected(true);
					_RadioButtonUtf16.setSelected(false);
				}
			}
		});
		_RadioButtonUtf8.setEnabled(false);
		_RadioButtonUtf8.setSelected(true);
		_RadioButtonUtf8.setFont(new Font("Verdana", Font.PLAIN, 10));
		_RadioButtonUtf8.setBounds(195, 17, 63, 23);
		PanelText.add(_RadioButtonUtf8);

		_RadioButtonUtf16 = new JRadioButton("UTF 16");
		_RadioButtonUtf16.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (_RadioButtonUtf16.isSelected()) {
					_RadioButtonUtf16.setSelected(true);
					_RadioButtonUtf8.setSelected(false);
				}
			}
		});
		_RadioButtonUtf16.setEnabled(false);
		_RadioButtonUtf16.setFont(new Font("Verdana", Font.PLAIN, 10));
		_RadioButtonUtf16.setBounds(275, 17, 73, 23);
		PanelText.add(_RadioButtonUtf16);

		JPanel PanelVCard = new JPanel();
		_TabbedPaneNfcType.addTab("vCard", null, PanelVCard, null);
		PanelVCard.setLayout(null);

		JLabel lblGivenName = new JLabel("*Given Name");
		lblGivenName.setFont(new Font("Verdana", Font.PLAIN, 10));
		lblGivenName.setBounds(10, 14, 78, 14);
		PanelVCard.add(lblGivenName);

		JLabel lblMiddleName = new JLabel("Middle Name");
		lblMiddleName.setFont(new Font("Verdana", Font.PLAIN, 10));
		lblMiddleName.setBounds(10, 42, 78, 14);
		PanelVCard.add(lblMiddleName);

		JLabel lblSurname = new JLabel("*Surname");
		lblSurname.setFont(new Font("Verdana", Font.PLAIN, 10));
		lblSurname.setBounds(10, 71, 78, 14);
		PanelVCard.add(lblSurname);

		_TextFieldGivenName = new JTextField();
		_TextFieldGivenName.setEnabled(false);
		_TextFieldGivenName.addKeyListener(this);
		_TextFieldGivenName.setFont(new Font("Verdana", Font.PLAIN, 10));
		_TextFieldGivenName.setBounds(98, 11, 299, 20);
		PanelVCard.add(_TextFieldGivenName);
		_TextFieldGivenName.setColumns(10);
		_TextFieldGivenName.setDocument(new JTextFieldLimit(20, this));
		_TextFieldGivenName.setText("Given Name");

		_TextFieldMiddleName = new JTextField();
		_TextFieldMiddleName.setEnabled(false);
		_TextFieldMiddleName.addKeyListener(this);
		_TextFieldMiddleName.setFont(new Font("Verdana", Font.PLAIN, 10));
		_TextFieldMiddleName.setBounds(98, 39, 299, 20);
		PanelVCard.add(_TextFieldMiddleName);
		_TextFieldMiddleName.setColumns(10);
		_TextFieldMiddleName.setDocument(new JTextFieldLimit(20, this));
		_TextFieldMiddleName.setText("Middle Name");

		_TextFieldSurname = new JTextField();
		_TextFieldSurname.setEnabled(false);
		_TextFieldSurname.addKeyListener(this);
		_TextFieldSurname.setFont(new Font("Verdana", Font.PLAIN, 10));
		_TextFieldSurname.setBounds(98, 68, 299, 20);
		PanelVCard.add(_TextFieldSurname);
		_TextFieldSurname.setColumns(10);
		_TextFieldSurname.setDocument(new JTextFieldLimit(20, this));
		_TextFieldSurname.setText("Surname");

		JLabel lblRequiredFields_3 = new JLabel("* Required fields");
		lblRequiredFields_3.setFont(new Font("Verdana", Font.PLAIN, 10));
		lblRequiredFields_3.setBounds(10, 117, 131, 14);
		PanelVCard.add(lblRequiredFields_3);

		_ButtonEncodeVcard = new JButton("Encode vCard");
		_ButtonEncodeVcard.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				try {
					encodeVCard();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		});
		_ButtonEncodeVcard.setEnabled(false);
		_ButtonEncodeVcard.setFont(new Font("Verdana", Font.PLAIN, 10));
		_ButtonEncodeVcard.setBounds(237, 108, 160, 23);
		PanelVCard.add(_ButtonEncodeVcard);

		JLabel lblNdefMessage = new JLabel("NDEF Message:");
		lblNdefMessage.setFont(new Font("Verdana", Font.PLAIN, 10));
		lblNdefMessage.setBounds(10, 288, 106, 14);
		_contentPane.add(lblNdefMessage);

		JScrollPane scrollPaneNdefMessage = new JScrollPane();
		scrollPaneNdefMessage.setBounds(10, 305, 412, 102);
		_contentPane.add(scrollPaneNdefMessage);

		_TextAreaNdefMessage = new JTextArea();
		_TextAreaNdefMessage.setLineWrap(true);
		_TextAreaNdefMessage.setEditable(false);
		_TextAreaNdefMessage.setFont(new Font("Verdana", Font.PLAIN, 10));
		scrollPaneNdefMessage.setViewportView(_TextAreaNdefMessage);

		_ButtonClear = new JButton("Clear");
		// Empties only the APDU log; the forms and the NDEF message area are left as they are.
		_ButtonClear.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				_TextAreaApduLogs.setText("");
			}
		});
		_ButtonClear.setFont(new Font("Verdana", Font.PLAIN, 10));
		_ButtonClear.setBounds(430, 418, 130, 23);
		_contentPane.add(_ButtonClear);

		_ButtonReset = new JButton("Reset");
		_ButtonReset.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				resetFields();
			}
		});
		_ButtonReset.setFont(new Font("Verdana", Font.PLAIN, 10));
		_ButtonReset.setBounds(565, 418, 130, 23);
		_contentPane.add(_ButtonReset);

		_ButtonQuit = new JButton("Quit");
		_ButtonQuit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		_ButtonQuit.setFont(new Font("Verdana", Font.PLAIN, 10));
		_ButtonQuit.setBounds(700, 418, 130, 23);
		_contentPane.add(_ButtonQuit);

		_ButtonWriteToCard = new JButton("Write to Card");
		_ButtonWriteToCard.setBounds(10, 418, 130, 23);
		_contentPane.add(_ButtonWriteToCard);
		_ButtonWriteToCard.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Writes whatever hex is currently in the NDEF message area, whether it came from
				// an encoder or from a read.
				writeToCard();
			}
		});
		_ButtonWriteToCard.setEnabled(false);
		_ButtonWriteToCard.setFont(new Font("Verdana", Font.PLAIN, 10));

		_ButtonReadFromCard = new JButton("Read from Card");
		_ButtonReadFromCard.setBounds(292, 418, 130, 23);
		_contentPane.add(_ButtonReadFromCard);
		_ButtonReadFromCard.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				readFromCard();
			}
		});
		_ButtonReadFromCard.setEnabled(false);
		_ButtonReadFromCard.setFont(new Font("Verdana", Font.PLAIN, 10));	    
		// First log line; type 2 adds a blank line after it.
		addMsgToLog("Program Ready", 2);
	}

	// Method to get InitializeReader through PCSC
	private void initialize()
	{
		// Asks the PC/SC layer for the terminal names and lists them. If there are none, it logs
		// that and returns with Connect still disabled. Any exception is shown both in the log and
		// in a dialog.
		String[] readerList = null;
		try
		{	
			readerList = _readerFunctions.getPcscConnection().listTerminals();

			if(readerList.length == 0)
			{
				addMsgToLog("No PC/SC reader detected", 1);
				return;
			}
			// The list is emptied before refilling, so pressing Initialize twice does not list
			// each reader twice.
			_ComboBoxReaderList.removeAllItems();
			for (int i = 0; i < readerList.length; i++) {
				if(readerList.equals(""))
					break;
				_ComboBoxReaderList.addItem(readerList[i]);			    
			}		
			// The first reader is preselected so Connect has a target without the user choosing
			// one.
			_ComboBoxReaderList.setSelectedIndex(0);
			_ButtonConnect.setEnabled(true);
			_ButtonReset.setEnabled(true);
		}
		catch (Exception ex)
		{
			addMsgToLog("No Reader Available", 1);
			showErrorMessage("No Reader Available");
		}
	}

	// Connect to NTAG203 Card
	private void connect()
	{
		// Opens the selected reader, makes a new Ntag203 on that connection, reads the card type
		// from the ATR and enables the forms only for an NTAG203. An exception message goes to
		// both the log and a dialog.
		byte[] atr = null;
		String readerConnected = null;

		try
		{			    
			// An open connection is closed first, so pressing Connect again, or after picking
			// another reader, starts from a fresh connection.
			if (_readerFunctions.getPcscConnection().isConnectionActive())
				_readerFunctions.getPcscConnection().disconnect();

			readerConnected = (String)_ComboBoxReaderList.getSelectedItem();
			_readerFunctions.getPcscConnection().connect(readerConnected, "*");			    
			addMsgToLog("Successfully connected to " + readerConnected, 2);
			_ntag203 = new Ntag203(_readerFunctions.getPcscConnection());
			CardSelector cardSelector = new CardSelector(_readerFunctions.getPcscConnection());
			atr = _readerFunctions.getPcscConnection().getAtr();	
			_cardName = cardSelector.readCardType(atr);

			// Any other card type disables the forms and returns. The connection opened above
			// stays open.
			if (!_cardName.equals("NTAG203"))
			{
				showErrorMessage("Card not supported.\r\nPlease present NTAG203 card.");
				enableControls(false);
				return;
			}

			addMsgToLog("Chip Type: " + _cardName, 2);
			// Enable the Controls.
			enableControls(true);
		}
		catch (Exception ex)
		{
			addMsgToLog(ex.getMessage().toString(), 2);
			showErrorMessage(ex.getMessage().toString());
		}
	}

	// This is to encode the NDEF Smart Poster Message
	public void encodeToNdefSmartPoster() throws  Exception
	{
		// Checks the URI, maps the action choice, asks Ndef.EncodeNdef for the Smart Poster bytes,
		// and shows them as hex if they fit within _maximumInputLength.
		ACTION_RECORD actionRecord = null;
		String title = "";
		int excessLength = 0; 

		if (_TextFieldSmartPosterUri.getText().trim().equals("")){
			showErrorMessage("Please key-in Smart Poster URI.");
			_TextFieldSmartPosterUri.grabFocus(); 
			return;
		}

		// Validate phone number.
		if (_ComboBoxSmartPosterUri.getSelectedItem().equals("tel:")) 
		{
			// Phone numbers are checked only when the prefix is "tel:"; other prefixes accept any
			// non-blank URI text.
			_pattern = Pattern.compile(_telNumberPattern);
			_matcher = _pattern.matcher(_TextFieldSmartPosterUri.getText().trim());
			if (!_matcher.find()) {
				showErrorMessage("Please key-in correct tel number.");
				_TextFieldSmartPosterUri.grabFocus(); 
				return;
			}
		}

		// Combo position 0, "No Action", maps to null and positions 1 to 3 map to the three
		// ACTION_RECORD values; the null is passed to the encoder as is.
		switch (_ComboBoxSmartPosterAction.getSelectedIndex()){
		case 1:
			actionRecord = ACTION_RECORD.DO_THE_ACTION;
			break;
		case 2:
			actionRecord = ACTION_RECORD.SAVE_FOR_LATER;
			break;
		case 3:
			actionRecord = ACTION_RECORD.OPEN_FOR_EDITING;
			break;
		default:
			actionRecord = null;
			break;
		}

		try	
		{ 
			title = (String)_ComboBoxSmartPosterTitle.getSelectedItem();

			// The prefix index is used as an index into URI_IDENTIFIER_CODE.values() for every
			// choice, including position 0.
			byte[] buffer = Ndef.EncodeNdef.encodeSmartPoster(title, 
					_TextFieldSmartPosterTitle.getText(),
					URI_IDENTIFIER_CODE.values()[_ComboBoxSmartPosterUri.getSelectedIndex()].getURIIdentifierCode(),
					_TextFieldSmartPosterUri.getText(),
					actionRecord);

			// A null or empty result clears the message area, so a stale message cannot be written
			// by mistake.
			if (buffer == null || buffer.length < 1){
				_TextAreaNdefMessage.setText("");
				return;
			}

			// Display error message if number of characters is more than MaximumInputLength.
			excessLength = buffer.length - _maximumInputLength;
			if (buffer.length > _maximumInputLength){
				showErrorMessage("Input characters exceeds maximum input length. Please remove " + Integer.toString(excessLength) + " characters from Title or URI.");
				return;
			}
			// The hex text set here is what writeToCard later parses back into bytes.
			_TextAreaNdefMessage.setText(Helper.byteAsString(buffer, false));
		}
		catch (Exception ex)
		{
			// Only failures inside the encoding step reach this handler. The empty-URI and
			// phone-number checks return earlier, with a dialog.
			addMsgToLog(ex.getMessage() + "\r\n", 2);
		}
	}

	// This is to encode Message to NDEF Text Message 
	public void encodeToNdefMessage() throws Exception
	{
		// Builds a single "T" record whose first payload byte holds the encoding flag and the
		// language code length, then checks the size limit and shows the hex.
		byte statusByte = 0x00;
		//Set default status to 0, represents encoding type is utf-8 and language length
		int excessLength = 0; //By default, excess length is 0.
		if (_TextAreaTextMessage.getText().trim().equals("")){
			showErrorMessage("Please key-in Message.");
			_TextAreaTextMessage.grabFocus(); 
			return;
		}
		if (_RadioButtonUtf16.isSelected())
		{
			statusByte = (byte)0x80;
		}
		// The language code's length is ORed into the low bits. "en" with UTF-8 gives 0x02, and
		// "zn-CN" with UTF-16 gives 0x80 | 5 = 0x85. readFromCard takes the length back with &
		// 0x1F and the encoding from bit 0x80.
		statusByte |= _ComboBoxTextLanguage.getSelectedItem().toString().length();
		// The record is both first and last in the message, so the begin and end flags are set
		// together.
		Ndef.NdefRecord tmpRecord = new Ndef.NdefRecord(new Ndef.NdefRecordType(TYPE_NAME_FORMAT.NFC_FORM_WELL_KNOWN_TYPE,"T"));

		tmpRecord.setMessageBegin(true);
		tmpRecord.setMessageEnd(true); 
		tmpRecord.appendPayload(_TextAreaTextMessage.getText());

		// The payload ends up as the status byte, then the ASCII language code, then the text in
		// the encoding the status byte names. The reader relies on this order.
		tmpRecord.setPayLoad(new byte[]{statusByte});
		tmpRecord.setPayLoad(Helper.appendArrays(tmpRecord.getPayLoad(),_ComboBoxTextLanguage.getSelectedItem().toString().getBytes("ASCII")));
		tmpRecord.setPayLoad(Helper.appendArrays(tmpRecord.getPayLoad(),_TextAreaTextMessage.getText().getBytes(_RadioButtonUtf16.isSelected() ? "UTF-16" : "UTF-8")));

		Ndef.NdefMessage ndefMessage = new Ndef.NdefMessage();
		ndefMessage.appendRecord(tmpRecord);

		// The size check is on the whole serialised message, not just the typed text, so record
		// header bytes count toward the limit too.
		byte[] buffer = ndefMessage.toByteArray();

		excessLength = buffer.length - _maximumInputLength;
		if (buffer.length > _maximumInputLength){
			showErrorMessage("Input characters exceeds maximum input length. Please remove " + Integer.toString(excessLength) + " characters from Message.");
			return;
		}
		_TextAreaNdefMessage.setText(Helper.byteAsString(buffer, false));
	}

	// This is to encode Message to NDEF URI Message
	public void encodeToNdefUrl() throws  Exception
	{
		// Stays 0x00 when "None" is chosen, so the payload then carries the URI text with no
		// abbreviation.
		byte urlPrefix = 0x00;
		int excessLength = 0; // By default, excess length is 0.

		if (_TextFieldUrlUri.getText().trim().equals("")){
			showErrorMessage("Please key-in URI.");
			_TextFieldUrlUri.grabFocus(); 
			return;
		}

		// Validate phone number.
		if (_ComboBoxUriPrefix.getSelectedItem().equals("tel:")) 
		{
			_pattern = Pattern.compile(_telNumberPattern);
			_matcher = _pattern.matcher(_TextFieldUrlUri.getText().trim());
			if (!_matcher.find()) {
				showErrorMessage("Please key-in correct tel number.");
				_TextFieldUrlUri.grabFocus(); 
				return;
			}
		}

		Ndef.NdefRecord tmpRecord = new Ndef.NdefRecord(new Ndef.NdefRecordType(TYPE_NAME_FORMAT.NFC_FORM_WELL_KNOWN_TYPE,"U"));
		tmpRecord.setMessageBegin(true);
		tmpRecord.setMessageEnd(true);

		// Position 0 is skipped so "None" keeps 0x00; any other position indexes
		// URI_IDENTIFIER_CODE.values(), for example position 1 takes values()[1].
		if (_ComboBoxUriPrefix.getSelectedIndex() > 0)
			urlPrefix = URI_IDENTIFIER_CODE.values()[_ComboBoxUriPrefix.getSelectedIndex()].getURIIdentifierCode();

		// The payload is the one prefix byte followed by the URI text. readFromCard splits it the
		// same way, taking byte 0 as the prefix.
		tmpRecord.appendPayload(urlPrefix);
		tmpRecord.appendPayload(_TextFieldUrlUri.getText());

		Ndef.NdefMessage ndefMessage = new Ndef.NdefMessage();
		ndefMessage.appendRecord(tmpRecord);
		byte[] buffer = ndefMessage.toByteArray();

		// Display error message if number of characters exceeds maximum input length.
		excessLength = buffer.length - _maximumInputLength;
		if (buffer.length > _maximumInputLength){
			showErrorMessage("Input characters exceeds maximum input length. Please remove " + Integer.toString(excessLength) + " characters from URI.");
			return;
		}
		_TextAreaNdefMessage.setText(Helper.byteAsString(buffer, false));
	}

	// This is to encode Message to NDEF vCard Message
	public void encodeVCard() throws  Exception
	{
		// Collects the three names, validates them, wraps them in a vCard 3.0 text, and stores
		// that as a media-type record; the size check applies as for the other encoders.
		String formattedString = "BEGIN:VCARD\r\nVERSION:3.0";
		int excessLength = 0; //By default, excess length is 0.

		if (_TextFieldGivenName.getText().trim().equals("")){
			showErrorMessage("Please key-in Given Name.");
			_TextFieldGivenName.grabFocus(); 
			return;
		}

		// Validate name.
		_pattern = Pattern.compile(_namePattern);
		_matcher = _pattern.matcher(_TextFieldGivenName.getText().trim());
		if (!_matcher.find()) {
			showErrorMessage("Please key-in correct Given Name.");
			_TextFieldGivenName.grabFocus(); 
			return;
		}

		if (!_TextFieldMiddleName.getText().trim().equals("")){
			// Validate name.
			_matcher = _pattern.matcher(_TextFieldMiddleName.getText().trim());
			if (!_matcher.find()) {
				showErrorMessage("Please key-in correct Middle Name.");
				_TextFieldMiddleName.grabFocus(); 
				return;
			}
		}

		if (_TextFieldSurname.getText().trim().equals("")){
			showErrorMessage("Please key-in Surname.");
			_TextFieldSurname.grabFocus(); 
			return;
		}

		// validate surname.
		_matcher = _pattern.matcher(_TextFieldSurname.getText().trim());
		if (!_matcher.find()) {
			showErrorMessage("Please key-in correct Surname.");
			_TextFieldSurname.grabFocus(); 
			return;
		}

		VCard.IdentificationType identificationType = new VCard.IdentificationType();
		identificationType.setGivenName(_TextFieldGivenName.getText());
		identificationType.setFamilyName(_TextFieldSurname.getText());
		identificationType.setAdditionalName(_TextFieldMiddleName.getText());

		// The identification text becomes the third CRLF-separated line, after BEGIN and VERSION;
		// readFromCard looks for the names on exactly that line.
		formattedString += "\r\n" + identificationType.getFormattedString();
		formattedString += "\r\nEND:VCARD\r\n\r\n";
		// The vCard text is stored as ASCII bytes.
		byte[] uBuffer = formattedString.getBytes("ASCII");

		Ndef.NdefRecord ndef = new Ndef.NdefRecord(new Ndef.NdefRecordType(TYPE_NAME_FORMAT.MEDIA_TYPE,"text/x-vCard"));
		ndef.appendPayload(uBuffer);
		Ndef.NdefMessage ndefMessage = new Ndef.NdefMessage();
		ndefMessage.appendRecord(ndef);
		byte[] buffer = ndefMessage.toByteArray();
		excessLength = buffer.length - _maximumInputLength;
		if (buffer.length > _maximumInputLength){
			showErrorMessage("Input characters exceeds maximum input length. Please remove " + Integer.toString(excessLength) + " characters from Name.");
			return;
		}
		// The readable vCard text is also echoed to the log beside the hex, since the hex alone is
		// hard to check.
		addTitleToLog(formattedString);
		_TextAreaNdefMessage.setText(Helper.byteAsString(buffer, false));
	}

	// This is to write NDEF Message to NTAG203 card.
	private void writeToCard()
	{
		// Parses the hex in the NDEF message area back into bytes and wraps them in an NDEF
		// Message TLV followed by a Terminator TLV. It then writes the result one 4-byte block at
		// a time, starting at block 4.
		byte[] dataToWrite = new byte[0];
		byte numberOfWritesNeeded = 0;
		byte blockNumber = 0x04;
		int lenToCopy = 0x04;

		final int DATA_LENGTH = 255;

		final byte BLOCK_DATA_LENGTH = 4;
		final double BLOCK_LENGTH = 4;

		try
		{
			if (_TextAreaNdefMessage.getText().trim().equals("")){
				showErrorMessage("There is no NDEF message to write. \r\nPlease encode NDEF message first.");
				return;
			}

			// Nothing is re-encoded here; the area's text is the sole source of the bytes sent to
			// the card.
			dataToWrite = Helper.stringToByteArray(_TextAreaNdefMessage.getText());

			// Build Data for Write
			byte[] buffer = new byte[0];

			// data length
			if (dataToWrite.length < DATA_LENGTH)
				// 1 byte length
				buffer = Helper.appendArrays(buffer, new byte[]{NfcForum.TAGs.NDEF_MESSAGE_TLV.getTags(), (byte)dataToWrite.length});
			else
			{
				// For 255 bytes or more, the length field becomes 0xFF followed by two bytes, high
				// byte first, holding the message length minus 254.
				int dataLength = dataToWrite.length;
				dataLength -= 254;
				byte[] arrLength = new byte[3];
				arrLength[0] = (byte)0xff;
				arrLength[1] = (byte)((dataLength & 0xFF00) >> 8);
				arrLength[2] = (byte)(dataLength & 0xFF);
				buffer = Helper.appendArrays(buffer, NfcForum.TAGs.NDEF_MESSAGE_TLV.getTags());
				buffer = Helper.appendArrays(buffer, arrLength);
			}				

			// Layout for a 20-byte message with a one-byte length: tag, 0x14, the 20 message
			// bytes, then the terminator, 23 bytes in all.
			buffer = Helper.appendArrays(buffer, dataToWrite);
			buffer = Helper.appendArrays(buffer, NfcForum.TAGs.TERMINATOR_TLV.getTags());
			addTitleToLog("Write NDEF Message To Card");

			// Get the number of block writes needed.
			numberOfWritesNeeded = (byte)Math.ceil(buffer.length / BLOCK_LENGTH);
			// Writes start at block 4. Each write sends one 4-byte block, and the block number
			// goes up by one each pass, so 6 writes cover blocks 4 to 9.
			int indx = 0;

			// Loop command until whole data have been written.
			while (indx < numberOfWritesNeeded)
			{
				// A fresh zeroed array each pass means a short final block is padded with zeros.
				// With 23 bytes, the sixth pass copies bytes 20 to 22 and leaves the fourth byte
				// 0.
				byte[] tmpArray = new byte[BLOCK_DATA_LENGTH];
				// Length of data to be written is 4 bytes.
				lenToCopy = BLOCK_DATA_LENGTH;

				// Get the number of bytes to write.
				if (((buffer.length - (indx * BLOCK_LENGTH)) > BLOCK_DATA_LENGTH))
					lenToCopy = BLOCK_DATA_LENGTH;
				else
					// If the number of bytes left to be written is 4 bytes or less
					lenToCopy = (int)(buffer.length - (indx * BLOCK_LENGTH));	
				System.arraycopy(buffer, (int)(indx * BLOCK_LENGTH), tmpArray, 0, lenToCopy);
				addTitleToLog("Write in block " + Integer.toString(blockNumber));
				// UpdateBinary for NTAG203
				_ntag203.updateBinary(blockNumber, tmpArray,BLOCK_DATA_LENGTH);
				indx++;
				blockNumber++;
			}
		}
		catch (Exception ex)
		{
			// A wrapped cause's message is preferred, since it describes the underlying reader
			// failure.
			if (ex.getCause() != null)
			{
				addMsgToLog(ex.getCause().getMessage().toString(), 2);
				showErrorMessage(ex.getCause().getMessage().toString());
			}
			else
			{
				addMsgToLog(ex.getMessage().toString(), 2);
				showErrorMessage(ex.getMessage().toString());
			}
		}
	}

	// This is to read NDEF Message from the card and decode the NDEF Message.
	private void readFromCard()
	{
		// Reads from block 4 in 16-byte chunks until the whole TLV is covered, finds the
		// terminator, strips the TLV header, parses the message, and routes its first record to
		// the matching tab.
		byte blockNumber = 4;
		byte[] tmpArray,buffer = new byte[0];
		int endIndex = 0, numberOfBlocks = 0;
			String payLoadTypeNameStr = "";
			String delimeter = "\r\n";
		
		final double BLOCK_LENGTH = 16;
		final int BLOCK_COUNT = 4;
		final int BLOCK_DATA_LENGTH = 16;
		final int THREE_BYTE_MESSAGE_TAG = 4;
		final int TWO_BYTE_MESSAGE_TAG = 2;
		final int THREE_BYTE_FORMAT_ADDTL = 5;
		final int NON_THREE_BYTE_FORMAT_ADDTL = 3;

		try
		{
			
			_TextAreaNdefMessage.setText("");
			
			// Read first fixed block.
			buffer = Helper.appendArrays(buffer,_ntag203.readBinary(blockNumber, (byte)BLOCK_DATA_LENGTH));
			System.out.println(Helper.byteAsString(buffer, true));
			// With a one-byte length L, the TLV needs L + 3 bytes (tag, length, terminator). For L
			// = 20 that is 23 bytes, and ceil(23 / 16) = 2 reads.
			if(buffer[1] == (byte)0xFF)
			//if length byte is 0xFF, using three byte format
				numberOfBlocks = (int)Math.ceil((buffer[1] + THREE_BYTE_FORMAT_ADDTL)/BLOCK_LENGTH);
			else
				numberOfBlocks = (int)Math.ceil(((buffer[1] & 0xFF) + NON_THREE_BYTE_FORMAT_ADDTL)/BLOCK_LENGTH);

			// Each read spans four 4-byte blocks, so the block number moves on by 4, from 4 to 8
			// to 12.
			blockNumber += BLOCK_COUNT;

			int indx = 0;
			// The first chunk is already in the buffer, so only numberOfBlocks - 1 more reads are
			// made.
			while (indx < (numberOfBlocks-1))
			{
				addTitleToLog("Read block " + Integer.toString(blockNumber));
				tmpArray = _ntag203.readBinary(blockNumber, (byte)BLOCK_DATA_LENGTH);
				
				buffer = Helper.appendArrays(buffer,tmpArray);
				indx++;
				blockNumber += BLOCK_COUNT;
			}
		    
			// The tag is checked only after all chunks are read, so a card without an NDEF Message
			// TLV still costs the full set of reads before it fails.
			if (buffer[0] != NfcForum.TAGs.NDEF_MESSAGE_TLV.getTags())
				throw new Exception("NDEF Message TAG is not found");
			// Search for the Terminator TLV.
			for(endIndex = (buffer[1] & 0xFF) + TWO_BYTE_MESSAGE_TAG; endIndex < buffer.length; endIndex++)
	        {
	            // The scan starts after the message, whose own bytes may be 0xFE, and stops at the
	            // first 0xFE byte. If none turns up before the end of what was read, an exception is
	            // raised.
	            if (buffer[endIndex] == TERMINATOR_TLV)
	            {
	                break;
	            }

	            if ((endIndex + 1) >= buffer.length)
	                throw new Exception("Invalid Card.\r\n" + "Terminator Tag is not found");
	        }

	        // With L = 20 and the terminator straight after the message, the scan stops at index
	        // 22, and messageTlv holds bytes 0 to 21. Stripping the 2-byte header then leaves the
	        // 20 message bytes.
	        byte[] messageTlv = new byte[endIndex];
	        System.arraycopy(buffer, 0, messageTlv, 0, messageTlv.length);

	        if (messageTlv[1] == 255){
	            tmpArray = new byte[messageTlv.length - THREE_BYTE_MESSAGE_TAG];
	            System.arraycopy(messageTlv, THREE_BYTE_MESSAGE_TAG, tmpArray, 0, tmpArray.length);
	        }
	        else{
	            tmpArray = new byte[messageTlv.length - TWO_BYTE_MESSAGE_TAG];
	            System.arraycopy(messageTlv, TWO_BYTE_MESSAGE_TAG, tmpArray, 0, tmpArray.length);
	        }
			// The raw message hex is shown first, so a following Write to Card puts back the same
			// bytes even if decoding later fails.
			_TextAreaNdefMessage.setText(Helper.byteAsString(tmpArray, false));
			Ndef.NdefMessage ndefMessage = Ndef.NdefRecord.getNestedNdefMessage(0,tmpArray);
		    	   
	         Ndef.NdefRecord temporaryNdefRecord;
	         Ndef.NdefMessage temporaryNdefMessage;
	     
	        // A message that parses to no records stops here, with the hex still shown.
	        if (ndefMessage.getNumberOfRecords() < 1){		   
	        	showErrorMessage("No record to display");
			    return;
	       }
	        
	       List<Ndef.NdefRecord> ndefRecords =  ndefMessage.getRecords();
     		// Only the first record's type chooses the branch; any further top-level records are
     		// ignored.
     		payLoadTypeNameStr = ndefRecords.get(0).getRecordType().getTypeName();
     		
	      // SmartPoster Message
	      if (payLoadTypeNameStr.equals("Sp"))
	      {
	    	  // The Smart Poster payload is itself an NDEF message, and its URI, action and title
	    	  // records are looked up by type inside it.
	    	  temporaryNdefMessage = ndefRecords.get(0).getNestedNdefMessage();
	    	 
	    	  if (temporaryNdefMessage.getNumberOfRecords() < 1){		    		  
	                throw new Exception("Invalid Smart Poster NDEF Message");
	          }
	    	
	    	  // The URI record is required. Without it the user sees a dialog, and the Smart
	    	  // Poster fields keep whatever they held before.
	    	  temporaryNdefRecord = temporaryNdefMessage.getRecord(new Ndef.NdefRecordType(TYPE_NAME_FORMAT.NFC_FORM_WELL_KNOWN_TYPE,"U"));
	    	
	            if (temporaryNdefRecord == null){
	            	showErrorMessage("Mandatory URI Record is not found");
			        return;
	            }
	            
	            _ComboBoxSmartPosterUri.setSelectedIndex(temporaryNdefRecord.getPayLoad()[0]);
	            byte[] payload = new byte[temporaryNdefRecord.getPayLoad().length - 1];           
	            System.arraycopy(temporaryNdefRecord.getPayLoad(), 1, payload, 0, payload.length);
	            _TextFieldSmartPosterUri.setText(Helper.byteArrayToString(payload, payload.length));
	            // The action is reset to "No Action" first, so a Smart Poster without an action
	            // record does not keep an earlier choice.
	            _ComboBoxSmartPosterAction.setSelectedIndex(0);


            temporaryNdefRecord = temporaryNdefMessage.getRecord(new Ndef.NdefRecordType(TYPE_NAME_FORMAT.NFC_FORM_WELL_KNOWN_TYPE,"act"));   
            if (temporaryNdefRecord != null){
                // The action byte indexes ACTION_RECORD.values(). The three known actions map to
                // combo positions 1 to 3, and anything else maps to position 0.
                switch (ACTION_RECORD.values()[temporaryNdefRecord.getPayLoad()[0]])
                {
                   case DO_THE_ACTION:
                       _ComboBoxSmartPosterAction.setSelectedIndex(1);
                       break;
                   case SAVE_FOR_LATER:
                       _ComboBoxSmartPosterAction.setSelectedIndex(2);
                       break;
                   case OPEN_FOR_EDITING:
                       _ComboBoxSmartPosterAction.setSelectedIndex(3);
                       break;
                   default:
                       _ComboBoxSmartPosterAction.setSelectedIndex(0);
                       break;
                   }
            }
            
             else{
            	 _ComboBoxSmartPosterAction.setSelectedIndex(0);
             }

            temporaryNdefRecord = temporaryNdefMessage.getRecord(new Ndef.NdefRecordType(TYPE_NAME_FORMAT.NFC_FORM_WELL_KNOWN_TYPE,"T"));
            
            if (temporaryNdefRecord != null)
            {
               // The low five status bits give the language code length. A status of 0x02 means
               // bytes 1 and 2 hold a code such as "en", and the title starts at byte 3.
               int languageLength = temporaryNdefRecord.getPayLoad()[0] & 0x1f;
               payload = new byte[languageLength];
               System.arraycopy(temporaryNdefRecord.getPayLoad(), 1, payload, 0, languageLength);
               if(languageLength == 0)
               {
                   // A zero-length language code selects the first entry, "en".
                   _ComboBoxSmartPosterTitle.setSelectedIndex(0);
               }
               else{
                   // On a non-editable JComboBox, setSelectedItem with a string not in the list
                   // leaves the current selection unchanged.
                   _ComboBoxSmartPosterTitle.setSelectedItem(Helper.byteArrayToString(payload, languageLength));
                
               	}

        
               // Everything after the status byte and language code is the title. It is decoded
               // with byteArrayToString whatever the 0x80 encoding bit says.
               int textLength = temporaryNdefRecord.getPayLoad().length - (languageLength + 1);
               payload = new byte[textLength];
               System.arraycopy(temporaryNdefRecord.getPayLoad(), (languageLength + 1), payload, 0, textLength);
               _TextFieldSmartPosterTitle.setText(Helper.byteArrayToString(payload, textLength));
               
            }

            showInformationMessage("Smart Poster Message Found");
            // The tab indexes follow addTab order: 0 Smart Poster, 1 URI, 2 Text, 3 vCard.
            _TabbedPaneNfcType.setSelectedIndex(0);
	      }
	      else if (payLoadTypeNameStr.equals("T"))
	      {
	    	  temporaryNdefRecord = ndefRecords.get(0);
	    	
	    	  // The radio buttons are set from bit 0x80 before decoding, because the text decoding
	    	  // below chooses UTF-16 or UTF-8 from the button state.
	    	  if ((temporaryNdefRecord.getPayLoad()[0]  & 0x80) != 0)
	    	  {
	    		  _RadioButtonUtf16.setSelected(true);
	    		  _RadioButtonUtf8.setSelected(false);
	    	  }
	                else
	                {
	                	_RadioButtonUtf8.setSelected(true);
	    	   	    _RadioButtonUtf16.setSelected(false);
	    	              
	    	    }
	              int languageLength = temporaryNdefRecord.getPayLoad()[0] & 0x1f;
	              byte[] payload = new byte[languageLength];
	              System.arraycopy(temporaryNdefRecord.getPayLoad(), 1, payload, 0, languageLength);
	              _ComboBoxTextLanguage.setSelectedItem(Helper.byteArrayToString(payload, languageLength));
	              int textLength = temporaryNdefRecord.getPayLoad().length - (languageLength + 1);
	              payload = new byte[textLength];
	              System.arraycopy(temporaryNdefRecord.getPayLoad(), languageLength + 1, payload, 0, textLength);
	              // The charset choice mirrors encodeToNdefMessage, so a message written as UTF-16
	              // by this program reads back as the same text.
	              _TextAreaTextMessage.setText(new String(payload, _RadioButtonUtf16.isSelected() ? "UTF-16" : "UTF-8"));

	              showInformationMessage("Text Message Found");
	              _TabbedPaneNfcType.setSelectedIndex(2);
	          }
	           else if (payLoadTypeNameStr.equals("U"))
	           {
	        	   temporaryNdefRecord = ndefRecords.get(0);
	        	    // As in the Smart Poster branch, the prefix byte is the combo index, and it is
	        	    // set before the text because selecting it clears the field.
	        	    _ComboBoxUriPrefix.setSelectedIndex(temporaryNdefRecord.getPayLoad()[0]);
	              byte[] payload = new byte[temporaryNdefRecord.getPayLoad().length - 1];
	   
	              System.arraycopy(temporaryNdefRecord.getPayLoad(), 1, payload, 0, payload.length);
	              _TextFieldUrlUri.setText(Helper.byteArrayToString(payload, payload.length));

	              showInformationMessage("URI Message Found");
	                _TabbedPaneNfcType.setSelectedIndex(1);
	           }
	           else if (payLoadTypeNameStr.equals("text/x-vCard"))
	           {
	        	temporaryNdefRecord = ndefRecords.get(0);
	              // The payload is split on CRLF, and the third line, index 2, is taken as the
	              // name line, matching where encodeVCard puts it.
	              String[] vCard = Helper.byteArrayToString(temporaryNdefRecord.getPayLoad(), temporaryNdefRecord.getPayLoad().length).split(delimeter);
	              // The -1 limit keeps empty trailing fields, so a line such as "N:Surname;Given
	              // Name;" still yields three fields and index 2 is an empty middle name.
	              String[] vCardInfo = vCard[2].split(";", -1);

	              // The first two characters of the first field are dropped before it is used as
	              // the surname; for "N:Surname" that leaves "Surname".
	              _TextFieldSurname.setText(vCardInfo[0].substring(2, vCardInfo[0].length()));
	              _TextFieldGivenName.setText(vCardInfo[1]);
	              _TextFieldMiddleName.setText(vCardInfo[2]);

	              // Display message
	              showInformationMessage("vCard Message Found");
	              _TabbedPaneNfcType.setSelectedIndex(3);
	           }
	           else
	           {
	        	   // Any other first-record type is reported, and the message hex stays shown.
	        	   showErrorMessage("Unsupported payload type");
	           }

		}
		catch (Exception ex)
		{
			// Same error routing as writeToCard: the cause's message first, otherwise the
			// exception's own message.
			if (ex.getCause() != null)
			{
				addMsgToLog(ex.getCause().getMessage().toString(), 2);
				showErrorMessage(ex.getCause().getMessage().toString());
			}
			else
			{
				addMsgToLog(ex.getMessage().toString(), 2);
				showErrorMessage(ex.getMessage().toString());
			}
		}
	}

	// Reset the fields
	void resetFields()
	{
		// Clearing the reader list and disabling Connect means Initialize must run again. No code
		// here closes the reader connection.
		_ComboBoxReaderList.removeAllItems();
		_ComboBoxSmartPosterAction.setSelectedIndex(0);
		// Selecting index 0 on the two prefix lists fires their listeners, which clear the URI
		// fields; the default URIs are put back further down, after these selections.
		_ComboBoxSmartPosterUri.setSelectedIndex(0);
		_ComboBoxSmartPosterTitle.setSelectedIndex(0);
		_ComboBoxTextLanguage.setSelectedIndex(0);
		_ComboBoxUriPrefix.setSelectedIndex(0);
		_RadioButtonUtf8.setSelected(true);
		_RadioButtonUtf16.setSelected(false);

		// Turns off every form control along with Write and Read, just as connect does for a card
		// that is not an NTAG203.
		enableControls(false);
		_ButtonConnect.setEnabled(false);

		_TabbedPaneNfcType.setSelectedIndex(0);
		_TextFieldSmartPosterTitle.setText("Sample Tag Works");
		_TextFieldSmartPosterUri.setText("http://www.sample-tags.example");
		_TextFieldUrlUri.setText("http://www.sample-tags.example");
		_TextAreaTextMessage.setText("Hello World!");
		_TextFieldGivenName.setText("Given Name");
		_TextFieldMiddleName.setText("Middle Name");
		_TextFieldSurname.setText("Surname");
		_TextAreaNdefMessage.setText("");
		// The log is emptied before "Program Ready" is written, so that line is the only entry
		// left.
		_TextAreaApduLogs.setText("");
		addMsgToLog("Program Ready", 2);
	}

	public void addMsgToLog(String prefixStr, byte[] buff, String postfixStr, int buffLen)
	{
		// Logs the first buffLen bytes as uppercase two-digit hex, each followed by a space,
		// between the prefix and postfix; for example {0x01, 0xAB} gives "01 AB ".
		String tmpStr = "";

		// If the buffer is shorter than the requested length, nothing is logged at all.
		if (buff.length < buffLen)
		{
			return;
		}

		for (int i = 0; i < buffLen; i++)
		{
			tmpStr += String.format("%02X", buff[i]) + " ";
		}
		addMsgToLog(prefixStr + tmpStr + postfixStr, 1);
	}

	void addTitleToLog(String title)
	{
		_TextAreaApduLogs.setSelectedTextColor(Color.black);
		// Each title is set off by a line break before and after it, which separates the write and
		// read steps in the log.
		_TextAreaApduLogs.append("\r\n" + title + "\r\n");
	}

	void addMsgToLog(String msg, int msgType)
	{
		// Type 1 ends the entry with one line break. Any other type adds a further "\n", leaving a
		// blank line. APDU traces use type 1, and status messages mostly use 2.
		switch (msgType)
		{
		case 1:
			_TextAreaApduLogs.append(msg + "\r\n");
			break;
		default:
			_TextAreaApduLogs.append(msg + "\r\n" + "\n");
			break;
		}
	} 

	void showInformationMessage (String message)
	{
		// The dialog is modal and centred on this frame, so the code after a call runs only once
		// it is dismissed.
		JOptionPane.showMessageDialog(this, message, "Information", JOptionPane.INFORMATION_MESSAGE);
	}

	void showWarningMessage (String message)
	{
		JOptionPane.showMessageDialog(this, message, "Warning", JOptionPane.WARNING_MESSAGE);
	}

	void showErrorMessage (String message)
	{
		JOptionPane.showMessageDialog(this, message, "Error", JOptionPane.ERROR_MESSAGE);
	}

	void enableControls(boolean isEnabled)
	{		    
		// Covers the inputs and encode buttons of all four tabs, plus Write and Read. Connect,
		// Initialize, Clear, Reset and Quit are left to their own code.
		_ComboBoxSmartPosterTitle.setEnabled(isEnabled);
		_ComboBoxSmartPosterUri.setEnabled(isEnabled);
		_ComboBoxSmartPosterAction.setEnabled(isEnabled);
		_TextFieldSmartPosterTitle.setEnabled(isEnabled);
		_TextFieldSmartPosterUri.setEnabled(isEnabled);
		_ButtonEncodeSmartPoster.setEnabled(isEnabled);

		_ComboBoxUriPrefix.setEnabled(isEnabled);
		_TextFieldUrlUri.setEnabled(isEnabled);
		_ButtonEncodeUrl.setEnabled(isEnabled);

		_ComboBoxTextLanguage.setEnabled(isEnabled);
		_RadioButtonUtf16.setEnabled(isEnabled);
		_RadioButtonUtf8.setEnabled(isEnabled);
		_TextAreaTextMessage.setEnabled(isEnabled);
		_ButtonEncodeText.setEnabled(isEnabled);

		_TextFieldGivenName.setEnabled(isEnabled);
		_TextFieldMiddleName.setEnabled(isEnabled);
		_TextFieldSurname.setEnabled(isEnabled);
		_ButtonEncodeVcard.setEnabled(isEnabled);

		_ButtonWriteToCard.setEnabled(isEnabled);
		_ButtonReadFromCard.setEnabled(isEnabled);	    
	}

	@Override
	public void keyPressed(KeyEvent arg0) {
		
	}

	@Override
	public void keyReleased(KeyEvent arg0) {
		
	}

	
	public void keyTyped(KeyEvent ke)
	{
		// Receives typed keys only from the fields this frame was added to as a KeyListener. The
		// focused field decides which filter applies, and consume() drops the character before it
		// is inserted.
		char charInput = ke.getKeyChar();

		// Name field
		if (_TextFieldGivenName.isFocusOwner() || _TextFieldMiddleName.isFocusOwner() || _TextFieldSurname.isFocusOwner())
		{
			// Allow alphabets, '.', '-', spaces, delete or backspace.
			if (!Character.isLetter(charInput) && charInput != (char)0x08 && charInput != (char)0x7F && 
					charInput != '.' && charInput != '-' && charInput != ' ')
			{
				ke.consume();
			}
		}

		// Smart Poster Uri field
		if (_TextFieldSmartPosterUri.isFocusOwner() && _ComboBoxSmartPosterUri.getSelectedItem().equals("tel:"))
		{
			// Applies only while "tel:" is the selected prefix. Text that arrives other than by
			// typing is checked later by the tel pattern at encode time.
			if (!Character.isDigit(charInput) && charInput != (char)0x08 && charInput != (char)0x7F
					&& charInput != '-' && charInput != '+' && charInput != '(' && charInput != ')')
				ke.consume();
		}

		// URI field
		if (_TextFieldUrlUri.isFocusOwner() && _ComboBoxUriPrefix.getSelectedItem().equals("tel:"))
		{
			if (!Character.isDigit(charInput) && charInput != (char)0x08 && charInput != (char)0x7F
					&& charInput != '-' && charInput != '+' && charInput != '(' && charInput != ')')
				ke.consume();
		}
	}
	@Override
	public void actionPerformed(ActionEvent arg0) {
		
	}

	@Override
	public void onSendCommand(ReaderEvents.TransmitApduEventArg event) {
		 // Called through the reader event handler registered in the constructor for each APDU
		 // sent; "<<" marks outgoing and ">>" marks incoming, one line each.
		 addMsgToLog("<< " + event.getAsString(true), 1);
		
	}

	@Override
	public void onReceiveCommand(ReaderEvents.TransmitApduEventArg event) {
		addMsgToLog(">> " + event.getAsString(true), 1);
		
	}
}
