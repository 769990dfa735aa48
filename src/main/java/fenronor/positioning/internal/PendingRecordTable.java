/*
 * Keeps location snapshots in SQLite as rows holding a timestamp and the snapshot's JSON text, and
 * reads that text back in batches. storeRecords inserts into the current table and counts inserts
 * in entryCount. Once a day it runs a rotation: entryCount moves into rowCount, and further
 * statements run against the stores. getRecords and getRecordsFromHelper use those two counters to
 * choose LIMIT values and stores for queryRecords. queryRecords clears the counter of a store
 * whose query fails. decodeString supplies every SQL fragment and name from a static char table.
 */
package fenronor.positioning.internal;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.ServiceLoggingSettings;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;
import java.util.List;

public final class PendingRecordTable extends SqlTableBase
{

  public static int maxBatchSize = 10000;


  /**
   * These fields hold the two statements getUpgradeStatements returns; the second has the same
   * text as the statement run in the daily rotation's even branch.
   */
  private String dropTableSql = decodeString('\u4cea', 35, 0).intern();
  private String createIndexSql = decodeString('\000', 40, 35).intern();

  public PendingRecordTable(String name) {
    super(name);
  }

  /**
   * Returns the inherited createSql field; TableDatabaseHelper runs it from onCreate.
   */
  @Override
  public final String getCreateSql() {
    int i = decodeCounter + 123;
    decodeState = i % 128;
    int j = i % 2;
    String result = createSql;
    i = decodeState + 89;
    decodeCounter = i % 128;
    j = i % 2;
    return result;
  }

  /**
   * The order matters, because TableDatabaseHelper.onUpgrade executes the list front to back:
   * dropTableSql first, then createIndexSql.
   */
  @Override
  public final List<String> getUpgradeStatements() {
    List<String> list = new ArrayList<>();
    list.add(dropTableSql);
    list.add(createIndexSql);
    int i = decodeState + 51;
    decodeCounter = i % 128;
    int j = i % 2;
    return list;
  }

  /**
   * Returns true only when this call performed the daily rotation. It returns false without
   * inserting if the writable database cannot be opened, since TableDatabaseHelper reports open
   * failures as null.
   */
  public final boolean storeRecords(List<LocationSnapshot> records, TableDatabaseHelper dbHelper) {
    long currentTime = System.currentTimeMillis();
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    if(db == null) {
      return false;
    }
    // For example, if the last rotation was at 1,000 ms and now is 86,401,000 ms, the gap of
    // 86,400,000 meets the threshold and a rotation runs.
    boolean reset;
    // 0x5265c00 ms is one day
    if(MobilityService.getLastTableResetTime() > 0L && currentTime - MobilityService.getLastTableResetTime() >= 0x5265c00L) {
      int j = decodeCounter + 53;
      decodeState = j % 128;
      MobilityService.setLastTableResetTime(System.currentTimeMillis());
      // The count of rows in the current store is saved into rowCount before entryCount restarts,
      // so later reads know how many rows the older store holds.
      rowCount = entryCount;
      try {
        if(j % 2 != 0) {
          entryCount = 1;
          db.execSQL(decodeString('\000', 77, 87).intern());
        } else {
          entryCount = 0;
          db.execSQL(decodeString('\000', 40, 35).intern());
        }
        // The extra statement and createTable run only when the older store holds rows.
        if(rowCount > 0) {
          db.execSQL(decodeString('\u2202', 56, 159).intern());
          createTable(db);
        }
      }
      catch(SQLException e)
      {
        // A failed statement is only logged, and the call still reports a rotation.
        AppLogger.getInstance().log(ServiceLoggingSettings.LogType.DATABASE, decodeString('\000', 18, 215).intern(), decodeString('\ua4ff', 38, 233).intern());
      }
      AppLogger.getInstance().log(ServiceLoggingSettings.LogType.DATABASE, decodeString('\000', 18, 215).intern());
      reset = true;
    } else {
      // On the first call, when no time is stored, only the time is stamped, so the first rotation
      // can come a day later.
      if(MobilityService.getLastTableResetTime() == 0L) {
        int j = decodeState + 93;
        decodeCounter = j % 128;
        if(j % 2 == 0) {
          MobilityService.setLastTableResetTime(currentTime);
          Object obj = null;
          obj.hashCode();
        } else {
          MobilityService.setLastTableResetTime(currentTime);
        }
      }
      reset = false;
    }
    for (LocationSnapshot record : records) {
      ContentValues values = new ContentValues();
      long timeMillis = record.timeMillis;
      // Snapshots with a zero timestamp are skipped, so they are neither inserted nor counted.
      if (timeMillis == 0L) {
        continue;
      }
      values.put(decodeString('\u2d16', 11, 75).intern(), Long.valueOf(timeMillis));
      values.put(decodeString('\000', 15, 86).intern(), record.toJson().toString());
      try {
        db.insert(decodeString('\000', 14, 101).intern(), null, values);
        // entryCount grows only when insert returns without throwing; getRecords uses it as the
        // LIMIT for the current store.
        entryCount = 1 + entryCount;
      }
      catch (SQLException e) {
        AppLogger.getInstance().log(ServiceLoggingSettings.LogType.DATABASE, decodeString('\uf7de', 44, 115).intern(), e.getMessage());
        continue;
      }
      int i = decodeCounter + 125;
      decodeState = i % 128;
      int j = i % 2;
    }

    return reset;
  }

