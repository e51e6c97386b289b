package com.zaldefen.gocamhd.uilib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import tw.com.fensavia.streaminglib.MessageType;

/**
 * The tile of one channel (R.layout.frame): the image and its info line. Its tag holds the
 * channel index. While enabled, a tap on the image asks MainActivity to zoom this frame in or out.
 */
public class Frame extends RelativeLayout {
	private final View.OnTouchListener zoomListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				MainActivity.handler.obtainMessage(MessageType.ToggleFrameZoom.ordinal(), Frame.this).sendToTarget();
			}
			return true;
		}
	};

	public Frame(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.frame, this, true);
	}

	public void toggleImageViewOnTouchListener(boolean on) {
		findViewById(R.id.imageView).setOnTouchListener(on ? zoomListener : null);
	}
}
