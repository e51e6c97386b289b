package com.zaldefen.gocamhd.uilib;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import java.io.File;
import java.io.IOException;
import java.nio.channels.Pipe;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Map;

import tw.com.fensavia.rxdblib.DBContactModel;
import tw.com.fensavia.rxdblib.DBHelper;
import tw.com.fensavia.streaminglib.MessageType;
import tw.com.fensavia.streaminglib.StreamingRx;

@SuppressLint("UseSparseArrays")
public class MainActivity extends FragmentActivity {

	private boolean isPlaybackPlayed = false;
	private String APP_SAVE_PATH;
	private ImageButton imageGetPhotoButton;
	private StreamingRx streamingRx;
	private BitSet cameraActived;
	private tw.com.fensavia.streaminglib.LayoutType camerasLayout;

	private Map<Integer, Camera> cameras;
	private Map<Integer, Pipe> pipes;
	private Map<Integer, Pipe.SinkChannel> packetSinks;
	private Map<Integer, Camera> playbackCameras;
	private Map<Integer, Pipe> playbackPipes;
	private Map<Integer, Pipe.SinkChannel> playbackPacketSinks;
	private Map<Integer, DisplayMode> displayMode;// 目前此通道的顯示狀態
	private Map<Integer, String> playbackClassifyMap;
	private BitSet currentCameraActived;
	private ArrayList<Frame> views;
	private EmptyFrame emptyFrame;
	private ArrayList<View> recordViews;
	private Dialog playbackViewDialog;
	public static Handler handler;
	private Playback playbackInfo;
	Resources res;
	private boolean liveFixedLayoutRotation;
	private View topView;

	private View toastDefaultView;
	private int toastDefaultGravity;
	private int toastDefaultXOffset;
	private int toastDefaultYOffset;
	DBContactModel selectedDBItem;

	private static DBHelper settingDB;

	private static long dbUid = -1;

	private int MaxChannel;
	private boolean playBackDisplayReview;
	private boolean playBackDisplayFastForword;


