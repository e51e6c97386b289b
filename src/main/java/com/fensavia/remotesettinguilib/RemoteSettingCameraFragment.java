/*
 * Builds the settings page for one camera channel: it reads that channel's pairing ID, resolution,
 * quality and on/off state from the RemoteSetting object of a StreamingRx, shows them, and writes
 * the user's choices back through RemoteSetting setters. The setters must run before the view is
 * made: setStreamingRx supplies the data, setChannel picks the channel, setHandler receives the
 * pairing request, and setFragmentLevel is needed unless setTwoPages(true) was called. Tapping a
 * row highlights it with selectDrawable and opens a dialog, and each way out of those dialogs
 * clears the highlight again. A pairing run is driven from outside: pairingCountDown starts a
 * progress bar, and pairingSuccess or pairingFail stops it.
 */
package com.fensavia.remotesettinguilib;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.Arrays;

import tw.com.fensavia.streaminglib.MessageType;
import tw.com.fensavia.streaminglib.RemoteSetting;
import tw.com.fensavia.streaminglib.RemoteSetting.CameraQuality;
import tw.com.fensavia.streaminglib.RemoteSetting.CameraQualityLevels;
import tw.com.fensavia.streaminglib.RemoteSetting.CameraResolution;
import tw.com.fensavia.streaminglib.RemoteSetting.CameraResolutionSupport;
import tw.com.fensavia.streaminglib.RemoteSetting.SettingType;
import tw.com.fensavia.streaminglib.StreamingRx;

public class RemoteSettingCameraFragment extends RemoteSettingFragmentBase {

	/**
	 * Set in onAttach; the dialogs and string lookups below use it, so the fragment must be
	 * attached before pairingCountDown or onCreateView runs.
	 */
	private FragmentActivity _activity;
	private View baseView;
	/**
	 * Zero-based channel index; the title shows it plus one, so channel 0 is labelled 1.
	 */
	private int _channel;
	private StreamingRx _streamingRx;
	private RemoteSetting _remoteSetting;
	/**
	 * Label prefix read from the pairing TextView in onCreateView, reused so the hex ID can be
	 * appended to the layout's text each time.
	 */
	private String IDTitle;
	private LinearLayout cameraPairingLayout;
	private RelativeLayout cameraActiveLayout;
	private LinearLayout cameraResolutionLayout;
	private LinearLayout cameraQualityLayout;
	/**
	 * Highlight drawn behind a tapped row while its dialog is open.
	 */
	private Drawable selectDrawable;
	private TextView cameraId;
	private TextView cameraResolutionInfo;
	private TextView cameraQualityInfo;
	private ToggleButton cameraActivityToggle;
	/**
	 * Used on Ice Cream Sandwich and later; cameraActivityToggle is used below that version.
	 */
	private Switch cameraActivitySwitch;
	/**
	 * Whichever of the two controls was made, kept as a Button so it can be placed in the layout.
	 */
	private Button cameraActivityButton;
	private FragmentLevel _fragmentLevel;
	private Handler handler;
	/**
	 * When true, onCreateView skips _fragmentLevel.enterFragment().
	 */
	private boolean isTwoPages = false;

	// -- Mapping Data
	private static final int REMOTE_SETTING_CAMERA_RESOLUTION_1080 = 201;
	private static final int REMOTE_SETTING_CAMERA_RESOLUTION_720 = 202;
	private static final int REMOTE_SETTING_CAMERA_RESOLUTION_VGA = 203;
	private static final int REMOTE_SETTING_CAMERA_RESOLUTION_CIF = 204;
	private static final int REMOTE_SETTING_CAMERA_QUALITY_TOP = 301;
	private static final int REMOTE_SETTING_CAMERA_QUALITY_HIGH = 302;
	private static final int REMOTE_SETTING_CAMERA_QUALITY_MIDDLE = 303;
	private static final int REMOTE_SETTING_CAMERA_QUALITY_LOW = 304;
	/**
	 * Only affects the three-level quality case, both when the menu is built and when the stored
	 * value is shown.
	 */
	private boolean qualityOnlyHighLow = true; // if true, only High and Low

