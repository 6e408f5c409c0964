/*
 * Fans APDU traffic out to listeners: PcscReader.transmit passes the command bytes to
 * sendCommandData before sending and the response bytes to receiveCommandData after, each wrapped
 * in a TransmitApduEventArg whose getAsString gives hex for display.
 */
import NDEF.Helper;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands every APDU that PcscReader sends or receives on to the registered listeners.
 */
public class ReaderEvents {

	public interface TransmitApduHandler {
		void onSendCommand(TransmitApduEventArg event);

		void onReceiveCommand(TransmitApduEventArg event);
	}

	public static class TransmitApduEventArg {
		private byte[] _data;

		public TransmitApduEventArg(byte[] data) {
			_data = data;
		}

		public String getAsString(boolean spaceInBetween) {
			return Helper.byteAsString(_data, spaceInBetween);
		}
	}

	/**
	 * Listeners are called in the order added; nothing here removes one, and a listener added
	 * twice is called twice.
	 */
	private List<TransmitApduHandler> _listeners = new ArrayList<TransmitApduHandler>();

	public void addEventListener(TransmitApduHandler listener) {
		_listeners.add(listener);
	}

	public void sendCommandData(TransmitApduEventArg event) {
		for (TransmitApduHandler listener : _listeners)
			listener.onSendCommand(event);
	}

	public void receiveCommandData(TransmitApduEventArg event) {
		for (TransmitApduHandler listener : _listeners)
			listener.onReceiveCommand(event);
	}
}
