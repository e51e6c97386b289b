/*
 * Runs the settings pages inside a Robolectric activity against a 2048-byte block that the test
 * owns. Bytes are seeded at fixed offsets, the page is opened, and its rows and list dialogs are
 * clicked. The change records RemoteSetting produces are then written back into the same block and
 * checked byte by byte. Every page goes through open(), which rebinds the block, so each check
 * starts from what was seeded. Other checks pop a page back from the back stack, or stop and
 * restart its activity, and then count rows and dialog choices on the rebuilt views.
 */
package com.fensavia.remotesettinguilib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TimePicker;

import java.nio.ByteBuffer;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import tw.com.fensavia.streaminglib.RemoteSetting;
import tw.com.fensavia.streaminglib.RemoteSetting.RecordSchedulerEventTypeMode4;
import tw.com.fensavia.streaminglib.StreamingRx;

/**
 * The Type 3 detection and record schedule pages, driven as the menu drives them, and the settings
 * block that RemoteSetting writes back from what was chosen; and pages that their host shows again
 * from its back stack or after a stop.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteSettingType3PagesTest {
    /**
     * All zeros unless a test seeds it. RemoteSetting reads it through the wrapping ByteBuffer,
     * and applyChanges writes into it.
     */
    private final byte[] block = new byte[2048];
    /**
     * Built with only a name; the tests take its RemoteSetting object and hand the rx to pages.
     */
    private final StreamingRx rx = new StreamingRx("rx", null, null, null, null);
    /**
     * Set by open() and read afterwards by applyChanges and the assertions.
     */
    private RemoteSetting rs;

    /**
     * Re-reads the block, so bytes seeded before the call are seen. It puts the page in a new
     * activity's content with a back stack entry for shownAgain, and runs the transaction at once
     * so the page's view exists before the list is looked up.
     */
    private ListView open(RemoteSettingFragmentBase page, int listId) {
        rs = rx.getRemoteSettingObj();
        rs.setBinarySetting(ByteBuffer.wrap(block));
        // A fresh activity per call, so pages opened earlier in the same test do not share its
        // back stack.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, page).addToBackStack(null).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        return (ListView) page.getView().findViewById(listId);
    }

    private AlertDialog clickRow(ListView list, int row) {
        // getView builds the row so performItemClick has a view; the dialog the click opened is
        // the latest one Robolectric recorded.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getItemIdAtPosition(row));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void choose(AlertDialog dialog, int item) {
        shadowOf(dialog).clickOnItem(item);
        // Runs what the choice posted to the main looper before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Writes the change records into the block, as the device does with command 0x1E. */
    private void applyChanges() {
        // Records are read in sequence as offset, length and bytes; for example offset 0x488,
        // length 1 and byte 1 would set block[0x488] to 1.
        ByteBuffer records = rs.modifySettingbinary();
        while (records.hasRemaining()) {
            // Both shorts are signed, which is enough here because every offset into a 2048-byte
            // block is below 0x8000.
            int offset = records.getShort();
            records.get(block, offset, records.getShort());
        }
    }

    @Test
    public void detectionChoicesWriteAlarmAndRecordTimes() {
        for (int ch = 0; ch < 4; ch++) {
            // Seeds 30 into one byte per channel for four channels, 16 bytes apart from 0x4a0, so
            // the change to 120 must show in every channel.
            block[0x499 + 7 + ch * 16] = 30;
        }
        RemoteSettingDetectionFragmentList page = new RemoteSettingDetectionFragmentList();
        page.setStreamingRx(rx);
        page.setFragmentLevel(new FragmentLevel());
        page.setTwoPages(false);
        ListView list = open(page, R.id.remote_setting_detail_listview);

        // Picking the value already in the block must not mark the settings modified.
        choose(clickRow(list, 2), 0);    // video loss: Off, as it already is
        assertFalse(rs.isModifiy());
        choose(clickRow(list, 0), 2);    // motion alarm: 10 seconds
        choose(clickRow(list, 1), 2);    // motion record: 120 seconds
        choose(clickRow(list, 2), 1);    // video loss: 5 seconds
        applyChanges();

        // Each choice writes a flag byte and a seconds byte: motion alarm at 0x488 and 0x7ff,
        // video loss at 0x487 and 0x7fe. Motion record writes the same 120 into all four channel
        // bytes.
        assertEquals(1, block[0x488]);
        assertEquals(10, block[0x7ff]);
        for (int ch = 0; ch < 4; ch++) {
            assertEquals(120, block[0x499 + 7 + ch * 16] & 0xff);
        }
        assertEquals(1, block[0x487]);
        assertEquals(5, block[0x7fe]);
    }

    /** Shows another page over this one and goes Back to it, so the same page makes its view again. */
    private View shownAgain(Fragment page) {
        // Replacing the page with an empty fragment and popping back destroys its view and makes
        // it build one again on the same instance; the new view is returned.
        FragmentManager manager = page.getFragmentManager();
        manager.beginTransaction().replace(android.R.id.content, new Fragment()).addToBackStack(null).commit();
        manager.executePendingTransactions();
        manager.popBackStackImmediate();
        return page.getView();
    }

    /** Taps a row that opens a list dialog and counts its choices. */
    private int choices(View row) {
        // performClick opens the dialog, and the count of its list is the number of choices
        // offered.
        row.performClick();
        return ShadowAlertDialog.getLatestAlertDialog().getListView().getCount();
    }

    @Test
    public void pagesShownAgainKeepTheirRowsAndChoices() {
        // The setting type is set before the page opens. Under type 3 the sensitivity dialog is
        // expected to have 4 choices, and row 1 is expected to map to channel 1.
        rx.getRemoteSettingObj().setSettingType(RemoteSetting.SettingType.Setting_Type_3);
        RemoteSettingMotionSensitivityFragmentList sensitivity = new RemoteSettingMotionSensitivityFragmentList();
        sensitivity.setStreamingRx(rx);
        sensitivity.setFragmentLevel(new FragmentLevel());
        sensitivity.setChannels(4);
        open(sensitivity, R.id.remote_setting_detail_listview);
        AlertDialog dialog = clickRow((ListView) shownAgain(sensitivity).findViewById(R.id.remote_setting_detail_listview), 1);
        assertEquals(4, dialog.getListView().getCount());
        choose(dialog, 3);
        assertEquals(RemoteSetting.MotionSensitivity.PIR_ON_OR_MOTION_HIGH, rs.getChannelMotionSensitivity(1));

        RemoteSettingPushSettingFragment push = new RemoteSettingPushSettingFragment();
        push.setStreamingRx(rx);
        push.setFragmentLevel(new FragmentLevel());
        open(push, R.id.remote_setting_detail_listview);
        // The push interval dialog must still list 5 choices on the rebuilt view.
        assertEquals(5, choices(shownAgain(push).findViewById(R.id.Push_Setting_Interval_Layout)));

        // Type 2 for the motion page, where 3 sensitivity choices and 57 stop conditions are
        // expected.
        rx.getRemoteSettingObj().setSettingType(RemoteSetting.SettingType.Setting_Type_2);
        RemoteSettingMotionDetectionFragment motion = new RemoteSettingMotionDetectionFragment();
        motion.setStreamingRx(rx);
        motion.setFragmentLevel(new FragmentLevel());
        open(motion, R.id.remote_setting_detail_listview);
        View page = shownAgain(motion);
        assertEquals(3, choices(page.findViewById(R.id.Motion_Sensitivity_Layout)));
        assertEquals(57, choices(page.findViewById(R.id.Motion_Stop_Condition_Layout)));

        RemoteSettingCameraFragmentList camera = new RemoteSettingCameraFragmentList();
        camera.setStreamingRx(rx);
        camera.setFragmentLevel(new FragmentLevel());
        open(camera, R.id.remote_setting_detail_listview);
        ListView rows = (ListView) shownAgain(camera).findViewById(R.id.remote_setting_detail_listview);
        // The camera page keeps 4 rows, and the dialog of its last row offers 4 choices.
        assertEquals(4, rows.getCount());
        assertEquals(4, clickRow(rows, 3).getListView().getCount());

        // One schedule, every day from 8:00 to 9:00.
        System.arraycopy(new byte[] {1, 0, 24, 0, 0, 0, 0, 0, 8, 0, 9, 0}, 0, block, 0x400, 12);
        // Device date handed to the schedule page through setDeviceDateTime before it opens, under
        // the keys year, month and day.
        Bundle now = new Bundle();
        now.putShort("year", (short) 2030);
        now.putByte("month", (byte) 3);
        now.putByte("day", (byte) 7);
        RemoteSettingRecordSchedulerMode1FragmentList schedule = new RemoteSettingRecordSchedulerMode1FragmentList();
        schedule.setStreamingRx(rx);
        schedule.setFragmentLevel(new FragmentLevel());
        schedule.setDeviceDateTime(now);
        open(schedule, R.id.RecordSchedulerListView);
        // The one seeded schedule is still the only row after the view is rebuilt.
        assertEquals(1, ((ListView) shownAgain(schedule).findViewById(R.id.RecordSchedulerListView)).getCount());

        RemoteSettingRecordSchedulerMode4FragmentList grid = new RemoteSettingRecordSchedulerMode4FragmentList();
        grid.setStreamingRx(rx);
        grid.setFragmentLevel(new FragmentLevel());
        open(grid, R.id.remote_setting_detail_listview);
        page = shownAgain(grid);
        ViewGroup layout = (ViewGroup) page.findViewById(R.id.RecordSchedulerMode4Layout);
        // The last child of the grid layout holds the hour columns; child 2 is 02:00, and its
        // first child is the tap target for every day.
        ViewGroup hours = (ViewGroup) layout.getChildAt(layout.getChildCount() - 1);
        ((ViewGroup) hours.getChildAt(2)).getChildAt(0).performClick(); // 02:00 every day
        ViewGroup titles = (ViewGroup) page.findViewById(R.id.RecordSchedulerMode4LinearLayout);
        ((ViewGroup) titles.getChildAt(titles.getChildCount() - 1)).getChildAt(1).performClick(); // Monday
        RecordSchedulerEventTypeMode4[][] week = rs.getRecordSchedulerM4ByChannel(0);
        // The hour tap is checked at day index 6, hour 2, and the Monday tap at day index 0, hour
        // 11; both must be Hand_Control.
        assertEquals(RecordSchedulerEventTypeMode4.Hand_Control, week[6][2]);
        assertEquals(RecordSchedulerEventTypeMode4.Hand_Control, week[0][11]);
    }

    @Test
    public void motionAreaShowsItsPictureAfterTheAppComesBack() {
        // The block is bound directly, without open(), because this page is added rather than
        // replaced and has no list to return.
        rx.getRemoteSettingObj().setBinarySetting(ByteBuffer.wrap(block));
        RemoteSettingMotionArea area = new RemoteSettingMotionArea();
        area.setStreamingRx(rx);
        area.setFragmentLevel(new FragmentLevel());
        area.setCameras(new HashMap<Integer, Bitmap>()); // no camera picture yet: the placeholder shows
        // setup() takes the activity through create, start and resume before the page is added.
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, area).commit();
        host.get().getSupportFragmentManager().executePendingTransactions();
        host.pause().stop().restart().resume(); // the user leaves the app and comes back
        ImageView picture = (ImageView) area.getView().findViewById(R.id.MotionAreaImageView);
        // The placeholder drawable must hold a bitmap that was not recycled across the stop and
        // restart.
        assertFalse(((BitmapDrawable) picture.getDrawable()).getBitmap().isRecycled());
    }

    @Test
    public void recordScheduleEditsWriteTheTabsList() {
        // All-channels item 0: continuous, every day, 8:00 to 17:30.
        System.arraycopy(new byte[] {1, 10, 8, 0, 17, 30}, 0, block, 0x722, 6);
        RemoteSettingRecordSchedulerFragmentList page = new RemoteSettingRecordSchedulerFragmentList();
        page.setStreamingRx(rx);
        page.setFragmentLevel(new FragmentLevel());
        page.setTwoPages(false);
        ListView list = open(page, R.id.RecordSchedulerListView);

        // Clearing the entry keeps its slot, date and times.
        AlertDialog edit = clickRow(list, 0);
        // The mode row opens a list dialog over the edit dialog. Choice 0 clears the entry, and
        // the positive button saves it.
        edit.findViewById(R.id.SchedulerSettingModeLayout).performClick();
        choose(ShadowAlertDialog.getLatestAlertDialog(), 0);
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the save before the next edit starts.
        shadowOf(Looper.getMainLooper()).idle();

        // Channel 2, entry 3: motion recording on Saturdays, 22:15 to 23:45.
        ((TabHost) page.getView().findViewById(R.id.detail_tabhost)).setCurrentTab(2);
        // Tab 2 shows channel 2's entries, so row 3 is its entry 3.
        edit = clickRow(list, 3);
        edit.findViewById(R.id.SchedulerSettingModeLayout).performClick();
        // Mode choice 2 and date choice 9 are stored as those indices, the first two bytes of the
        // slot.
        choose(ShadowAlertDialog.getLatestAlertDialog(), 2);
        edit.findViewById(R.id.SchedulerSettingDateLayout).performClick();
        choose(ShadowAlertDialog.getLatestAlertDialog(), 9);
        TimePicker start = (TimePicker) edit.findViewById(R.id.SchedulerSettingStartTimePicker);
        TimePicker end = (TimePicker) edit.findViewById(R.id.SchedulerSettingEndTimePicker);
        start.setCurrentHour(22);
        start.setCurrentMinute(15);
        end.setCurrentHour(23);
        end.setCurrentMinute(45);
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The records are written into the block only now, so both edits are checked together.
        applyChanges();

        // Entry layout is mode, date, start hour, start minute, end hour, end minute. Clearing
        // changed only the mode byte to 0, and the untouched neighbouring entry stays zero.
        assertEquals("[0, 10, 8, 0, 17, 30]", slot(0, 0));
        assertEquals("[2, 9, 22, 15, 23, 45]", slot(2, 3));
        assertEquals("[0, 0, 0, 0, 0, 0]", slot(2, 2));
    }

    /** The 6 bytes of one entry; group 0 is all channels, group n is channel n. */
    private String slot(int group, int item) {
        // Groups are 30 bytes, room for five 6-byte entries; group 2, item 3 starts at 0x722 + 60
        // + 18 = 0x770.
        int at = 0x722 + group * 30 + item * 6;
        return java.util.Arrays.toString(java.util.Arrays.copyOfRange(block, at, at + 6));
    }
}
