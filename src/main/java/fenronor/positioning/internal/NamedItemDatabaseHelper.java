/*
 * An SQLiteOpenHelper whose schema is entirely driven by a list of NamedItem: onCreate runs each
 * item's create statement and onUpgrade each item's upgrade statement, in list order. Both open
 * methods catch SQLException, delete the database file, log through AppLogger and return null, so
 * callers must handle null. The database name and log text come from decodeString. It unpacks
 * pairs of ints into four-char blocks and runs each block through BlowfishCipher.processBlock with
 * a copy of keyTable.
 */
package fenronor.positioning.internal;

import fenronor.pd.service.ServiceLoggingSettings;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Iterator;
import java.util.List;

public final class NamedItemDatabaseHelper extends SQLiteOpenHelper {
    private final Context context;
    /**
     * The caller's list is stored as given, so changes to it before the first open affect which
     * statements run.
     */
    private List<NamedItem> statements = null;

    public NamedItemDatabaseHelper(Context context, List<NamedItem> statements) {
        // The name is rebuilt on every use. Version 1 means onUpgrade runs only once this number
        // is raised above the version stored in an existing file.
        super(context, decodeString(new int[] {}, 6).intern(), null, 1);
        this.statements = statements;
        this.context = context;
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
    	Iterator<NamedItem> iterator = statements.iterator();
        while (iterator.hasNext()) {
            // SQLiteOpenHelper runs onCreate inside a transaction, so a failing statement stops
            // the remaining ones and nothing created here is kept.
            db.execSQL(iterator.next().getCreateStatement());
        }
    }

    @Override
    public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    	Iterator<NamedItem> iterator = statements.iterator();
        while (iterator.hasNext()) {
            database.execSQL(iterator.next().getUpgradeStatement());
        }
    }

    @Override
    public final SQLiteDatabase getReadableDatabase() {
        SQLiteDatabase database = null;
        try {
            database = super.getReadableDatabase();
        }
        catch (SQLException e) {
            // The database could not be opened: delete its file and log the failure.
            context.getDatabasePath(decodeString(new int[] {}, 6).intern()).delete();
            AppLogger.getInstance().log(ServiceLoggingSettings.LogType.ERROR, decodeString(new int[] {}, 43).intern(), e.getMessage());
            // Returns null after the file is gone, so the next open creates a fresh database
            // through onCreate.
            return database;
        }
        return database;
    }

    @Override
    public final SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase database = null;
        try {
            database = super.getWritableDatabase();
        }
        catch (SQLException e) {
            // The database could not be opened: delete its file and log the failure.
            context.getDatabasePath(decodeString(new int[] {}, 6).intern()).delete();
            AppLogger.getInstance().log(ServiceLoggingSettings.LogType.ERROR, decodeString(new int[] {}, 43).intern(), e.getMessage());
        }
        // Null here means opening failed and the file was deleted, as in getReadableDatabase.
        return database;
    }
    
    private static int[] keyTable = new int[]{};

    // Decodes an obfuscated string constant stored as blocks of two ints (four chars each).
    private static String decodeString(int[] encoded, int length) {
         final char[] mainCharArrayLocal = new  char [ 4 ];
         // Each pair of ints yields four chars, the high and low 16 bits of each int, e.g.
         // 0x00120034 gives 0x0012 and 0x0034. encoded must have even length, or reading
         // counterLocal + 1 overruns.
         final char[] resultStringLocal = new  char [encoded.length << 1 ];
         // processBlock gets a fresh copy, so this call leaves keyTable itself untouched.
         final int[] cloneKeyLocal = keyTable .clone() ;
        int counterLocal = 0;
        while (counterLocal < encoded.length ) {
            mainCharArrayLocal [ 0 ] = (char) (encoded [ counterLocal ] >> 16);
            mainCharArrayLocal [ 1 ] = (char) (encoded [ counterLocal ]);
            mainCharArrayLocal [ 2 ] = (char) (encoded [ counterLocal + 1 ] >> 16);
            mainCharArrayLocal [ 3 ] = (char) (encoded [ counterLocal + 1 ]);
             BlowfishCipher.processBlock(mainCharArrayLocal, cloneKeyLocal, false) ;
            resultStringLocal [ counterLocal << 1 ] = mainCharArrayLocal [ 0 ];
            resultStringLocal [ (counterLocal << 1) + 1 ] = mainCharArrayLocal [ 1 ];
            resultStringLocal [ (counterLocal << 1) + 2 ] = mainCharArrayLocal [ 2 ];
            resultStringLocal [ (counterLocal << 1) + 3 ] = mainCharArrayLocal [ 3 ];
            counterLocal+=2;
        }
        // length trims the decoded blocks to the real string. It must not exceed twice
        // encoded.length.
        return new String(resultStringLocal, 0, length);
    }
    
}
