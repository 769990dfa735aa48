/*
 * Maps ParkingLocation objects to rows of the parking-locations table and back, and opens the
 * shared database through ParkNowApplication.getDb on every call. Writes go through
 * locationToContents and reads through cursorToLocation, and together these two define the row
 * format: dates are stored as epoch milliseconds, with null or non-positive values meaning absent,
 * and the favorite flag is stored as 0 or 1. Besides single-row create, get, update and delete,
 * the class offers a cursor over all rows sorted newest first. It also finds the nearest row by a
 * search done in Java, and prunes the table down to its newest rows.
 */
package de.zalsarix.parknow.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import de.zalsarix.parknow.ParkNowApplication;
import de.zalsarix.parknow.service.ParkingLocation;

import java.util.Date;

public class ParkingLocationsDao {

	public ParkingLocationsDao() {}

	/**
	 * Returns the new row id, or -1 if the insert fails. Because locationToContents also writes
	 * _id, a location whose id is null gets an id from AUTOINCREMENT, while one with an id already
	 * in the table fails with -1.
	 */
	public Long create(Context context, ParkingLocation newLocation) {
		SQLiteDatabase db = ParkNowApplication.getDb(context).getWritableDatabase();
		return db.insert(
				ParkingLocationsTableMetadata.TABLE_NAME,
				null,
				this.locationToContents(newLocation));
	}
	
	public void update(Context context, ParkingLocation location) {
		SQLiteDatabase db = ParkNowApplication.getDb(context).getWritableDatabase();
		ContentValues values = this.locationToContents(location);
		// location.getId() must be non-null; the count of affected rows is discarded, so an id
		// that is not in the table updates nothing and gives no sign of it.
		db.update(ParkingLocationsTableMetadata.TABLE_NAME, values, ParkingLocationsTableMetadata.COL_ID + "=?", new String[] { location.getId().toString() } );
	}

	public ParkingLocation get(Context context, Long id) {
        SQLiteDatabase db = ParkNowApplication.getDb(context).getReadableDatabase();
        // The id is joined into the selection text; a null id gives "_id = null", which matches no
        // row, so the method returns null.
        Cursor c = db.query(ParkingLocationsTableMetadata.TABLE_NAME, ParkingLocationsTableMetadata.ALL_COLUMNS, "_id = " + id, null, null, null, null);
        try {
            // An empty result gives null rather than an exception, and the finally block still
            // closes the cursor.
            if(!c.moveToFirst()) return null;

            return this.cursorToLocation(c);
        }
        finally {
            if(c != null) c.close();
        }
	}

    /**
     * The caller owns the returned cursor and must close it; SQLite sorts NULL lowest, so rows
     * without a start time come last.
     */
    public Cursor getCursor(Context context) {
        SQLiteDatabase db = ParkNowApplication.getDb(context).getReadableDatabase();
        return db.query(ParkingLocationsTableMetadata.TABLE_NAME, ParkingLocationsTableMetadata.ALL_COLUMNS, null, null, null, null, ParkingLocationsTableMetadata.COL_STARTED_AT + " DESC");
    }
	
	public int delete(Context context, Long id) {
		SQLiteDatabase db = ParkNowApplication.getDb(context).getWritableDatabase();
		// Returns the number of rows deleted, which is 0 for an unknown id.
		return db.delete(ParkingLocationsTableMetadata.TABLE_NAME, ParkingLocationsTableMetadata.COL_ID + "=?", new String[] { id.toString() });
	}
	
	public Integer deleteAll(Context context) {
		SQLiteDatabase db = ParkNowApplication.getDb(context).getWritableDatabase();
		// A null where clause deletes every row; the count of deleted rows is returned.
		return db.delete(ParkingLocationsTableMetadata.TABLE_NAME, null, null);
	}
	
	/**
	 * Scans every row and measures distance in Java, so cost grows with the table size; returns
	 * the nearest row strictly within meters, or null. Example: with rows 30 m and 80 m away,
	 * meters 50 gives the 30 m row and meters 20 gives null.
	 */
	public ParkingLocation getClosestWithin(Context context, Location coord, float meters) {
		ParkingLocation result = null;
		float bestDistance = Float.MAX_VALUE;

		SQLiteDatabase db = ParkNowApplication.getDb(context).getReadableDatabase();
		// One Location is reused for every row; only its latitude and longitude are set before
		// each distance check.
		Location databaseLocation = new Location("");
		Cursor cursor = db.query(ParkingLocationsTableMetadata.TABLE_NAME, ParkingLocationsTableMetadata.ALL_COLUMNS, null, null, null, null, null);
		try {
			cursor.moveToFirst();
			while(!cursor.isAfterLast()) {
				double latitude = cursor.getDouble(cursor.getColumnIndex(ParkingLocationsTableMetadata.COL_LAT));
				double longitude = cursor.getDouble(cursor.getColumnIndex(ParkingLocationsTableMetadata.COL_LNG));

				databaseLocation.setLatitude(latitude);
				databaseLocation.setLongitude(longitude);

				float distanceTo = coord.distanceTo(databaseLocation);

				// Both tests are strict: a row exactly at meters is excluded, and on a distance
				// tie the row read first is kept.
				if(distanceTo < meters && distanceTo < bestDistance) {
					// Only a row that becomes the new best is converted into a ParkingLocation.
					result = this.cursorToLocation(cursor);
					bestDistance = distanceTo;
				}

				cursor.moveToNext();
			}
		}
		finally {
			if(cursor != null) cursor.close();
		}

		return result;
	}
	
