/*
 * Keeps place clusters and per-tag hourly counts in a SQLite database, and reads and prunes them.
 * A single LocationDatabase from getInstance holds one DatabaseHelper, whose onCreate and
 * onUpgrade build the schema, and every query goes through that helper. loadRecords returns each
 * cluster as an id and a tag list, stored as one text column built by join and read back by
 * splitTags, and adds coordinates and a count with one more query per cluster. loadCounts maps
 * each tag to 24 hourly counts, and removeSingleCounts uses that map to drop tags seen only once:
 * it deletes their rows and strips them from every cluster's tag list. SQL text, names and log
 * messages are built at run time by decodeString from the static tables.
 */
package fenronor.positioning.internal;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.ServiceLoggingSettings;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class LocationDatabase {

    private static final long KEY = -7559491984266757033L;
    private static char[] table;

    static {
        // Each pair of bytes becomes one char in big-endian order, the ByteBuffer default, and
        // table is assigned only after all 844 chars are read. A failure is rethrown unchecked, so
        // the class fails to initialise rather than running with no table.
        try {
            char[] chars = new char[844];
            ByteBuffer.wrap(""
                    .getBytes("ISO-8859-1")).asCharBuffer().get(chars, 0, 844);
            table = chars;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    private final int limit = 50;
    private static LocationDatabase instance;

    /**
     * The first caller's context is kept for the life of the process, and contexts passed on later
     * calls are ignored.
     */
    public static LocationDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new LocationDatabase(context);
        }
        return instance;
    }

    public DatabaseHelper helper;
    private Context context;

    private LocationDatabase(Context context) {
        this.context = context;
        this.helper = new DatabaseHelper(this.context);
    }

    /*
    ** Join togeter tags
     */
    public static String join(List<String> tags) {
        // For the tags a and b, the loop builds a, separator, b, separator, and the substring
        // drops the trailing separator to give a, separator, b. This trim is correct only because
        // the decoded separator is exactly one char long. An empty list returns the empty string.
        String joined = "";
        if (tags.size() > 0) {
            for (int i = 0; i < tags.size(); i++) {
                joined += tags.get(i) + decodeString('\0', 1, 0).intern();
            }
            joined = joined.substring(0, joined.length() - 1);
        }
        return joined;
    }

    /*
    ** Split tags
     */
    private static List<String> splitTags(String tagsJoined) {
        List<String> tags = new ArrayList<String>();

        // String.split reads the separator as a regular expression and drops trailing empty
        // strings. An empty tagsJoined gives a list holding one empty tag, not an empty list.
        String[] splitted = tagsJoined.split(decodeString('\0', 1, 0).intern());
        for (int i = 0; i < splitted.length; i++) {
            tags.add(splitted[i]);
        }
        return tags;
    }

    /*
    ** Update the tags for given id
     */
    public final void updateTags(int id, List<String> tags) {

        try {
            // An SQLiteException from opening the database or from the update is logged and
            // swallowed, so the caller cannot tell whether the row changed.
            SQLiteDatabase db = this.helper.getWritableDatabase();
            String joined = join(tags);
            ContentValues v = new ContentValues();
            v.put(decodeString('\0', 8, 1).intern(), joined);

            // The id is concatenated into the where clause rather than bound as an argument. Only
            // rows matching that clause get the new joined string.
            db.update(decodeString('\0', 8, 9).intern(), v, decodeString('\uc602', 3, 63).intern() + id, null);
        } catch (SQLiteException e) {
            AppLogger.getInstance().log(ServiceLoggingSettings.LogType.ERROR, decodeString('\u0875', 23, 66).intern());
        }
    }

    public final void removeSingleCounts(Map<String, Map<Integer, Integer>> counts) {

        Iterator<String> it = counts.keySet().iterator();

        // Each tag's 24 hourly counts are summed. A tag is removed only when the total is exactly
        // 1: a single hit at hour 3 with zeros elsewhere gives 1 and is removed, while totals of 0
        // or 2 are kept.
        while (it.hasNext()) {
            String tag = it.next();
            Map<Integer, Integer> tmp = counts.get(tag);
            Iterator<Integer> it2  = tmp.keySet().iterator();
            int sums = 0;

            while (it2.hasNext()) {
                sums += tmp.get(it2.next());
            }
            if (sums == 1) {
                try {
                    SQLiteDatabase db = this.helper.getWritableDatabase();
                    // The tag is passed as a bound argument, so its text is not parsed as SQL.
                    db.delete(decodeString('\0', 8, 1).intern(), decodeString('\ufd97', 7, 120).intern() + " = ?", new String[] {tag});
                } catch (Throwable e) {
                    AppLogger.getInstance().log(ServiceLoggingSettings.LogType.ERROR, decodeString('\0', 23, 158).intern());
                }

                // This runs even when the delete above failed, because any Throwable from the
                // delete is logged and swallowed.
                this.removeFromRecords(tag);
            }
        }
    }

    private void removeFromRecords(String tagToDelete) {
        try {
            // Every cluster is reloaded, each with its own detail query, and then every cluster
            // holding the tag is rewritten through updateTags.
            List<PlaceCluster> all = this.loadRecords();
            for (int i = 0; i < all.size(); i++) {
                List<String> tags = all.get(i).tags;
                if (tags.contains(tagToDelete)) {
                    // List.remove(Object) removes only the first occurrence, so a tag stored twice
                    // in one cluster leaves one copy behind.
                    tags.remove(tagToDelete);
                    this.updateTags(all.get(i).id, tags);
                }
            }
        } catch (SQLiteException e) {
            AppLogger.getInstance().log(ServiceLoggingSettings.LogType.ERROR, decodeString('\0', 34, 181).intern());
        }
    }

    public final List<PlaceCluster> loadRecords() {

        Cursor cursor = null;
        List<PlaceCluster> records = new ArrayList<PlaceCluster>();

        try {
            SQLiteDatabase db = this.helper.getReadableDatabase();
            cursor = db.rawQuery(decodeString('\ufee8', 34, 238).intern(), null);
            if (cursor != null) {
                if (!cursor.isClosed()) {
                    // On an empty result, isAfterLast is already true after moveToFirst, so the
                    // loop never runs and the list comes back empty.
                    cursor.moveToFirst();

                    while (!cursor.isAfterLast()) {
                        int id = cursor.getInt(0);
                        String tagsJoined = cursor.getString(1);
                        // Column 0 holds the id and column 1 holds the joined tags, in the order
                        // of the query's select list.
                        List<String> tags = splitTags(tagsJoined);
                        PlaceCluster cluster = new PlaceCluster(id, tags);
                        // This adds one more query per row and fills latitude, longitude and count
                        // on the same object before it is added.
                        loadDetails(cluster);
                        records.add(cluster);
                        cursor.moveToNext();
                    }
                }
            }

        } catch (SQLiteException e) {
            // After an error the clusters read so far are still returned, so a partial list and a
            // complete one look the same to the caller.
            AppLogger.getInstance().log(ServiceLoggingSettings.LogType.ERROR, decodeString('\u2883', 21, 272).intern());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return records;
    }

    /*
    ** Load one record
     */

    public final PlaceCluster loadRecord(int id) {

        Cursor cursor = null;
        // The tags stay null, and if the query finds no row the other fields keep whatever the
        // constructor set.
        PlaceCluster cluster = new PlaceCluster(id, null);

        try {
            SQLiteDatabase db = this.helper.getReadableDatabase();
            String select = decodeString('\u4c2d', 51, 293).intern() + id;
            cursor = db.rawQuery(select, null);

            if (cursor != null) {
                if (!cursor.isClosed()) {
                    cursor.moveToFirst();
                    // If several rows match, each overwrites the fields, so the last row's values
                    // are kept.
                    while (!cursor.isAfterLast()) {
                        double latitude = cursor.getDouble(0);
                        double longitude = cursor.getDouble(1);
                        int count = cursor.getInt(2);

                        cluster.latitude = latitude;
                        cluster.longitude = longitude;
                        cluster.count = count;
                        cursor.moveToNext();
                    }
                }
            }
        } catch (SQLiteException e) {
            AppLogger.getInstance().log(ServiceLoggingSettings.LogType.ERROR, decodeString('\0', 20, 344).intern());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return cluster;
    }

    /**
     * Runs the same id-filtered query as loadRecord, but mutates the cluster passed in instead of
     * creating a new one.
     */
    private void loadDetails(PlaceCluster cluster) {

        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.helper.getReadableDatabase();
            String select = decodeString('\u4c2d', 51, 293).intern() + cluster.id;
            cursor = db.rawQuery(select, null);

            if (cursor != null) {
                if (!cursor.isClosed()) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        double latitude = cursor.getDouble(0);
                        double longitude = cursor.getDouble(1);
                        int count = cursor.getInt(2);

                        cluster.latitude = latitude;
                        cluster.longitude = longitude;
                        cluster.count = count;
                        cursor.moveToNext();
                    }
                }
            }

        } catch (SQLiteException e) {
            AppLogger.getInstance().log(ServiceLoggingSettings.LogType.ERROR, decodeString('\0', 20, 344).intern());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public final Map<String, Map<Integer, Integer>> loadCounts() {

        Cursor cursor = null;
        Map<String, Map<Integer, Integer>> allTagsSummed = new HashMap<String, Map<Integer, Integer>>();

        try {
            SQLiteDatabase db = this.helper.getReadableDatabase();
            cursor = db.rawQuery(decodeString('\0', 139, 364).intern(), null);

            if (cursor != null) {
                if (!cursor.isClosed()) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        // If two rows share a tag, put replaces the earlier map, so only the last
                        // row's counts survive.
                        Map<Integer, Integer> currTag = new HashMap<Integer, Integer>();
                        String tag = cursor.getString(0);

                        // one column per hour of the day, after the tag column
                        for (int i = 0; i < 24; i++) {
                            currTag.put(i, cursor.getInt(i + 1));
                        }
                        allTagsSummed.put(tag, currTag);
                        cursor.moveToNext();
                    }
                }
            }
        } catch (SQLiteException e) {
            AppLogger.getInstance().log(ServiceLoggingSettings.LogType.ERROR, decodeString('\u95cb', 25, 503).intern());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return allTagsSummed;
    }

    public final int findId(String tag, int hour) {
        Cursor cursor = null;
        // The hour is concatenated into the SQL text between two decoded fragments, while the tag
        // is bound through selectArgs.
        String select = decodeString('\u33bc', 8, 528).intern() + hour + decodeString('\0', 30, 536).intern();
        String[] selectArgs = {tag};

        int id = -1;

        try {
            SQLiteDatabase db = this.helper.getWritableDatabase();
            cursor = db.rawQuery(select, selectArgs);
            cursor.moveToFirst();
            if (cursor != null) {
                if (!cursor.isClosed()) {
                    if (cursor.getCount() > 0) {
                        // When several rows match, the id from the last row is kept. With no rows,
                        // or after an SQLiteException, the method returns -1.
                        while (!cursor.isAfterLast()) {
                            id = cursor.getInt(0);
                            cursor.moveToNext();
                        }
                    }
                }
            }
        } catch (SQLiteException e) {
            AppLogger.getInstance().log(ServiceLoggingSettings.LogType.ERROR, decodeString('\0', 25, 566).intern(), e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return id;
    }

    public final int sumColumn(String columnToSum) {

        Cursor cursor = null;

        try {
            SQLiteDatabase db  = this.helper.getReadableDatabase();
            String select = decodeString('\0', 145, 591).intern();
            String[] selectArgs = new String[] {columnToSum};

            // The query text is written to logcat only when the logcat bit is set in
            // MobilityService.debugFlags.
            if ((MobilityService.debugFlags & MobilityService.logcatFlag) > 0) {
                Log.i(decodeString('\u60d6', 10, 736).intern(), decodeString('\u5e24', 6, 746).intern() + select);
            }

            cursor = db.rawQuery(select, selectArgs);

            if (cursor != null) {
                if (!cursor.isClosed()) {
                    cursor.moveToFirst();

                    // The column values are summed in an int, so a large total wraps around. Rows
                    // that sum to zero return 0, while no rows or an exception return -1.
                    if (cursor.getCount() > 0) {
                        int sums  = 0;
                        while (!cursor.isAfterLast()) {
                            sums += cursor.getInt(0);
                            cursor.moveToNext();
                        }
                        return sums;
                    }
                }
            }
        } catch (SQLiteException e) {
            AppLogger.getInstance().log(ServiceLoggingSettings.LogType.ERROR, decodeString('\0', 30, 752).intern());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1;
    }

    public final String toDebugString() {

        StringBuffer sb = new StringBuffer();
        // nl is a one-char decoded string that follows each cluster id, each tag list, each
        // coordinate pair and each tag's count list.
        String nl = decodeString('\u3e61', 1, 799).intern();

        List<PlaceCluster> all = this.loadRecords();
        Map<String, Map<Integer, Integer>> counts = this.loadCounts();

        sb.append(decodeString('\0', 9, 782).intern());
        for (int i = 0; i < all.size(); i++) {
            PlaceCluster cluster = all.get(i);
            List<String> tags = cluster.tags;
            sb.append(decodeString('\0', 8, 791).intern() + cluster.id + nl);
            for (int j = 0; j < tags.size(); j++) {
                sb.append(tags.get(j) + decodeString('\0', 1, 800).intern());
            }
            sb.append(nl);
            // Latitude and longitude are joined by the same one-char string that join places
            // between tags.
            sb.append(decodeString('\ua8f1', 9, 801).intern() + cluster.latitude + decodeString('\0', 1, 0).intern() + cluster.longitude);
            sb.append(nl);
        }

        sb.append(decodeString('\uc3aa', 14, 810).intern());
        // Tags and hours follow HashMap iteration order, so the output order is not guaranteed to
        // match insertion or hour order.
        Iterator<String> it = counts.keySet().iterator();
        while (it.hasNext()) {
            String currentTag = it.next();
            sb.append(decodeString('\0', 8, 824).intern() + currentTag + nl);

            Map<Integer, Integer> currentCounts = counts.get(currentTag);
            Iterator<Integer> it2 = currentCounts.keySet().iterator();

            while (it2.hasNext()) {
                int hour = it2.next();
                sb.append(decodeString('\0', 5, 832).intern() + hour + decodeString('\0', 7, 837).intern() + currentCounts.get(hour) + decodeString('\0', 1, 800).intern());
            }
            sb.append(nl);
        }
        return sb.toString();
    }

    // Decodes a string stored in the table by XOR with its position, the key and the seed
    public static String decodeString(char seed, int length, int offset) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            // i * KEY is a long, and after the XORs only the low 16 bits survive the char cast.
            // offset + length must stay within the 844-entry table, or an
            // ArrayIndexOutOfBoundsException is thrown.
            chars[i] = (char) (int) (table[offset + i] ^ i * KEY ^ seed);
        }
        return new String(chars);
    }

    /**
     * The unchecked cast to T lets a checked Throwable escape without a throws clause. The
     * RuntimeException return type lets callers write throw so the compiler sees the block end.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static final class DatabaseHelper extends SQLiteOpenHelper {

        private static final long KEY = -5134342602782681604L;
        private static char[] table;

        static {
            // Fills this class's own 716-char table from its own string, in the same big-endian
            // two-bytes-per-char way as the outer class.
            try {
                char[] chars = new char[716];
                ByteBuffer.wrap(""
                        .getBytes("ISO-8859-1")).asCharBuffer().get(chars, 0, 716);
                table = chars;
            } catch (Throwable t) {
                throw sneakyThrow(t);
            }
        }

        DatabaseHelper(Context context) {
            // A null cursor factory selects the default cursors, and version 2 is the schema
            // version checked when the database is opened. A stored version below 2 triggers
            // onUpgrade.
            super(context, decodeHelperString('\u5b15', 21, 0).intern(), null, 2);
        }

        @Override
        public final void onCreate(SQLiteDatabase db) {

            // The three statements run in this order on first creation. onUpgrade also calls this
            // method, so it must be valid to run after onUpgrade's own statements.
            db.execSQL(decodeHelperString('\0', 334, 21).intern());
            db.execSQL(decodeHelperString('\0', 75, 355).intern());
            db.execSQL(decodeHelperString('\0', 115, 430).intern());
        }

        @Override
        public final void onUpgrade(SQLiteDatabase db , int oldVersion, int newVersion) {
            if ((MobilityService.debugFlags & MobilityService.logcatFlag) > 0) {
                Log.w(decodeHelperString('\uf4da', 8, 545).intern(), decodeHelperString('\ufc0d', 32, 553).intern() + oldVersion + decodeHelperString('\0', 4, 585).intern() + newVersion + decodeHelperString('\0', 33, 589).intern());
            }
            // The three statements run before onCreate, so any version change rebuilds the schema
            // through the create statements. The warning is logged only when the logcat debug bit
            // is set.
            db.execSQL(decodeHelperString('\0', 29, 622).intern());
            db.execSQL(decodeHelperString('\ud90c', 29, 651).intern());
            db.execSQL(decodeHelperString('\0', 36, 680).intern());
            this.onCreate(db);
        }

        // Same scheme as the outer decoder, with this class's own table and key
        private static String decodeHelperString(char seed, int length, int offset) {
            char[] chars = new char[length];
            for (int i = 0; i < length; i++) {
                chars[i] = (char) (int) (table[offset + i] ^ i * KEY ^ seed);
            }
            return new String(chars);
        }
    }
}
