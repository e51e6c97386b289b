/*
 * Drives MainActivity from the launcher through first run, playing, failures, rotation, zoom,
 * snapshots, About, pausing, disconnects and settings. Most tests call connected(channels, mask),
 * which saves and selects an entry, launches, and waits until every masked channel shows its
 * picture. Because the main looper moves only when idled, each asynchronous result is polled
 * through waitFor with a timeout. The helpers read the latest alert, send a tap, describe the
 * frame layout as a string, and collect the stream threads.
 */
package com.zaldefen.gocamhd.uilib;

import static com.zaldefen.gocamhd.uilib.AppHost.PASSWORD;
import static com.zaldefen.gocamhd.uilib.AppHost.RX_ID;
import static com.zaldefen.gocamhd.uilib.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import tw.com.fensavia.rxdblib.DBListActivity;

/** The jobs MainActivity offers, run from the launcher against the stand-in receiver and name server. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {

	private static String alert() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Returns an empty string when no alert is showing, so polling callers can call contains()
		// without a null check; otherwise it gives the title and message joined by ": ".
		return dialog == null || !dialog.isShowing() ? "" : shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage();
	}

	private static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		// Down and up carry the same time and point, 5,5 inside the view, with no move between
		// them.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	@Test
	public void firstLaunchShowsFramesAndOpensTheDeviceList() throws Exception {
		MainActivity activity = launch();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.imageButtonPlay).getVisibility());
		for (int id : AppHost.FRAME_IDS)
			assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
		// No entry has been saved, so the first launch is expected to open the device list with
		// the add screen requested.
		Intent list = shadowOf(activity).getNextStartedActivity();
		assertEquals(DBListActivity.class.getName(), list.getComponent().getClassName());
		assertTrue(list.getBooleanExtra("AUTO_DISPLAY_ADD", false));
	}

	@Test
	public void playShowsEveryActiveChannel() throws Exception {
		MainActivity activity = connected(0x0111, 0x7);
		// With three channels the second row holds frame 3 and then the empty frame, so child 1
		// must be emptyFrame.
		assertEquals(activity.findViewById(R.id.emptyFrame), ((ViewGroup) activity.findViewById(R.id.linearLayout2)).getChildAt(1));
		assertEquals(View.GONE, activity.findViewById(R.id.progressBarLoading).getVisibility());
	}

	@Test
	public void connectionFailuresAreReported() throws Exception {
		// Each case gives an ID, a password and the expected alert text: a short ID, a wrong
		// password for RX_ID, and an ID the name server does not know.
		String[][] cases = { { "12345", PASSWORD, text(R.string.msg_device_id_is_unavailable) },
				{ RX_ID, "9999", text(R.string.msg_invalid_username_password) },
				{ "7654321076543210", PASSWORD, text(R.string.msg_device_offline) } };
		for (String[] c : cases) {
			// addDevice also selects the new entry, so each launch uses this case's device.
			AppHost.addDevice("Bad", c[0], c[1], 0x0001);
			MainActivity activity = launch();
			activity.findViewById(R.id.imageButtonPlay).performClick();
			waitFor(c[2], 30000, () -> alert().contains(c[2]));
			// Each activity is torn down before the next launch.
			controller.pause().stop().destroy();
		}
		// Cleared so stopHost does not destroy the last controller a second time.
		controller = null;
	}

	@Test
	public void rotationRelaysTwoChannels() throws Exception {
		AppHost.addDevice("Two", RX_ID, PASSWORD, 0x0011);
		MainActivity activity = launch();
		LinearLayout row = (LinearLayout) activity.findViewById(R.id.linearLayout1);
		assertEquals(LinearLayout.VERTICAL, row.getOrientation());
		// Switches to landscape; with two channels the first row is expected to turn horizontal
		// and hold frame1 and frame2.
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		assertEquals(LinearLayout.HORIZONTAL, row.getOrientation());
		assertEquals(activity.findViewById(R.id.frame1), row.getChildAt(0));
		assertEquals(activity.findViewById(R.id.frame2), row.getChildAt(1));
	}

	/** The frames in the two rows, by the channel (tag) they show; "-" for the empty frame. */
	private static String rows(MainActivity activity) {
		// Each row adds one character per child and then '|'; "01|2-|" means frames tagged 0 and 1
		// in row one, then tag 2 and the empty frame in row two.
		StringBuilder rows = new StringBuilder();
		for (int id : new int[] { R.id.linearLayout1, R.id.linearLayout2 }) {
			ViewGroup row = (ViewGroup) activity.findViewById(id);
			for (int i = 0; i < row.getChildCount(); i++)
				rows.append(row.getChildAt(i) instanceof Frame ? row.getChildAt(i).getTag() : "-");
			rows.append('|');
		}
		return rows.toString();
	}

	@Test
	public void tapZoomsAFrameAndBack() throws Exception {
		MainActivity activity = connected(0x0111, 0x7);
		assertEquals("01|2-|", rows(activity));
		// Tapping frame2 (tag 1) is expected to leave only that frame, in row one, giving "1||"; a
		// second tap restores "01|2-|".
		tap(activity.findViewById(R.id.frame2).findViewById(R.id.imageView));
		waitFor("zoom in", 5000, () -> rows(activity).equals("1||"));
		tap(activity.findViewById(R.id.frame2).findViewById(R.id.imageView));
		waitFor("zoom out", 5000, () -> rows(activity).equals("01|2-|"));
	}

	@Test
	public void snapshotWritesAPictureOfEachActiveChannel() throws Exception {
		MainActivity activity = connected(0x0111, 0x7);
		ViewGroup root = (ViewGroup) activity.findViewById(R.id.root);
		for (int i = 0; i < root.getChildCount(); i++) {
			// The snapshot button is found as the root's ImageButton child that has no ID.
			if (root.getChildAt(i) instanceof ImageButton && root.getChildAt(i).getId() == View.NO_ID)
				root.getChildAt(i).performClick();
		}
		// Pictures are expected in an app-named folder on external storage, one subfolder per
		// channel, named CH1 to CH4.
		File dir = new File(Environment.getExternalStorageDirectory(), text(R.string.app_name));
		for (int ch = 1; ch <= 3; ch++) {
			File channel = new File(dir, "CH" + ch);
			waitFor("picture of CH" + ch, 5000, () -> {
				File[] files = channel.listFiles();
				// Exactly one non-empty .jpg file is required for each active channel.
				return files != null && files.length == 1 && files[0].getName().endsWith(".jpg") && files[0].length() > 0;
			});
		}
		// CH4 must exist but stay empty since channel 4 is not active; list() returns null on a
		// missing folder, so this line then fails.
		assertEquals(0, new File(dir, "CH4").list().length);
	}

	@Test
	public void aboutShowsVersionAndConnection() throws Exception {
		MainActivity activity = connected(0x0001, 0x1);
		shadowOf(activity).clickMenuItem(R.id.menu_about);
		Dialog about = ShadowDialog.getLatestDialog();
		assertEquals("1.0", ((TextView) about.findViewById(R.id.appVersion)).getText().toString());
		assertEquals("Home", ((TextView) about.findViewById(R.id.connectionName)).getText().toString());
		assertEquals("TCP", ((TextView) about.findViewById(R.id.protocolName)).getText().toString());
		assertEquals("127.0.0.1", ((TextView) about.findViewById(R.id.ipName)).getText().toString());
		assertEquals(Integer.toString(host.receiver.getPort()), ((TextView) about.findViewById(R.id.portName)).getText().toString());
	}

	/**
	 * Stream threads are recognised by the name "SR".
	 */
	private static Set<Thread> streams() {
		Set<Thread> streams = new HashSet<Thread>();
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().equals("SR"))
				streams.add(t);
		return streams;
	}

	@Test
	public void pauseDisconnects() throws Exception {
		// Taken before connecting so that SR threads left from earlier tests do not count against
		// this one.
		Set<Thread> before = streams();
		MainActivity activity = connected(0x0001, 0x1);
		controller.pause();
		// The stream has ended once every SR thread still running was already running before the
		// connection.
		waitFor("the stream to end", 5000, () -> before.containsAll(streams()));
		controller.resume();
		// Showing the play button again means the activity counts itself as disconnected.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.imageButtonPlay).getVisibility());
	}

	@Test
	public void deviceGoneIsShown() throws Exception {
		connected(0x0001, 0x1);
		host.receiver.stop();
		// Stopping the receiver drops the live connection, which must bring up the disconnection
		// alert.
		waitFor("the disconnection message", 5000, () -> alert().contains(text(R.string.msg_disconnection)));
	}

	@Test
	public void deviceRebootIsShown() throws Exception {
		connected(0x0001, 0x1);
		host.receiver.reboot();
		String reboot = text(R.string.device_reboot_event);
		waitFor("the reboot message", 5000, () -> {
			// Checks every shown dialog, not just the latest, so the match holds even if another
			// dialog opened after the reboot message.
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (d instanceof AlertDialog && d.isShowing() && reboot.equals(shadowOf((AlertDialog) d).getMessage().toString()))
					return true;
			return false;
		});
	}

	@Test
	public void soundAndVibrationPreferencesAreSaved() throws Exception {
		MainActivity activity = launch();
		shadowOf(activity).clickMenuItem(R.id.menu_system_settings);
		ListView list = ShadowAlertDialog.getLatestAlertDialog().getListView();
		for (int i = 0; i < 2; i++)
			list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		assertTrue(prefs.getBoolean("pushSound", false));
		assertTrue(prefs.getBoolean("pushVibrate", false));
	}
}
