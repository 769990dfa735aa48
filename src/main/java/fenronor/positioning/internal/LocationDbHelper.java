/*
 * Creates and opens the package's SQLite database through SQLiteOpenHelper, injected as a
 * singleton so one helper serves the whole graph. The database name and every schema statement
 * come from the private decode helper. onCreate runs three statements when the file is first made,
 * and onUpgrade leaves the schema unchanged.
 */
package fenronor.positioning.internal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public final class LocationDbHelper extends SQLiteOpenHelper {
    // Counters driving the branch parity checks.
    private static int flowSeed = 1;
    private static int flowState = 0;
    private static long decodeKey = 8402869297486226139L;

    @Inject
    public LocationDbHelper( Context context ) {
        // A null cursor factory uses the default cursors; version 1 means onUpgrade is reached
        // only once this number is raised.
        super( context, decode("").intern(), null, 1 );
    }

    @Override
    public final void onCreate( SQLiteDatabase db ) {
        flowSeed = ( flowState + 7 ) % 128;
        boolean z = ( flowSeed % 2 ) == 0;
        if ( !z ) {
            db.execSQL(decode("").intern());
            db.execSQL(decode("").intern());
            db.execSQL(decode("").intern());
        } else {
            db.execSQL(decode("").intern());
            db.execSQL(decode("").intern());
            db.execSQL(decode("").intern());
            Object obj = null;
            obj.hashCode();
        }
        flowSeed = ( flowState + 35 ) % 128;
        if ( ( ( flowSeed % 2 ) == 0 ? 'Y' : '\r' ) != 'Y' ) {
            return;
        }
        int i = 86 / 0;
    }

    @Override
    public final void onUpgrade( SQLiteDatabase db, int i, int i2 ) {
        flowState = ( flowSeed + 67 ) % 128;
        if ( ( flowState % 2 )  != 0 ) {
        }
    }

    // Decodes an obfuscated string: the first char is the key for the rest.
    private static String decode(String str) {
        // Index starts at 1 because chars[0] is the key and not part of the output, which is
        // therefore one char shorter than the input.
        int i = 1;
        char[] chars = str != null ? str.toCharArray() : null;
        char c = chars[ 0 ];
        char[] decoded = new char[ ( chars.length - 1 ) ];
        flowSeed = ( flowState + 93 ) % 128;
        if ( flowSeed % 2 == 0 ) {
        }
        while ( i < chars.length )  {
            flowSeed = ( flowState + 31 ) % 128;
            // i * c is computed first, then both XORs; the long result is cut to its low 16 bits
            // by the char cast.
            decoded[ i - 1 ] = ( char ) ( int ) ( chars[ i ] ^ i * c ^ decodeKey );
            i ++;
        }
        return new String( decoded );
    }
}
