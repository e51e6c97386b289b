/*
 * Stores device entries in one SQLite table, one row per DBContactModel. SQLiteOpenHelper creates
 * the table on first open through onCreate. add and the update methods build ContentValues from a
 * model or from single fields, and get and getById read the first matching row back into a new
 * model. Lookups, updates and deletes by row id compare _ID with the id passed as a string
 * argument.
 */
package tw.com.fensavia.rxdblib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The saved entries: the table DBConstants names, one row per device.
 */
public class DBHelper extends SQLiteOpenHelper implements DBConstants {

	private static final String DATABASE_NAME = "rxdb.db";
	private static final int DATABASE_VERSION = 1;
	/**
	 * Matches the auto-incremented row key, not the device id column ID.
	 */
	private static final String ID_WHERE = _ID + " = ?";

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// AUTOINCREMENT stops the ids of deleted rows from being given out again.
		db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ NAME + " TEXT, " + ID + " TEXT, " + PASSWORD + " TEXT, " + CHANNELS + " INTEGER, "
				+ PUSH_SETTING + " INTEGER, " + PHONENAME + " TEXT, " + SERVER_ADDRESS + " TEXT, "
				+ SERVER_PORT + " INTEGER)");
	}

	/**
	 * Does nothing, so a higher DATABASE_VERSION leaves the existing table as it is.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Every column but _ID is filled, so update(item) overwrites all of them.
	 */
	private ContentValues values(DBContactModel item) {
		ContentValues v = new ContentValues();
		v.put(NAME, item.getName());
		// Typed ids may hold the spaces the key listener lets through; the device id has none.
		v.put(ID, item.getRxId() == null ? null : item.getRxId().replaceAll(" ", ""));
		v.put(PASSWORD, item.getRxPw());
		v.put(CHANNELS, item.getChannels());
		v.put(PUSH_SETTING, item.getPushSetting());
		v.put(PHONENAME, item.getPhoneName());
		v.put(SERVER_ADDRESS, item.getServerAddress());
		v.put(SERVER_PORT, item.getServerPort());
		return v;
	}

	/**
	 * Returns the new row id, or 0 when the row could not be stored.
	 */
	public long add(DBContactModel item) {
		long id = getWritableDatabase().insert(TABLE_NAME, null, values(item));
		// insert returns -1 on failure; it is mapped to 0, which AUTOINCREMENT does not assign as
		// a row id.
		return id == -1 ? 0 : id;
	}

	public DBContactModel get(long id) {
		return first(ID_WHERE, String.valueOf(id));
	}

	public DBContactModel getById(String rxId) {
		// The stored id has no spaces, so an rxId that contains spaces finds no row here.
		return first(ID + " = ?", rxId);
	}

	private DBContactModel first(String where, String arg) {
		// Sorted by _ID, so when several rows match, the oldest is returned; null when none match.
		Cursor c = getReadableDatabase().query(TABLE_NAME, null, where, new String[] { arg }, null, null, _ID);
		try {
			if (!c.moveToFirst()) return null;
			DBContactModel item = new DBContactModel();
			item.setId(c.getLong(c.getColumnIndexOrThrow(_ID)));
			item.setName(c.getString(c.getColumnIndexOrThrow(NAME)));
			item.setRxId(c.getString(c.getColumnIndexOrThrow(ID)));
			item.setRxPw(c.getString(c.getColumnIndexOrThrow(PASSWORD)));
			item.setChannels(c.getInt(c.getColumnIndexOrThrow(CHANNELS)));
			item.setPushSetting(c.getInt(c.getColumnIndexOrThrow(PUSH_SETTING)));
			item.setPhoneName(c.getString(c.getColumnIndexOrThrow(PHONENAME)));
			item.setServerAddress(c.getString(c.getColumnIndexOrThrow(SERVER_ADDRESS)));
			item.setServerPort(c.getInt(c.getColumnIndexOrThrow(SERVER_PORT)));
			return item;
		} finally {
			// The cursor is closed even when getColumnIndexOrThrow throws for a missing column.
			c.close();
		}
	}

	public Cursor getAll() {
		// The caller owns the returned cursor and must close it.
		return getReadableDatabase().query(TABLE_NAME, null, null, null, null, null, _ID);
	}

	public int getListNumber() {
		return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE_NAME);
	}

	public int update(DBContactModel item) {
		return update(item.getId(), values(item));
	}

	public int update(long id, String phoneName, int pushSetting) {
		ContentValues v = new ContentValues();
		// Only the phone name and push setting change; every other column keeps its value.
		v.put(PHONENAME, phoneName);
		v.put(PUSH_SETTING, pushSetting);
		return update(id, v);
	}

	public int updateServerInfo(long id, String serverAddress, int serverPort) {
		ContentValues v = new ContentValues();
		v.put(SERVER_ADDRESS, serverAddress);
		v.put(SERVER_PORT, serverPort);
		return update(id, v);
	}

	private int update(long id, ContentValues v) {
		// Returns the number of rows changed, which is 0 when no row has that id.
		return getWritableDatabase().update(TABLE_NAME, v, ID_WHERE, new String[] { String.valueOf(id) });
	}

	public int delete(long id) {
		// Returns the number of rows removed, which is 0 for an unknown id.
		return getWritableDatabase().delete(TABLE_NAME, ID_WHERE, new String[] { String.valueOf(id) });
	}
}
