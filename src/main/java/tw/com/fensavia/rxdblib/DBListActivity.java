/*
 * Lists the stored entries by name and id from DBHelper.getAll. Tapping one saves its row id in
 * the default SharedPreferences under dbSelectedId and closes the list. A long press opens a
 * context menu to edit the entry in DBUpgradeActivity or to delete it after a confirmation.
 * Options from the launching Intent are kept in fields and passed on as extras to the add and edit
 * screens, and each return from those screens rebuilds the list. On the first refresh, an empty
 * list with AUTO_DISPLAY_ADD set opens DBAddActivity right away.
 */
package tw.com.fensavia.rxdblib;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

public class DBListActivity extends ListActivity {

	private static final int DB_LIST_CONTEXT_MENU_MODIFY = 201;
	private static final int DB_LIST_CONTEXT_MENU_DELETE = 202;
	/**
	 * Static copy of the saved selection, where -1 means nothing is selected. onCreate loads it
	 * from prefs, and both a click and the deletion of the selected row write it back.
	 */
	private static long selectedDbListId;
	/**
	 * Static and shared across instances. It comes from the Intent extra, or from the resource
	 * when the extra is missing, or else it is null. It is forwarded unchanged to the add and edit
	 * screens.
	 */
	private static String default_password_string;
	

	private DBHelper settingDB;
	private Button addNewButton;
	/**
	 * Assigned in onCreate only after the first refreshList, so that first refresh must not use
	 * it.
	 */
	SharedPreferences prefs;

	private boolean db_set_channels = false;
	private boolean auto_display_add = false;
	/**
	 * Lets the auto-add check in refreshList run only on the first call. Returning from an add
	 * screen that saved nothing therefore does not open it again.
	 */
	private boolean refresh_list_first = true;
	private boolean crc_append = false;
	private boolean check_default_pw = false;
	private boolean check_default_pw_v2 = false;
	private int set_channels_default = 0;
	
	private final String TAG = "DBListActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(DBGetResource.getResourseIdByName(getBaseContext().getPackageName(), "layout", "rx_list"));
		settingDB = new DBHelper(getBaseContext());
		db_set_channels = getIntent().getBooleanExtra(DBConstants.SET_CHANNELS, false);
		Log.d(TAG, "db_set_channels:"+db_set_channels);
		auto_display_add = getIntent().getBooleanExtra(DBConstants.AUTO_DISPLAY_ADD, false);
		set_channels_default = getIntent().getIntExtra(DBConstants.SET_CHANNELS_DEFAULT, 0);
		crc_append = getIntent().getBooleanExtra(DBConstants.CRC_APPEND, false);
		check_default_pw = getIntent().getBooleanExtra(DBConstants.CHECK_DEFAULT_PASSWORD, false);
		check_default_pw_v2 = getIntent().getBooleanExtra(DBConstants.CHECK_DEFAULT_PASSWORD_V2, false);
		default_password_string = getIntent().getStringExtra(DBConstants.DEFAULT_PASSWORD);
		
		if (default_password_string == null) {
			if (DBGetResource.getResourseIdByName(getBaseContext().getPackageName(), "string", 
					"default_password_string") != 0)
				default_password_string = getString(DBGetResource.getResourseIdByName(getBaseContext().getPackageName(), "string", 
						"default_password_string"));
		}
		
		Log.d(TAG, "check "+check_default_pw+"/"+check_default_pw_v2+" pw:"+default_password_string);
		
		// initUI must run after the flags are read, because the add button forwards them.
		initUI();
		
		refreshList();
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Falls back to -1 when nothing has been saved yet.
		selectedDbListId = prefs.getLong("dbSelectedId", -1L);
		
		registerForContextMenu(getListView());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Refreshes whatever the request or result code, because the add or edit screen may have
		// changed rows.
		refreshList();
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// For a cursor-backed adapter the item id is the row's _id value.
		long uid = l.getItemIdAtPosition(position);
		
		// commit writes the value synchronously, so it is stored before finish returns control to
		// the caller.
		prefs.edit().putLong("dbSelectedId", uid).commit();
		Log.d(TAG, "DB list selected id:"+uid);
		selectedDbListId = uid;
		