	/**
	 * Keeps the desiredSize rows with the latest startedat and deletes the rows after them, at
	 * most 500 per call; returns the number deleted. Example: 15 rows with desiredSize 10 selects
	 * the 5 oldest by OFFSET 10 and deletes them.
	 */
	public Integer prune(Context context, Integer desiredSize) {
		SQLiteDatabase db = ParkNowApplication.getDb(context).getWritableDatabase();
		String query =
				"_id IN (" +
						"SELECT _id " +
						"FROM " + ParkingLocationsTableMetadata.TABLE_NAME + " " +
						"ORDER BY " + ParkingLocationsTableMetadata.COL_STARTED_AT + " DESC " +
						"LIMIT 500 OFFSET " + desiredSize +
				");";

		return db.delete(ParkingLocationsTableMetadata.TABLE_NAME, query, null);
	}
	
	private ContentValues locationToContents(ParkingLocation location) {
		// Every column is written, including _id, so update rewrites all fields of the row; dates
		// become epoch milliseconds and null dates become SQL NULL.
		ContentValues contentValues = new ContentValues();
		
		contentValues.put(ParkingLocationsTableMetadata.COL_ID, location.getId());
		contentValues.put(ParkingLocationsTableMetadata.COL_LAT, location.getLatitude());
		contentValues.put(ParkingLocationsTableMetadata.COL_LNG, location.getLongitude());
		contentValues.put(ParkingLocationsTableMetadata.COL_ACCURACY, location.getAccuracy());
		contentValues.put(ParkingLocationsTableMetadata.COL_RECEIVED_AT, ((location.getReceivedAt() == null) ? null : location.getReceivedAt().getTime()));
		contentValues.put(ParkingLocationsTableMetadata.COL_STARTED_AT, ((location.getStartedAt() == null) ? null : location.getStartedAt().getTime()));
		contentValues.put(ParkingLocationsTableMetadata.COL_ADDRESS, location.getAddress());
		contentValues.put(ParkingLocationsTableMetadata.COL_TITLE, location.getTitle());
		contentValues.put(ParkingLocationsTableMetadata.COL_NOTE, location.getNote());
		// Stored as 0 or 1 because cursorToLocation treats only 1 as true.
		contentValues.put(ParkingLocationsTableMetadata.COL_FAVORITE, (location.isFavorite() ? 1 : 0));
		contentValues.put(ParkingLocationsTableMetadata.COL_COUNT_USE, location.getCountUse());
		contentValues.put(ParkingLocationsTableMetadata.COL_PHOTO_URI, location.getPhotoUri());
		contentValues.put(ParkingLocationsTableMetadata.COL_FIRST_USE, (location.getFirstUse() != null) ? location.getFirstUse().getTime() : null);

		return contentValues;
	}
	
	/**
	 * Expects the cursor on a row queried with ALL_COLUMNS; columns are looked up by name, so the
	 * projection order does not matter.
	 */
	private ParkingLocation cursorToLocation(Cursor c) {
		ParkingLocation result = new ParkingLocation();
		
		result.setId(c.getLong(c.getColumnIndex(ParkingLocationsTableMetadata.COL_ID)));
		result.setLatitude(c.getDouble(c.getColumnIndex(ParkingLocationsTableMetadata.COL_LAT)));
		result.setLongitude(c.getDouble(c.getColumnIndex(ParkingLocationsTableMetadata.COL_LNG)));
		// getFloat returns 0 for a NULL accuracy.
		result.setAccuracy(c.getFloat(c.getColumnIndex(ParkingLocationsTableMetadata.COL_ACCURACY)));
		
		// getLong returns 0 for SQL NULL, so a missing date reads back as null; any stored time at
		// or before the epoch also reads back as null.
		long receivedAt = c.getLong(c.getColumnIndex(ParkingLocationsTableMetadata.COL_RECEIVED_AT));
		result.setReceivedAt((receivedAt <= 0) ? null : new Date(receivedAt));

		long startedAt = c.getLong(c.getColumnIndex(ParkingLocationsTableMetadata.COL_STARTED_AT));
		result.setStartedAt((startedAt <= 0) ? null : new Date(startedAt));
		
		result.setAddress(c.getString(c.getColumnIndex(ParkingLocationsTableMetadata.COL_ADDRESS)));
		result.setTitle(c.getString(c.getColumnIndex(ParkingLocationsTableMetadata.COL_TITLE)));
		result.setNote(c.getString(c.getColumnIndex(ParkingLocationsTableMetadata.COL_NOTE)));
		result.setFavorite(c.getInt(c.getColumnIndex(ParkingLocationsTableMetadata.COL_FAVORITE)) == 1);
		// A NULL countuse reads back as 0.
		result.setCountUse(c.getLong(c.getColumnIndex(ParkingLocationsTableMetadata.COL_COUNT_USE)));
		result.setPhotoUri(c.getString(c.getColumnIndex(ParkingLocationsTableMetadata.COL_PHOTO_URI)));

		long firstUse = c.getLong(c.getColumnIndex(ParkingLocationsTableMetadata.COL_FIRST_USE));
		result.setFirstUse((firstUse <= 0) ? null : new Date(firstUse));

		return result;
	}
	
}
