package fenronor.positioning.internal;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.ServiceLoggingSettings;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.location.Location;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Records the tags seen at a place in a database, keeps the tag clusters and their
 * positions up to date and picks the top clusters from the stored counts.
 */
public final class PlaceVisitRecorder {

    private LocationDatabase database;
    private LocationPreferences preferences;
    private Clock clock;

    /**
     * Creates a new PlaceVisitRecorder object.
     * @param database the LocationDatabase to use for storing clusters and counts
     * @param preferences holds the time of the last weekly cleanup
     * @param clock used to retrieve the current time
     */
    public PlaceVisitRecorder(LocationDatabase database, LocationPreferences preferences,
            Clock clock) {
        this.database = database;
        this.preferences = preferences;
        this.clock = clock;
    }

    /**
     * Records a visit to all of the tags provided for the given place.
     * Every tag's count for the place is created or increased, as long as the tag's total
     * stays below 167.
     *
     * @param tags tags to record visits to
     * @param place index of the place that the visits are being recorded for
     * @param location current location, or null otherwise
     * @return the two top clusters, either of which may be null
     */
    public final List<PlaceCluster> recordVisits(List<String> tags, int place, Location location) {
        long currentTime = clock.currentTimeMillis();
        long lastVisitTime = preferences.prefs.getLong(LocationPreferences.decode('\u0000', 18, 196).intern(), currentTime);
        if ((MobilityService.logFlags & MobilityService.debugLogFlag) > 0) {
            Log.i(decodeLiteral("").intern(), decodeLiteral("").intern() + place);
        }

        // First add or increase the count of every tag for this place.
        for (int i = 0; i < tags.size(); i++) {
            String tag = tags.get(i).replaceAll(decodeLiteral("").intern(), decodeLiteral("").intern());
            tags.set(i, tag);
            int id = database.findId(tag, place);
            int tagSum = database.sumColumn(tag);
            if (id == -1) {
                // Insert new tag.
                try {
                    SQLiteDatabase db = database.helper.getWritableDatabase();
                    ContentValues values = new ContentValues();
                    values.put(LocationDatabase.decodeString('\ufd97', 7, 120).intern(), tag);
                    values.put(LocationDatabase.decodeString('\u0000', 1, 127).intern() + place, 1);
                    db.insert(LocationDatabase.decodeString('\u0000', 8, 1).intern(), null, values);
                } catch (SQLiteException e) {
                    AppLogger.getInstance().log(ServiceLoggingSettings.LogType.ERROR, LocationDatabase.decodeString('\u0000', 20, 128).intern());
                }
            } else {
                id++;
                if (tagSum < 167) {
                    // Store the increased count for this place.
                    try {
                        SQLiteDatabase db = database.helper.getWritableDatabase();
                        ContentValues values = new ContentValues();
                        values.put(LocationDatabase.decodeString('\u0000', 1, 127).intern() + place, id);
                        db.update(LocationDatabase.decodeString('\u0000', 8, 1).intern(), values,
                                    LocationDatabase.decodeString('\ufd97', 7, 120).intern() + " = ?",
                                    new String[] { tag });
                    } catch (SQLiteException e) {
                        AppLogger.getInstance().log(ServiceLoggingSettings.LogType.ERROR, LocationDatabase.decodeString('\u0000', 23, 215).intern());
                    }
                }
            }
        }

        // Next, merge the tags into an overlapping place cluster or create a new one.
        List<PlaceCluster> clusters = database.loadRecords();
        mergeClusters(database, clusters, tags, location);

        // Load the per-tag counts for each place column.
        Map<String, Map<Integer, Integer>> counts = database.loadCounts();

        if ((MobilityService.logFlags & MobilityService.debugLogFlag) > 0) {
            for (String tag : counts.keySet()) {
                Map<Integer, Integer> countCol = counts.get(tag);
                for (Integer col : countCol.keySet()) {
                    int column = col.intValue();
                    Log.i(decodeLiteral("").intern(),
                          decodeLiteral("").intern() + tag + decodeLiteral("").intern() + column + decodeLiteral("").intern() + countCol.get(Integer.valueOf(column)));
                }
            }
        }
        // Pick the top clusters from the counts.
        List<PlaceCluster> result = pickTopClusters(counts, clusters);

        // Once a week, hand the counts to the database for cleanup and store the time.
        if (currentTime - lastVisitTime > 604800000L) {
            database.removeSingleCounts(counts);
            preferences.prefs.edit()
                    .putLong(LocationPreferences.decode('\u0000', 18, 196).intern(), currentTime)
                    .commit();
        }
        return result;
    }