	/**
	 * The Str and Map lists are parallel: the label at index i in a dialog stands for the enum
	 * value at index i, which the list listeners look up with the same index.
	 */
	private ArrayList<String> cameraResolutionListStr = new ArrayList<String>();
	private ArrayList<Integer> cameraResolutionListInt = new ArrayList<Integer>();
	private ArrayList<CameraResolution> cameraResolutionListMap = new ArrayList<CameraResolution>();
	private ArrayList<String> cameraQualityListStr = new ArrayList<String>();
	private ArrayList<Integer> cameraQualityListInt = new ArrayList<Integer>();
	private ArrayList<CameraQuality> cameraQualityListMap = new ArrayList<CameraQuality>();

	// -- for countdown
	private AlertDialog countDownDialog = null;
	/**
	 * Shared by pairingCountDown and the two pairing result methods, which cancel it and reset it
	 * to null.
	 */
	private CountDownTimer countDownTimer = null;
	/**
	 * Seconds left on the progress bar; onTick lowers it by one per tick.
	 */
	private short pairingSecondsLeft;
	// -- for pairing progress
	private CustomProgressDialog _pairingProgress = null;

	public void setChannel(int channel) {
		_channel = channel;
	}

	public void setFragmentLevel(FragmentLevel level) {
		_fragmentLevel = level;
	}

	/**
	 * Also caches the RemoteSetting object; onCreateView reads both fields without null checks, so
	 * this must be called with a non-null receiver first.
	 */
	public void setStreamingRx(StreamingRx _rx) {
		_streamingRx = _rx;
		if (_streamingRx != null) {
			_remoteSetting = _streamingRx.getRemoteSettingObj();
		}
	}

	/**
	 * Target of the PairingChannel message sent when the user confirms pairing.
	 */
	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void setTwoPages(boolean twoPages) {
		this.isTwoPages = twoPages;
	}

	/**
	 * Shows a non-cancelable horizontal progress bar that starts full and drains one step per
	 * second over time seconds. The timer runs in milliseconds: time * 1000 is computed as int, so
	 * even the largest short, 32767, gives 32,767,000 without overflow. Example: time 30 starts
	 * the bar at 30 of 30.
	 */
	public void pairingCountDown(short time) {

		Log.d("Camera", "pairing " + _channel + " timeout " + time);
		_pairingProgress = new CustomProgressDialog(_activity, 8, 8);
		_pairingProgress.setTitle(_activity
				.getString(R.string.remote_setting_camera_pairing));
		_pairingProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		_pairingProgress.setProgress(time);
		_pairingProgress.setMax(time);
		_pairingProgress.setCancelable(false);
		_pairingProgress.show();

		pairingSecondsLeft = time;
		countDownTimer = new CountDownTimer(time * 1000, 1000) {
			 @Override
	         public void onFinish() {
	        	 // At the end of the countdown the bar is shown empty but stays open until
	        	 // pairingSuccess or pairingFail cancels it.
	        	 if (countDownDialog != null){
	        		 countDownDialog.setMessage("0");
	        		 countDownDialog.cancel();
	        		 countDownDialog = null;
	        	 }
	        	 if (_pairingProgress != null)
	        		 _pairingProgress.setProgress(0);
	         }
	
	         // Each tick shows the whole seconds left in the countdown dialog, if one exists, and
	         // moves the bar down one step; the pre-decrement stores the new count before it is
	         // shown.
	         @Override
	         public void onTick(long millisUntilFinished) {
	        	 if (countDownDialog != null)
	        		 countDownDialog.setMessage("" + millisUntilFinished / 1000);
	        	 if (_pairingProgress != null)
	        		 _pairingProgress.setProgress(--pairingSecondsLeft);
	         }
		}.start();

	}