	private void displayPlaybackView(final Playback playback) {
		playbackViewDialog = new Dialog(this, android.R.style.Theme_Light);
		playbackViewDialog.setContentView(R.layout.playback_view);
		final ImageButton playpauseButton = (ImageButton) playbackViewDialog
				.findViewById(R.id.playbackPlayPauseButton);
		final ImageButton fastforwardButton = (ImageButton) playbackViewDialog
				.findViewById(R.id.playbackFastForwardButton);
		final ImageButton reviewButton = (ImageButton) playbackViewDialog
				.findViewById(R.id.playbackReviewButton);
		playbackInfo.clearFinished();
		playbackViewDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
				Log.d("MainActivity", "playback View back key");
				// 4 is the back key. Every key returns true, so the dialog consumes all other keys
				// too.
				if (arg1 == 4) {
					isPlaybackPlayed = false;
					// Playback channels are 1-based while the maps are keyed 0-based.
					displayMode.put(playback.getChannel() - 1,
							DisplayMode.Live);
					playbackViewDialog.dismiss();
					playbackCameras.get(playback.getChannel() - 1)
							.removeView();
					playbackInfo.setFinished();
					handler.sendEmptyMessage(MessageType.PlaybackCommand
							.ordinal());
					playbackViewDialog = null;
					if (res.getBoolean(R.bool.liveFixedLayoutRotation)
							&& liveFixedLayoutRotation
							&& android.os.Build.VERSION.SDK_INT >= 9) {
						// Restores the live layout from cameraActived. The clone keeps later
						// changes to currentCameraActived from altering cameraActived.
						currentCameraActived.clear();
						currentCameraActived = (BitSet) cameraActived.clone();
						changeFrame(currentCameraActived);
						showFrames(currentCameraActived);
					}
				}
				return true;
			}
		});
		// Reset to paused so the performClick at the end starts playback.
		isPlaybackPlayed = false;
		playpauseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImageButton thisButton = (ImageButton) v;
				// Clicks do nothing until a playback file has been set.
				if (playbackInfo.isSetFileOK()) {
					if (isPlaybackPlayed) {
						thisButton
								.setImageResource(android.R.drawable.ic_media_play);
						isPlaybackPlayed = false;
						playbackInfo.setPlayed(false);
						playbackCameras.get(playback.getChannel() - 1)
								.updateFps();
						playbackCameras.get(playback.getChannel() - 1)
								.clearFps();
						// The toast shows the icon of the state just entered, the opposite of the
						// button image.
						showImageToast(getBaseContext(),
								android.R.drawable.ic_media_pause, 0, 0);
					} else {
						thisButton
								.setImageResource(android.R.drawable.ic_media_pause);
						isPlaybackPlayed = true;
						playbackInfo.setPlayed(true);
						displayMode.put(playback.getChannel() - 1,
								DisplayMode.Playback);
						showImageToast(getBaseContext(),
								android.R.drawable.ic_media_play, 0, 0);
					}
					handler.sendEmptyMessage(MessageType.PlaybackCommand
							.ordinal());
				}
			}
		});
		fastforwardButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (playbackInfo.isSetFileOK()) {
					// Fast forward and review also start playback when paused, so the button must
					// switch to its pause image.
					if (!playbackInfo.getIsPlayed()) {
						playbackInfo.setPlayed(true);
						isPlaybackPlayed = true;
						playpauseButton
								.setImageResource(android.R.drawable.ic_media_pause);
					}
					playbackInfo.setForward();
					displayMode.put(playback.getChannel() - 1,
							DisplayMode.Playback);
					handler.sendEmptyMessage(MessageType.PlaybackCommand
							.ordinal());
					showImageToast(getBaseContext(),
							android.R.drawable.ic_media_ff, 0, 0);
				}
			}
		});
		reviewButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (playbackInfo.isSetFileOK()) {
					if (!playbackInfo.getIsPlayed()) {
						playbackInfo.setPlayed(true);
						isPlaybackPlayed = true;
						playpauseButton
								.setImageResource(android.R.drawable.ic_media_pause);
					}
					playbackInfo.setReverse();
					displayMode.put(playback.getChannel() - 1,
							DisplayMode.Playback);
					handler.sendEmptyMessage(MessageType.PlaybackCommand
							.ordinal());
					showImageToast(getBaseContext(),
							android.R.drawable.ic_media_rew, 0, 0);
				}

			}
		});

		LinearLayout ll = (LinearLayout) playbackViewDialog.findViewById(
				R.id.playbackFrame).findViewById(R.id.linearLayout);
		// Places the overlay in the corner matching the channel's quad position; channels outside
		// 1 to 4 keep the layout's gravity.
		switch (playback.getChannel()) {
		case 1:
			ll.setGravity(Gravity.TOP | Gravity.LEFT);
			break;
		case 2:
			ll.setGravity(Gravity.TOP | Gravity.RIGHT);
			break;
		case 3:
			ll.setGravity(Gravity.BOTTOM | Gravity.LEFT);
			break;
		case 4:
			ll.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
			break;
		}
		Frame playbackFrame;
		playbackFrame = (Frame) playbackViewDialog
				.findViewById(R.id.playbackFrame2);

		playbackCameras.get(playback.getChannel() - 1).setView(playbackFrame);
		playbackCameras.get(playback.getChannel() - 1).setPlaybackChannel(
				playback.getChannel() - 1);

		if (!playBackDisplayFastForword) {
			fastforwardButton.setVisibility(View.GONE);
		}

		if (!playBackDisplayReview) {
			reviewButton.setVisibility(View.GONE);
		}

		// In fixed-layout mode only the playback channel stays active while the dialog is open;
		// the back key undoes this.
		if (res.getBoolean(R.bool.liveFixedLayoutRotation)
				&& liveFixedLayoutRotation
				&& android.os.Build.VERSION.SDK_INT >= 9) {
			currentCameraActived.clear();
			currentCameraActived.set(playback.getChannel() - 1, true);
			changeFrame(currentCameraActived);
			showFrames(currentCameraActived);
		}
		playbackViewDialog.show();
		// Keeps the camera's resolution and encoding but switches it to the single-view layout
		// used by the dialog.
		playbackCameras.get(playback.getChannel() - 1).changeResolution(
				playbackCameras.get(playback.getChannel() - 1)
						.getResolutionWidth(),
				playbackCameras.get(playback.getChannel() - 1)
						.getResolutionHight(),
				playbackCameras.get(playback.getChannel() - 1).getEncodeType(),
				tw.com.fensavia.streaminglib.LayoutType.SINGLE);
		// Sets the selected channel first; changePlatbackDecoder copies its decoder to the others.
		streamingRx.setPlaybackDecoder(
				playback.getChannel() - 1,
				playbackCameras.get(playback.getChannel() - 1).getDecoder(),
				playbackCameras.get(playback.getChannel() - 1).getSize());
		changePlatbackDecoder(playback.getChannel() - 1);// 改變所有頻道的解碼方式
		// Must run after the listeners are set and the dialog is shown; with isPlaybackPlayed
		// false this click switches to play.
		playpauseButton.performClick();// 在启动的时候给回放界面一个视频显示

	}

	public void onPlayButtonClick(View v) {

		// -1 means no connection entry is selected; an empty list gets an error dialog, otherwise
		// only a toast.
		if (dbUid == -1) {// 無選擇誰要連線
			if (settingDB.getListNumber() == 0) {
				showAlertDialog(MainActivity.this,
						getString(R.string.msg_error),
						getString(R.string.msg_connection_list_empty), false);
			} else {
				showToastMsg(Gravity.CENTER,
						Toast.LENGTH_LONG,
						getString(R.string.msg_connection_not_selected));
			}

		} else {// 有選擇

			// With CRC support, a 20-digit octal id must pass checkRXId, while a 16-digit octal id
			// is accepted without any check. Without CRC support only the 16-digit form is
			// accepted.
			if (res.getBoolean(R.bool.RXIDSuppportCRC)) {// 支援rx id算crc
				if (selectedDBItem.getRxId().length() == 20
						&& selectedDBItem.getRxId().matches("[0-7]+") && // 判断是否存在非法字符
				checkRXId(selectedDBItem.getRxId())) {
					handler.sendEmptyMessage(MessageType.StartProgress
							.ordinal());
				} else if (selectedDBItem.getRxId().length() == 16
						&& selectedDBItem.getRxId().matches("[0-7]+")) {// 16位的rxid
					handler.sendEmptyMessage(MessageType.StartProgress
							.ordinal());
				} else {
					showAlertDialog(MainActivity.this,
							getString(R.string.msg_error),
							getString(R.string.msg_device_id_is_unavailable),
							false);
				}
			} else {// 不支援rx id算crc
				if (selectedDBItem.getRxId().length() == 16
						&& selectedDBItem.getRxId().matches("[0-7]+")) {
					handler.sendEmptyMessage(MessageType.StartProgress
							.ordinal());
				} else {
					showAlertDialog(MainActivity.this,
							getString(R.string.msg_error),
							getString(R.string.msg_device_id_is_unavailable),
							false);
				}
			}
		}
	}

	private boolean checkRXId(String rxId) {
		boolean b = false;
		// Expects a 20-character rxId: the first 16 characters are the device part the CRC is
		// computed over, the rest is the CRC. A shorter or non-octal tail throws from substring or
		// parseInt; onPlayButtonClick checks length and digits before calling.
		String rxIdDid = rxId.substring(0, 16);
		String rxIdCrcId = rxId.substring(16);// 取得crc 的 id
		String crc = crcTable(rxIdDid.getBytes());
		// The crcTable result is parsed as hex and then cut to its low 12 bits, e.g. 0x1A2F
		// becomes 0xA2F (2607), which only matches the octal tail "5057".
		Integer crcInt = Integer.parseInt(crc, 16);
		crcInt = crcInt & 0xFFF;// 轉換成12位元
		// The last four characters are read as octal: four octal digits hold exactly 12 bits, so
		// "7777" is 4095, the most that the 0xFFF mask below can yield.
		Integer crcOct = Integer.parseInt(rxIdCrcId, 8);
		b = crcInt.equals(crcOct);
		return b;

	}

	public void onGetPhotoButtonClick(View v) {
		boolean showedErrDialog = false;
		Log.d("MainActivity", "onGetPhotoButtonClick");
		showToastMsg(Gravity.CENTER, Toast.LENGTH_SHORT,
				getString(R.string.msg_taking_a_photograph) + " in \n" + "\""
						+ APP_SAVE_PATH + "\"");
		// Only the first error message is shown; photos are still attempted on the remaining
		// active channels.
		for (int i = 0; i < 4; i++) {
			if (cameraActived.get(i)) {// 是現在顯示的頻道
				String resultMsg = cameras.get(i).takePhoto();
				if ((resultMsg != null) && (showedErrDialog == false)) {
					showAlertDialog(MainActivity.this,
							getString(R.string.msg_error), resultMsg, false);
					showedErrDialog = true;
				}
			}
		}
	}

	@SuppressLint("ShowToast")
	private void initializeUI() {
		topView = findViewById(R.id.quadFrame);
		views.add((Frame) topView.findViewById(R.id.frame1));
		views.add((Frame) topView.findViewById(R.id.frame2));
		views.add((Frame) topView.findViewById(R.id.frame3));
		views.add((Frame) topView.findViewById(R.id.frame4));

		emptyFrame = (EmptyFrame) topView.findViewById(R.id.emptyFrame);
		recordViews.add(0, findViewById(R.id.record0));
		recordViews.add(1, findViewById(R.id.record1));
		recordViews.add(2, findViewById(R.id.record2));
		recordViews.add(3, findViewById(R.id.record3));

		((LinearLayout) findViewById(R.id.frame1).findViewById(
				R.id.linearLayout)).setGravity(Gravity.TOP | Gravity.LEFT);
		((LinearLayout) findViewById(R.id.frame2).findViewById(
				R.id.linearLayout)).setGravity(Gravity.TOP | Gravity.RIGHT);
		((LinearLayout) findViewById(R.id.frame3).findViewById(
				R.id.linearLayout)).setGravity(Gravity.BOTTOM | Gravity.LEFT);
		((LinearLayout) findViewById(R.id.frame4).findViewById(
				R.id.linearLayout)).setGravity(Gravity.BOTTOM | Gravity.RIGHT);
		imageGetPhotoButton = new ImageButton(this);
		imageGetPhotoButton.setImageResource(android.R.drawable.ic_menu_camera);
		imageGetPhotoButton.getBackground().setAlpha(128);
		imageGetPhotoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onGetPhotoButtonClick(v);
			}
		});
		((RelativeLayout) findViewById(R.id.root))
				.addView(imageGetPhotoButton);
		// The stock toast's gravity, offsets and view are stored so later toasts can reuse the
		// defaults.
		Toast defaultToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		toastDefaultGravity = defaultToast.getGravity();
		toastDefaultXOffset = defaultToast.getXOffset();
		toastDefaultYOffset = defaultToast.getYOffset();
		toastDefaultView = defaultToast.getView();
	}

	// 將所有暫存改成下一個要的播放解碼狀態
	private void changePlatbackDecoder(int channel) {

		// Assumes playbackCameras has an entry for every index below MaxChannel.
		for (int i = 0; i < MaxChannel; i++) {
			if (i != channel) {
				playbackCameras.get(i).setDecoder(
						playbackCameras.get(channel).getDecoder());
				streamingRx.setPlaybackDecoder(
						i,
						playbackCameras.get(i).getDecoder(),
						playbackCameras.get(i).getSize());
			}
		}
	}

	private void allocateResource() {
		APP_SAVE_PATH = Environment.getExternalStorageDirectory().toString()
				+ "/" + getString(R.string.app_name);// 設定儲存路徑
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		Log.d("MainActivity", "MEM:" + activityManager.getMemoryClass());
		Log.d("MainActivity", "large MEM:" + activityManager.getLargeMemoryClass());

		File path = new File(APP_SAVE_PATH);
		if (!path.exists()) {
			path.mkdir();
		}
		Pipe playbackPipe = null;
		try {
			playbackPipe = Pipe.open();
		} catch (IOException e1) {
			e1.printStackTrace();

		}

		// Stays null when Pipe.open fails.
		Camera playbackCamera = null;
		if (playbackPipe != null) {
			playbackCamera = new Camera(this, 0,
					tw.com.fensavia.streaminglib.LayoutType.SINGLE,
					playbackPipe.source(), true);
			playbackCamera.setSavePath(APP_SAVE_PATH);
			playbackCamera.start();
		}
		// initial four cameras to stand by
		for (int i = 0; i < 4; i++) {
			try {

				pipes.put(i, Pipe.open());// 產生四個通訊區
				Camera camera = new Camera(this, i, camerasLayout, pipes.get(i)
						.source());
				camera.setView(views.get(i));
				camera.setSavePath(APP_SAVE_PATH);
				camera.start();
				cameras.put(i, camera);
				packetSinks.put(i, pipes.get(i).sink());
				// All four keys get the same pipe and camera, so every playback sink and playback
				// camera is one shared object.
				playbackPipes.put(i, playbackPipe);// 四個假裝有四個回放
				playbackCameras.put(i, playbackCamera);
				playbackPacketSinks.put(i, playbackPipes.get(i).sink());

				displayMode.put(i, DisplayMode.None);// 目前顯示無
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Keys run 1 to 5, not 0-based like the channel maps.
		playbackClassifyMap = new HashMap<Integer, String>();
		playbackClassifyMap.put(1, "M");
		playbackClassifyMap.put(2, "P");
		playbackClassifyMap.put(3, "S");
		playbackClassifyMap.put(4, "H");
		playbackClassifyMap.put(5, "A");
	}

	private void toggleImageViewOnClickListener(boolean on) {
		for (int i = 0; i < 4; i++) {
			views.get(i).toggleImageViewOnTouchListener(on);
		}
	}

}