    private static void mergeClusters(LocationDatabase database, List<PlaceCluster> clusters,
            List<String> tags, Location location) {
        /* Look for the first cluster whose tags overlap with tags.
         * If one is found, add the missing tags and update its position.
         * If not, then create a new cluster from tags.*/
        boolean isInCluster = false;
        for (int i = 0; i < clusters.size() && !isInCluster; i++) {

            PlaceCluster cluster = clusters.get(i);

            /*
             * Walk over the smaller list (list1) and look its tags up in the
             * larger one (list2).
             */
            List<String> list1;
            List<String> list2;
            if (cluster.tags.size() > tags.size()) {
                list1 = tags;
                list2 = cluster.tags;
            } else {
                list1 = cluster.tags;
                list2 = tags;
            }

            List<String> difference = new ArrayList<String>();
            int sameCount = 0;
            int missingCount = 0;
            for (int j = 0; j < list1.size(); j++) {
                if (list2.contains(list1.get(j))) {
                    sameCount++;
                } else {
                    missingCount++;
                    difference.add(list1.get(j));
                }
            }

            if (missingCount == 0) {
                isInCluster = true;
            } else if (sameCount > 0) {
                isInCluster = true;
                // Add the missing tags to the larger list.
                list2.addAll(difference);
            }

            if (isInCluster) {
                if (missingCount > 0 || tags.size() > cluster.tags.size()) {
                    database.updateTags(cluster.id, list2);
                }
                // Move the cluster's position towards the current location (running average, at most 50 samples).
                if (location != null && location.getLatitude() != 0 &&
                           location.getLongitude() != 0) {
                    try {
                        SQLiteDatabase db = database.helper.getWritableDatabase();
                        PlaceCluster loaded = database.loadRecord(cluster.id);
                        if (loaded.sampleCount != 0) {
                            double n = loaded.sampleCount + 1;
                            loaded.latitude =
                                    (1 / n) * location.getLatitude() + (loaded.sampleCount / n) * loaded.latitude;
                            loaded.longitude =
                                    (1 / n) * location.getLongitude() + (loaded.sampleCount / n) * loaded.longitude;
                            loaded.sampleCount = Math.min((int) n, 50);
                        } else {
                            loaded.latitude = location.getLatitude();
                            loaded.longitude = location.getLongitude();
                            loaded.sampleCount = 1;
                        }
                        try {
                            // Try to store the new location
                            db = database.helper.getWritableDatabase();
                            ContentValues values = new ContentValues();
                            values.put(LocationDatabase.decodeString('\u0ea7', 3, 19).intern(), loaded.latitude);
                            values.put(LocationDatabase.decodeString('\u0000', 3, 22).intern(), loaded.longitude);
                            values.put(LocationDatabase.decodeString('\u0000', 3, 25).intern(), loaded.sampleCount);
                            db.update(LocationDatabase.decodeString('\ue2b8', 15, 28).intern(), values,
                                        LocationDatabase.decodeString('\uc602', 3, 63).intern() + loaded.id, null);
                        } catch (SQLiteException e) {
                            AppLogger.getInstance().log(ServiceLoggingSettings.LogType.ERROR,
                                       LocationDatabase.decodeString('\u0000', 31, 89).intern());
                        }
                    } catch (SQLiteException e) {
                        AppLogger.getInstance().log(ServiceLoggingSettings.LogType.ERROR,
                                   LocationDatabase.decodeString('\u0000', 31, 89).intern());
                    }
                }
            }
        }

        if (!isInCluster) {
            try {
                SQLiteDatabase db = database.helper.getWritableDatabase();
                String tagString = LocationDatabase.join(tags);
                ContentValues values = new ContentValues();
                values.put(LocationDatabase.decodeString('\u0000', 8, 1).intern(), tagString);
                long clusterId = db.insert(LocationDatabase.decodeString('\u0000', 8, 9).intern(), null, values);
                if (location != null) {
                    values = new ContentValues();
                    values.put(LocationDatabase.decodeString('\u9bf5', 2, 17).intern(), clusterId);
                    values.put(LocationDatabase.decodeString('\u0ea7', 3, 19).intern(), location.getLatitude());
                    values.put(LocationDatabase.decodeString('\u0000', 3, 22).intern(), location.getLongitude());
                    values.put(LocationDatabase.decodeString('\u0000', 3, 25).intern(), 1);
                    db.insert(LocationDatabase.decodeString('\ue2b8', 15, 28).intern(), null, values);
                }
            } catch (SQLiteException e) {
                AppLogger
                        .getInstance()
                        .log(ServiceLoggingSettings.LogType.ERROR,
                                LocationDatabase.decodeString('\u0000', 20, 43).intern());
            }
        }
    }

