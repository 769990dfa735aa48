/*
 * Mirrors the device's installed packages in a table reached through NamedItemDatabaseHelper, with
 * one row per package that stores the hash of its name. refreshPackageIds compares the
 * PackageManager listing with the names that loadStoredPackageNames reads back. It then inserts
 * rows for new packages, updates the rows of vanished ones through markRemoved, and returns ids
 * for both groups; when nothing is stored yet, it inserts every package. queryByIds and queryAll
 * hand raw cursors to callers, and recreateTable rebuilds the table through the helper. All table,
 * column and value names come from decodeString.
 */
package fenronor.positioning.internal;

import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class InstalledPackagesDb {
    private static char[] keyChars;
    private static long decodeMultiplier;
    private static int stateCounter;
    private static int stateSlot;
    /**
     * Holds a single value, the same one that fillValues writes into one column of each new row
     * and that markRemoved overwrites with a different value.
     */
    private static final String[] selectionArgs;
    private NamedItemDatabaseHelper dbHelper;

    static {
        keyChars = new char[]{};
        decodeMultiplier = -6896262790521549960L;
        stateCounter = 1;
        selectionArgs = new String[]{decodeString('\u8492', 9, 45).intern()};
        int i = (stateCounter + 19) % 128;
        stateSlot = i;
        if (i % 2 != 0) {
            int i2 = 80 / 0;
        }
    }

    public InstalledPackagesDb(NamedItemDatabaseHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    // Syncs the stored package table with the installed packages and returns the hashes of the changed ones.
    public final ArrayList<Integer> refreshPackageIds(@NonNull PackageManager packageManager) {
        List<PackageInfo> installedPackages;
        int i = 0;
        try {
            // Flag 0 asks for basic PackageInfo only; any Throwable from the call yields an empty
            // result and touches no rows.
            installedPackages = packageManager.getInstalledPackages(i);
        } catch (Throwable th) {
            return new ArrayList<>();
        }
        ArrayList<String> currentNames = new ArrayList<>(installedPackages.size());
        Iterator<PackageInfo> it = installedPackages.iterator();
        while ((it.hasNext() ? 8 : 18) != 18) {
            int i2 = (stateCounter + 57) % 128;
            stateSlot = i2;
            int parity = i2 % 2;
            currentNames.add(it.next().packageName);
        }
        // A null result, from a failed query or a missing cursor, is handled like an empty table.
        ArrayList<String> packageNames = loadStoredPackageNames();
        if ((packageNames != null) == true) {
            int i3 = (stateCounter + 75) % 128;
            stateSlot = i3;
            int parity2 = i3 % 2;
            if (!packageNames.isEmpty()) {
                // The clone is needed because removeAll mutates its receiver. Afterwards
                // addedNames holds names installed but not stored, and packageNames holds names
                // stored but no longer installed: for example, stored a, b and installed b, c give
                // added c and removed a.
                ArrayList<String> addedNames = (ArrayList) currentNames.clone();
                addedNames.removeAll(packageNames);
                packageNames.removeAll(currentNames);
                insertPackages(addedNames, packageManager);
                // Removed ids come first and added ids are appended after markRemoved has used the
                // list, so the example returns the id of a, then the id of c.
                ArrayList<Integer> hashAll = StringCodec.hashAll(packageNames);
                markRemoved(hashAll);
                hashAll.addAll(StringCodec.hashAll(addedNames));
                return hashAll;
            }
        }
        // Reached when nothing is stored: every installed package is inserted, and all their ids
        // count as changed.
        insertPackageInfos(installedPackages);
        return StringCodec.hashAll(currentNames);
    }

    public final Cursor queryByIds(String[] columns, ArrayList<Integer> ids) {
        int i = (stateCounter + 43) % 128;
        stateSlot = i;
        int parity = i % 2;
        SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            // The selection comes from StringCodec.buildString(ids.size()) and the arguments from
            // StringCodec.toStringArray(ids), so both must describe the same number of ids; the
            // caller owns and closes the cursor.
            cursor = readableDatabase.query(decodeString('\u13a5', 10, 0).intern(), columns, StringCodec.buildString(ids.size()), StringCodec.toStringArray(ids), null, null, null);
        } catch (SQLiteException e) {
            // On SQLiteException cursor is still null, so callers must handle a null return.
            return cursor;
        }
        int i2 = (stateCounter + 87) % 128;
        stateSlot = i2;
        int parity2 = i2 % 2;
        return cursor;
    }

    public final Cursor queryAll(String[] columns) {
        Cursor cursor;
        SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase();
        Cursor cursor2 = null;
        try {
            // Selects every row with the requested columns; null is returned instead if the query
            // throws.
            cursor = readableDatabase.query(decodeString('\u13a5', 10, 0).intern(), columns, null, null, null, null, null);
        } catch (SQLiteException e) {
            int i = ((stateCounter + 99) % 128);
            stateSlot = i;
            int parity = i % 2;
            return cursor2;
        }
        int i2 = ((stateSlot + 113) % 128);
        stateCounter = i2;
        int parity2 = i2 % 2;
        int i3 = ((stateCounter + 99) % 128);
        stateSlot = i3;
        int parity3 = i3 % 2;
        return cursor;
    }

    @Nullable
    private ArrayList<String> loadStoredPackageNames() {
        int i = ((stateSlot + 5) % 128);
        stateCounter = i;
        int parity = i % 2;
        String selection = decodeString('\uab7f', 8, 10).intern();
        SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase();
        ArrayList<String> arrayList = null;
        try {
            Cursor cursor = readableDatabase.query(decodeString('\u13a5', 10, 0).intern(), StringDecoder.defaultStrings, selection, selectionArgs, null, null, null);
            if ((cursor != null) == true) {
                arrayList = new ArrayList<>(cursor.getCount());
                while (cursor.moveToNext()) {
                    // Only the first requested column is read, as the package name of each
                    // matching row.
                    arrayList.add(cursor.getString(0));
                }
                // The cursor is closed only on this path; a failure while reading skips the close
                // and returns the list filled so far.
                cursor.close();
                return arrayList;
            }
        } catch (SQLiteException e) {
            return arrayList;
        }
        int i2 = ((stateCounter + 63) % 128);
        stateSlot = i2;
        if (i2 % 2 != 0) {
            int nullLength = ((Object[]) null).length;
        }
        return null;
    }

    private void insertPackages(ArrayList<String> arrayList, PackageManager packageManager) {
        // An empty list returns before any transaction is opened.
        if (arrayList.isEmpty()) {
            return;
        }
        int i = Build.VERSION.SDK_INT;
        SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
        writableDatabase.beginTransaction();
        // A single ContentValues is reused, and fillValues puts the same keys each time, so each
        // insert overwrites every value of the previous row.
        ContentValues contentValues = new ContentValues();
        try {
            Iterator<String> it = arrayList.iterator();
            int i2 = ((stateCounter + 13) % 128);
            stateSlot = i2;
            int parity = i2 % 2;
            while (true) {
                if ((it.hasNext() ? '\r' : 18) != '\r') {
                    break;
                }
                String packageName = it.next();
                PackageInfo packageInfo;
                try {
                    // A package removed between the listing and this lookup throws here and gets
                    // no row.
                    packageInfo = packageManager.getPackageInfo(packageName, 0);
                } catch (Throwable e) {
                    continue;
                }
                int i3 = ((stateSlot + 105) % 128);
                stateCounter = i3;
                int parity2 = i3 % 2;
                fillValues(i, contentValues, packageInfo);
                writableDatabase.insert(decodeString('\u13a5', 10, 0).intern(), null, contentValues);
            }
            // Only this call commits; if anything throws earlier, endTransaction in the finally
            // block discards every insert of the batch.
            writableDatabase.setTransactionSuccessful();
        } finally {
            writableDatabase.endTransaction();
        }
    }

    /**
     * Uses the PackageInfo objects already fetched, so no per-package lookup can fail; an empty
     * list commits an empty transaction.
     */
    private void insertPackageInfos(List<PackageInfo> list) {
        int i = Build.VERSION.SDK_INT;
        SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
        writableDatabase.beginTransaction();
        ContentValues contentValues = new ContentValues();
        try {
            Iterator<PackageInfo> it = list.iterator();
            while (true) {
                if ((it.hasNext() ? 16 : '\\') != 16) {
                    break;
                }
                int i2 = (stateSlot + 89) % 128;
                stateCounter = i2;
                int parity = i2 % 2;
                fillValues(i, contentValues, it.next());
                writableDatabase.insert(decodeString('\u13a5', 10, 0).intern(), null, contentValues);
            }
            writableDatabase.setTransactionSuccessful();
        } finally {
            writableDatabase.endTransaction();
        }
        int i3 = (stateCounter + 111) % 128;
        stateSlot = i3;
        int parity2 = i3 % 2;
    }

    // Fills the row values for one package; i is the SDK level of the device.
    private static void fillValues(int i, ContentValues contentValues, PackageInfo packageInfo) {
        int i2 = ((stateCounter + 35) % 128);
        stateSlot = i2;
        int parity = i2 % 2;
        // Bit 1 is ApplicationInfo.FLAG_SYSTEM, marking packages installed in the system image.
        boolean isSystemApp = (packageInfo.applicationInfo.flags & 1) != 0;
        boolean isStopped = false;
        // 2097152 is ApplicationInfo.FLAG_STOPPED, available from SDK level 12; on older levels
        // isStopped stays false.
        if ((i >= 12 ? 1 : 0) == 1 && (packageInfo.applicationInfo.flags & 2097152) != 0) {
            isStopped = true;
            int i3 = ((stateCounter + 1) % 128);
            stateSlot = i3;
            int parity2 = i3 % 2;
        }
        long firstInstallTime = 0;
        long lastUpdateTime = 0;
        // firstInstallTime and lastUpdateTime exist from SDK level 9, so older devices store 0 for
        // both.
        if (i >= 9) {
            firstInstallTime = packageInfo.firstInstallTime;
            lastUpdateTime = packageInfo.lastUpdateTime;
        }
        // The first value is packageName.hashCode(); markRemoved matches rows by the text form of
        // its ids, so those ids must be computed the same way for a removal to find its row.
        contentValues.put(decodeString('\0', 3, 18).intern(), Integer.valueOf(packageInfo.packageName.hashCode()));
        contentValues.put(decodeString('\0', 12, 21).intern(), packageInfo.packageName);
        contentValues.put(decodeString('\0', 6, 33).intern(), Boolean.valueOf(isSystemApp));
        contentValues.put(decodeString('\0', 6, 39).intern(), decodeString('\u8492', 9, 45).intern());
        contentValues.put(decodeString('\0', 16, 54).intern(), Long.valueOf(firstInstallTime));
        contentValues.put(decodeString('\0', 14, 70).intern(), Long.valueOf(lastUpdateTime));
        contentValues.put(decodeString('\0', 7, 84).intern(), Boolean.valueOf(isStopped));
        // The last three values start at 0 for every new row.
        contentValues.put(decodeString('\0', 14, 91).intern(), (Integer) 0);
        contentValues.put(decodeString('\0', 13, 105).intern(), (Integer) 0);
        contentValues.put(decodeString('\u814b', 7, 118).intern(), (Integer) 0);
    }

    private void markRemoved(ArrayList<Integer> arrayList) {
        if (arrayList.isEmpty()) {
            return;
        }
        String selection = decodeString('\uaf46', 6, 125).intern();
        SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
        writableDatabase.beginTransaction();
        try {
            ContentValues contentValues = new ContentValues();
            Iterator<Integer> it = arrayList.iterator();
            while (true) {
                if (!(it.hasNext() == true)) {
                    // The commit happens only after the last id; if an update throws,
                    // endTransaction in finally rolls back every update in the batch.
                    writableDatabase.setTransactionSuccessful();
                    return;
                }
                int i = ((stateSlot + 61) % 128);
                stateCounter = i;
                int parity = i % 2;
                Integer next = it.next();
                // Sets the column that fillValues filled with the selectionArgs value to a
                // different decoded value, so the row stays in the table with a changed value in
                // that column.
                contentValues.put(decodeString('\0', 6, 39).intern(), decodeString('\u8271', 11, 131).intern());
                // Each id becomes one string argument, so 17 is passed as "17"; an id that matches
                // no row changes nothing.
                writableDatabase.update(decodeString('\u13a5', 10, 0).intern(), contentValues, selection, new String[]{String.valueOf(next)});
                int i2 = ((stateCounter + 63) % 128);
                stateSlot = i2;
                int parity2 = i2 % 2;
            }
        } finally {
            writableDatabase.endTransaction();
        }
    }

    // Runs a stored SQL statement, then lets the helper create the schema again.
    public final void recreateTable() {
        int i = ((stateCounter + 15) % 128);
        stateSlot = i;
        int parity = i % 2;
        SQLiteDatabase writableDatabase = null;
        // The stored statement that runs depends on the parity of the counter just computed; the
        // helper's onCreate then runs on the same database.
        if (parity != 0) {
            writableDatabase = dbHelper.getWritableDatabase();
            writableDatabase.execSQL(decodeString('\0', 82, 1086).intern());
        } else {
            writableDatabase = dbHelper.getWritableDatabase();
            writableDatabase.execSQL(decodeString('\0', 31, 142).intern());
        }
        dbHelper.onCreate(writableDatabase);
    }

    // Decodes an obfuscated string from the key table.
    private static String decodeString(char c, int length, int offset) {
        int i = (stateSlot + 103) % 128;
        stateCounter = i;
        // Builds length characters from keyChars starting at offset, each being c XOR the table
        // character XOR the low 16 bits of i times decodeMultiplier. Because keyChars and
        // decodeMultiplier are set only once, equal arguments always give equal strings, so the
        // repeated table-name calls agree.
        char[] chars = new char[length];
        int i2 = i % 2;
        for (int i3 = 0; i3 < length; i3++) {
            char keyChar = keyChars[(offset + i3)];
            long multiplier = decodeMultiplier;
            chars[i3] = (char) (((long) (c ^ keyChar)) ^ (((long) i3) * multiplier));
        }
        String str = new String(chars);
        int i4 = (stateCounter + 11) % 128;
        stateSlot = i4;
        if (i4 % 2 != 0) {
            int i5 = 25 / 0;
        }
        return str;
    }
}
