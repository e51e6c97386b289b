/*
 * Drives recording and playback through MainActivity's menus and dialogs, and checks the results
 * both on the receiver the host runs and in the pictures drawn into the channel frames. Each test
 * starts from connected(...), which returns a connected activity. record() and choose() open the
 * menu dialogs, and next() and tap() walk the chain of dialogs that follows. waitFor polls until
 * the receiver or the view catches up, because the answers arrive later than the clicks. Channel
 * indexes in code start at 0, so index 1 is the "channel 2" of the wait messages.
 */
package com.zaldefen.gocamhd.uilib;

import static com.zaldefen.gocamhd.uilib.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Receiver;

/** Record and playback, driven through MainActivity's menus and dialogs against the stand-in receiver. */
@RunWith(RobolectricTestRunner.class)
public class RecordPlaybackTest extends AppTestBase {
	/**
	 * Record-dialog rows indexed by channel; record() taps the last child of the row, its switch.
	 */
	private static final int[] RECORD_ROWS = { R.id.toggleRLayout_ch0, R.id.toggleRLayout_ch1, R.id.toggleRLayout_ch2, R.id.toggleRLayout_ch3 };

	/** Whether the frame shows channel ch's picture and, if red, with a red (record icon) pixel in its top left quarter, else without. */
	private static boolean picture(View frame, int ch, boolean red) {
		// The bitmap currently drawn into the frame.
		Bitmap b = AppHost.shown(frame);
		// A frame that shows another channel fails whatever the icon, so a red pixel alone never
		// passes.
		if (!AppHost.isChannel(b, ch))
			return false;
		boolean found = false;
		// Only the top left quarter is scanned: for a 640x480 picture, x runs below 320 and y
		// below 240.
		for (int y = 0; y < b.getHeight() / 2; y++)
			for (int x = 0; x < b.getWidth() / 2; x++) {
				int p = b.getPixel(x, y);
				// Red above 180 with green and blue below 80; for example 0xFFE01010 has red 224
				// and green and blue 16, so it counts.
				found |= (p >> 16 & 0xFF) > 180 && (p >> 8 & 0xFF) < 80 && (p & 0xFF) < 80;
			}
		// With red false this passes only when the quarter holds no such pixel at all.
		return found == red;
	}