    /**
     * Find the two top clusters, the first by the summed counts of columns 0 to 5, the second
     * by the summed counts of columns 11 to 15 of their tags.
     * @param counts counts of each tag with each column index
     * @param clusters places clusters to choose from
     * @return the two top clusters, either of which may be null
     */
    private static List<PlaceCluster> pickTopClusters
    (Map<String, Map<Integer, Integer>> counts, List<PlaceCluster> clusters) {
        Map<PlaceCluster, Integer> likeCounts = new HashMap<PlaceCluster, Integer>();
        Map<PlaceCluster, Integer> seeCounts = new HashMap<PlaceCluster, Integer>();
        List<PlaceCluster> result = new ArrayList<PlaceCluster>();
        int count;
        for (int i = 0; i < clusters.size(); i++) {
            PlaceCluster cluster = clusters.get(i);
            List<String> cTags = cluster.tags;
            Map<Integer, Integer> colValLike;
            int likeCountSum =0;
            int seeCountSum =0;

            for (int j = 0; j < cTags.size(); j++) {
                colValLike  = counts.get(cTags.get(j));
                if (colValLike == null) continue;
                for (int k = 0; k < 6; k++) {
                    Integer columnValue = colValLike.get(k);
                    if (columnValue != null) {
                        likeCountSum += columnValue;
                    }
                }
                likeCounts.put(cluster, likeCountSum);

                for (int l = 11; l < 16; ++l) {
                    Integer columnValue = colValLike.get(l);
                    if (columnValue != null) {
                        seeCountSum += columnValue;
                    }
                }
                seeCounts.put(cluster, seeCountSum);
            }
        }
        Iterator<Map.Entry<PlaceCluster,Integer>> iter = likeCounts.entrySet().iterator();
        PlaceCluster mostLiked = null;
        count = 0;
        while (iter.hasNext()) {
            Map.Entry<PlaceCluster, Integer> entry = iter.next();
            if (entry.getValue() > count) {
                count = entry.getValue();
                mostLiked = (PlaceCluster) entry.getKey();
            }
        }
        result.add(mostLiked);
        iter = seeCounts.entrySet().iterator();
        count = 0;
        PlaceCluster mostSeen = null;
        while (iter.hasNext()) {
            Map.Entry<PlaceCluster, Integer> entry = iter.next();
            if (entry.getValue() > count) {
                count = entry.getValue();
                mostSeen = (PlaceCluster) entry.getKey();
            }
        }
        result.add(mostSeen);
        return result;
    }
    private static char keyHigh = '\ud942';
    private static char keyLow = '\u50e5';
    private static char keyTail = '\ube3e';
    private static char keyMid = '\ude47';
    private static String decodeLiteral(String str) {
        char[] codeByte = null != str ? str.toCharArray() : null;
        char[] decodedLiteral = new char[codeByte.length];
        int i = 0;
        char[] buffer = new char[2];
        while (i < codeByte.length) {
            char[] tempByte = buffer;
            tempByte[0] = codeByte[i];
            tempByte[1] = codeByte[i + 1];
            BlockDecipher.decipherBlock(tempByte, keyHigh,keyLow,keyTail,keyMid);
            int j = 0;
            while (j < 2) {
                decodedLiteral[i + j] = tempByte[j];
                j++;
            }
            i += 2;
        }
        // The first decoded character holds the length of the text.
        String ret = new String(decodedLiteral, 1, decodedLiteral[0]);
        return ret;
    }

}
