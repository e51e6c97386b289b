package com.fensavia.remotesettinguilib;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

/**
 * The progress dialog of the pairing and format pages. The two numbers are the horizontal and
 * vertical padding, in dp, around the progress bar.
 */
public class CustomProgressDialog extends ProgressDialog {
	private int _paddingHorizontal;
	private int _paddingVertical;

	public CustomProgressDialog(Context context, int paddingHorizontal, int paddingVertical) {
		super(context);
		_paddingHorizontal = paddingHorizontal;
		_paddingVertical = paddingVertical;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View progress = findViewById(android.R.id.progress);
		if (progress != null) {
			float density = getContext().getResources().getDisplayMetrics().density;
			int h = (int) (_paddingHorizontal * density);
			int v = (int) (_paddingVertical * density);
			progress.setPadding(h, v, h, v);
		}
	}
}
