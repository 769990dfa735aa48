package fenronor.positioning.internal;

import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.wifistationary.LocationsProvider;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

public final class LocationDatabaseHelper extends SQLiteOpenHelper {
  public String dropTableSql = decodeString('\u0000',40,19).intern();
  private final Context context;





  public LocationDatabaseHelper(Context context) {
    super(context,
            decodeString('\u47c7',19,0).intern(), null, 1 /*
                                       * schema version id - update every time the
                                       * database structure changes
                                       */);
    this.context = context;
  }

  @Override
  public final void onCreate(SQLiteDatabase db) {
    stateA = (stateB + 47) % 128;
    db.execSQL(decodeString('\u60fa',157,59).intern());
    int next = stateA + 71;
    stateB = next % 128;
    if (next % 2 == 0) {
      int length = ((Object[]) null).length;
    }
  }

  @Override
  public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    stateB = (stateA + 77) % 128;
    db.execSQL(dropTableSql);
    onCreate(db);
    stateA = (stateB + 57) % 128;
  }

  @Override
  public final SQLiteDatabase getReadableDatabase() {
    stateB = (stateA + 49) % 128;
      SQLiteDatabase result = null;try {result = super.getReadableDatabase();}
    catch (SQLException e) {
      context.getDatabasePath(decodeString('\u47c7',19,0).intern()).delete();
      AppLogger.getInstance().log(ServiceLoggingSettings.LogType.ERROR, decodeString('\u0000',43,216).intern(),
              e.getMessage());
    }
    stateB = (stateA + 29) % 128;
    return result;
  }

  @Override
  public final SQLiteDatabase getWritableDatabase() {
    int next = stateA + 1;
    stateB = next % 128;
      boolean mark = next % 2 == 0;
      SQLiteDatabase result = null;
      try {
        if (!mark) result = super.getWritableDatabase();else
        {
        result = super.getWritableDatabase();
        int x = 1 / 0;
        }
      }
      catch (SQLException e) {
        context.getDatabasePath(decodeString('\u47c7',19,0).intern()).delete();
        AppLogger.getInstance().log(
                ServiceLoggingSettings.LogType.ERROR, decodeString('\u0000',43,259).intern(), e.getMessage());

        return result;
      }
      stateA = (stateB + 33) % 128;
      return result;
  }

  /**
   * Get locations for specified provider
   * @param provider LocationProvider
   * @return required list of locations
   */
  public final List<Location> getLocations(LocationsProvider provider) {
    provider.equals(LocationsProvider.ALL);
    StringBuilder userFilterQuery = new StringBuilder()
            .append(decodeString('\ucc38',14,424).intern())
            .append(decodeString('\ucbff',19,342).intern())
            .append(decodeString('\u0000',7,438).intern());

    if (!provider.equals(LocationsProvider.ALL)) {
      stateA = (stateB + 63) % 128;
      userFilterQuery
              .append(decodeString('\ub815',8,329).intern())
              .append(decodeString('\u0000',3,445).intern())
              .append(decodeString('\u0000',1,448).intern())
              .append(provider.name())
              .append(decodeString('\u0000',1,448).intern())
              .append(decodeString('\u0000',5,449).intern());
      stateA = (stateB + 73) % 128;
    }

    userFilterQuery
            .append(decodeString('\udc14',3,319).intern())
            .append(decodeString('\u5028',4,454).intern())
            .append(23);

    String rawLocationsWithUserQuery = userFilterQuery.toString();
    return queryLocations(rawLocationsWithUserQuery);
  }

  /**
   * Executes sql query
   * @param rawLocationsWithUserQuery sql query
   * @return List of locations
   */
  private List<Location> queryLocations(String rawLocationsWithUserQuery) {
    stateA = (stateB + 49) % 128;

    SQLiteDatabase db = getReadableDatabase();

    Cursor c;

    try {
      // query db for table
      c = db == null ? null : db.rawQuery(rawLocationsWithUserQuery, null);
    }
    catch (SQLiteException e) {
      AppLogger.getInstance().log(ServiceLoggingSettings.LogType.ERROR, decodeString('\u1fcd',10,361).intern(),
              decodeString('\u0000',20,371).intern(), e);
      c = null;
    }

    List<Location> rawLocations = new ArrayList<>();

    if (c != null) {
      // populate results
      while (c.moveToNext()) {
        Location location = new Location(c.getString(5));
        location.setLatitude(c.getDouble(1));
        location.setLongitude(c.getDouble(2));
        location.setAccuracy((float) c.getDouble(3));
        location.setTime(c.getLong(4));
        float speed = (float) c.getDouble(6);
        if (speed != -1.0f)
        {
        location.setSpeed(speed);
        }
        rawLocations.add(location);
      }

      c.close();
    }
    else {
      stateB = (stateA + 19) % 128;
    }

    return rawLocations;
  }
  private static long dbKeyMask = 8311490206646747804L;
  private static int stateA = 0;
  private static int stateB = 1;
  private static char[] encodedChars = {};
  public static String decodeString(char key, int length, int offset) {
    stateA = (stateB + 115) % 128;
    char[] out = new char[length];
    int i = 0;
    while (i < length) {
      int next = stateA + 91;
      stateB = next % 128;
      if (next % 2 != 0)
      {
      out[i] = (char) (int) (encodedChars[offset + i] ^ i * dbKeyMask ^ key);
      i++;
      continue;
      }
      out[i] = (char) (int) (encodedChars[offset % i] + (i ^ dbKeyMask) & key);
      i += 22;
    }
    return new String(out);
  }
}