		finish();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		ListView listview = (ListView) v;
		int selectPosition = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
		// Looks the row up by its id so its name can be the menu header.
		DBContactModel dbItem = settingDB.get(listview.getItemIdAtPosition(selectPosition));
		menu.setHeaderTitle(dbItem.getName());

		menu.add(0, DB_LIST_CONTEXT_MENU_MODIFY, 1, getString(DBGetResource.getResourseIdByName(getBaseContext().getPackageName(), "string", 
				"menu_update")));
		menu.add(0, DB_LIST_CONTEXT_MENU_DELETE, 2, getString(DBGetResource.getResourseIdByName(getBaseContext().getPackageName(), "string", 
				"menu_delete")));
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int selectedPosition = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;
		// The position comes from the menu info and is turned into the row id, which both actions
		// use.
		long uid = getListView().getItemIdAtPosition(selectedPosition);

		switch (item.getItemId()) {
		case DB_LIST_CONTEXT_MENU_MODIFY:
			Intent updateIntent = new Intent(getBaseContext(), DBUpgradeActivity.class);
			// The edit screen gets the row id as a long extra named uid. SET_CHANNELS_DEFAULT is
			// not passed to it.
			updateIntent.putExtra("uid", uid);
			updateIntent.putExtra(DBConstants.SET_CHANNELS, db_set_channels);
			updateIntent.putExtra(DBConstants.CRC_APPEND, crc_append);
			updateIntent.putExtra(DBConstants.CHECK_DEFAULT_PASSWORD, check_default_pw);
			updateIntent.putExtra(DBConstants.CHECK_DEFAULT_PASSWORD_V2, check_default_pw_v2);
			updateIntent.putExtra(DBConstants.DEFAULT_PASSWORD, default_password_string);
			Log.d(TAG, "update DB "+ check_default_pw+" pw:"+default_password_string);
			// onActivityResult refreshes the list whatever the edit screen returns.
			startActivityForResult(updateIntent, 1);
			break;
		case DB_LIST_CONTEXT_MENU_DELETE:
			showDeleteDialog(uid);
			break;
		default:
			break;
		}
		return true;
	}
	
	private void deleteDBItem(long uid) {
		// A count above 0 means a row was removed.
		int result = settingDB.delete(uid);
		if (result > 0) {
			Toast.makeText(getBaseContext(), getString(DBGetResource.getResourseIdByName(getBaseContext().getPackageName(), "string", 
					"msg_delete_success")),
					Toast.LENGTH_LONG).show();
			// When the deleted row was the selected one, the stored selection is reset to -1 so it
			// no longer points at that row.
			if (uid == selectedDbListId) {
				selectedDbListId = -1L;
				prefs.edit().putLong("dbSelectedId", selectedDbListId).commit();
			}
		} else {
			Toast.makeText(getBaseContext(), getString(DBGetResource.getResourseIdByName(getBaseContext().getPackageName(), "string", 
					"msg_delete_fail")),
					Toast.LENGTH_LONG).show();
		}
		// Runs on failure too, so the list always matches the table after a delete attempt.
		refreshList();
	}
	
	private void showDeleteDialog(final long uid) {
		String checkMsg = getString(DBGetResource.getResourseIdByName(getBaseContext().getPackageName(), "string", 
				"msg_delete_confirm"));
		Dialog dialog = genDialog(getString(DBGetResource.getResourseIdByName(getBaseContext().getPackageName(), "string", 
				"dialog_confirm_title")), 
				checkMsg, 
				android.R.drawable.ic_dialog_alert,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteDBItem(uid);
					}
				},
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancel deletes nothing and only rebuilds the list.
						refreshList();
					}
				});
		dialog.show();
	}

	/**
	 * Same builder as in DBAddActivity: the dialog cannot be cancelled, and OK and Cancel are
	 * added only for non-null listeners.
	 */
	private Dialog genDialog(String title, String msg, int title_icon, DialogInterface.OnClickListener positiveEvent, DialogInterface.OnClickListener negativeEvent) {
		AlertDialog.Builder dialog_builder = new AlertDialog.Builder(this).setIcon(title_icon).setTitle(title).setMessage(msg);
		if (positiveEvent != null) 
			dialog_builder.setPositiveButton(getString(DBGetResource.getResourseIdByName(getBaseContext().getPackageName(), "string", 
			"button_ok")), positiveEvent);
		if (negativeEvent != null) 
			dialog_builder.setNegativeButton(getString(DBGetResource.getResourseIdByName(getBaseContext().getPackageName(), "string", 
			"button_cancel")), negativeEvent);
		dialog_builder.setCancelable(false);
		return dialog_builder.create();
	}

	private void initUI() {
		addNewButton = (Button) findViewById(DBGetResource.getResourseIdByName(getBaseContext().getPackageName(), "id", 
				"add_button"));
		// Opens the add screen with every forwarded option. Its request code 1 leads back to
		// onActivityResult and a refresh.
		addNewButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent addIntent = new Intent(getBaseContext(), DBAddActivity.class);
				addIntent.putExtra(DBConstants.SET_CHANNELS, db_set_channels);
				addIntent.putExtra(DBConstants.SET_CHANNELS_DEFAULT, set_channels_default);
				addIntent.putExtra(DBConstants.CRC_APPEND, crc_append);
				addIntent.putExtra(DBConstants.CHECK_DEFAULT_PASSWORD, check_default_pw);
				addIntent.putExtra(DBConstants.CHECK_DEFAULT_PASSWORD_V2, check_default_pw_v2);
				addIntent.putExtra(DBConstants.DEFAULT_PASSWORD, default_password_string);
				
				startActivityForResult(addIntent, 1);
			}
		});

	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void refreshList() {
		Log.d(TAG, "refreshList");
		Cursor c = settingDB.getAll();
		Log.d(TAG, "refreshList");
		// A null cursor is only logged. An adapter without a cursor has a count of 0, so the list
		// shows up empty.
		if (c == null) {
			Log.d(TAG, "c == null");
		}
		
		// Each rx_list_item row shows the NAME column in list_item_name and the ID column in
		// list_item_rxid.
		SimpleCursorAdapter adapter;
		// the constructor with flags needs API 11
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) 
			adapter = new SimpleCursorAdapter(this, 
				DBGetResource.getResourseIdByName(getBaseContext().getPackageName(), "layout", "rx_list_item"),
				c, 
				new String[] { DBConstants.NAME, DBConstants.ID },
				new int[] { DBGetResource.getResourseIdByName(getBaseContext().getPackageName(), "id", "list_item_name"),
					DBGetResource.getResourseIdByName(getBaseContext().getPackageName(), "id", "list_item_rxid") } );
		else 
			adapter = new SimpleCursorAdapter(this, 
				DBGetResource.getResourseIdByName(getBaseContext().getPackageName(), "layout", "rx_list_item"),
				c, 
				new String[] { DBConstants.NAME, DBConstants.ID },
				new int[] { DBGetResource.getResourseIdByName(getBaseContext().getPackageName(), "id", "list_item_name"),
					DBGetResource.getResourseIdByName(getBaseContext().getPackageName(), "id", "list_item_rxid") }, 0 );
		
		// Because the flag is cleared before the check, the auto-add can fire at most once per
		// activity instance.
		if (refresh_list_first == true) {
			refresh_list_first = false;
			// if no item, auto display the add dialog
			if (adapter.getCount() == 0 && auto_display_add == true) {
				Intent addIntent = new Intent(getBaseContext(), DBAddActivity.class);
				addIntent.putExtra(DBConstants.SET_CHANNELS, db_set_channels);
				addIntent.putExtra(DBConstants.SET_CHANNELS_DEFAULT, set_channels_default);
				addIntent.putExtra(DBConstants.CRC_APPEND, crc_append);
				addIntent.putExtra(DBConstants.CHECK_DEFAULT_PASSWORD, check_default_pw);
				addIntent.putExtra(DBConstants.CHECK_DEFAULT_PASSWORD_V2, check_default_pw_v2);
				addIntent.putExtra(DBConstants.DEFAULT_PASSWORD, default_password_string);
				
				startActivityForResult(addIntent, 1);
			}
		}
		
		// The adapter being replaced closes its cursor; only the new adapter's stays open.
		if (getListAdapter() != null)
			((SimpleCursorAdapter) getListAdapter()).changeCursor(null);
		// Installed after the old adapter gives up its cursor, so only the cursor from this query
		// stays open.
		setListAdapter(adapter);
	}
}
