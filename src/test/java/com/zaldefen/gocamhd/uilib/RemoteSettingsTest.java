package com.zaldefen.gocamhd.uilib;

import static com.zaldefen.gocamhd.uilib.AppHost.PASSWORD;
import static com.zaldefen.gocamhd.uilib.AppHost.RX_ID;
import static com.zaldefen.gocamhd.uilib.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.TimePicker;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.fensavia.remotesettinguilib.RemoteSettingMenuFragment;

/**
 * Remote settings through MainActivity's menu against the stand-in receiver (Type 2 pages): each
 * page's change reaches the receiver's settings block when leaving saves, or at once where the
 * page sends a command.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteSettingsTest {
	private final AppHost host = new AppHost();
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private boolean connected;

	@Before
	public void setUp() throws Exception {
		host.start();
		AppHost.addDevice("Home", RX_ID, PASSWORD, 0x0111);
		controller = AppHost.launch();
		activity = controller.get();
	}

	@After
	public void tearDown() throws Exception {
		controller.pause().stop().destroy();
		host.stop();
	}

	private static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Fragment shownPage() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.null_layput);
	}

	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Picks an item of the latest list dialog. */
	private static void choose(int item) {
		shadowOf(dialog()).clickOnItem(item);
		idle();
	}

	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	/** The row of the menu group; its position in the expandable list. */
	@SuppressWarnings("unchecked")
	private static long row(ExpandableListView menu, int group, int row) {
		ExpandableListAdapter groups = menu.getExpandableListAdapter();
		for (int g = 0; g < groups.getGroupCount(); g++)
			for (int c = 0; text(group).equals(((Map<String, String>) groups.getGroup(g)).get("Item")) && c < groups.getChildrenCount(g); c++)
				if (text(row).equals(((Map<String, String>) groups.getChild(g, c)).get("Item")))
					return ExpandableListView.getPackedPositionForChild(g, c);
		throw new AssertionError("no row " + text(row));
	}

	/** Connects, enters remote settings from the menu (once the device's time is in) and opens the page of a row. */
	private Fragment open(int group, int row) throws Exception {
		if (!connected)
			AppHost.connect(activity, 0x7);
		connected = true;
		if (!(shownPage() instanceof RemoteSettingMenuFragment)) {
			shadowOf(activity).clickMenuItem(R.id.menu_remote_setting);
			waitFor("the remote settings menu", 10000, () -> shownPage() instanceof RemoteSettingMenuFragment);
			long date = row(menu(), R.string.remote_setting_system_setting, R.string.remote_setting_date_time);
			waitFor("the device's time", 5000, () -> ((Map<?, ?>) menu().getExpandableListAdapter().getChild(ExpandableListView
					.getPackedPositionGroup(date), ExpandableListView.getPackedPositionChild(date))).get("SubItem").toString().contains(":"));
		}
		ExpandableListView menu = menu();
		long position = row(menu, group, row);
		menu.expandGroup(ExpandableListView.getPackedPositionGroup(position));
		idle();
		menu.performItemClick(null, menu.getFlatListPosition(position), 0);
		idle();
		return shownPage();
	}

	private ExpandableListView menu() {
		return (ExpandableListView) shownPage().getView().findViewById(R.id.remote_setting_menuListView);
	}

	/** Backs out of every page to the menu, then leaves it, answering the save question. */
	private void leave(boolean save) {
		while (!(shownPage() instanceof RemoteSettingMenuFragment)) {
			activity.onBackPressed();
			idle();
		}
		activity.onBackPressed();
		press(dialog(), save ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE);
	}

	/** Waits until the receiver's settings block holds the bytes at the offset. */
	private void waitForBlock(int offset, int... bytes) throws Exception {
		byte[] want = new byte[bytes.length];
		for (int i = 0; i < bytes.length; i++)
			want[i] = (byte) bytes[i];
		waitFor("the settings at " + Integer.toHexString(offset), 5000,
				() -> Arrays.equals(want, Arrays.copyOfRange(host.receiver.getSettings(), offset, offset + bytes.length)));
	}

	@Test
	public void leavingSavesTheChangeOnlyWhenAsked() throws Exception {
		open(R.string.remote_setting_camera_setting, R.string.remote_setting_video_fluency_level);
		choose(2);
		leave(false);
		open(R.string.remote_setting_camera_setting, R.string.remote_setting_video_fluency_level);
		assertEquals(1, host.receiver.getSettings()[0x7BC]);
		choose(0);
		leave(true);
		waitForBlock(0x7BC, 0);
	}

	@Test
	public void pairingCountsDownAndShowsTheNewCamera() throws Exception {
		View page = open(R.string.remote_setting_camera_setting, R.string.remote_setting_channel_3).getView();
		page.findViewById(R.id.Camera_Pairing_Layout).performClick();
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		waitFor("the countdown", 5000, () -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		ProgressDialog countdown = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals(30, countdown.getMax());
		waitFor("the pairing result", 5000, () -> text(R.string.remote_setting_camera_pairing_success).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(countdown.isShowing());
		int id = ByteBuffer.wrap(host.receiver.getSettings(), 0x0C + 3 * 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
		String shown = ((TextView) page.findViewById(R.id.Camera_Parining_Info)).getText().toString();
		assertEquals(Integer.toHexString(id), shown.substring(shown.lastIndexOf(' ') + 1));
	}

	@Test
	public void cameraPageTurnsOffAChannelAndSetsResolutionAndQuality() throws Exception {
		View page = open(R.string.remote_setting_camera_setting, R.string.remote_setting_channel_0).getView();
		ViewGroup active = (ViewGroup) page.findViewById(R.id.Camera_Activity_RelativeLayout);
		active.getChildAt(active.getChildCount() - 1).performClick();
		page.findViewById(R.id.Camera_Resolution_Layout).performClick();
		choose(1);
		page.findViewById(R.id.Camera_Quality_Layout).performClick();
		choose(3);
		leave(true);
		waitForBlock(0x51B, 2, 3);
		assertEquals(0x06, host.receiver.getSettings()[0x1E4]);
	}

	@Test
	public void recordScheduleMode1DeletesAddsAndEdits() throws Exception {
		View page = open(R.string.remote_setting_record_schedule, R.string.remote_setting_record_schedule).getView();
		ListView list = (ListView) page.findViewById(R.id.RecordSchedulerListView);
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		page.findViewById(R.id.remote_setting_record_scheduler_mode1_new_button).performClick();
		AlertDialog edit = dialog();
		edit.findViewById(R.id.SchedulerSettingDateLayout).performClick();
		choose(23); // Saturday, after the 14 dates ahead
		setTime(edit, R.id.SchedulerSettingStartTimePicker, 20, 0);
		setTime(edit, R.id.SchedulerSettingEndTimePicker, 22, 0);
		press(edit, AlertDialog.BUTTON_POSITIVE);
		list.performItemClick(null, 0, 0);
		setTime(dialog(), R.id.SchedulerSettingEndTimePicker, 23, 15);
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		leave(true);
		waitForBlock(0x400, 1, 0, 23, 0, 0, 0, 0, 0, 20, 0, 23, 15, 0, 0, 0, 0, 0, 0, 0);
	}

	private static void setTime(AlertDialog dialog, int picker, int hour, int minute) {
		((TimePicker) dialog.findViewById(picker)).setCurrentHour(hour);
		((TimePicker) dialog.findViewById(picker)).setCurrentMinute(minute);
	}

	/** Mode 4 slot of a channel, day and hour: 0 motion, 1 schedule, 2 by hand. */
	private int mode4(int ch, int day, int hour) {
		int slot = ch * 168 + day * 24 + hour;
		return host.receiver.getSettings()[0x52E + slot / 4] >> slot % 4 * 2 & 3;
	}

	@Test
	public void recordScheduleMode4SetsTheWeeklyGrid() throws Exception {
		Resources app = activity.getResources();
		activity.res = new Resources(app.getAssets(), app.getDisplayMetrics(), app.getConfiguration()) {
			@Override
			public boolean getBoolean(int id) {
				return id == R.bool.schedulerMode4 || super.getBoolean(id);
			}
		};
		View page = open(R.string.remote_setting_record_schedule, R.string.remote_setting_record_schedule).getView();
		((TabHost) page.findViewById(R.id.tabhost)).setCurrentTab(1);
		ViewGroup layout = (ViewGroup) page.findViewById(R.id.RecordSchedulerMode4Layout);
		ViewGroup hours = (ViewGroup) layout.getChildAt(layout.getChildCount() - 1);
		((ViewGroup) hours.getChildAt(3)).getChildAt(1).performClick(); // Monday 03:00
		page.findViewById(R.id.RecordSchedulerNextTomeZone).performClick();
		((ViewGroup) hours.getChildAt(2)).getChildAt(0).performClick(); // 14:00 every day
		leave(true);
		waitFor("the schedule", 5000, () -> mode4(1, 0, 3) == 2);
		for (int day = 0; day < 7; day++)
			assertEquals(2, mode4(1, day, 14));
		assertEquals(0, mode4(1, 1, 3) + mode4(0, 0, 3) + mode4(1, 0, 13));
	}

	@Test
	public void motionDetectionAndAreaPerChannel() throws Exception {
		View page = open(R.string.remote_setting_record_schedule, R.string.remote_setting_motion_detection).getView();
		((TabHost) page.findViewById(R.id.detail_tabhost)).setCurrentTab(1);
		ViewGroup enable = (ViewGroup) page.findViewById(R.id.Motion_Detection_Enable_RelativeLayout);
		enable.getChildAt(enable.getChildCount() - 1).performClick();
		page.findViewById(R.id.Motion_Sensitivity_Layout).performClick();
		choose(0);
		page.findViewById(R.id.Motion_Stop_Condition_Layout).performClick();
		choose(dialog().getListView().getCount() - 1);
		activity.onBackPressed();
		page = open(R.string.remote_setting_record_schedule, R.string.remote_setting_motion_area).getView();
		page.findViewById(activity.getResources().getIdentifier("check_6x8_Row_1_Column_1", "id", activity.getPackageName())).performClick();
		leave(true);
		waitForBlock(0x499 + 16 + 3, 0, 0, 0, 0, 120);
		assertEquals(0x7F, host.receiver.getSettings()[0x499 + 8]);
	}

	@Test
	public void networkSetsTheStaticAddressAndSecurityCode() throws Exception {
		host.receiver.putSettings(0x7DF, (byte) 1);
		View page = open(R.string.remote_setting_system_setting, R.string.remote_setting_network_title).getView();
		assertEquals(text(R.string.remote_setting_system_info_connection_mode_static),
				((TextView) page.findViewById(R.id.remoteSettingNetSubTitle)).getText().toString());
		((EditText) ((ViewGroup) page.findViewById(R.id.remoteSettingNetworkStaticIP_IP_LL)).getChildAt(1)).setText("192.168.1.20");
		((EditText) page.findViewById(R.id.remoteSettingNetwork_SecurotyCode_EditText)).setText("abc123");
		activity.onBackPressed();
		idle();
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		leave(true);
		waitForBlock(0x7E2, 192, 168, 1, 20);
		assertEquals("abc123", host.receiver.getSecurityCode());
	}
}
