package com.zaldefen.gocamhd.uilib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The blank tile that fills the slot of an inactive channel in the four-frame layout.
 */
public class EmptyFrame extends View {
	public EmptyFrame(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
