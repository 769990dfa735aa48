/*
 * Stores strings linked to an integer cell id in a local SQLite database. getInstance lazily
 * creates one shared CellDatabase that owns a DatabaseHelper. The helper's onCreate runs two SQL
 * statements, and onUpgrade optionally logs, runs two more statements and then calls onCreate.
 * insertEntries writes one row per list element through the helper's writable database. The
 * database, table and column names and the SQL text all come from decodeString. Static counters,
 * updated mod 128, pick the branch that runs in several methods.
 */
package fenronor.positioning.internal;

import fenronor.pd.service.MobilityService;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.List;

public final class CellDatabase {
	private static long xorKey = 803251504186276702L;
	private static CellDatabase instance;
	private static int flowCounter = 1;
	private static char[] encodedChars = {};
	private static int flowState;
	private final Context context;
	public DatabaseHelper helper;

	static {
		flowState = (flowCounter + 35) % 128;
	}

	public static final class DatabaseHelper extends SQLiteOpenHelper {
		private static long xorKey = 7130482681988527538L;
		private static int flowCounter = 1;
		private static int flowState;
		private static char[] encodedChars = {};

		private static String decodeString(char key, int length, int offset) {
			char[] chars = new char[length];
			flowState = (flowCounter + 3) % 128;
			int i = 0;
			while (i < length) {
				int next = flowState + 103;
				flowCounter = next % 128;
				if (next % 2 == 0) {
					chars[i] = (char) (int) (encodedChars[offset - i] % (i | xorKey) | key);
					i += 48;
					continue;
				}
				// Each output char is the encoded char at offset + i XOR i * xorKey XOR key, cut
				// to 16 bits. At i = 0 the product is 0, so the first char is just the encoded
				// char XOR key.
				chars[i] = (char) (int) (encodedChars[offset + i] ^ i * xorKey ^ key);
				i++;
			}
			return new String(chars);
		}

		DatabaseHelper(Context context) {
			// The version is 1, so SQLiteOpenHelper calls onUpgrade only when an existing file
			// stores a lower version.
			super(context, DatabaseHelper.decodeString('\u8437', 15, 0).intern(), null, 1);
		}

		@Override
		public final void onCreate(SQLiteDatabase db) {
			int next = flowState + 89;
			flowCounter = next % 128;
			// The counter's parity chooses which offsets and lengths are decoded for the two
			// create statements.
			if (next % 2 == 0) {
				db.execSQL(DatabaseHelper.decodeString('\ua072', 55, 20).intern());
				db.execSQL(DatabaseHelper.decodeString('\u288f', 66, 77).intern());
			} else {
				db.execSQL(DatabaseHelper.decodeString('\ua072', 45, 15).intern());
				db.execSQL(DatabaseHelper.decodeString('\u288f', 77, 60).intern());
			}
		}

		@Override
		public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			int next = flowCounter + 89;
			flowState = next % 128;
			// Logs only when debugFlags and logMask share a set bit and the masked value is
			// positive.
			if ((MobilityService.debugFlags & MobilityService.logMask) > 0) {
				Log.w(DatabaseHelper.decodeString('\0', 8, 137).intern(),
						DatabaseHelper.decodeString('\uee16', 32, 145).intern() + oldVersion
								+ DatabaseHelper.decodeString('\u53bb', 4, 177).intern() + newVersion
								+ DatabaseHelper.decodeString('\ued10', 33, 181).intern());
				flowCounter = (flowState + 85) % 128;
			}
			// Both statements run before onCreate, so the create statements then run again on the
			// same connection.
			db.execSQL(DatabaseHelper.decodeString('\0', 29, 214).intern());
			db.execSQL(DatabaseHelper.decodeString('\0', 27, 243).intern());
			onCreate(db);
			int last = flowState + 65;
			flowCounter = last % 128;
			if (last % 2 == 0) {
				int trap = ((Object[]) null).length;
			}
		}

	}

	private CellDatabase(Context context) {
		this.context = context;
		helper = new DatabaseHelper(context);
	}

	/**
	 * Only the first context passed is kept. Later calls return the same instance whatever context
	 * they are given.
	 */
	public static CellDatabase getInstance(Context context) {
		flowState = (flowCounter + 105) % 128;
		if (instance == null) {
			instance = new CellDatabase(context);
		}
		CellDatabase result = instance;
		flowCounter = (flowState + 63) % 128;
		return result;
	}

	public static String decodeString(char key, int length, int offset) {
		flowState = (flowCounter + 119) % 128;
		char[] chars = new char[length];
		for (int i = 0; i < length; i++) {
			flowState = (flowCounter + 9) % 128;
			chars[i] = (char) (int) (encodedChars[offset + i] ^ i * xorKey ^ key);
		}
		return new String(chars);
	}

	/**
	 * Each list element becomes its own row holding cellId and that string. An empty list inserts
	 * nothing and never opens the database.
	 */
	public final void insertEntries(List<String> entries, int cellId) {
		flowState = (flowCounter + 65) % 128;
		for (int i = 0; i < entries.size(); i++) {
			String hex = entries.get(i);
			if ((MobilityService.debugFlags & MobilityService.logMask) > 0) {
				Log.i(CellDatabase.decodeString('\u758a', 5, 22).intern(), CellDatabase.decodeString('\u0f4c', 11, 27).intern()
					+ hex + CellDatabase.decodeString('\0', 1, 38).intern() + cellId);
			}
			// The writable database is requested again on every pass of the loop.
			SQLiteDatabase db = helper.getWritableDatabase();
			// Create a new map of values, where column names are the keys
			ContentValues values = new ContentValues();
			values.put(CellDatabase.decodeString('\u583a', 2, 0).intern(), Integer.valueOf(cellId));
			values.put(CellDatabase.decodeString('\u3d50', 4, 39).intern(), hex);
			// The row id returned by insert is not read, so a failed insert does not stop the
			// loop.
			db.insert(CellDatabase.decodeString('\uddef', 8, 43).intern(), null, values);
		}
		flowState = (flowCounter + 83) % 128;
	}
}
