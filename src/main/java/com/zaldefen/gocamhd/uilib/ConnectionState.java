/*
 * Maps integer status codes to connection states; get returns Error for any ordinal outside the
 * array, including negatives.
 */
package com.zaldefen.gocamhd.uilib;

/**
 * Connection status code enun.
 */
public enum ConnectionState {
	Error,				///< error
	Connected,		///< connected
	Disconnected	///< disconnected
	;
	private static final ConnectionState[] values = ConnectionState.values();
	public static ConnectionState get(int ordinal) {
		ConnectionState ret;
		try {
			ret = ConnectionState.values[ordinal];
		}
		catch (ArrayIndexOutOfBoundsException ex) {
			ret = Error;
		}
		return ret;
	}
}
