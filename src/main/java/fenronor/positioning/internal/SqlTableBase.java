package fenronor.positioning.internal;

import fenronor.pd.service.ServiceLoggingSettings;

import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

/**
 * Base class for {@link SqlTable} implementations that share table creation and row counting.
 */
public abstract class SqlTableBase implements SqlTable {

    protected final String createSql;

    protected int entryCount;

    protected int rowCount;
    private static int stateB;
    private static int stateA = 1;
    private static int xorSeed = -928691629;

    public SqlTableBase(String createSql) {
        this.createSql = createSql;
    }

    public final void refreshCounts(TableDatabaseHelper dbHelper) {
        int i = stateA + 15;
        stateB = i % 128;
        int parity = i % 2;
        SQLiteDatabase _db = dbHelper.getReadableDatabase();
        if ((_db == null ? 71 : 31) != 31) {
            _db = dbHelper.getReadableDatabase();
        }
        if (!(_db != null)) {
            AppLogger.getInstance().log(ServiceLoggingSettings.LogType.a, decodeString("", 0, '\u0000', "", "").intern());
            int next = stateB + 51;
            stateA = next % 128;
            if (next % 2 == 0) {
                ((SqlTableBase) null).hashCode();
            }
            return;
        } else {
            // A missing table is created and counted again below.
            try {
                entryCount = (int) DatabaseUtils.queryNumEntries(_db, getEntryCountSql());
            } catch (SQLiteException ex) {
                createTable(_db);
            }

            try {
                rowCount = (int) DatabaseUtils.queryNumEntries(_db, getRowCountSql());
            } catch (SQLiteException ex) {
                rowCount = 0;
                return;
            }
            int next = stateA + 19;
            stateB = next % 128;
            if (next % 2 != 0) {
                ((SqlTableBase) null).hashCode();
            }
            return;
        }

    }

    protected final void createTable(SQLiteDatabase db) {
        int i = stateB + 95;
        stateA = i % 128;
        int parity = i % 2;
        try {
            db.execSQL(createSql);
        } catch (SQLException ex) {
            AppLogger.getInstance().log(ServiceLoggingSettings.LogType.a, decodeString("", 0, '\ufaed', "", "").intern());
            return;
        } catch (IllegalStateException ex) {
            AppLogger.getInstance().log(ServiceLoggingSettings.LogType.a, decodeString("", 0, '\ufaed', "", "").intern());
            return;
        }
        int next = stateA + 21;
        stateB = next % 128;
        int nextParity = next % 2;

    }

    /**
     * Decodes the cipher text in {@code right} with a key stream built from {@code input} and {@code left}.
     */
    private static String decodeString(String input, int offset, char seed, String left, String right) {
        char[] cipher = right != null ? right.toCharArray() : null;
        char[] leftChars = left != null ? left.toCharArray() : null;

        int i = 0;
        char[] src = null;
        if (input != null) {
            src = input.toCharArray();
            int skipNext = stateB + 89;
            stateA = skipNext % 128;
        }
        char[] mix1 = src.clone();
        char[] mix2 = leftChars.clone();

        mix1[0] ^= seed;
        mix2[2] += (char) offset;

        int len = cipher.length;
        char[] out = new char[len];

        while (true) {
            if ((i < len)) {
                CharMixer.mixPair(mix1, mix2, i);
                char keyByte = mix1[(i + 3) % 4];
                char cipherByte = cipher[i];
                out[i] = (char) (cipherByte ^ keyByte ^ xorSeed);
                i++;
                int back = stateB + 59;
                stateA = back % 128;
                int l = back % 2;

            } else {
                return new String(out);
            }


        }
    }


    protected abstract String getRowCountSql();

    protected abstract String getEntryCountSql();
}
