/*
 * Walks MainActivity's remote-settings menu and its pages, then checks the receiver's settings
 * block and its clock, security code, push list or RF power. Each test enters through open(),
 * which connects once, shows the menu fragment, waits for the device time, and taps the row with
 * the given title. Pages are left through backToMenu() and leave(), and the save question decides
 * whether the changes reach the receiver. Type 3 tests switch the app's settings object by
 * reflection after connecting. waitFor polls throughout, because the receiver answers later than
 * the clicks.
 */
package com.zaldefen.gocamhd.uilib;

import static com.zaldefen.gocamhd.uilib.AppHost.PASSWORD;
import static com.zaldefen.gocamhd.uilib.AppHost.RX_ID;
import static com.zaldefen.gocamhd.uilib.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.TimePicker;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.fensavia.remotesettinguilib.RemoteSettingMenuFragment;

import standin.Receiver;
import tw.com.fensavia.streaminglib.RemoteSetting;
import tw.com.fensavia.streaminglib.StreamingRx;

/**
 * Remote settings through MainActivity's menu against the stand-in receiver (Type 2 pages, and Type 3
 * pages with the app's settings object made Type 3): a page's change reaches the receiver's settings
 * block when leaving saves, or at once where the page sends a command.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteSettingsTest extends AppTestBase {
	/**
	 * A new activity is launched for each test, so the connected flag is per test.
	 */
	private MainActivity activity;
	/**
	 * Set by connect() so that menu() and connectAsType3() never connect twice.
	 */
	private boolean connected;

	@Before
	public void setUp() throws Exception {
		// Registers the "Home" device before launch so the activity finds it at start.
		AppHost.addDevice("Home", RX_ID, PASSWORD, 0x0111);
		activity = launch();
	}

	private static void idle() {
		// Runs queued main-thread work, so that clicks, dialogs and fragment changes take effect
		// before the next check.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Fragment shown() {
		// The fragment in the null_layput container, which holds the menu or the page opened from
		// it.
		return activity.getSupportFragmentManager().findFragmentById(R.id.null_layput);
	}

	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Picks an item of the latest list dialog. */
	private static void choose(int item) {
		// Clicks an item of the latest alert dialog, then idles so its handler has run.
		shadowOf(dialog()).clickOnItem(item);
		idle();
	}

	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	private void connect() throws Exception {
		if (!connected)
			AppHost.connect(activity, 0x7);
		connected = true;
	}

	/** Connects, then makes the app's settings object Type 3, as a Type 3 device's would be. */
	private void connectAsType3() throws Exception {
		connect();
		// streamingRx is private, so it is read by reflection.
		Field rx = MainActivity.class.getDeclaredField("streamingRx");
		rx.setAccessible(true);
		((StreamingRx) rx.get(activity)).getRemoteSettingObj().setSettingType(RemoteSetting.SettingType.Setting_Type_3);
	}

	/** The title of a menu row: a plain string or a two-line row's "Item". */
	@SuppressWarnings("unchecked")
	private static String title(Object row) {
		// Two-line menus hold Map rows with "Item" and "SubItem" keys; plain menus hold rows whose
		// toString is the title.
		return row instanceof Map ? ((Map<String, String>) row).get("Item") : row.toString();
	}

	/** Opens every menu row titled row, or with open false only finds them; returns the last one's data. */
	private Object menuRow(int row, boolean open) {
		// Every matching row in every list is visited; when several match, found keeps the last
		// one.
		Object found = null;
		ViewGroup lists = (ViewGroup) shown().getView().findViewById(R.id.remote_setting_menu_linearlayout);
		for (int i = 0; i < lists.getChildCount(); i++) {
			AdapterView<?> list = (AdapterView<?>) lists.getChildAt(i).findViewById(R.id.remote_setting_menuListView);
			if (list instanceof ExpandableListView) {
				ExpandableListView menu = (ExpandableListView) list;
				ExpandableListAdapter adapter = menu.getExpandableListAdapter();
				for (int g = 0; g < adapter.getGroupCount(); g++)
					for (int c = 0; c < adapter.getChildrenCount(g); c++)
						if (title(adapter.getChild(g, c)).equals(text(row))) {
							found = adapter.getChild(g, c);
							if (open) {
								menu.collapseGroup(g); // a menu shown again may restore the group open, unknown to the list
								menu.expandGroup(g);
								// The flat position depends on which groups are expanded: with
								// group 0 expanded with 3 children, child 0 of group 1 sits at
								// flat position 5.
								menu.performItemClick(null, menu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0);
							}
						}
			} else {
				Adapter adapter = list.getAdapter();
				for (int p = 0; p < adapter.getCount(); p++)
					if (title(adapter.getItem(p)).equals(text(row))) {
						found = adapter.getItem(p);
						if (open)
							list.performItemClick(adapter.getView(p, null, list), p, adapter.getItemId(p));
					}
			}
		}
		return found;
	}

	/** Connects and enters remote settings from the app's menu, once the device's time is in. */
	private void menu() throws Exception {
		connect();
		// Already in the menu: it is not opened again.
		if (!(shown() instanceof RemoteSettingMenuFragment)) {
			shadowOf(activity).clickMenuItem(R.id.menu_remote_setting);
			waitFor("the remote settings menu", 10000, () -> shown() instanceof RemoteSettingMenuFragment);
			// The date-and-time row's sub text contains a colon only once the device's time has
			// arrived.
			waitFor("the device's time", 5000,
					() -> String.valueOf(((Map<?, ?>) menuRow(R.string.remote_setting_date_time, false)).get("SubItem")).contains(":"));
		}
	}

	/** Enters remote settings and opens the menu row titled row. */
	private Fragment open(int row) throws Exception {
		menu();
		menuRow(row, true);
		// Commits the page's fragment change so that shown() returns the new page.
		idle();
		return shown();
	}

	/** Backs out of every page to the menu. */
	private void backToMenu() {
		// Pages can be nested, and each back press leaves one of them.
		while (!(shown() instanceof RemoteSettingMenuFragment)) {
			activity.onBackPressed();
			idle();
		}
	}

	/** Backs out of every page to the menu, then leaves it, answering the save question. */
	private void leave(boolean save) {
		backToMenu();
		// Leaving the menu asks whether to save; the positive button saves and the negative
		// discards.
		activity.onBackPressed();
		press(dialog(), save ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE);
	}

	/** Leaves saving and waits until the receiver holds value at offset; returns the receiver's settings. */
	private byte[] save(int offset, int value) throws Exception {
		leave(true);
		// The & 0xFF makes the byte unsigned, so a stored 0xEF compares as 239 and not -17.
		waitFor("the saved setting", 10000, () -> (host.receiver.getSettings()[offset] & 0xFF) == value);
		return host.receiver.getSettings();
	}

	/** Waits until the receiver's settings block holds the bytes at the offset. */
	private void waitForBlock(int offset, int... bytes) throws Exception {
		byte[] want = new byte[bytes.length];
		for (int i = 0; i < bytes.length; i++)
			want[i] = (byte) bytes[i];
		waitFor("the settings at " + Integer.toHexString(offset), 5000,
				() -> Arrays.equals(want, Arrays.copyOfRange(host.receiver.getSettings(), offset, offset + bytes.length)));
	}

	/** Taps row p of a list page. */
	private static void tapRow(View page, int listId, int p) {
		ListView list = (ListView) page.findViewById(listId);
		list.performItemClick(list.getAdapter().getView(p, null, list), p, list.getAdapter().getItemId(p));
	}

	/** The switch a page adds at the right of a row. */
	private static View switchOf(View page, int rowId) {
		ViewGroup row = (ViewGroup) page.findViewById(rowId);
		// The switch is always the row's last child.
		return row.getChildAt(row.getChildCount() - 1);
	}

	private static void waitForToast(int id) throws Exception {
		// Compares the latest toast with the resource text, for up to 10 seconds.
		waitFor(text(id), 10000, () -> text(id).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void leavingSavesTheChangeOnlyWhenAsked() throws Exception {
		open(R.string.remote_setting_video_fluency_level);
		choose(2);
		leave(false);
		open(R.string.remote_setting_video_fluency_level);
		// The unsaved choice never reached the receiver, so it still holds 1.
		assertEquals(1, host.receiver.getSettings()[0x7BC]);
		choose(0);
		leave(true);
		waitForBlock(0x7BC, 0);
	}

	@Test
	public void pairingCountsDownAndShowsTheNewCamera() throws Exception {
		View page = open(R.string.remote_setting_channel_3).getView();
		// Pairing asks for confirmation first; the positive button starts the countdown.
		page.findViewById(R.id.Camera_Pairing_Layout).performClick();
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		waitFor("the countdown", 5000, () -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		ProgressDialog countdown = (ProgressDialog) ShadowDialog.getLatestDialog();
		// The countdown runs over 30 steps.
		assertEquals(30, countdown.getMax());
		waitFor("the pairing result", 5000, () -> text(R.string.remote_setting_camera_pairing_success).equals(ShadowToast.getTextOfLatestToast()));
		// The countdown is dismissed once the result is in.
		assertFalse(countdown.isShowing());
		// Camera ids are 4 little-endian bytes per channel starting at 0x0C, so the channel with
		// index 3 reads offset 0x18.
		int id = ByteBuffer.wrap(host.receiver.getSettings(), 0x0C + 3 * 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
		String shown = ((TextView) page.findViewById(R.id.Camera_Parining_Info)).getText().toString();
		// The page shows the id in hex as the last word of the text.
		assertEquals(Integer.toHexString(id), shown.substring(shown.lastIndexOf(' ') + 1));
	}

	@Test
	public void cameraPageShowsTheCameraId() throws Exception {
		host.receiver.putSettings(0x0C, (byte) 0x80, (byte) 0x34, (byte) 0x12, (byte) 0x00); // 0x123480, low byte first
		View page = open(R.string.remote_setting_channel_0).getView();
		String shown = ((TextView) page.findViewById(R.id.Camera_Parining_Info)).getText().toString();
		// The bytes 80 34 12 00 form 0x123480, shown without a prefix.
		assertEquals("123480", shown.substring(shown.lastIndexOf(' ') + 1));
	}

	@Test
	public void cameraPageTurnsOffAChannelAndSetsResolutionAndQuality() throws Exception {
		View page = open(R.string.remote_setting_channel_0).getView();
		switchOf(page, R.id.Camera_Activity_RelativeLayout).performClick();
		page.findViewById(R.id.Camera_Resolution_Layout).performClick();
		choose(1);
		page.findViewById(R.id.Camera_Quality_Layout).performClick();
		choose(3);
		leave(true);
		// The resolution and quality choices land at 0x51B and 0x51C.
		waitForBlock(0x51B, 2, 3);
		// Bit 0 is clear for the channel switched off, and bits 1 and 2 stay set.
		assertEquals(0x06, host.receiver.getSettings()[0x1E4]);
	}

	/** Waits until the receiver streams channels 1 and 3 alone and the live view shows just those, as two channels. */
	private void waitForChannels1And3() throws Exception {
		// Mask 0x5 has bits 0 and 2, the channels named 1 and 3.
		waitFor("channels 1 and 3 streamed", 10000, () -> host.receiver.getLiveChannels() == 0x5);
		// With two channels left, the top row holds frame1 and frame3 in order and the second row
		// is empty.
		ViewGroup top = (ViewGroup) activity.findViewById(R.id.linearLayout1);
		assertEquals(2, top.getChildCount());
		assertEquals(activity.findViewById(R.id.frame1), top.getChildAt(0));
		assertEquals(activity.findViewById(R.id.frame3), top.getChildAt(1));
		assertEquals(0, ((ViewGroup) activity.findViewById(R.id.linearLayout2)).getChildCount());
		waitFor("channel 3's picture", 5000, () -> AppHost.showsChannel(activity, R.id.frame3, 2));
	}

	@Test
	public void liveViewFollowsAChannelTurnedOffAndSaved() throws Exception {
		View page = open(R.string.remote_setting_channel_1).getView();
		// Turns off the channel with index 1, leaving mask 0x5.
		switchOf(page, R.id.Camera_Activity_RelativeLayout).performClick();
		leave(true);
		waitForChannels1And3();
	}

	@Test
	public void liveViewFollowsTheReceiversChannelsWhenLeftUnchanged() throws Exception {
		open(R.string.remote_setting_channel_1);
		host.receiver.putSettings(0x1E4, (byte) 0x05); // the camera of channel 2 gone since the settings were read
		backToMenu();
		// Nothing was changed on the page, so leaving asks nothing, yet the live view must still
		// follow the receiver's new mask.
		activity.onBackPressed();
		waitForChannels1And3();
	}

	/** Presses "new" on the mode 1 page and chooses the date row of the schedule it opens. */
	private static AlertDialog newSchedule(View page, int dateRow) {
		page.findViewById(R.id.remote_setting_record_scheduler_mode1_new_button).performClick();
		AlertDialog edit = dialog();
		edit.findViewById(R.id.SchedulerSettingDateLayout).performClick();
		choose(dateRow);
		return edit;
	}

	@Test
	public void recordScheduleMode1DeletesAddsAndEdits() throws Exception {
		View page = open(R.string.remote_setting_record_schedule).getView();
		ListView list = (ListView) page.findViewById(R.id.RecordSchedulerListView);
		// A long click on row 0 asks to delete it; the positive button confirms.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		AlertDialog edit = newSchedule(page, 23); // Saturday, after the 14 dates ahead
		setTime(edit, R.id.SchedulerSettingStartTimePicker, 20, 0);
		setTime(edit, R.id.SchedulerSettingEndTimePicker, 22, 0);
		press(edit, AlertDialog.BUTTON_POSITIVE);
		// The new schedule is now row 0; clicking it reopens the edit dialog, where only the end
		// time changes.
		list.performItemClick(null, 0, 0);
		setTime(dialog(), R.id.SchedulerSettingEndTimePicker, 23, 15);
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		leave(true);
		// The first entry holds the new date row with 20:00 to 23:15, and the rest of the entry is
		// zero.
		waitForBlock(0x400, 1, 0, 23, 0, 0, 0, 0, 0, 20, 0, 23, 15, 0, 0, 0, 0, 0, 0, 0);
	}

	@Test
	public void recordScheduleMode1TakesWeekdaysFromMidnightBeforeTheDailySchedule() throws Exception {
		View page = open(R.string.remote_setting_record_schedule).getView();
		AlertDialog edit = newSchedule(page, 14); // Monday to Friday, from 00:00
		setTime(edit, R.id.SchedulerSettingEndTimePicker, 7, 0);
		press(edit, AlertDialog.BUTTON_POSITIVE);
		// It ends before the receiver's every-day 08:00-18:00 schedule begins, so both are listed.
		assertEquals(2, ((ListView) page.findViewById(R.id.RecordSchedulerListView)).getAdapter().getCount());
	}

	/** The first row of a record schedule page as shown: start hour, AM/PM, end hour, AM/PM. */
	private static String firstTimes(View page) {
		ListView list = (ListView) page.findViewById(R.id.RecordSchedulerListView);
		View row = list.getAdapter().getView(0, null, list);
		String shown = "";
		for (int id : new int[] {R.id.StartHour, R.id.StartFormat, R.id.EndHour, R.id.EndFormat})
			shown += " " + ((TextView) row.findViewById(id)).getText();
		// Each field is preceded by a space, so trim drops the leading one.
		return shown.trim();
	}

	@Test
	public void recordSchedulesShowMidnightAndNoonIn12HourTime() throws Exception {
		// Switches the system to 12-hour time, which the schedule rows follow.
		Settings.System.putString(activity.getContentResolver(), Settings.System.TIME_12_24, "12");
		host.receiver.putSettings(0x0408, (byte) 0, (byte) 0, (byte) 12, (byte) 0); // mode 1: every day 00:00-12:00
		host.receiver.putSettings(0x0722, (byte) 1, (byte) 10, (byte) 0, (byte) 0, (byte) 12, (byte) 0); // mode 3: the same
		String midnightToNoon = "12 " + text(R.string.remote_setting_record_schedule_time_am) + " 12 "
				+ text(R.string.remote_setting_record_schedule_time_pm);
		// 00:00 must show as 12 AM and 12:00 as 12 PM, not 0 and 12 AM.
		assertEquals(midnightToNoon, firstTimes(open(R.string.remote_setting_record_schedule).getView()));
		backToMenu();
		activity.onBackPressed(); // nothing changed: leaves without asking
		// The connection stays, and the page is reopened reading the mode 3 block.
		connectAsType3();
		assertEquals(midnightToNoon, firstTimes(open(R.string.remote_setting_record_schedule).getView()));
	}

	@Test
	public void recordScheduleMode1DateAfterTheClocksGoForward() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York")); // clocks go forward on Sunday 9 March 2031
		try {
			Calendar friday = Calendar.getInstance();
			friday.set(2031, Calendar.MARCH, 7, 21, 5);
			// The receiver's private clock offset is set so that its clock reads the chosen Friday
			// evening, close to the change of clocks.
			Field clock = Receiver.class.getDeclaredField("clockOffset");
			clock.setAccessible(true);
			clock.setLong(host.receiver, friday.getTimeInMillis() - System.currentTimeMillis());
			View page = open(R.string.remote_setting_record_schedule).getView();
			ListView list = (ListView) page.findViewById(R.id.RecordSchedulerListView);
			// Deletes the existing first schedule so that the new one is written first.
			list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
			press(dialog(), AlertDialog.BUTTON_POSITIVE);
			AlertDialog edit = newSchedule(page, 3); // Monday 10 March
			setTime(edit, R.id.SchedulerSettingEndTimePicker, 22, 0);
			press(edit, AlertDialog.BUTTON_POSITIVE);
			leave(true);
			waitForBlock(0x400, 1, 0, 3, 0, 0xEF, 0x07, 3, 10, 0, 0, 22, 0);
		} finally {
			// Restores the default zone so that later tests run in the zone they expect.
			TimeZone.setDefault(zone);
		}
	}

	private static void setTime(AlertDialog dialog, int picker, int hour, int minute) {
		((TimePicker) dialog.findViewById(picker)).setCurrentHour(hour);
		((TimePicker) dialog.findViewById(picker)).setCurrentMinute(minute);
	}

	/** Mode 4 slot of a channel, day and hour: 0 motion, 1 schedule, 2 by hand. */
	private int mode4(int ch, int day, int hour) {
		// 168 slots per channel (7 days of 24 hours) at 2 bits each, four to a byte. For channel
		// 1, day 0, hour 3: slot 171 is in byte 0x52E + 42, at shift 6.
		int slot = ch * 168 + day * 24 + hour;
		// The shift binds looser than % and *, so slot % 4 * 2 is the shift; & 3 keeps the two
		// bits, and sign extension of the byte cannot reach them.
		return host.receiver.getSettings()[0x52E + slot / 4] >> slot % 4 * 2 & 3;
	}

	@Test
	public void recordScheduleMode4SetsTheWeeklyGrid() throws Exception {
		Resources app = activity.getResources();
		// Replaces the activity's resources so that schedulerMode4 reads true and every other
		// boolean keeps its value.
		activity.res = new Resources(app.getAssets(), app.getDisplayMetrics(), app.getConfiguration()) {
			@Override
			public boolean getBoolean(int id) {
				return id == R.bool.schedulerMode4 || super.getBoolean(id);
			}
		};
		View page = open(R.string.remote_setting_record_schedule).getView();
		((TabHost) page.findViewById(R.id.tabhost)).setCurrentTab(1);
		ViewGroup layout = (ViewGroup) page.findViewById(R.id.RecordSchedulerMode4Layout);
		// The grid of hours is the layout's last child.
		ViewGroup hours = (ViewGroup) layout.getChildAt(layout.getChildCount() - 1);
		((ViewGroup) hours.getChildAt(3)).getChildAt(1).performClick(); // Monday 03:00
		page.findViewById(R.id.RecordSchedulerNextTomeZone).performClick();
		((ViewGroup) hours.getChildAt(2)).getChildAt(0).performClick(); // 14:00 every day
		leave(true);
		// Waits for the first cell, then checks the whole 14:00 column.
		waitFor("the schedule", 5000, () -> mode4(1, 0, 3) == 2);
		for (int day = 0; day < 7; day++)
			assertEquals(2, mode4(1, day, 14));
		// Each slot is between 0 and 3, so a sum of 0 means the next day, the other channel and
		// the hour before are all untouched.
		assertEquals(0, mode4(1, 1, 3) + mode4(0, 0, 3) + mode4(1, 0, 13));
	}

	@Test
	public void motionDetectionAndAreaPerChannel() throws Exception {
		View page = open(R.string.remote_setting_motion_detection).getView();
		((TabHost) page.findViewById(R.id.detail_tabhost)).setCurrentTab(1);
		switchOf(page, R.id.Motion_Detection_Enable_RelativeLayout).performClick();
		page.findViewById(R.id.Motion_Sensitivity_Layout).performClick();
		choose(0);
		page.findViewById(R.id.Motion_Stop_Condition_Layout).performClick();
		// Picks the last offered stop condition.
		choose(dialog().getListView().getCount() - 1);
		activity.onBackPressed();
		page = open(R.string.remote_setting_motion_area).getView();
		// The checkbox is looked up by its resource name.
		page.findViewById(activity.getResources().getIdentifier("check_6x8_Row_1_Column_1", "id", activity.getPackageName())).performClick();
		leave(true);
		waitForBlock(0x499 + 16 + 3, 0, 0, 0, 0, 120);
		assertEquals(0x7F, host.receiver.getSettings()[0x499 + 8]);
	}

	@Test
	public void networkSetsTheStaticAddressAndSecurityCode() throws Exception {
		// Mode byte 1 makes the page open in static mode, as the subtitle check confirms.
		host.receiver.putSettings(0x7DF, (byte) 1);
		View page = open(R.string.remote_setting_network_title).getView();
		assertEquals(text(R.string.remote_setting_system_info_connection_mode_static),
				((TextView) page.findViewById(R.id.remoteSettingNetSubTitle)).getText().toString());
		((EditText) ((ViewGroup) page.findViewById(R.id.remoteSettingNetworkStaticIP_IP_LL)).getChildAt(1)).setText("192.168.1.20");
		((EditText) page.findViewById(R.id.remoteSettingNetwork_SecurotyCode_EditText)).setText("abc123");
		// Leaving the network page asks for confirmation before the edits are kept.
		activity.onBackPressed();
		idle();
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		leave(true);
		waitForBlock(0x7E2, 192, 168, 1, 20);
		assertEquals("abc123", host.receiver.getSecurityCode());
	}

	@Test
	public void networkKeepsTheSecurityCodeWhenTheNewOneExceeds12Bytes() throws Exception {
		host.receiver.putSettings(0x7DF, (byte) 1);
		View page = open(R.string.remote_setting_network_title).getView();
		((EditText) ((ViewGroup) page.findViewById(R.id.remoteSettingNetworkStaticIP_IP_LL)).getChildAt(1)).setText("192.168.1.20");
		((EditText) page.findViewById(R.id.remoteSettingNetwork_SecurotyCode_EditText)).setText("我家的監視器"); // 6 letters, 18 bytes
		activity.onBackPressed();
		idle();
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		leave(true);
		waitForBlock(0x7E2, 192, 168, 1, 20);
		assertEquals(PASSWORD, host.receiver.getSecurityCode());
	}

	@Test
	public void pushSettingsAreSaved() throws Exception {
		View page = open(R.string.remote_setting_push_notification_setting).getView();
		switchOf(page, R.id.Push_Setting_Enable_RelativeLayout).performClick();
		page.findViewById(R.id.Push_Setting_Interval_Layout).performClick();
		choose(4); // 30 minutes
		TimePicker start = (TimePicker) page.findViewById(R.id.Push_Setting_Time_Period_Start);
		TimePicker end = (TimePicker) page.findViewById(R.id.Push_Setting_Time_Period_End);
		start.setCurrentHour(7);
		start.setCurrentMinute(30);
		end.setCurrentHour(19);
		end.setCurrentMinute(15);
		// Waits for byte 0x07CD, set by the toggled switch, then reads the whole block.
		byte[] saved = save(0x07CD, 0);
		assertEquals(30, saved[0x07CC]);
		// Start and end times are stored as hour and minute bytes.
		assertEquals("[7, 30, 19, 15]", Arrays.toString(Arrays.copyOfRange(saved, 0x07C8, 0x07CC)));
	}

	@Test
	public void storageStatusDisplayScanPeriodAndAlarmAreSaved() throws Exception {
		View page = open(R.string.remote_setting_storage_status).getView();
		tapRow(page, R.id.remote_setting_detail_listview, 0);
		choose(0); // main storage USB
		tapRow(page, R.id.remote_setting_detail_listview, 1);
		choose(0); // recording without cycling
		activity.onBackPressed();
		page = open(R.string.remote_setting_display).getView();
		switchOf(page, R.id.Display_RSSI_RelativeLayout).performClick();
		switchOf(page, R.id.Display_Camera_RelativeLayout).performClick();
		activity.onBackPressed();
		open(R.string.remote_setting_scan_period);
		choose(4); // 30 s
		page = open(R.string.remote_setting_alarm).getView();
		switchOf(page, R.id.Alarm_Motion_Detect_RelativeLayout).performClick();
		byte[] saved = save(0x048C, 1);
		// The storage, display, scan and alarm changes are all sent by the single save at the end.
		assertEquals(0, saved[0x0482]);
		assertEquals(0, saved[0x0490]);
		assertEquals(0, saved[0x0496]);
		assertEquals(30, saved[0x0483]);
		assertEquals(0, saved[0x0488]);
	}

	@Test
	public void scanPeriodIsSetFromOneTheListLacks() throws Exception {
		host.receiver.putSettings(0x0483, (byte) 25); // 25 s, which the Type 2 list does not offer
		open(R.string.remote_setting_scan_period);
		choose(4); // 30 s
		save(0x0483, 30);
	}

	/** The sub text of row p of a list page. */
	private static Object subText(View page, int p) {
		return ((Map<?, ?>) ((ListView) page.findViewById(R.id.remote_setting_detail_listview)).getAdapter().getItem(p)).get("SubItem");
	}

	@Test
	public void type3StorageStatusTurnsTheOtherStorageOff() throws Exception {
		connectAsType3();
		View page = open(R.string.remote_setting_storage_status).getView();
		tapRow(page, R.id.remote_setting_detail_listview, 0);
		// Choosing USB as main storage turns the SD card row off.
		choose(0); // main storage USB: it takes the SD card's mode
		activity.onBackPressed();
		page = open(R.string.remote_setting_storage_status).getView();
		assertEquals(text(R.string.remote_setting_storage_status_Off), subText(page, 2));
		tapRow(page, R.id.remote_setting_detail_listview, 2);
		choose(0); // the SD card records again, as main storage
		activity.onBackPressed();
		page = open(R.string.remote_setting_storage_status).getView();
		// Turning the SD card on as main storage turns the USB row off in turn.
		assertEquals(text(R.string.remote_setting_storage_status_Off), subText(page, 1));
	}

	@Test
	public void pushListRemovesTheUncheckedPhone() throws Exception {
		host.receiver.addPhone("PHONEA");
		host.receiver.addPhone("PHONEB");
		View page = open(R.string.remote_setting_push_notification_list).getView();
		ListView list = (ListView) page.findViewById(R.id.Push_List_LlistView);
		waitFor("the phones", 5000, () -> list.getAdapter().getCount() == 2);
		// Tapping the first phone unchecks it; the update then removes it from the receiver.
		tapRow(page, R.id.Push_List_LlistView, 0);
		page.findViewById(R.id.Push_List_Update_Button).performClick();
		waitForToast(R.string.remote_setting_push_notification_list_update_ok);
		assertEquals("[PHONEB]", host.receiver.getPushList().values().toString());
		// The page reloads the receiver's list, which now has one row.
		waitFor("the new list", 5000, () -> list.getAdapter().getCount() == 1);
	}

	@Test
	public void dateAndTimeAreSetOnTheDevice() throws Exception {
		open(R.string.remote_setting_date_time);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((DatePicker) dialog.findViewById(R.id.Date_Time_datePicker)).updateDate(2031, Calendar.MARCH, 7);
		TimePicker time = (TimePicker) dialog.findViewById(R.id.Date_Time_timePicker);
		time.setCurrentHour(21);
		time.setCurrentMinute(5);
		dialog.findViewById(R.id.Date_Time_Set).performClick();
		// The year changes only once the new date has reached the receiver.
		waitFor("the device clock", 10000, () -> host.receiver.getDateTime().get(Calendar.YEAR) == 2031);
		Calendar clock = host.receiver.getDateTime();
		assertEquals(Arrays.asList(2031, Calendar.MARCH, 7, 21, 5), Arrays.asList(clock.get(Calendar.YEAR), clock.get(Calendar.MONTH),
				clock.get(Calendar.DAY_OF_MONTH), clock.get(Calendar.HOUR_OF_DAY), clock.get(Calendar.MINUTE)));
	}

	/** Formats the storage in row p of the format page, confirming, and waits for the result shown. */
	private static void format(View page, int p, int result) throws Exception {
		// Clears toasts so that a second success is not matched by the first one's text.
		ShadowToast.reset();
		tapRow(page, R.id.remote_setting_detail_listview, p);
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		waitForToast(result);
	}

	@Test
	public void storageFormatShowsProgressAndResult() throws Exception {
		host.receiver.setStorageBits(0x0B); // USB, SD and USB partition 2
		View page = open(R.string.remote_setting_storage_format).getView();
		ListView list = (ListView) page.findViewById(R.id.remote_setting_detail_listview);
		// Rows follow the order SD, USB, then USB partition 2 with its number appended.
		assertEquals(text(R.string.remote_setting_storage_SD), list.getAdapter().getItem(0));
		assertEquals(text(R.string.remote_setting_storage_USB) + " 2", list.getAdapter().getItem(2));
		// Clears the dialog record so that the progress dialog found belongs to this format.
		ShadowDialog.reset();
		format(page, 0, R.string.remote_setting_storage_format_success);
		Dialog progress = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).findFirst().get();
		// The progress dialog reached 100 and was closed.
		assertEquals(100, ((ProgressDialog) progress).getProgress());
		assertFalse(progress.isShowing());
		format(page, 1, R.string.remote_setting_storage_format_success);
		host.receiver.setStorageBits(0x03); // the partition is gone: formatting it fails
		format(page, 2, R.string.remote_setting_storage_format_fail);
	}

	@Test
	public void storageFormatListsAPartitionReportedByTheFormat() throws Exception {
		View page = open(R.string.remote_setting_storage_format).getView();
		// Set after the page opened, so the partition appears only through the format's result.
		host.receiver.setStorageBits(0x0B); // USB partition 2 is reported with the result
		format(page, 0, R.string.remote_setting_storage_format_success);
		idle();
		assertEquals(3, ((ListView) page.findViewById(R.id.remote_setting_detail_listview)).getCount());
	}

	@Test
	public void systemInfoShowsTheDeviceAndSwitchesRfPower() throws Exception {
		menu();
		Fragment menu = shown();
		Field rfState = RemoteSettingMenuFragment.class.getDeclaredField("rfPowerEnhanceEnable");
		rfState.setAccessible(true);
		// The menu asks for the RF power state separately from the time, so it is polled on the
		// menu fragment's private field.
		waitFor("the RF power state", 5000, () -> rfState.getBoolean(menu)); // asked for apart from the time
		View page = open(R.string.remote_setting_system_info).getView();
		ListView firmware = (ListView) page.findViewById(R.id.remote_setting_system_info_ListView);
		waitFor("the system info", 10000, () -> "66051".equals(((Map<?, ?>) firmware.getAdapter().getItem(0)).get("SubItem")));
		View rf = switchOf(page, R.id.remote_setting_rf_power_enhance_relative_layout);
		// The switch starts on; clicking it must bring the receiver's RF power to 0.
		assertTrue(((Checkable) rf).isChecked());
		rf.performClick();
		waitFor("RF power off", 10000, () -> host.receiver.getRfPower() == 0);
	}

	@Test
	public void type3RecordPagesAreSaved() throws Exception {
		connectAsType3();
		View page = open(R.string.remote_setting_record_schedule).getView();
		tapRow(page, R.id.RecordSchedulerListView, 0);
		AlertDialog edit = dialog();
		edit.findViewById(R.id.SchedulerSettingModeLayout).performClick();
		// The schedule mode choice is stored at 0x0722, checked below.
		choose(1); // continuous
		press(edit, AlertDialog.BUTTON_POSITIVE);
		activity.onBackPressed();
		page = open(R.string.remote_setting_motion_sensitifity).getView();
		tapRow(page, R.id.remote_setting_detail_listview, 1);
		choose(0); // channel 2 off
		activity.onBackPressed();
		page = open(R.string.remote_setting_detection).getView();
		tapRow(page, R.id.remote_setting_detail_listview, 1);
		choose(2); // record 120 s after motion
		// Saving all three pages at once: it waits for the detection time byte, then checks the
		// schedule mode and the motion sensitivity of channel 2.
		byte[] saved = save(0x0499 + 7, 120);
		assertEquals(1, saved[0x0722]);
		assertEquals(0, saved[0x0499 + 16 + 4]);
	}

	@Test
	public void type3SystemPagesAreSaved() throws Exception {
		connectAsType3();
		open(R.string.remote_setting_device_language);
		choose(2); // Spanish
		open(R.string.remote_setting_idle_display);
		choose(1); // smart quad
		open(R.string.remote_setting_power_saving);
		choose(2); // screen always on
		// Waits for the language byte, then checks the idle display and power-saving bytes.
		byte[] saved = save(0x0481, 2);
		assertEquals(1, saved[0x0489]);
		assertEquals(2, saved[0x0717]);
	}
}