  /**
   * The current store is read first, then the older store fills the remainder. For example, with
   * maxRecords 100 and entryCount 30, i is 70: up to 30 rows come from the current store and up to
   * 70 from the older one. With entryCount 150, i is -50, and only the current store is read,
   * capped at 100.
   */
  public final List<String> getRecords(int maxRecords, SQLiteDatabase db) {
    int i = maxRecords - entryCount;
    List<String> list;
    if(i > 0) {
      list = queryRecords(db, entryCount, decodeString('\000', 14, 101).intern());
      if(rowCount > 0)
      {
        int j = decodeCounter + 93;
        decodeState = j % 128;
        if(j % 2 != 0) {
          list.addAll(queryRecords(db, i, decodeString('\u2de0', 10, 23303).intern()));
        } else {
          list.addAll(queryRecords(db, i, decodeString('\u2de0', 19, 271).intern()));
        }
      }
    } else {
      list = queryRecords(db, maxRecords, decodeString('\000', 14, 101).intern());
    }
    int k = decodeCounter + 15;
    decodeState = k % 128;
    int l = k % 2;
    return list;
  }

  /**
   * Builds a SELECT from fixed fragments, the store name, the timestamp column and a LIMIT of
   * maxRecords, then collects the second column of every returned row as text.
   */
  private List<String> queryRecords(SQLiteDatabase db, int maxRecords, String storeName) {
    List<String> list = new ArrayList<>();
    StringBuilder sqlBuilder = new StringBuilder(decodeString('\000', 14, 290).intern());
    sqlBuilder.append(storeName).append(decodeString('\000', 10, 304).intern()).append(decodeString('\u2d16', 11, 75).intern()).append(decodeString('\u54ef', 12, 314).intern()).append(maxRecords);
    String sql = sqlBuilder.toString();

    Cursor cursor;
    try
    {
      cursor = db.rawQuery(sql, null);
    }
    catch(SQLiteException sqle)
    {
      // When a query fails, the counter of the failing store is zeroed, chosen by whether the name
      // contains a fixed marker. Later reads then stop asking that store for rows.
      if(storeName.indexOf(decodeString('\u4917', 4, 326).intern()) != -1)
        entryCount = 0;
      else
        rowCount = 0;

      return list;
    }

    if(cursor == null) {
      int i = decodeCounter + 23;
      decodeState = i % 128;
      if(i % 2 != 0) {
        Object obj = null;
        obj.hashCode();
      }
      int j = decodeState + 65;
      decodeCounter = j % 128;
      if(j % 2 == 0) {
        Object obj = null;
        obj.hashCode();
      }
      return list;
    }

    if(cursor.moveToFirst())
    {
      do {
        String record = cursor.getString(1);
        list.add(record);
      } while(cursor.moveToNext());
    }

    // The cursor is closed only on this path; the earlier returns never hold an open cursor.
    cursor.close();

    return list;
  }

  /**
   * Reads only the older store. It returns null when the database cannot be opened, and also when
   * rowCount is not positive, because the list is never assigned.
   */
  public final List<String> getRecordsFromHelper(int maxRecords, TableDatabaseHelper dbHelper) {
    SQLiteDatabase db = dbHelper.getReadableDatabase();
    List<String> list = null;
    if(db == null)
    {
      int k = decodeState + 49;
      decodeCounter = k % 128;
      if(k % 2 != 0) {
        return null;
      }
      Object obj = null;
      obj.hashCode();
      return null;
    }
    if(rowCount > 0)
    {
      int i = decodeCounter + 95;
      decodeState = i % 128;
      if(i % 2 != 0) {
        list = queryRecords(db, maxRecords, decodeString('\u2de0', 96, 29541).intern());
      } else {
        list = queryRecords(db, maxRecords, decodeString('\u2de0', 19, 271).intern());
      }
    }
    return list;
  }

  /**
   * Returns the same table name that storeRecords inserts into and that current-store queries use.
   */
  @Override
  protected final String getEntryCountSql() {
    int i = decodeState + 107;
    decodeCounter = i % 128;
    int j = i % 2;
    String result = decodeString('\000', 14, 101).intern();
    int k = decodeCounter + 99;
    decodeState = k % 128;
    int l = k % 2;
    return result;
  }

  /**
   * Returns an older-store name; the odd-branch string matches the one used by the reads that
   * follow rotation.
   */
  @Override
  protected final String getRowCountSql() {
    int i = decodeState + 43;
    decodeCounter = i % 128;
    java.lang.String result;
    if(i % 2 == 0) {
      result = decodeString('\u2de0', 52, 26199).intern();
    } else {
      result = decodeString('\u2de0', 19, 271).intern();
    }
    return result;
  }

  private static int decodeCounter = 1;
  private static int decodeState = 0;

  static {
    int i = decodeCounter + 71;
    decodeState = i % 128;
    int j = i % 2;
  }

  /**
   * Each character i of the result is decodeTable[offset + i] XORed with i times decodeKey and
   * with the xor argument, truncated to a char; len sets the result length.
   */
  private static java.lang.String decodeString(char xor, int len, int offset) {
    char chars[] = new char[len];
    int i1 = 0;
    while (i1 < len) {
      int i2 = decodeState + 69;
      decodeCounter = i2 % 128;
      boolean odd = (i2 % 2 != 0);
      if (odd) {
        chars[i1] = (char) (int) (decodeTable[offset + i1] ^ i1 * decodeKey ^ xor);
        i1++;
        continue;
      }
      chars[i1] = (char) (int) (decodeTable[offset << i1] * (i1 & decodeKey) & xor);
      i1 += 67;
    }
    java.lang.String s = new java.lang.String(chars);
    int i = decodeState + 35;
    decodeCounter = i % 128;
    boolean even = (i % 2 == 0);
    if (even) {
      Object obj = null;
      obj.hashCode();
    }
    return s;
  }

  /**
   * Multiplied by the character index inside decodeString, so each position of a string is masked
   * differently.
   */
  private static long decodeKey = -6144248217406928154L;

  private static char[] decodeTable = {
  };
}
