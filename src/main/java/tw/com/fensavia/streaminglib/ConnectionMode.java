package tw.com.fensavia.streaminglib;

/**
 * Connection mode code enun.
 */
public enum ConnectionMode {
	Error,					///< error
	None,					///< none
	TCP,					///< TCP connection
	UDP,					///< UDP connection
	Server,			///< Server connection
	Relay					///< Relay connection
	
	;
	/**
	 * Cached because values() returns a new copy on each call.
	 */
	private static final ConnectionMode[] values = ConnectionMode.values();
	public static ConnectionMode get(int ordinal) {
		ConnectionMode ret;
		// Any out-of-range ordinal, including a negative one, maps to Error.
		try {
			ret = ConnectionMode.values[ordinal];
		}
		catch (ArrayIndexOutOfBoundsException ex) {
			ret = Error;
		}
		return ret;
	}
}
