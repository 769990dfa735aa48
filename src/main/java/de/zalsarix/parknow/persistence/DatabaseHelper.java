/*
 * Creates and migrates the SQLite database that holds the single parking-locations table, building
 * its columns from the names in ParkingLocationsTableMetadata. SQLiteOpenHelper calls onCreate the
 * first time the database is opened, and calls onUpgrade when the stored version is lower than
 * DATABASE_VERSION. Version 1 to 2 adds the new columns in place inside one transaction. Any other
 * pair of versions drops the table and rebuilds it, so all stored rows are lost.
 */
package de.zalsarix.parknow.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {
	
	private static final String TAG = DatabaseHelper.class.getSimpleName();
	private static final String DATABASE_NAME = "parknow.db";
	/**
	 * Raising this number runs onUpgrade on existing installs; onUpgrade migrates in place only
	 * from 1 to 2, so any other jump drops every stored row unless it gets its own branch there.
	 */
	private static final int DATABASE_VERSION = 2;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Full current schema; the columns added by the 1 to 2 migration must match these
		// definitions so fresh and upgraded installs end up with the same columns.
		db.execSQL("CREATE TABLE " +
				ParkingLocationsTableMetadata.TABLE_NAME + " (" +
				ParkingLocationsTableMetadata.COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
				ParkingLocationsTableMetadata.COL_LAT + " REAL NOT NULL, " +
				ParkingLocationsTableMetadata.COL_LNG + " REAL NOT NULL, " +
				ParkingLocationsTableMetadata.COL_ACCURACY + " REAL, " +
				ParkingLocationsTableMetadata.COL_RECEIVED_AT + " INTEGER, " +
				ParkingLocationsTableMetadata.COL_STARTED_AT + " INTEGER, " +
				ParkingLocationsTableMetadata.COL_ADDRESS + " TEXT, " +
				ParkingLocationsTableMetadata.COL_TITLE + " TEXT, " +
				ParkingLocationsTableMetadata.COL_NOTE + " TEXT, " +
				ParkingLocationsTableMetadata.COL_FAVORITE + " INTEGER NOT NULL DEFAULT 0, " + //No bool in Sqlite, so its simulated: 0=false, 1=true
				ParkingLocationsTableMetadata.COL_COUNT_USE + " INTEGER DEFAULT 0, " +
				ParkingLocationsTableMetadata.COL_PHOTO_URI + " TEXT, " +
				ParkingLocationsTableMetadata.COL_FIRST_USE + " INTEGER" +
				");");
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if(oldVersion == 1 && newVersion == 2) {
			Log.i(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion);

			// The transaction makes the six ALTERs all-or-nothing: if one throws, endTransaction
			// runs without setTransactionSuccessful and rolls back the earlier ones.
			db.beginTransaction();
			try {
                db.execSQL("ALTER TABLE " + ParkingLocationsTableMetadata.TABLE_NAME + " ADD COLUMN " + ParkingLocationsTableMetadata.COL_TITLE + " TEXT;");
                db.execSQL("ALTER TABLE " + ParkingLocationsTableMetadata.TABLE_NAME + " ADD COLUMN " + ParkingLocationsTableMetadata.COL_NOTE + " TEXT;");
				// SQLite accepts NOT NULL in ADD COLUMN only because a non-null default is given;
				// existing rows get 0, meaning not a favorite.
				db.execSQL("ALTER TABLE " + ParkingLocationsTableMetadata.TABLE_NAME + " ADD COLUMN " + ParkingLocationsTableMetadata.COL_FAVORITE + " INTEGER NOT NULL DEFAULT 0;");
				db.execSQL("ALTER TABLE " + ParkingLocationsTableMetadata.TABLE_NAME + " ADD COLUMN " + ParkingLocationsTableMetadata.COL_COUNT_USE + " INTEGER DEFAULT 0;");
                db.execSQL("ALTER TABLE " + ParkingLocationsTableMetadata.TABLE_NAME + " ADD COLUMN " + ParkingLocationsTableMetadata.COL_PHOTO_URI + " TEXT;");
				db.execSQL("ALTER TABLE " + ParkingLocationsTableMetadata.TABLE_NAME + " ADD COLUMN " + ParkingLocationsTableMetadata.COL_FIRST_USE + " INTEGER;");
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} else {
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
			// Reached for any other version pair, such as 1 to 3; IF EXISTS keeps the drop from
			// failing when the table is absent, and onCreate then builds an empty table with the
			// current schema.
			db.execSQL("DROP TABLE IF EXISTS " + ParkingLocationsTableMetadata.TABLE_NAME);
			this.onCreate(db);
		}
	}

}
