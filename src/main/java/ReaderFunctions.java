/**
 * Holds the reader connection that the window works through.
 */
public class ReaderFunctions {

	/**
	 * Set once by the constructor and never replaced.
	 */
	private PcscReader _pcscConnection;

	public ReaderFunctions(PcscReader pcscConnection) {
		_pcscConnection = pcscConnection;
	}

	public PcscReader getPcscConnection() {
		return _pcscConnection;
	}
}
