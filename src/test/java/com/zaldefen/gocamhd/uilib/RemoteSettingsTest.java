package com.zaldefen.gocamhd.uilib;

import static com.zaldefen.gocamhd.uilib.AppHost.PASSWORD;
import static com.zaldefen.gocamhd.uilib.AppHost.RX_ID;
import static com.zaldefen.gocamhd.uilib.AppHost.waitFor;
import static org.junit.Assert.assertArrayEquals;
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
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
			waitFor("the device's time", 5000, () -> ((Map<?, ?>) menu().getExpandableListAdapter().getChild(0,
					ExpandableListView.getPackedPositionChild(date))).get("SubItem").toString().contains(":"));
		}
		ExpandableListView menu = menu();
		long position = row(menu, group, row);
		menu.expandGroup(ExpandableListView.getPackedPositionGroup(position));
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
}