	/**
	 * Stops the countdown and closes both dialogs, nulling them so a later call finds nothing to
	 * cancel, then shows the new ID in lowercase hex after the label, so Id 255 appears as ff. It
	 * needs the views made by onCreateView.
	 */
	public void pairingSuccess(int Id) {
		if (countDownTimer != null)
			countDownTimer.cancel();
		if (countDownDialog != null)
			countDownDialog.cancel();
		countDownDialog = null;
		countDownTimer = null;
		if (_pairingProgress != null)
			_pairingProgress.cancel();
		_pairingProgress = null;
		cameraId.setText(IDTitle + " "
				+ Integer.toHexString(Id));
	}

	/**
	 * Same cleanup as pairingSuccess, leaving the shown ID unchanged.
	 */
	public void pairingFail() {
		if (countDownTimer != null)
			countDownTimer.cancel();
		if (countDownDialog != null)
			countDownDialog.cancel();
		countDownDialog = null;
		countDownTimer = null;
		if (_pairingProgress != null)
			_pairingProgress.cancel();
		_pairingProgress = null;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		_activity = (FragmentActivity) activity;
	}

	/**
	 * Inflates the page, fills the choice lists from what the receiver supports, shows the current
	 * values and wires the rows and the on/off control.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		baseView = inflater.inflate(R.layout.remote_setting_camera, container,
				false);

		TextView title = (TextView) baseView.findViewById(R.id.Camera_Title);
		title.setText(_activity.getString(R.string.remote_setting_camera_setting)
				+ " " + (_channel + 1));

		countDownDialog = null; // -- countdown dialog
		countDownTimer = null;

		cameraId = (TextView) baseView.findViewById(R.id.Camera_Parining_Info);
		cameraResolutionInfo = (TextView) baseView
				.findViewById(R.id.Camera_Resolution_Info);
		cameraQualityInfo = (TextView) baseView
				.findViewById(R.id.Camera_Quality_Info);
		// Taken before any setText call, so it holds the layout's label rather than a text with an
		// ID already appended.
		IDTitle = cameraId.getText().toString();

		// The choice lists are filled afresh each time the view is made.
		cameraResolutionListStr.clear();
		cameraResolutionListInt.clear();
		cameraResolutionListMap.clear();
		// Picks the resolution menu from the supported set. Under Setting_Type_3 each label sits
		// one step below the value it stores: with FHD_HD_VGA the menu shows VGA and CIF, which
		// store FHD and HD.
		switch (_streamingRx.getRemoteSettingObj().ResolutionSupport()) { 
		case FHD_HD_VGA:
			if (_remoteSetting.getSettingType() == SettingType.Setting_Type_3) {
				cameraResolutionListStr.add(_activity
						.getString(R.string.remote_setting_camera_resolution_VGA));
				cameraResolutionListStr.add(_activity
						.getString(R.string.remote_setting_camera_resolution_CIF));
				cameraResolutionListInt.add(REMOTE_SETTING_CAMERA_RESOLUTION_1080);
				cameraResolutionListInt.add(REMOTE_SETTING_CAMERA_RESOLUTION_720);
				cameraResolutionListMap.add(CameraResolution.FHD);
				cameraResolutionListMap.add(CameraResolution.HD);
			} else {
				cameraResolutionListStr.add(_activity
						.getString(R.string.remote_setting_camera_resolution_1080));
				cameraResolutionListStr.add(_activity
						.getString(R.string.remote_setting_camera_resolution_720));
				cameraResolutionListStr.add(_activity
						.getString(R.string.remote_setting_camera_resolution_VGA));
				cameraResolutionListInt.add(REMOTE_SETTING_CAMERA_RESOLUTION_1080);
				cameraResolutionListInt.add(REMOTE_SETTING_CAMERA_RESOLUTION_720);
				cameraResolutionListInt.add(REMOTE_SETTING_CAMERA_RESOLUTION_VGA);
				cameraResolutionListMap.add(CameraResolution.FHD);
				cameraResolutionListMap.add(CameraResolution.HD);
				cameraResolutionListMap.add(CameraResolution.VGA);
			}
			break;
		case HD_VGA:
			if (_remoteSetting.getSettingType() == SettingType.Setting_Type_3) {
				cameraResolutionListStr.add(_activity
						.getString(R.string.remote_setting_camera_resolution_VGA));
				cameraResolutionListStr.add(_activity
						.getString(R.string.remote_setting_camera_resolution_CIF));
				cameraResolutionListInt.add(REMOTE_SETTING_CAMERA_RESOLUTION_720);
				cameraResolutionListInt.add(REMOTE_SETTING_CAMERA_RESOLUTION_VGA);
				cameraResolutionListMap.add(CameraResolution.HD);
				cameraResolutionListMap.add(CameraResolution.VGA);
			} else {
				cameraResolutionListStr.add(_activity
						.getString(R.string.remote_setting_camera_resolution_720));
				cameraResolutionListStr.add(_activity
						.getString(R.string.remote_setting_camera_resolution_VGA));
				cameraResolutionListInt.add(REMOTE_SETTING_CAMERA_RESOLUTION_720);
				cameraResolutionListInt.add(REMOTE_SETTING_CAMERA_RESOLUTION_VGA);
				cameraResolutionListMap.add(CameraResolution.HD);
				cameraResolutionListMap.add(CameraResolution.VGA);
			}
			break;
		// An unlisted support value falls through to the VGA and CIF menu.
		case VGA_CIF:
		default:
			cameraResolutionListStr.add(_activity
					.getString(R.string.remote_setting_camera_resolution_VGA));
			cameraResolutionListStr.add(_activity
					.getString(R.string.remote_setting_camera_resolution_CIF));
			cameraResolutionListInt.add(REMOTE_SETTING_CAMERA_RESOLUTION_VGA);
			cameraResolutionListInt.add(REMOTE_SETTING_CAMERA_RESOLUTION_CIF);

			cameraResolutionListMap.add(CameraResolution.VGA);
			cameraResolutionListMap.add(CameraResolution.CIF);
			break;
		}

		cameraQualityListStr.clear();
		cameraQualityListInt.clear();
		cameraQualityListMap.clear();
		// Four levels give Top to Low; any other level count builds the three-level menu, trimmed
		// by qualityOnlyHighLow.
		switch (_streamingRx.getRemoteSettingObj().QualityLevels()) {
		case LEVELS_4:
			cameraQualityListStr.add(_activity
					.getString(R.string.remote_setting_camera_quality_top));
			cameraQualityListStr.add(_activity
					.getString(R.string.remote_setting_camera_quality_high));
			cameraQualityListStr.add(_activity
					.getString(R.string.remote_setting_camera_quality_middle));
			cameraQualityListStr.add(_activity
					.getString(R.string.remote_setting_camera_quality_low));
			cameraQualityListInt.add(REMOTE_SETTING_CAMERA_QUALITY_TOP);
			cameraQualityListInt.add(REMOTE_SETTING_CAMERA_QUALITY_HIGH);
			cameraQualityListInt.add(REMOTE_SETTING_CAMERA_QUALITY_MIDDLE);
			cameraQualityListInt.add(REMOTE_SETTING_CAMERA_QUALITY_LOW);
			cameraQualityListMap.add(CameraQuality.TOP);
			cameraQualityListMap.add(CameraQuality.HIGH);
			cameraQualityListMap.add(CameraQuality.MIDDLE);
			cameraQualityListMap.add(CameraQuality.LOW);
			break;
		case LEVELS_3:
		default:
			cameraQualityListStr.add(_activity
					.getString(R.string.remote_setting_camera_quality_high));
			if (qualityOnlyHighLow == false)
				cameraQualityListStr.add(_activity
						.getString(R.string.remote_setting_camera_quality_middle));
			cameraQualityListStr.add(_activity
					.getString(R.string.remote_setting_camera_quality_low));
			cameraQualityListInt.add(REMOTE_SETTING_CAMERA_QUALITY_HIGH);
			if (qualityOnlyHighLow == false)
				cameraQualityListInt.add(REMOTE_SETTING_CAMERA_QUALITY_MIDDLE);
			cameraQualityListInt.add(REMOTE_SETTING_CAMERA_QUALITY_LOW);
			// With qualityOnlyHighLow set, the labels High and Low line up with HIGH and MIDDLE
			// here, so picking Low stores CameraQuality.MIDDLE.
			cameraQualityListMap.add(CameraQuality.HIGH);
			cameraQualityListMap.add(CameraQuality.MIDDLE);
			if (qualityOnlyHighLow == false)
				cameraQualityListMap.add(CameraQuality.LOW);
			break;
		}

		// Shows the stored channel ID in hex after the label, e.g. 4096 shows as 1000.
		cameraId.setText(IDTitle
				+ " "
				+ Integer.toHexString(_streamingRx.getRemoteSettingObj()
						.getChannelId(_channel)));

		// The shown resolution has to match the shifted labels of the menu built above, so the
		// text is one of the menu entries and the list dialog can mark it as checked. Example:
		// with HD_VGA under Setting_Type_3, a stored HD shows as VGA, the first menu entry, which
		// stores HD.
		if (_remoteSetting.getSettingType() == SettingType.Setting_Type_3) {
			if (_remoteSetting.ResolutionSupport() ==
					CameraResolutionSupport.VGA_CIF) {
				switch (_streamingRx.getRemoteSettingObj().getChannelResolution(
						_channel)) {
				case FHD:
				case HD:
				case VGA:
					cameraResolutionInfo.setText(_activity
							.getString(R.string.remote_setting_camera_resolution_VGA));
					break;
				case CIF:
					cameraResolutionInfo.setText(_activity
							.getString(R.string.remote_setting_camera_resolution_CIF));
					break;
				default:
					break;
				}
			} else if (_remoteSetting.ResolutionSupport() ==
					CameraResolutionSupport.HD_VGA) {
				switch (_streamingRx.getRemoteSettingObj().getChannelResolution(
						_channel)) {
				case FHD:
				case HD:
					cameraResolutionInfo.setText(_activity
							.getString(R.string.remote_setting_camera_resolution_VGA));
					break;
				case VGA:
				case CIF:
					cameraResolutionInfo.setText(_activity
							.getString(R.string.remote_setting_camera_resolution_CIF));
					break;
				default:
					break;
				}
			} else {
				switch (_streamingRx.getRemoteSettingObj().getChannelResolution(
						_channel)) {
				case FHD:
					cameraResolutionInfo.setText(_activity
							.getString(R.string.remote_setting_camera_resolution_VGA));
					break;
				case HD:
				case VGA:
				case CIF:
					cameraResolutionInfo.setText(_activity
							.getString(R.string.remote_setting_camera_resolution_CIF));
					break;
				default:
					break;
				}
			}
		} else {
			switch (_streamingRx.getRemoteSettingObj().getChannelResolution(
					_channel)) {
			case FHD:
				cameraResolutionInfo.setText(_activity
						.getString(R.string.remote_setting_camera_resolution_1080));
				break;
			case HD:
				cameraResolutionInfo.setText(_activity
						.getString(R.string.remote_setting_camera_resolution_720));
				break;
			case VGA:
				cameraResolutionInfo.setText(_activity
						.getString(R.string.remote_setting_camera_resolution_VGA));
				break;
			case CIF:
				cameraResolutionInfo.setText(_activity
						.getString(R.string.remote_setting_camera_resolution_CIF));
				break;
			default:
				break;
			}	
		}
		// A value outside the four cases leaves the layout's default text.
		switch (_streamingRx.getRemoteSettingObj()
				.getChannelQuality(_channel)) {
		case TOP:
			cameraQualityInfo.setText(_activity
					.getString(R.string.remote_setting_camera_quality_top));
			break;
		case HIGH:
			cameraQualityInfo.setText(_activity
					.getString(R.string.remote_setting_camera_quality_high));
			break;
		case MIDDLE:
			// Mirrors the trimmed three-level menu, where the Low label stands for MIDDLE.
			if (qualityOnlyHighLow
					&& _streamingRx.getRemoteSettingObj().QualityLevels() == CameraQualityLevels.LEVELS_3) {
				cameraQualityInfo.setText(_activity
						.getString(R.string.remote_setting_camera_quality_low));
			} else {
				cameraQualityInfo.setText(_activity
						.getString(R.string.remote_setting_camera_quality_middle));
			}
			break;
		case LOW:
			cameraQualityInfo.setText(_activity
					.getString(R.string.remote_setting_camera_quality_low));
			break;
		default:
			break;
		}

		cameraPairingLayout = (LinearLayout) baseView
				.findViewById(R.id.Camera_Pairing_Layout);
		cameraActiveLayout = (RelativeLayout) baseView
				.findViewById(R.id.Camera_Activity_RelativeLayout);
		cameraResolutionLayout = (LinearLayout) baseView
				.findViewById(R.id.Camera_Resolution_Layout);
		cameraQualityLayout = (LinearLayout) baseView
				.findViewById(R.id.Camera_Quality_Layout);
		// Each row listener keeps its own row in layoutView so the dialog callbacks can clear that
		// row's highlight.
		cameraPairingLayout.setOnClickListener(new LinearLayout.OnClickListener() {
			final View layoutView = cameraPairingLayout;

			@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
			@Override
			public void onClick(View v) {
				// setBackground exists only from Jelly Bean; older versions use
				// setBackgroundDrawable.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
					layoutView.setBackgroundDrawable(selectDrawable);
				else
					layoutView.setBackground(selectDrawable);
				Dialog dialog = genDialog(
						_activity
								.getString(R.string.dialog_confirm_title),
						_activity
								.getString(R.string.remote_setting_camera_pairing_ask),
						android.R.drawable.ic_dialog_alert,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
									layoutView.setBackgroundDrawable(null);
								else
									layoutView.setBackground(null);
								// arg1 carries the channel index; arg2 is 0.
								handler.obtainMessage(
										MessageType.PairingChannel.ordinal(),
										_channel, 0).sendToTarget();
							}
						},
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
									layoutView.setBackgroundDrawable(null);
								else
									layoutView.setBackground(null);
							}
						});
				dialog.show();
			}
		});

		cameraResolutionLayout.setOnClickListener(new LinearLayout.OnClickListener() {
			final View layoutView = cameraResolutionLayout;

			@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
			@Override
			public void onClick(View v) {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
					layoutView.setBackgroundDrawable(selectDrawable);
				else
					layoutView.setBackground(selectDrawable);
				DialogInterface.OnClickListener ListClick = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Stores a setting only when the picked label differs from the shown one,
						// so picking the current value again changes nothing.
						if (!cameraResolutionInfo.getText().equals(
								cameraResolutionListStr.get(which))) {
							_remoteSetting.setChannelResolution(_channel,
									cameraResolutionListMap.get(which));
							updateListSubItem(cameraResolutionInfo,
									cameraResolutionListStr.get(which));
						}

						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
							layoutView.setBackgroundDrawable(null);
						else
							layoutView.setBackground(null);
						// cancel also fires the cancel listener set in showListDialog, which
						// clears the highlight once more.
						dialog.cancel();
					}
				};
				// The shown value serves both as the dialog title and as the entry to mark as
				// checked.
				showListDialog(
						(String) cameraResolutionInfo.getText(),
						cameraResolutionListStr.toArray(new String[cameraResolutionListStr
								.size()]),
								(String) cameraResolutionInfo.getText(), ListClick, layoutView);
			}
		});

		cameraQualityLayout.setOnClickListener(new LinearLayout.OnClickListener() {
			final View layoutView = cameraQualityLayout;

			@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
			@Override
			public void onClick(View v) {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
					layoutView.setBackgroundDrawable(selectDrawable);
				else
					layoutView.setBackground(selectDrawable);
				DialogInterface.OnClickListener ListClick = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (!cameraQualityInfo.getText().equals(
								cameraQualityListStr.get(which))) {
							_remoteSetting.setChannelQuality(_channel,
									cameraQualityListMap.get(which));
							updateListSubItem(cameraQualityInfo,
									cameraQualityListStr.get(which));
						}

						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
							layoutView.setBackgroundDrawable(null);
						else
							layoutView.setBackground(null);
						dialog.cancel();
					}
				};
				showListDialog(
						(String) cameraQualityInfo.getText(),
						cameraQualityListStr.toArray(new String[cameraQualityListStr
								.size()]),
								(String) cameraQualityInfo.getText(), ListClick, layoutView);
			}
		});

		// Switch exists from Ice Cream Sandwich; earlier versions get a ToggleButton. Both are
		// Buttons, so the rest of the code treats them alike.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			cameraActivitySwitch = new Switch(_activity);
			cameraActivityButton = (Button) cameraActivitySwitch;
			// Initial state is set before the listeners are attached, so syncing it does not call
			// setChanelActive.
			if (_streamingRx.getRemoteSettingObj().getChannelActive(_channel))
				cameraActivitySwitch.setChecked(true);
			else
				cameraActivitySwitch.setChecked(false);
			cameraActivitySwitch.setOnCheckedChangeListener(cameraActivityChangeListener);
			cameraActivitySwitch.setOnClickListener(cameraActivityclickListener);
		} else {
			cameraActivityToggle = new ToggleButton(_activity);
			cameraActivityButton = (Button) cameraActivityToggle;
			if (_streamingRx.getRemoteSettingObj().getChannelActive(_channel))
				cameraActivityToggle.setChecked(true);
			else
				cameraActivityToggle.setChecked(false);
			cameraActivityToggle.setOnCheckedChangeListener(cameraActivityChangeListener);
			cameraActivityToggle.setOnClickListener(cameraActivityclickListener);
		}

		// Places the control at the right edge of the active row.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
				RelativeLayout.TRUE);
		cameraActiveLayout.addView(cameraActivityButton, params);

		// Loaded after the row listeners are set, which works because they read it only when
		// tapped.
		selectDrawable = (Drawable) _activity.getResources().getDrawable(
				R.drawable.list_item_pressed);
		// The pressed and focused state selects the pressed look of the drawable.
		selectDrawable.setState(new int[] { android.R.attr.state_pressed,
				android.R.attr.state_focused });
		if (!isTwoPages)
			_fragmentLevel.enterFragment();
		return baseView;
	}

	/**
	 * Runs whenever the checked state changes, by a tap or by setChecked in code. Turning a
	 * channel off goes through only if another channel among 0 to 3 is active; otherwise it warns
	 * and re-checks the control, which calls this listener again with true and sets the channel
	 * active.
	 */
	private CompoundButton.OnCheckedChangeListener cameraActivityChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			Log.d("Remote Setting Camera", "OnCheckedChangeListener");
			if (!isChecked) {
				boolean otherChannelActive = false;
				Log.d("Camera", "set Un Checked");
				// at least one other channel must stay active
				for (int i = 0; i < 4; i++) {
					if (i != _channel
							&& _remoteSetting.getChannelActive(i) == true) {
						otherChannelActive = true;
						break;
					}
				}
				if (otherChannelActive)
					_remoteSetting.setChanelActive(_channel, false);
				else {
					AlertDialog alertDialog = new AlertDialog.Builder(_activity)
							.create();
					alertDialog
							.setTitle(_activity
									.getString(R.string.remote_setting_camera_activity));
					alertDialog
							.setMessage(_activity
									.getString(R.string.remote_setting_camera_activity_disable_cannot_all));
					alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
					alertDialog.show();
					buttonView.setChecked(true);
				}
			} else {
				Log.d("Camera", "set Checked");
				_remoteSetting.setChanelActive(_channel, true);
			}
		}
	};

	/**
	 * On a tap, CompoundButton changes the checked state first, so the listener above has already
	 * run. Turning on a channel whose ID is 0 shows a warning and unchecks the control, which
	 * re-enters the checked-change listener with false and so falls under its other-channel rule.
	 */
	private View.OnClickListener cameraActivityclickListener = new View.OnClickListener() {
		@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		@Override
		public void onClick(View view) {
			Log.d("Remote Setting Camera", "OnClickListener");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				if (cameraActivitySwitch.isChecked()) {
					if (_remoteSetting.getChannelId(_channel) != 0) {
						_remoteSetting.setChanelActive(_channel, true);
					} else {
						AlertDialog alertDialog = new AlertDialog.Builder(
								_activity).create();
						alertDialog
								.setTitle(_activity
										.getString(R.string.remote_setting_camera_activity));
						alertDialog
								.setMessage(_activity
										.getString(R.string.remote_setting_camera_activity_enable_without_id));
						alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
						alertDialog.show();
						cameraActivitySwitch.setChecked(false);
					}
				} else
					_remoteSetting.setChanelActive(_channel, false);
			} else {
				if (cameraActivityToggle.isChecked()) {
					if (_remoteSetting.getChannelId(_channel) != 0) {
						_remoteSetting.setChanelActive(_channel, true);
					} else {
						AlertDialog alertDialog = new AlertDialog.Builder(
								_activity).create();
						alertDialog
								.setTitle(_activity
										.getString(R.string.remote_setting_camera_activity));
						alertDialog
								.setMessage(_activity
										.getString(R.string.remote_setting_camera_activity_enable_without_id));
						alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
						alertDialog.show();
						cameraActivityToggle.setChecked(false);
					}
				} else
					_remoteSetting.setChanelActive(_channel, false);
			}
		}
	};

	/**
	 * Builds a modal confirm dialog; a null listener leaves out that button. Since it is not
	 * cancelable, back cannot close it, so the buttons are the only way out and must clear the row
	 * highlight.
	 */
	private Dialog genDialog(String title, String msg, int title_icon,
			DialogInterface.OnClickListener positiveEvent,
			DialogInterface.OnClickListener negativeEvent) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(_activity).setIcon(title_icon)
				.setTitle(title).setMessage(msg);
		if (positiveEvent != null)
			dialog.setPositiveButton(
					_activity.getString(R.string.button_ok),
					positiveEvent);
		if (negativeEvent != null)
			dialog.setNegativeButton(
					_activity.getString(R.string.button_cancel),
					negativeEvent);
		dialog.setCancelable(false);
		return dialog.create();
	}

	/**
	 * Shows listStr as a single-choice list with checkedStr marked. Picking an item calls
	 * listener, which has to close the dialog itself; Cancel, back or a touch outside clears the
	 * highlight of v.
	 */
	private void showListDialog(String title, String[] listStr,
			String checkedStr,
			DialogInterface.OnClickListener listener, View v) {
		final View layoutView = v;
		AlertDialog.Builder listDialog = new AlertDialog.Builder(_activity);
		ArrayList<String> list = new ArrayList<String>(Arrays.asList(listStr));
		DialogInterface.OnClickListener cancelClick = new DialogInterface.OnClickListener() {
			@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
					layoutView.setBackgroundDrawable(null);
				else
					layoutView.setBackground(null);
			}
		};
		// index of the currently selected entry (list size if none matches)
		int i = 0;
		// Linear scan by string equality; for the list VGA, CIF and checkedStr CIF, i ends at 1.
		while (i < list.size() && !list.get(i).equals(checkedStr))
			i++;
		listDialog.setTitle(title);
		listDialog.setNegativeButton(
				_activity.getString(R.string.button_cancel), cancelClick);
		// Back or a touch outside closes the dialog without a button, so it clears the highlight
		// too.
		listDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				cancelClick.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
			}
		});
		// The item listener receives an index into listStr, which the callers use to read the
		// parallel Map list.
		listDialog.setSingleChoiceItems(listStr, i, listener);
		listDialog.show();
	}

	/**
	 * Replaces the shown value after a choice has been stored.
	 */
	private void updateListSubItem(TextView infoView, String info) {
		infoView.setText(info);
	}

}
