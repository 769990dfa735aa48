/*
 * Opens the SQLite database at version 6 and builds or rebuilds its schema from a list of SqlTable
 * objects. onCreate runs each table's create statement. onUpgrade first runs every table's upgrade
 * statements, notifies MobilityService, and then calls onCreate. onDowngrade deletes the database
 * file and recreates the tables. Both database getters catch SQLException, delete the file, log
 * the error and return null, which is why callers check for null. decodeString turns encoded
 * literals into names by deciphering them in two-character blocks.
 */
package fenronor.positioning.internal;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.ServiceLoggingSettings;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Iterator;
import java.util.List;

public final class TableDatabaseHelper extends SQLiteOpenHelper
{

  private Context context;
  /**
   * Tables whose create and upgrade SQL define the schema; onCreate does nothing while this is
   * null.
   */
  private List<SqlTable> tables = null;

  public TableDatabaseHelper(Context context, List<SqlTable> tables) {
    // Version 6 is compared with the version stored in the file, and that comparison makes
    // SQLiteOpenHelper call onUpgrade or onDowngrade.
    super(context, decodeString("").intern(), null, 6);
    this.context = context;
    this.tables = tables;
  }

  @Override
  public final void onCreate(SQLiteDatabase db) {
    int i = decodeCounter + 29;
    decodeSeed = i % 128;
    int j = i % 2;
    if(tables == null)
      return;
    Iterator<SqlTable> iterator = tables.iterator();
    while(iterator.hasNext()) {
      int k = decodeCounter + 123;
      decodeSeed = k % 128;
      if(k % 2 == 0) {
        db.execSQL(iterator.next().getCreateSql());
        int l = 64 / 0;
        continue;
      }
      db.execSQL(iterator.next().getCreateSql());
    }
  }

  @Override
  public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // Upgrade statements run table by table in list order, before onCreate recreates anything, so
    // drops happen before creates.
    for(Iterator<SqlTable> iterator = tables.iterator(); iterator.hasNext();)
    {
      int i = decodeSeed + 41;
      decodeCounter = i % 128;
      int k = i % 2;
      SqlTable table = iterator.next();
      Iterator<String> statements = table.getUpgradeStatements().iterator();
      while(statements.hasNext())
      {
        String upgradeStatement = statements.next();
        db.execSQL(upgradeStatement);
      }
    }

    // MobilityService is notified before the tables are recreated and the upgrade is logged.
    MobilityService.onDatabaseUpgraded();
    onCreate(db);
    AppLogger.getInstance().log(ServiceLoggingSettings.LogType.DATABASE, decodeString("").intern());
    int j = decodeCounter + 87;
    decodeSeed = j % 128;
    if(j % 2 == 0) {
      Object obj = null;
      obj.hashCode();
    }
  }

  @Override
  public final void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    int i = decodeSeed + 63;
    decodeCounter = i % 128;
    int l = i % 2;
    // The file at the database path is deleted before onCreate runs again on the handle passed in.
    context.getDatabasePath(decodeString("").intern()).delete();
    onCreate(db);
    AppLogger.getInstance().log(ServiceLoggingSettings.LogType.DATABASE, decodeString("").intern());
    int j = decodeSeed + 121;
    decodeCounter = j % 128;
    if(j % 2 != 0) {
      int k = 9 / 0;
    }
  }

  @Override
  public final SQLiteDatabase getReadableDatabase() {
    int i = decodeSeed + 23;
    decodeCounter = i % 128;
    int k = i % 2;
    SQLiteDatabase database;
    try
    {
      database = super.getReadableDatabase();
    }
    catch(SQLException sqle)
    {
      // Deleting the file after a failed open lets the next open start from an empty database
      // instead of failing again.
      context.getDatabasePath(decodeString("").intern()).delete();
      AppLogger.getInstance().log(ServiceLoggingSettings.LogType.DATABASE, decodeString("").intern(), sqle.getMessage());
      return null;
    }
    int j = decodeCounter + 37;
    decodeSeed = j % 128;
    int l = j % 2;
    return database;
  }

  @Override
  public final SQLiteDatabase getWritableDatabase() {
    SQLiteDatabase database;
    try
    {
      int i = decodeCounter + 41;
      decodeSeed = i % 128;
      if(i % 2 != 0) {
        database = super.getWritableDatabase();
      } else {
        database = super.getWritableDatabase();
        Object obj = null;
        obj.hashCode();
      }
    }
    catch(SQLException sqle)
    {
      context.getDatabasePath(decodeString("").intern()).delete();
      AppLogger.getInstance().log(ServiceLoggingSettings.LogType.DATABASE, decodeString("").intern(), sqle.getMessage());
      database = null;
    }
    int j = decodeCounter + 63;
    decodeSeed = j % 128;
    int k = j % 2;
    return database;
  }

  /**
   * Each pair of input characters is deciphered in place with the four key characters. The first
   * decoded character gives the text length n, and the result is decoded characters 1 through n.
   * The input must have even length, because index k + 1 is read for every k.
   */
  private static java.lang.String decodeString(String in) {
    char[] encoded = null;
    int i = decodeCounter + 57;
    decodeSeed = i % 128;
    if(i % 2 == 0) {
      int j = 63 / 0;
    }
    if(in != null) {
      encoded = in.toCharArray();
      int j = decodeCounter + 3;
      decodeSeed = j % 128;
      int k = j % 2;
    }
    char[] decoded = new char[encoded.length];
    char[] block = new char[2];
    int l = decodeCounter + 85;
    decodeSeed = l % 128;
    int m = l % 2;
    // the input is deciphered two chars at a time
    for (int k = 0; k < encoded.length; k += 2)
    {
      int i1 = decodeCounter + 15;
      decodeSeed = i1 % 128;
      int j1 = i1 % 2;
      block[0] = encoded[k];
      block[1] = encoded[k + 1];
      BlockDecipher.decipherBlock(block, cipherKeyFirst, cipherKeySecond, cipherKeyThird, cipherKeyFourth);
      decoded[k] = block[0];
      decoded[k + 1] = block[1];
    }

    // the first decoded char holds the length of the text
    int n = decoded[0];
    return new java.lang.String(decoded, 1, n);
  }

  private static int decodeSeed = 1;
  private static int decodeCounter = 0;
  /**
   * These four characters are passed, always in this order, to BlockDecipher.decipherBlock for
   * every block.
   */
  private static char cipherKeyFirst = '\uca35';
  private static char cipherKeySecond = '\u595b';
  private static char cipherKeyThird = '\u1fcd';
  private static char cipherKeyFourth = '\u7f25';
}