	private void record(MainActivity activity, int ch, boolean on) {
		shadowOf(activity).clickMenuItem(R.id.menu_record);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ViewGroup row = (ViewGroup) dialog.findViewById(RECORD_ROWS[ch]);
		// Clicking the switch toggles it, so the same call turns recording on or off depending on
		// the current state.
		row.getChildAt(row.getChildCount() - 1).performClick();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void recordDialogTurnsRecordingOnAndOffAndTheChannelShowsIt() throws Exception {
		MainActivity activity = connected(0x0011, 0x3);
		View frame = activity.findViewById(AppHost.FRAME_IDS[1]);
		record(activity, 1, true);
		// Waits for the receiver's state first, then for the icon drawn in the picture.
		waitFor("recording on channel 2", 5000, () -> host.receiver.isRecording(1));
		waitFor("the record icon on channel 2", 5000, () -> picture(frame, 1, true));
		// Recording channel index 1 must leave channel index 0 untouched.
		assertFalse(host.receiver.isRecording(0));
		record(activity, 1, false);
		waitFor("recording off on channel 2", 5000, () -> !host.receiver.isRecording(1));
		waitFor("no record icon on channel 2", 5000, () -> picture(frame, 1, false));
	}

	@Test
	public void anotherDeviceStartsWithItsOwnRecordState() throws Exception {
		MainActivity activity = connected(0x0011, 0x3);
		record(activity, 1, true);
		waitFor("the record icon on channel 2", 5000, () -> picture(activity.findViewById(AppHost.FRAME_IDS[1]), 1, true));
		// A second receiver with its own id, registered under its derived device id so the app can
		// reach it over TCP.
		String officeId = "0123456701234560";
		Receiver office = new Receiver(officeId, AppHost.PASSWORD);
		office.start();
		host.nameServer.add(AppHost.deviceId(officeId), "TCP", office);
		// addDevice runs while the activity is paused, so the activity goes through a resume with
		// the new device already present.
		controller.pause();
		AppHost.addDevice("Office", officeId, AppHost.PASSWORD, 0x0011);
		controller.resume();
		activity.findViewById(R.id.imageButtonPlay).performClick();
		// Mask 0x3 means channel indexes 0 and 1 are streamed by the other device.
		waitFor("channels 1 and 2 of the other device", 30000, () -> office.getLiveChannels() == 0x3);
		// The home device still records channel 2, yet this toggle turns recording on here,
		// because the other device starts from its own state.
		record(activity, 1, true);
		waitFor("recording on channel 2 of the other device", 5000, () -> office.isRecording(1));
		office.stop();
	}

	/** Opens the playback menu and chooses the storage and channel (rows of the two spinners). */
	private static AlertDialog choose(MainActivity activity, int storage, int channel) {
		shadowOf(activity).clickMenuItem(R.id.menu_playback);
		// Runs pending main-thread work so that the selection dialog exists before it is fetched.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog select = ShadowAlertDialog.getLatestAlertDialog();
		((Spinner) select.findViewById(R.id.storageSpinner)).setSelection(storage);
		((Spinner) select.findViewById(R.id.channelSpinner)).setSelection(channel);
		select.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Returned so that next() can wait for a different dialog to become the latest one.
		return select;
	}

	/** The dialog opened after the given one. */
	private static Dialog next(Dialog before) throws Exception {
		// Compares identity: it waits until some dialog other than before is the latest shown.
		waitFor("the next dialog", 5000, () -> ShadowDialog.getLatestDialog() != before);
		return ShadowDialog.getLatestDialog();
	}

	/** Waits for the receiver's list in the dialog and taps a row (-1: the last). */
	private static void tap(Dialog dialog, int listId, int row) throws Exception {
		ListView list = (ListView) dialog.findViewById(listId);
		// The list fills only when the receiver's answer arrives, so it must be visible and
		// non-empty first.
		waitFor("rows in the list", 5000, () -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() > 0);
		// A row of -1 picks the last row: with 3 rows, index 2.
		int i = row < 0 ? list.getAdapter().getCount() - 1 : row;
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
	}

	private void press(Dialog view, int button, int control) throws Exception {
		view.findViewById(button).performClick();
		// Polls the receiver until it holds the expected control code; the code is printed in hex
		// in the message.
		waitFor("playback control " + Integer.toHexString(control), 5000, () -> host.receiver.getPlaybackControl() == control);
	}

	@Test
	public void playbackPlaysAChosenRecordingAndReturnsToLive() throws Exception {
		MainActivity activity = connected(0x0011, 0x3);
		AlertDialog select = choose(activity, 0, 1);
		Dialog dates = next(select);
		tap(dates, R.id.dateListView, 0);
		Dialog times = next(dates);
		tap(times, R.id.timeListView, 0);
		Dialog view = next(times);
		waitFor("the recording of channel 2", 10000, () -> picture(view.findViewById(R.id.playbackFrame2), 1, false));
		// The receiver already holds 0x0100 once the first picture is shown, and the same code is
		// awaited later as "play".
		assertEquals(0x0100, host.receiver.getPlaybackControl());
		press(view, R.id.playbackPlayPauseButton, 0x0300);
		press(view, R.id.playbackFastForwardButton, 0x0102);
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The back key closes the playback dialog at once; the receiver is then told to stop
		// (control 0).
		assertFalse(view.isShowing());
		waitFor("stop", 5000, () -> host.receiver.getPlaybackControl() == 0);
		// the same file again, in reverse: it plays back to its start, where the receiver ends it
		tap(times, R.id.timeListView, 0);
		// The playback dialog was the latest one, so the replay dialog is awaited after it.
		Dialog again = next(view);
		waitFor("play", 5000, () -> host.receiver.getPlaybackControl() == 0x0100);
		press(again, R.id.playbackReviewButton, 0x0202);
		// The receiver ends playback at the start of the file, and that closes the dialog without
		// a key press.
		waitFor("the end of the recording", 10000, () -> !again.isShowing());
		// Backs out through the time list, the date list and the selection dialog, in that order.
		times.findViewById(R.id.timeReturnButton).performClick();
		dates.findViewById(R.id.dateReturnButton).performClick();
		select.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor("live channels 1 and 2", 10000,
				() -> AppHost.showsChannel(activity, AppHost.FRAME_IDS[0], 0) && AppHost.showsChannel(activity, AppHost.FRAME_IDS[1], 1));
	}

	@Test
	public void aFileStillRecordingIsRefused() throws Exception {
		MainActivity activity = connected(0x0011, 0x3);
		record(activity, 1, true);
		waitFor("recording on channel 2", 5000, () -> host.receiver.isRecording(1));
		// Storage row 1; the last date and time rows are taken as the file still being recorded.
		Dialog dates = next(choose(activity, 1, 1));
		tap(dates, R.id.dateListView, -1);
		Dialog times = next(dates);
		tap(times, R.id.timeListView, -1);
		String refused = activity.getString(R.string.playback_recording);
		waitFor("the refusal", 5000, () -> refused.equals(ShadowToast.getTextOfLatestToast()));
		// After a refusal, the time list stays enabled for another choice.
		assertTrue(times.findViewById(R.id.timeListView).isEnabled());
		// again, going back from the time list before the receiver answers
		int shown = ShadowToast.shownToastCount();
		tap(times, R.id.timeListView, -1);
		shadowOf(Looper.getMainLooper()).idle();
		// Returns from the time list before the receiver answers; the refusal must still be shown.
		times.findViewById(R.id.timeReturnButton).performClick();
		waitFor("the refusal after going back", 5000, () -> ShadowToast.shownToastCount() > shown && refused.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void withoutStorageNothingCanBeChosen() throws Exception {
		// With no storage bits set, the playback dialog cannot be confirmed.
		host.receiver.setStorageBits(0);
		shadowOf(connected(0x0011, 0x3)).clickMenuItem(R.id.menu_playback);
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
	}
}
