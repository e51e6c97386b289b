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
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.DatePicker;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TimePicker;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Calendar;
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

import tw.com.fensavia.streaminglib.RemoteSetting;
import tw.com.fensavia.streaminglib.StreamingRx;

/**
 * The remote setting pages, from the app's menu "remote setting" against the stand-in receiver:
 * a page changes the settings and Back at the menu saves them, or the page sends its command at once.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteSettingPagesTest {
	private final AppHost host = new AppHost();
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		host.start();
		AppHost.addDevice("Home", RX_ID, PASSWORD, 0x0111);
	}

	@After
	public void tearDown() throws Exception {
		if (controller != null)
			controller.pause().stop().destroy();
		host.stop();
	}

	private static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Fragment shown() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.null_layput);
	}

	/** The title of a menu row: a plain string or a two-line row's "Item". */
	@SuppressWarnings("unchecked")
	private static String title(Object row) {
		return row instanceof Map ? ((Map<String, String>) row).get("Item") : row.toString();
	}

	/** Connects, enters remote settings from the app's menu and opens the menu row titled row. */
	private Fragment open(int row) throws Exception {
		if (activity == null) {
			controller = AppHost.launch();
			activity = controller.get();
			AppHost.connect(activity, 0x7);
		}
		if (!(shown() instanceof RemoteSettingMenuFragment)) {
			shadowOf(activity).clickMenuItem(R.id.menu_remote_setting);
			waitFor("the remote setting menu", 10000, () -> shown() instanceof RemoteSettingMenuFragment);
		}
		ViewGroup lists = (ViewGroup) shown().getView().findViewById(R.id.remote_setting_menu_linearlayout);
		for (int i = 0; i < lists.getChildCount(); i++) {
			AdapterView<?> list = (AdapterView<?>) lists.getChildAt(i).findViewById(R.id.remote_setting_menuListView);
			if (list instanceof ExpandableListView) {
				ExpandableListView menu = (ExpandableListView) list;
				ExpandableListAdapter adapter = menu.getExpandableListAdapter();
				for (int g = 0; g < adapter.getGroupCount(); g++)
					for (int c = 0; c < adapter.getChildrenCount(g); c++)
						if (title(adapter.getChild(g, c)).equals(text(row))) {
							menu.collapseGroup(g); // a menu shown again may restore the group open, unknown to the list
							menu.expandGroup(g);
							menu.performItemClick(null, menu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0);
						}
			} else {
				Adapter adapter = list.getAdapter();
				for (int p = 0; p < adapter.getCount(); p++)
					if (title(adapter.getItem(p)).equals(text(row)))
						list.performItemClick(adapter.getView(p, null, list), p, adapter.getItemId(p));
			}
		}
		idle();
		return shown();
	}

	/** Back to the menu, Back again and OK to save; waits until the receiver holds value at offset. */
	private byte[] save(int offset, int value) throws Exception {
		while (!(shown() instanceof RemoteSettingMenuFragment))
			activity.onBackPressed();
		activity.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("the saved setting", 10000, () -> (host.receiver.getSettings()[offset] & 0xFF) == value);
		return host.receiver.getSettings();
	}

	/** Picks an item of the list dialog that is showing. */
	private static void choose(int item) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle();
	}

	/** Taps row p of a list page. */
	private static void tapRow(View page, int listId, int p) {
		ListView list = (ListView) page.findViewById(listId);
		list.performItemClick(list.getAdapter().getView(p, null, list), p, list.getAdapter().getItemId(p));
	}

	/** The switch a page adds at the right of a row. */
	private static View switchOf(View page, int rowId) {
		ViewGroup row = (ViewGroup) page.findViewById(rowId);
		return row.getChildAt(row.getChildCount() - 1);
	}

	private static void waitForToast(int id) throws Exception {
		waitFor(text(id), 10000, () -> text(id).equals(ShadowToast.getTextOfLatestToast()));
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
		byte[] saved = save(0x07CD, 0);
		assertEquals(30, saved[0x07CC]);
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
		assertEquals(0, saved[0x0482]);
		assertEquals(0, saved[0x0490]);
		assertEquals(0, saved[0x0496]);
		assertEquals(30, saved[0x0483]);
		assertEquals(0, saved[0x0488]);
	}

	@Test
	public void pushListRemovesTheUncheckedPhone() throws Exception {
		host.receiver.addPhone("PHONEA");
		host.receiver.addPhone("PHONEB");
		View page = open(R.string.remote_setting_push_notification_list).getView();
		ListView list = (ListView) page.findViewById(R.id.Push_List_LlistView);
		waitFor("the phones", 5000, () -> list.getAdapter().getCount() == 2);
		tapRow(page, R.id.Push_List_LlistView, 0);
		page.findViewById(R.id.Push_List_Update_Button).performClick();
		waitForToast(R.string.remote_setting_push_notification_list_update_ok);
		assertEquals("[PHONEB]", host.receiver.getPushList().values().toString());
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
		waitFor("the device clock", 10000, () -> host.receiver.getDateTime().get(Calendar.YEAR) == 2031);
		Calendar clock = host.receiver.getDateTime();
		assertEquals(Arrays.asList(2031, Calendar.MARCH, 7, 21, 5), Arrays.asList(clock.get(Calendar.YEAR), clock.get(Calendar.MONTH),
				clock.get(Calendar.DAY_OF_MONTH), clock.get(Calendar.HOUR_OF_DAY), clock.get(Calendar.MINUTE)));
	}

	/** Formats the storage in row p of the format page, confirming, and waits for the result shown. */
	private static void format(View page, int p, int result) throws Exception {
		ShadowToast.reset();
		tapRow(page, R.id.remote_setting_detail_listview, p);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast(result);
	}

	@Test
	public void storageFormatShowsProgressAndResult() throws Exception {
		host.receiver.setStorageBits(0x0B); // USB, SD and USB partition 2
		View page = open(R.string.remote_setting_storage_format).getView();
		ListView list = (ListView) page.findViewById(R.id.remote_setting_detail_listview);
		assertEquals(text(R.string.remote_setting_storage_SD), list.getAdapter().getItem(0));
		assertEquals(text(R.string.remote_setting_storage_USB) + " 2", list.getAdapter().getItem(2));
		ShadowDialog.reset();
		format(page, 0, R.string.remote_setting_storage_format_success);
		Dialog progress = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).findFirst().get();
		assertEquals(100, ((ProgressDialog) progress).getProgress());
		assertFalse(progress.isShowing());
		format(page, 1, R.string.remote_setting_storage_format_success);
		host.receiver.setStorageBits(0x03); // the partition is gone: formatting it fails
		format(page, 2, R.string.remote_setting_storage_format_fail);
	}

	@Test
	public void systemInfoShowsTheDeviceAndSwitchesRfPower() throws Exception {
		View page = open(R.string.remote_setting_system_info).getView();
		ListView firmware = (ListView) page.findViewById(R.id.remote_setting_system_info_ListView);
		waitFor("the system info", 10000, () -> "66051".equals(((Map<?, ?>) firmware.getAdapter().getItem(0)).get("SubItem")));
		View rf = switchOf(page, R.id.remote_setting_rf_power_enhance_relative_layout);
		assertTrue(((Checkable) rf).isChecked());
		rf.performClick();
		waitFor("RF power off", 10000, () -> host.receiver.getRfPower() == 0);
	}

	/** Connects, then makes the app's settings object Type 3, as a Type 3 device's would be. */
	private void connectAsType3() throws Exception {
		controller = AppHost.launch();
		activity = controller.get();
		AppHost.connect(activity, 0x7);
		Field rx = MainActivity.class.getDeclaredField("streamingRx");
		rx.setAccessible(true);
		((StreamingRx) rx.get(activity)).getRemoteSettingObj().setSettingType(RemoteSetting.SettingType.Setting_Type_3);
	}

	@Test
	public void type3RecordPagesAreSaved() throws Exception {
		connectAsType3();
		View page = open(R.string.remote_setting_record_schedule).getView();
		tapRow(page, R.id.RecordSchedulerListView, 0);
		AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
		edit.findViewById(R.id.SchedulerSettingModeLayout).performClick();
		choose(1); // continuous
		edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		activity.onBackPressed();
		page = open(R.string.remote_setting_motion_sensitifity).getView();
		tapRow(page, R.id.remote_setting_detail_listview, 1);
		choose(0); // channel 2 off
		activity.onBackPressed();
		page = open(R.string.remote_setting_detection).getView();
		tapRow(page, R.id.remote_setting_detail_listview, 1);
		choose(2); // record 120 s after motion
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
		byte[] saved = save(0x0481, 2);
		assertEquals(1, saved[0x0489]);
		assertEquals(2, saved[0x0717]);
	}
}
