package com.zaldefen.gocamhd.uilib;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Locale;
import java.util.Map;
import tw.com.fensavia.streaminglib.MessageType;

@SuppressLint("UseSparseArrays")
public class MainActivity extends FragmentActivity{

	private static int[] $SWITCH_TABLE$tw$com$fensavia$streaminglib$LayoutType;

	private View topView;
	private EmptyFrame emptyFrame;
	Resources res;
	private ImageButton imageGetPhotoButton;
	@SuppressLint("UseSparseArrays")
	private Map<Integer, Camera> cameras;
	private ArrayList<Frame> views;
	private BitSet cameraActived;

	private tw.com.fensavia.streaminglib.LayoutType camerasLayout;
	private BitSet currentCameraActived;
	private ArrayList<View>  recordViews;
	private boolean[] recordState;
	private Toast showToast;
	private int toastDefaultGravity;
	private int toastDefaultXOffset;
	private int toastDefaultYOffset;
	private View toastDefaultView;

	public static Handler handler;
	private BitSet preCameraActived;
	private boolean enterRemoteSettingMode;
	private boolean liveFixedLayoutRotation;

	private void toggleFrameZoom(Frame theFrame) {

		if (currentCameraActived.cardinality() == 1) {
			emptyFrame.setVisibility(View.VISIBLE);
			// Zooming out restores every active camera. The clone keeps cameraActived unchanged
			// when currentCameraActived is edited later.
			currentCameraActived = (BitSet) cameraActived.clone();
		} else {
			emptyFrame.setVisibility(View.GONE);
			currentCameraActived.clear();
			// The frame's tag must be a String holding its camera index; any other tag throws.
			currentCameraActived.set(Integer.valueOf((String) theFrame.getTag()));
		}


		if (currentCameraActived.cardinality() == 2) {

			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				changeGetPhotoButtonByLayout(tw.com.fensavia.streaminglib.LayoutType.DUAL_LANDSCAPE);
				changeRecordIconByLayout(tw.com.fensavia.streaminglib.LayoutType.DUAL_LANDSCAPE);
			} else {
				changeGetPhotoButtonByLayout(tw.com.fensavia.streaminglib.LayoutType.DUAL_PORTRAIT);
				changeRecordIconByLayout(tw.com.fensavia.streaminglib.LayoutType.DUAL_PORTRAIT);
			}
		} else if (currentCameraActived.cardinality() > 2) {
			changeGetPhotoButtonByLayout(tw.com.fensavia.streaminglib.LayoutType.QUAD);
			changeRecordIconByLayout(tw.com.fensavia.streaminglib.LayoutType.QUAD);
		} else if (currentCameraActived.cardinality() == 1) {

			changeGetPhotoButtonByLayout(tw.com.fensavia.streaminglib.LayoutType.SINGLE);
			changeRecordIconByLayout(tw.com.fensavia.streaminglib.LayoutType.SINGLE);
		}

		if (currentCameraActived.cardinality() > 2) {
			changeLayout(tw.com.fensavia.streaminglib.LayoutType.QUAD);
			changeFrame(this.currentCameraActived);
		}

		if (currentCameraActived.cardinality() == 2) {
			changeOrientationLayout(this.getResources().getConfiguration());
		}

		if (currentCameraActived.cardinality() == 1) {

			changeLayout(tw.com.fensavia.streaminglib.LayoutType.SINGLE);
			changeFrame(this.currentCameraActived);
		}

		showFrames(this.currentCameraActived);
		// The shown set goes to the handler as an int in arg2. The static handler must be set
		// before the first toggle.
		handler.obtainMessage(MessageType.SendStart.ordinal(), 0, (int)Bits.convert(this.currentCameraActived)).sendToTarget();

