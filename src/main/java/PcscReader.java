import java.util.List;

import javax.smartcardio.Card;
import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.CommandAPDU;
import javax.smartcardio.TerminalFactory;

/**
 * A connection to a PC/SC reader through javax.smartcardio.
 */
public class PcscReader {

	private ReaderEvents _eventHandler;
	private Card _card;

	public ReaderEvents getEventHandler() {
		return _eventHandler;
	}

	public void setEventHandler(ReaderEvents value) {
		_eventHandler = value;
	}

	/**
	 * The names of the PC/SC readers; throws when the PC/SC service is not there.
	 */
	public String[] listTerminals() throws CardException {
		// The PC/SC service is asked again on every call, so readers can come and go between
		// calls.
		List<CardTerminal> terminals = TerminalFactory.getDefault().terminals().list();
		String[] readerList = new String[terminals.size()];
		for (int i = 0; i < readerList.length; i++)
			readerList[i] = terminals.get(i).getName();
		return readerList;
	}

	public void connect(String readerName, String protocol) throws CardException {
		// protocol takes the javax.smartcardio names, with "*" for any; a reader without a card
		// throws CardException.
		_card = TerminalFactory.getDefault().terminals().getTerminal(readerName).connect(protocol);
	}

	public boolean isConnectionActive() {
		// True from a successful connect until disconnect.
		return _card != null;
	}

	public void disconnect() throws CardException {
		// Needs a connection; false leaves the card unreset.
		_card.disconnect(false);
		_card = null;
	}

	/**
	 * Needs a connection.
	 */
	public byte[] getAtr() {
		return _card.getATR().getBytes();
	}

	/**
	 * Sends a command APDU and returns the whole response, data followed by SW1 SW2.
	 */
	public byte[] transmit(byte[] command) throws CardException {
		// An event handler must be set before the first transmit, even with no listeners;
		// listeners see the command before it goes out.
		_eventHandler.sendCommandData(new ReaderEvents.TransmitApduEventArg(command));
		// The response still holds SW1 SW2; Ntag203 checks them.
		byte[] response = _card.getBasicChannel().transmit(new CommandAPDU(command)).getBytes();
		_eventHandler.receiveCommandData(new ReaderEvents.TransmitApduEventArg(response));
		return response;
	}
}
