package com.zaldefen.gocamhd.uilib;

/**
 * Display mode code enun
 */
public enum DisplayMode {
	Error,		///< error
	None,			///< none
	Live,		///< live streaming
	Playback	///< play back streaming
	;
	/**
	 * Cached, since values() copies the array on each call.
	 */
	private static final DisplayMode[] values = DisplayMode.values();
	public static DisplayMode get(int ordinal) {
		DisplayMode ret;
		// Out-of-range or negative ordinals return Error.
		try {
			ret = DisplayMode.values[ordinal];
		}
		catch (ArrayIndexOutOfBoundsException ex) {
			ret = Error;
		}
		return ret;
	}
}