		// Scalers are only reset when the number of shown cameras changes. Two cameras always use
		// DUAL_LANDSCAPE here, whatever the orientation, and hidden cameras fall back to QUAD.
		if ( preCameraActived == null || preCameraActived.cardinality() != currentCameraActived.cardinality() ) {

			tw.com.fensavia.streaminglib.LayoutType layoutNow = tw.com.fensavia.streaminglib.LayoutType.QUAD;
			switch (currentCameraActived.cardinality()) {
			case 1:
				layoutNow = tw.com.fensavia.streaminglib.LayoutType.SINGLE;
				break;
			case 2:
				layoutNow = tw.com.fensavia.streaminglib.LayoutType.DUAL_LANDSCAPE;
				break;
			case 3:
			case 4:
				layoutNow = tw.com.fensavia.streaminglib.LayoutType.QUAD;
				break;
			}

			for (int i = 0; i < 4; i++) {

				if (currentCameraActived.get(i)) {

					if(cameras.get(i) != null){
						cameras.get(i).chageScalerByLayout(layoutNow);
					}
				} else {
					if(cameras.get(i) != null){
						cameras.get(i).chageScalerByLayout(tw.com.fensavia.streaminglib.LayoutType.QUAD);
					}
				}
			}
		}
		// Keep a copy, not a reference, so the next call compares counts against this state even
		// after currentCameraActived is changed.
		preCameraActived = (BitSet) currentCameraActived.clone();
	}

	@TargetApi(9) private void showFrames(BitSet bitSet) {

		for (int i = 0; i < views.size(); i++) {
			if (bitSet.get((i))) {
				views.get(i).setVisibility(View.VISIBLE);

				if (camerasLayout == tw.com.fensavia.streaminglib.LayoutType.DUAL_PORTRAIT && currentCameraActived.cardinality() == 2){

					// Each shown frame index needs a camera in the map here. Dual portrait passes
					// 1 and dual landscape passes 4 instead of the count; other layouts pass the
					// number of set bits.
					cameras.get(i).setShowCameras(1);

				}else if (camerasLayout == tw.com.fensavia.streaminglib.LayoutType.DUAL_LANDSCAPE && currentCameraActived.cardinality() == 2){

					cameras.get(i).setShowCameras(4);

				}else cameras.get(i).setShowCameras(bitSet.cardinality());

			} else {

				views.get(i).setVisibility(View.GONE);
			}
		}

		// The orientation lock applies only when both the resource flag and the field are true.
		// The sensor orientation constants need API 9. Two cameras lock to portrait and other
		// counts to landscape; remote setting mode releases the lock.
		if(res.getBoolean(R.bool.liveFixedLayoutRotation)){
			if(liveFixedLayoutRotation && Build.VERSION.SDK_INT >= 9) {

				if (!enterRemoteSettingMode) {

					if (bitSet.cardinality() == 2) {

						this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
					} else {

						this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
					}

				} else this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}
		}
		
	}

	private void hideFrames() {
		for (int i = 0; i < views.size(); i++) {
			views.get(i).setVisibility(View.GONE);
		}
	}

	private void changeOrientationLayout(Configuration newConfig) {

		// Only the two-camera case rebuilds the layout and frames per orientation. Other counts
		// just move the photo button and record icons.
		if (currentCameraActived.cardinality() == 2) {

			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				changeLayout(tw.com.fensavia.streaminglib.LayoutType.DUAL_LANDSCAPE);
				changeRecordIconByLayout(tw.com.fensavia.streaminglib.LayoutType.DUAL_LANDSCAPE);
			} else {
				changeLayout(tw.com.fensavia.streaminglib.LayoutType.DUAL_PORTRAIT);
				changeRecordIconByLayout(tw.com.fensavia.streaminglib.LayoutType.DUAL_PORTRAIT);
			}
			changeFrame(this.currentCameraActived);

		} else if (currentCameraActived.cardinality() > 2) {
			changeGetPhotoButtonByLayout(tw.com.fensavia.streaminglib.LayoutType.QUAD);
			changeRecordIconByLayout(tw.com.fensavia.streaminglib.LayoutType.QUAD);
		} else if (currentCameraActived.cardinality() == 1) {

			changeGetPhotoButtonByLayout(tw.com.fensavia.streaminglib.LayoutType.SINGLE);
			changeRecordIconByLayout(tw.com.fensavia.streaminglib.LayoutType.SINGLE);
		}
	}

	private void changeLayout(BitSet nowCameraActived) {

		// Counts of 0 or above 4 leave the layout unchanged.
		switch (nowCameraActived.cardinality()) {
		case 1:
			changeLayout(tw.com.fensavia.streaminglib.LayoutType.SINGLE);
			break;
		case 2:
			changeOrientationLayout(this.getResources().getConfiguration());
			break;
		case 3:
		case 4:
			changeLayout(tw.com.fensavia.streaminglib.LayoutType.QUAD);
			break;
		}
	}

	private void changeRecordIconByLayout(tw.com.fensavia.streaminglib.LayoutType layoutType) {

		// Positions are percentages of the current display in pixels. Multiplying before dividing
		// keeps precision: on 1080x1920 portrait, 1080*5/100 = 54 and 1920*30/100 = 576, whereas
		// 5/100 alone would be 0.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		int recordIcon_x;
		int recordIcon_y;
		int offset_x;
		int offset_y;
		int count;

		switch ($SWITCH_TABLE$tw$com$fensavia$streaminglib$LayoutType()[layoutType.ordinal()]) {
		case 1:

		if (height > width) {
			recordIcon_x = width * 5 / 100;
			recordIcon_y = height * 30 / 100;
		} else {

			recordIcon_x = width * 25 / 100;
			recordIcon_y = height * 5 / 100;
		}

		for (int i = 0; i < recordViews.size(); i++) {

			if (currentCameraActived.get(i)) {

				setViewCoordinate(recordViews.get(i), recordIcon_x, recordIcon_y);
				if (recordState[i]) {

					recordViews.get(i).bringToFront();
				}
			}else {

				recordViews.get(i).setVisibility(View.GONE);
			}
		}
			break;
		case 2:
			recordIcon_x = width * 5 / 100;
			recordIcon_y = height * 10 / 100;
			offset_x = 0;
			offset_y = height * 40 / 100;
			count = 0;

			// Icons are placed by order among active cameras. The first goes at the base point and
			// the second at the offset; a third active camera gets no new position.
			for (int i = 0; i < recordViews.size(); i++) {

				if(currentCameraActived.get(i)) {

					switch (count) {

					case 0:
					{
						setViewCoordinate(recordViews.get(i), recordIcon_x, recordIcon_y);
						break;
					}
					case 1:
					{

						setViewCoordinate(recordViews.get(i), recordIcon_x + offset_x, recordIcon_y + offset_y);
						break;
					}
					}
					count++;
					// Only this branch makes an icon visible, and only when DrawRecordIconOnFrame
					// is false. Inactive icons are hidden in every branch.
					if (recordState[i]) {
						if (!res.getBoolean(R.bool.DrawRecordIconOnFrame))
							recordViews.get(i).setVisibility(View.VISIBLE);

						recordViews.get(i).bringToFront();
					}
				} else {

					recordViews.get(i).setVisibility(View.GONE);
				}
			}

			break;
		case 3:

			recordIcon_x = width * 5 / 100;
			recordIcon_y = height * 15 / 100;
			offset_x = width * 50 / 100;
			offset_y = 0;
			count = 0;

			for (int i = 0; i < recordViews.size(); i++) {

				if (currentCameraActived.get(i)) {

					switch (count) {

					case 0:
					{
						setViewCoordinate(recordViews.get(i), recordIcon_x, recordIcon_y);
						break;
					}
					case 1:
					{

						setViewCoordinate(recordViews.get(i), recordIcon_x + offset_x, recordIcon_y + offset_y);
						break;
					}
					}
					count++;
					if (recordState[i])
						recordViews.get(i).bringToFront();
				} else {

					recordViews.get(i).setVisibility(View.GONE);
				}
			}

			break;
		case 4:
            if (height > width) {
                recordIcon_x = width * 5 / 100;
                recordIcon_y = height * 15 / 100;
                offset_x = width * 50 / 100;
                offset_y = height * 45 / 100;
            } else {
                recordIcon_x = width * 15 / 100;
                recordIcon_y = height * 5 / 100;
                offset_x = width * 50 / 100;
                offset_y = height * 45 / 100;
            }

			for (int i = 0; i < recordViews.size(); i++) {

				if(currentCameraActived.get(i)) {

					// This layout places icons by camera index, so each camera keeps its own
					// quadrant even when others are off.
					switch (i) {

					case 0:
					{
						setViewCoordinate(recordViews.get(i), recordIcon_x, recordIcon_y);
						break;
					}
					case 1:
					{
						setViewCoordinate(recordViews.get(i), recordIcon_x + offset_x, recordIcon_y);
						break;
					}
					case 2:
					{
						setViewCoordinate(recordViews.get(i), recordIcon_x, recordIcon_y + offset_y);
						break;
					}
					case 3:
					{
						setViewCoordinate(recordViews.get(i), recordIcon_x + offset_x, recordIcon_y + offset_y);
						break;
					}
					}
					if (recordState[i])
						recordViews.get(i).bringToFront();
				}else {

					recordViews.get(i).setVisibility(View.GONE);
				}
			}

			break;
		default:
			break;
		}
	}

	private void changeGetPhotoButtonByLayout(tw.com.fensavia.streaminglib.LayoutType layoutType) {

		switch ($SWITCH_TABLE$tw$com$fensavia$streaminglib$LayoutType()[layoutType.ordinal()]) {
		case 1:
			if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				setViewRightCenter(imageGetPhotoButton);
			} else {

				setViewTop(imageGetPhotoButton);
			}
			break;
		case 2:
			setViewRightCenter(imageGetPhotoButton);
			break;
		case 3:
			setViewTop(imageGetPhotoButton);
			// This checks cameraActived, the full set, not the shown set. With camera 1 and camera
			// 2 or 3 active, the button moves to half of the longer screen side: on 1080x1920 that
			// is x = 960.
			if(cameraActived.get(1)) {
				if(cameraActived.get(2) || cameraActived.get(3)) {

					DisplayMetrics dm = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(dm);
					int width = dm.widthPixels;
					int height = dm.heightPixels;
					// Use the longer edge as width, so portrait and landscape give the same x.
					if (height > width) {
						width = dm.heightPixels;
					}

					setViewCoordinate(imageGetPhotoButton, ( 0 + width / 2 ), 0 );
				}
			}

			break;
		case 4:
			setViewRightCenter(imageGetPhotoButton);
			break;
		default:
			break;
		}

		// Bring the button to the front last so frames added later do not cover it.
		imageGetPhotoButton.bringToFront();
	}

	private void changeLayout(tw.com.fensavia.streaminglib.LayoutType layoutType) {

		Log.d(getLocalClassName(), layoutType.name());

		// Both rows are emptied before the orientation changes, so old frames never stay in the
		// new arrangement.
		removeAllViewsInLinearLayout(topView);

		// camerasLayout is read by showFrames, so it must be set before frames are shown.
		camerasLayout = layoutType;

		switch ($SWITCH_TABLE$tw$com$fensavia$streaminglib$LayoutType()[layoutType.ordinal()]) {
		case 2:
			((LinearLayout) topView.findViewById(R.id.linearLayout1)).setOrientation(LinearLayout.VERTICAL);
			break;
		case 3:
			((LinearLayout) topView.findViewById(R.id.linearLayout1)).setOrientation(LinearLayout.HORIZONTAL);
			break;

		default:
			break;
		}

		imageGetPhotoButton.bringToFront();
	}

	private void setViewCoordinate(View aView, int x, int y) {
		// This replaces the whole layout params, dropping rules set by setViewTop or
		// setViewRightCenter. The margins are from the parent's top-left corner.
		RelativeLayout.LayoutParams reLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		reLayoutParams.leftMargin = x;
		reLayoutParams.topMargin = y;
		aView.setLayoutParams(reLayoutParams);
	}

	private void setViewTop(View aView) {

		Log.d("MainActivity", "setViewTop");
		RelativeLayout.LayoutParams reLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		reLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		reLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		aView.setLayoutParams(reLayoutParams);
	}

	private void setViewRightCenter(View aView) {

		Log.d("MainActivity", "setViewRightCenter");
		RelativeLayout.LayoutParams reLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		reLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		reLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

		aView.setLayoutParams(reLayoutParams);
	}

	private String getMACID() {
		
		String macID = null;
		
		try {
			WifiManager wifiMan = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInf = wifiMan.getConnectionInfo();
			// Any failure, including no Wi-Fi info, returns null. Colons are removed and letters
			// upper-cased: "0a:1b:2c:3d:4e:5f" becomes "0A1B2C3D4E5F".
			macID = wifiInf.getMacAddress().toUpperCase(Locale.getDefault()).replace(":", "");
		} catch (Exception  ex) {
			 ex.printStackTrace();
		}
		
		return macID;
	}

	private void removeAllViewsInLinearLayout(View aView) {

		// Either row may be missing from the view; a missing row is skipped.
		LinearLayout ll1 = (LinearLayout) aView.findViewById(R.id.linearLayout1);
		if (ll1 != null) {

			ll1.removeAllViews();
		}

		LinearLayout ll2 = (LinearLayout) aView.findViewById(R.id.linearLayout2);
		if (ll2 != null)
			ll2.removeAllViews();
	}


	private void changeFrame(BitSet bitSet) {


		// In remote setting mode the rows are left untouched, but the scaler update below still
		// runs.
		if (!this.enterRemoteSettingMode) {

			removeAllViewsInLinearLayout(topView);

			if (bitSet.cardinality() > 2) {
				LinearLayout ll1 = (LinearLayout) topView.findViewById(R.id.linearLayout1);
				ll1.setOrientation(LinearLayout.HORIZONTAL);

				// With three or four of the four cameras set, at most one slot is empty. So
				// emptyFrame is added at most once, since a View can have only one parent.
				if (bitSet.get(0))
					ll1.addView(views.get(0));
				else
					ll1.addView(emptyFrame);

				if (bitSet.get(1))
					ll1.addView(views.get(1));
				else
					ll1.addView(emptyFrame);

				LinearLayout ll2 = (LinearLayout) topView.findViewById(R.id.linearLayout2);
				ll2.removeAllViews();

				if (bitSet.get(2))
					ll2.addView(views.get(2));
				else
					ll2.addView(emptyFrame);

				if (bitSet.get(3))
					ll2.addView(views.get(3));
				else
					ll2.addView(emptyFrame);

			}

			if (bitSet.cardinality() == 2) {

				LinearLayout ll1 = (LinearLayout) topView.findViewById(R.id.linearLayout1);
				ll1.removeAllViews();
				// Two frames are added in camera index order, whichever was toggled.
				int firstBit = bitSet.nextSetBit(0);
				int secondBit = bitSet.nextSetBit(firstBit + 1);

				ll1.addView(views.get(firstBit));
				ll1.addView(views.get(secondBit));

			}

			if (bitSet.cardinality() == 1) {
				// A single camera 0 or 1 goes in the top row; camera 2 or 3 goes in the bottom
				// row.
				if (bitSet.get(0) || bitSet.get(1)) {
					LinearLayout ll1 = (LinearLayout) topView.findViewById(R.id.linearLayout1);
					ll1.removeAllViews();
					ll1.addView(views.get(bitSet.nextSetBit(0)));
				} else {

					LinearLayout ll2 = (LinearLayout) topView.findViewById(R.id.linearLayout2);
					ll2.removeAllViews();
					ll2.addView(views.get(bitSet.nextSetBit(0)));
				}
			}
		}

		if (preCameraActived == null || preCameraActived.cardinality() != currentCameraActived.cardinality()) {

			tw.com.fensavia.streaminglib.LayoutType layoutNow = tw.com.fensavia.streaminglib.LayoutType.QUAD;
			switch (currentCameraActived.cardinality()) {
                case 1:
                    layoutNow = tw.com.fensavia.streaminglib.LayoutType.SINGLE;
                    break;
                case 2:
                    layoutNow = tw.com.fensavia.streaminglib.LayoutType.DUAL_LANDSCAPE;
                    break;
                case 3:
                case 4:
                    layoutNow = tw.com.fensavia.streaminglib.LayoutType.QUAD;
                    break;
            }

			for (int i = 0; i < 4; i++) {
				if (currentCameraActived.get(i)) {

					if(cameras.get(i) != null){
						cameras.get(i).chageScalerByLayout(layoutNow);
					}
				} else {
					if(cameras.get(i) != null){
						cameras.get(i).chageScalerByLayout(tw.com.fensavia.streaminglib.LayoutType.QUAD);
					}
				}
			}
		}
		preCameraActived = (BitSet) currentCameraActived.clone();
	}

	/*
	 * Parameters:
	 * 	 location
	 * 		gravity of the toast; 0 or less uses the default position
	 * 	 showTime
	 * 		Toast.LENGTH_LONG or Toast.LENGTH_SHORT
	 */

	private void showToastMsg(int location, int showTime, String msg) {
		
		// One Toast is reused so a new message replaces the one on screen. The default view is put
		// back first because setText works only on the standard toast view.
		if ( showToast != null ) {
			showToast.setView(toastDefaultView);
			showToast.setText(msg);
			showToast.setDuration(showTime);
		} else {
			showToast = Toast.makeText(getBaseContext(), msg, showTime);
		}
		
		// A location of 0 or less restores the saved default gravity and offsets.
		if ( location > 0 )
			showToast.setGravity(location, 0, 0);
		else 
			showToast.setGravity(toastDefaultGravity, toastDefaultXOffset, toastDefaultYOffset);
		
		showToast.show();
	}
	
}
