/*
 * Holds the table and column names that DatabaseHelper uses to build the schema and
 * ParkingLocationsDao uses in its queries; the private constructor throws, so the class cannot be
 * instantiated, not even by reflection.
 */
package de.zalsarix.parknow.persistence;

public final class ParkingLocationsTableMetadata {

	private ParkingLocationsTableMetadata() {
		throw new AssertionError();
	}
	
	public static final String TABLE_NAME = "parkinglocations";
	/**
	 * Android's CursorAdapter requires a column named _id; get and prune also hard-code "_id" in
	 * their SQL, so renaming this breaks them.
	 */
	public static final String COL_ID = "_id";
	public static final String COL_LAT = "lat";
	public static final String COL_LNG = "lng";
	public static final String COL_ACCURACY = "accuracy";
	public static final String COL_RECEIVED_AT = "receivedat";
	public static final String COL_STARTED_AT = "startedat";
	public static final String COL_ADDRESS = "address";
	public static final String COL_TITLE = "title";
	public static final String COL_NOTE = "note";
	public static final String COL_FAVORITE = "favorite";
	public static final String COL_COUNT_USE = "countuse";
	public static final String COL_PHOTO_URI = "photo";
	public static final String COL_FIRST_USE = "firstuse";

	/**
	 * Projection for every query in ParkingLocationsDao; order is free since reads look columns up
	 * by name, but an omitted column makes getColumnIndex return -1.
	 */
	public static final String[] ALL_COLUMNS = {
			COL_ID,
			COL_TITLE,
			COL_NOTE,
			COL_COUNT_USE,
			COL_FAVORITE,
			COL_PHOTO_URI,
			COL_LAT,
			COL_LNG,
			COL_ACCURACY,
			COL_RECEIVED_AT,
			COL_STARTED_AT,
			COL_ADDRESS,
			COL_FIRST_USE
	};
}
