package com.fensavia.remotesettinguilib;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;
import android.widget.EditText;

/**
 * An input field for an IPv4 address in dotted form, a.b.c.d. Only digits and dots are taken, at
 * most four parts of up to three digits each, every part 0 to 255. A typed edit that would break
 * this is refused and the text stays as it was; such text given to setText leaves the field empty.
 */
public class IPAddressEditText extends EditText {

	public IPAddressEditText(Context context) {
		super(context);
		setSingleLine(true);
		setKeyListener(DigitsKeyListener.getInstance("0123456789."));
		setFilters(new InputFilter[] { ipFilter });
	}

	/**
	 * Parts may be empty while the user is typing or deleting, as in "192.168.".
	 */
	private static boolean isPartialAddress(String text) {
		String[] parts = text.split("\\.", -1);
		if (parts.length > 4) {
			return false;
		}
		for (String part : parts) {
			if (!part.matches("[0-9]{0,3}")) {
				return false;
			}
			if (part.length() > 0 && Integer.parseInt(part) > 255) {
				return false;
			}
		}
		return true;
	}

	private final InputFilter ipFilter = new InputFilter() {
		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			String result = dest.subSequence(0, dstart).toString()
					+ source.subSequence(start, end) + dest.subSequence(dend, dest.length());
			if (isPartialAddress(result)) {
				return null;
			}
			// Replacing the edited range with its old text keeps the field unchanged.
			return dest.subSequence(dstart, dend);
		}
	};
}
