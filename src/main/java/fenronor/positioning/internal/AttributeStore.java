/*
 * Keeps one serialized BaseAttribute per package name in a SQLite table, next to a
 * SharedPreferences file that holds an enabled flag and a saved long value. store() turns an
 * attribute into bytes with Java serialization and inserts them, loadAll() reads every row back
 * and turns each blob into an object again, and remove() deletes the rows of one package. The
 * overridden database getters delete the database file and return null when opening throws
 * SQLException, so each caller checks for null before using the database. Every table name, column
 * name, SQL statement, preference key and log text comes from decode().
 */
package fenronor.positioning.internal;

import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.userprofile.attributes.BaseAttribute;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;
import android.util.Log;
import android.util.Pair;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public final class AttributeStore
	extends SQLiteOpenHelper
{
	private final Context context;

	/**
	 * Opened in the constructor and used again by saveLong(); reset() clears the same file through
	 * a fresh lookup.
	 */
	SharedPreferences prefs;
	/**
	 * Shared by onUpgrade() and reset(), so both run the same drop statement before onCreate()
	 * builds the table again.
	 */
	private String dropSql = decode('\0', 32, 11).intern();
	// branch state shared by all members, advanced on every call
	private static int flowState = 1;
	private static int flowTick;
	boolean enabled = true;
	/**
	 * Raised when onUpgrade() runs and when a stored blob cannot be read back as an object.
	 */
	boolean recreate = false;
	/**
	 * key and table are the only inputs of decode() besides its arguments.
	 */
	private static long key = 4548208545309919175L;
	private static char[] table = { };

	public AttributeStore(final Context context)
	{
		// Schema version 4 goes to the parent helper, which calls onUpgrade() when an existing
		// database file carries a lower version.
		super(context, decode('\0', 11, 0).intern(), null, 4);

		this.context = context;

		prefs = this.context.getSharedPreferences(
				decode('\u477d', 18, 43).intern(), Context.MODE_PRIVATE );
		// If the key is missing from the preferences, the flag stays true.
		enabled = prefs.getBoolean(decode('\u66c7', 12, 61).intern(), true);
	}

	@Override
	public final void onCreate(final SQLiteDatabase db)
	{
		flowTick = (flowState + 107) % 128;
		db.execSQL(decode('\u8c66', 76, 73).intern());
		flowState = (flowTick + 51) % 128;
	}

	@Override
	public final void onUpgrade(
			final SQLiteDatabase db, final int oldVer, final int newVer)
	{
		flowState = (flowTick + 71) % 128;
		if (flowState % 2 == 0) { }
		// Stored rows are not migrated: the table is dropped and rebuilt, so an upgrade empties
		// it.
		recreate = true;
		db.execSQL(dropSql);
		onCreate(db);
	}

	@Override
	public final SQLiteDatabase getReadableDatabase()
	{
		flowTick = (flowState + 49) % 128;
		SQLiteDatabase db = null;
		try {
			if (flowTick % 2 == 0) {
				// The parent getter may throw SQLException, and SQLiteException is a subclass of
				// it; the catch below handles both.
				db = super.getReadableDatabase();
			} else {
				db = super.getReadableDatabase();
				((AttributeStore) null).hashCode();
			}
		} catch (final SQLException e) {

			// if the database is corrupted, throw it away
			context.getDatabasePath(decode('\0', 11, 0).intern()).delete();
			AppLogger.getInstance().log(
					ServiceLoggingSettings.LogType.ERROR,
					decode('\0', 43, 149).intern(), e.getMessage());
			// db is still null here, so callers get null while the deleted file lets the next open
			// start with an empty database.
			return db;
		}
		flowState = (flowTick + 113) % 128;
		return db;
	}

	@Override
	public final SQLiteDatabase getWritableDatabase()
	{
		SQLiteDatabase db = null;
		try {
			// Same recovery as getReadableDatabase(): on failure the file is deleted, the error
			// logged and null returned.
			db = super.getWritableDatabase();
		} catch (final SQLException e) {

			// if the database is corrupted, throw it away
			context.getDatabasePath(decode('\0', 11, 0).intern()).delete();
			AppLogger.getInstance().log(
					ServiceLoggingSettings.LogType.ERROR,
					decode('\0', 43, 192).intern(), e.getMessage());
			flowTick = (flowState + 119) % 128;
			return db;
		}
		flowTick = (flowState + 83) % 128;
		flowTick = (flowState + 119) % 128;
		return db;
	}

	public final void remove(final String packageName)
	{
		flowState = (flowTick + 81) % 128;
		SQLiteDatabase db;
		if (flowState % 2 != 0) {
			db = getWritableDatabase();
			if (null == db) {
				return;
			}
		} else {
			db = getWritableDatabase();
			final int length = ((Object[]) null).length;
			if (null == db) {
				return;
			}
		}

		// The second decoded string is the where clause, and packageName is its only bound
		// argument.
		db.delete(decode('\u61cc', 11, 235).intern(), decode('\ua274', 11, 246).intern(),
				new String[] { packageName });
		flowTick = (flowState + 21) % 128;
	}

	public final void store(
			final String packageName, final BaseAttribute attr)
	{
		flowState = (flowTick + 1) % 128;
		SQLiteDatabase db;
		if (flowState % 2 == 0) {
			db = getWritableDatabase();
			final int length = ((Object[]) null).length;
		} else {
			db = getWritableDatabase();
		}
		// A null database means opening failed, so the attribute is dropped without any error
		// reaching the caller.
		if (null == db) {
			flowTick = (flowState + 119) % 128;
			if (flowTick % 2 != 0) {
				((AttributeStore) null).hashCode();
			}
			return;
		}

		final ContentValues values = new ContentValues();
		values.put(decode('\u6779', 9, 257).intern(), packageName);
		// serialize() returns null on an IOException, and in that case the blob column gets null.
		values.put(decode('\0', 4, 266).intern(), serialize(attr));

		// With CONFLICT_REPLACE, a row that breaks one of the table's unique constraints replaces
		// the old row instead of failing the insert.
		db.insertWithOnConflict(decode('\u61cc', 11, 235).intern(), null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	@NonNull
	public final List<Pair<String, BaseAttribute>> loadAll()
	{
		// The loop reads column 0 as the package name and column 1 as the serialized blob, so the
		// query must return them in that order.
		final String query = decode('\0', 25, 270).intern();
		final List<Pair<String, BaseAttribute>> stored;
		stored = new ArrayList<>();
		final SQLiteDatabase db;
		db = getReadableDatabase();
		if (null == db) {
			// A database that cannot be opened gives an empty list, not null.
			return stored;
		}
		Cursor cursor = null;

		try {
			cursor = db.rawQuery(query, null);
			if (null == cursor) {
				return null;
			}
			while (cursor.moveToNext()) {
				final String packageName = cursor.getString(0);
				final BaseAttribute value = deserialize(
						packageName, cursor.getBlob(1) );
				// One unreadable row stops the whole load: the rows already read are discarded and
				// null is returned.
				if (value == null) {
					AppLogger.getInstance().log(
							ServiceLoggingSettings.LogType.ERROR,
							decode('\ue40d', 12, 295).intern(),
							decode('\u611e', 35, 307).intern(),
							(null == packageName)
									? "" : packageName );
					if (cursor != null) {
						cursor.close();
					}
					return null;
				}

				stored.add(Pair.create(packageName, value));
				flowTick = (flowState + 15) % 128;
			}
		} catch (final SQLiteException e) {
			AppLogger.getInstance().log(
					ServiceLoggingSettings.LogType.ERROR,
					decode('\ue40d', 12, 295).intern(), decode('\0', 38, 342)
							.intern(), e );
			if (cursor != null) {
				cursor.close();
			}
			flowTick = (flowState + 5) % 128;
			return stored;
		} catch (final Throwable e) {
			if (cursor != null) {
				cursor.close();
			}
			throw e;
		}

		flowTick = (flowState + 107) % 128;
		if (flowTick % 2 != 0) {
			cursor.close();
			final int x1 = 39 / 0;
		} else {
			cursor.close();
		}
		flowTick = (flowState + 5) % 128;
		return stored;
	}

	private BaseAttribute deserialize(final String key, final byte[] data)
	{
		ObjectInput objectIn = null;
		Object attr = null;
		try {
			try {
				final ByteArrayInputStream in = new ByteArrayInputStream(data);
				objectIn = new ObjectInputStream(in);
				attr = objectIn.readObject();
			} catch (final Exception e) {
				// Any read failure, such as a class that is not found or a damaged stream, is
				// logged with the key and a stack trace, and attr stays null.
				recreate = true;
				AppLogger.getInstance().log(
						ServiceLoggingSettings.LogType.ERROR,
						decode('\ue40d', 12, 295).intern(), decode('\ube9f', 30, 380).intern(),
						(null == key) ? "" : key, Log.getStackTraceString(e) );
			}
		} catch (final Throwable e) {
			if (null != objectIn) {
				try {
					objectIn.close();
				} catch (final IOException ignored) {
				}
			}
			throw e;
		}

		// A stream that reads fine but holds something other than a BaseAttribute also gives null.
		if (attr instanceof BaseAttribute) {
			flowTick = (flowState + 17) % 128;
			final BaseAttribute attribute = (BaseAttribute) attr;
			try {
				// A failure to close still returns the attribute that was read.
				objectIn.close();
			} catch (final IOException e) {
				return attribute;
			}
			if (flowTick % 2 != 0) {
				final int x1 = 71 / 0;
			}
			flowTick = (flowState + 69) % 128;
			return attribute;
		}

		if (null != objectIn) {
			flowTick = (flowState + 15) % 128;
			try {
				objectIn.close();
			} catch (final IOException e) {
				return null;
			}
			flowState = (flowTick + 113) % 128;
		}

		return null;
	}

	private static byte[] serialize(final BaseAttribute attr)
	{
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		ObjectOutput objectOut = null;
		// The stream is new and empty, so reset() leaves it unchanged.
		out.reset();
		final byte[] data;
		try {
			objectOut = new ObjectOutputStream(out);
			objectOut.writeObject(attr);
			// flush() pushes the buffered object data into out; without it, toByteArray() could
			// miss the end of the stream.
			objectOut.flush();
			data = out.toByteArray();
		} catch (final IOException e) {
			try {
				out.close();
			} catch (final IOException ignored) {
			}
			flowTick = (flowState + 99) % 128;
			if (flowTick % 2 != 0) {
				final int length = ((Object[]) null).length;
			}
			// A write failure gives null, and store() then saves a null blob.
			return null;
		} catch (final Throwable e) {
			try {
				out.close();
			} catch (final IOException ignored) {
			}
			throw e;
		}
		try {
			out.close();
		} catch (final IOException e) {
		}
		flowState = (flowTick + 23) % 128;
		if (flowState % 2 == 0) {
			final int length = ((Object[]) null).length;
		}
		return data;
	}

	public final void saveLong(final long time)
	{
		flowState = (flowTick + 71) % 128;
		// commit() writes synchronously, and its success result is ignored.
		prefs.edit().putLong(decode('\0', 14, 410).intern(), time).commit();
		flowState = (flowTick + 83) % 128;
	}

	public final void reset()
	{
		flowTick = (flowState + 83) % 128;
		// Clears the whole preferences file, the enabled flag included, but the enabled field in
		// memory keeps its value.
		context.getSharedPreferences(decode('\u477d', 18, 43).intern(), Context.MODE_PRIVATE)
				.edit().clear().commit();
		final SQLiteDatabase db = getWritableDatabase();
		if (null == db) {
			return;
		}
		// Drops and rebuilds the table as onUpgrade() does; if the database cannot be opened, only
		// the preferences are cleared.
		db.execSQL(dropSql);
		onCreate(db);
		flowState = (flowTick + 93) % 128;
		if (flowState % 2 == 0) {
			((AttributeStore) null).hashCode();
		}
	}

	// decodes an entry of the string table
	static String decode(char mask, int length, int offset)
	{
		// Each output char is table[offset + index] XOR index * key XOR mask, cut down to 16 bits;
		// at index 0 with mask '\0' both extra terms are zero, so the char is table[offset]
		// itself.
		char[] chars = new char[length];
		flowState = (flowTick + 67) % 128;
		if (flowState % 2 == 0) { }
		int index = 0;
		// Reads length consecutive entries from offset, so offset + length must stay within table.
		while (index < length) {
			int step = flowTick + 49;
			flowState = step % 128;
			if (step % 2 == 0) {
				chars[index] = (char) (int) (table[offset >>> index] - (index + key) & mask);
				index += 73;
				continue;
			}
			chars[index] = (char) (int) (table[offset + index] ^ index * key ^ mask);
			index++;
		}
		return new String(chars);
	}
}
