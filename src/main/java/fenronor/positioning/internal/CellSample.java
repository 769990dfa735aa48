/*
 * Holds data records for cell, location and Wi-Fi scan samples and maps them to SQLite rows and
 * JSON. Row supplies a row id that stays -1 until a cursor fills it. Record and NamedRecord put
 * their fields into ContentValues and read them back from fixed cursor positions, with NamedRecord
 * adding two columns after Record's five. LocationSample is built from an Android Location plus a
 * Wi-Fi scan list, can reload its ScanEntry neighbors once its row id is set, and writes itself
 * and its neighbors through a JsonWriter. Column and key names come from each class's static
 * decode routine when the class loads.
 */
package fenronor.positioning.internal;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.net.wifi.ScanResult;
import android.provider.BaseColumns;
import android.support.annotation.NonNull;
import android.util.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Mutable holder with public fields; nothing is checked or derived, so callers own the meaning and
 * range of every value.
 */
public final class CellSample {
  public int kind;
  public long sampleId;
  public int mcc;
  public int mnc;
  public int lac;
  public int cellId;
  public int signal;
  public int count;
  public int quality;
  public long startTime;
  public long endTime;

  public CellSample() {
  }

  /**
   * The parameter order differs from the assignment order below, but every field is set once;
   * signalStrengthDbm is stored in signal.
   */
  public CellSample(int kind, int mcc, int mnc, int lac, int cellId, int signalStrengthDbm,
      long sampleId, int count, int quality, long startTime, long endTime) {
    this.mcc = mcc;
    this.mnc = mnc;
    this.lac = lac;
    this.cellId = cellId;
    this.signal = signalStrengthDbm;
    this.kind = kind;
    this.sampleId = sampleId;
    this.count = count;
    this.quality = quality;
    this.startTime = startTime;
    this.endTime = endTime;
  }

  public static class Row implements BaseColumns {
    /**
     * -1 marks a row not yet loaded from the database; every fillFromCursor in this file
     * overwrites it from column 0, and loadNeighbors refuses to run while it is still -1.
     */
    protected long rowId = -1L;

    public final long getRowId() {
      return rowId;
    }
  }

  public static class Record extends Row {
    private static char[] decodeChars = {};

    /**
     * fillFromCursor reads by index, so a cursor given to it must list its columns in this order:
     * row id, label, value, type, count. NamedRecord copies these five entries as the start of its
     * own seven-entry list.
     */
    public static final String[] COLUMNS = {
        decode("", true, new int[]{}).intern(),
        decode("", false, new int[]{}).intern(),
        decode("", false, new int[]{}).intern(),
        decode(null, true, new int[]{}).intern(),
        decode("", true, new int[]{}).intern()
    };

    protected String label;
    protected String value;
    protected int type;
    public int count;

    public final String getValue() {
      return value;
    }

    public final int getType() {
      return type;
    }

    /**
     * rowId is not put, so it is left out of any insert or update built from these values; only
     * label, value, type and count are written.
     */
    public ContentValues toContentValues() {
      ContentValues values = new ContentValues();
      values.put(decode("", false, new int[]{}).intern(), label);
      values.put(decode("", false, new int[]{}).intern(), value);
      values.put(decode(null, true, new int[]{}).intern(), type);
      values.put(decode("", true, new int[]{}).intern(), count);
      return values;
    }

    /**
     * Reads by position, not by column name, so the cursor's projection order decides which field
     * gets which value.
     */
    public void fillFromCursor(Cursor cursor) {
      this.rowId = cursor.getLong(0);
      this.label = cursor.getString(1);
      this.value = cursor.getString(2);
      this.type = cursor.getInt(3);
      this.count = cursor.getInt(4);
    }

    // Decodes a string stored in decodeChars; decodeArray holds start, length, offset and rotation.
    private static String decode(String source, boolean reverse, final int[] decodeArray) {
      try {
        // When source is given, its bytes act as one flag per output character in the loop below;
        // a null source skips that step and uses the stored characters as they are.
        byte[] bits = (source != null) ? source.getBytes("") : null;
        int arrayIndex = decodeArray[0];
        int len = decodeArray[1];
        int padding = decodeArray[2];
        int shiftSize = decodeArray[3];
        char[] inputChars = new char[len];
        // start plus length must lie inside decodeChars, or arraycopy throws; the catch below
        // passes that exception on unchanged.
        System.arraycopy(decodeChars, arrayIndex, inputChars, 0, len);
        char[] chars;
        if (bits != null) {
          chars = new char[len];
          int previous = 0;

          for (int k = 0; k < len; ++k) {
            if (bits[k] == 1) {
              // Each output character is twice the stored character, plus the flag bit, minus the
              // previous output; for example stored 5, flag 1 and previous 3 give 10 + 1 - 3 = 8.
              chars[k] = (char) ((inputChars[k] << 1) + 1 - previous);
            } else {
              chars[k] = (char) ((inputChars[k] << 1) - previous);
            }

            previous = chars[k];
          }
        } else {
          chars = inputChars;
        }
        // Rotate left by shiftSize characters.
        if (shiftSize > 0) {
          char[] copy = new char[len];
          System.arraycopy(chars, 0, copy, 0, len);
          // With length 5 and shift 2, "abcde" becomes "cdeab": this line moves the first two
          // characters to the end, and the next moves the remaining three to the front.
          System.arraycopy(copy, 0, chars, len - shiftSize, shiftSize);
          System.arraycopy(copy, shiftSize, chars, 0, len - shiftSize);
        }

        // Reversal runs after the rotation, so swapping these two steps would give a different
        // string whenever shiftSize is above zero.
        if (reverse) {
          char[] reversed = new char[len];
          for (int i = 0; i < len; i++) {
            reversed[i] = chars[len - i - 1];
          }
          chars = reversed;
        }
        if (padding > 0) {
          for (int i = 0; i < len; ++i) {
            chars[i] -= padding;
          }
        }

        return new String(chars);
      } catch (Throwable thrown) {
        // Any failure, including a checked exception from getBytes, is rethrown as is instead of
        // being wrapped.
        throw rethrow(thrown);
      }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
    }
  }

  public static final class NamedRecord extends Record {
    /**
     * These statics hide Record's fields of the same names; NamedRecord's calls resolve to its own
     * (char, int, int) decode, which uses this key and array.
     */
    private static long decodeKey = -7472877404047283434L;
    private static char[] decodeChars = {};

    public static final String[] COLUMNS2;

    public String name;
    public String kind;

    static {
      // COLUMNS here is Record's five-entry array. copyOf to length 7 leaves nulls at slots 5 and
      // 6, and arraycopy fills them, matching the indices fillFromCursor reads for name and kind.
      String[] colCopy = COLUMNS;
      String[] innerCols = {
          decode('\ub92d', 8, 0).intern(),
          decode('\0', 11, 8).intern(),
      };
      String[] columns = Arrays.copyOf(colCopy, 7);
      System.arraycopy(innerCols, 0, columns, 5, 2);
      COLUMNS2 = columns;
    }

    @Override
    public final ContentValues toContentValues() {
      // Adds name and kind to the four values Record puts, so the row id stays out of the result
      // here too.
      ContentValues values = super.toContentValues();
      values.put(decode('\ub92d', 8, 0).intern(), name);
      values.put(decode('\0', 11, 8).intern(), kind);

      return values;
    }

    @Override
    public final void fillFromCursor(Cursor cursor) {
      super.fillFromCursor(cursor);
      this.name = cursor.getString(5);
      this.kind = cursor.getString(6);
    }

    public final int getMaxCount() {
      return 0;
    }

    public final String getUrl() {
      return null;
    }

    /**
     * Only value, kind, name, a fixed label and type 2 are set; count stays 0 and rowId stays -1
     * until the record is read back from a cursor.
     */
    public static NamedRecord create(String value, String kind, String name) {
      NamedRecord record = new NamedRecord();
      record.value = value;
      record.kind = kind;
      record.type = 2;
      record.name = name;
      record.label = decode('\0', 4, 19).intern();

      return record;
    }

    /**
     * Each character is the stored character XORed with its position times decodeKey, cut to 16
     * bits, and with key; at position 0 the product is zero, so the first character is just stored
     * XOR key.
     */
    private static String decode(char key, int length, int offset) {
      char[] chars = new char[length];
      for (int k = 0; k < length; k++) {
        chars[k] = (char) (int) (decodeChars[offset + k] ^ k * decodeKey ^ key);
      }
      return new String(chars);
    }
  }

  public static final class LocationSample extends Row {
    private static long decodeKey = -4147463502769943295L;
    private static char[] decodeChars = new char[]{};

    /**
     * Eleven entries, in the same order fillFromCursor reads positions 0 to 10; entries 1 to 10
     * are also the JSON names writeJson uses for the matching fields.
     */
    public static final String[] COLUMNS = {
        decode('\uee26', 3, 200).intern(),
        decode('\ub3c7', 12, 10).intern(),
        decode('\u693d', 21, 22).intern(),
        decode('\0', 8, 43).intern(),
        decode('\ud379', 9, 51).intern(),
        decode('\ud1b1', 8, 60).intern(),
        decode('\ufda3', 8, 68).intern(),
        decode('\u2d84', 5, 76).intern(),
        decode('\u346f', 7, 81).intern(),
        decode('\u23cd', 8, 88).intern(),
        decode('\0', 3, 96).intern(),
    };

    public long timeMillis;
    public long elapsedMillis;
    public double latitude;
    public double longitude;
    public float accuracy;
    public double altitude;
    public float speed;
    public float bearing;
    public int extraCount;
    public String provider;

    public List<ScanEntry> neighbors;

    public transient String tag;
    public transient String digest;
    public transient String sessionKey;

    public static LocationSample fromLocation(Location location, List<ScanResult> scanResults,
                                              String provider) {
      LocationSample sample = new LocationSample();
      sample.timeMillis = location.getTime();
      // Elapsed realtime arrives in nanoseconds; dividing by 1,000,000 truncates to milliseconds,
      // so 2,500,000,000 ns becomes 2500 ms.
      sample.elapsedMillis = location.getElapsedRealtimeNanos() / 1000000L;
      sample.latitude = location.getLatitude();
      sample.longitude = location.getLongitude();
      // Each optional measurement the Location lacks is stored as -1, so readers must treat -1 as
      // absent for accuracy, altitude, speed and bearing.
      if (location.hasAccuracy()) {
        sample.accuracy = location.getAccuracy();
      }else {
        sample.accuracy = -1.0f;
      }
      if (location.hasAltitude()) {
        sample.altitude = location.getAltitude();
      }else {
        sample.altitude = -1.0;
      }
      if (!location.hasSpeed()){
        sample.speed = -1.0f;
      }else {
        sample.speed = location.getSpeed();
      }
      if (location.hasBearing()) {
        sample.bearing = location.getBearing();

      }else {
        sample.bearing = -1.0f;
      }
      // Extras may be null, in which case the count is 0; a missing key also yields 0 through
      // getInt's default.
      sample.extraCount = (location.getExtras() == null) ? 0 :
          location.getExtras().getInt(decode('\0', 10, 0).intern(), 0);
      sample.provider = provider;

      // Neighbors keep the scan list's order; scanResults must not be null, since the loop
      // iterates it directly.
      sample.neighbors = new LinkedList<>();
      for (ScanResult scanResult : scanResults) {
        sample.neighbors.add(ScanEntry.fromScanResult(scanResult));
      }

      return sample;
    }

    /**
     * Fills only the stored columns; tag, digest, sessionKey and neighbors are left unchanged, and
     * neighbors are loaded separately by loadNeighbors.
     */
    public final void fillFromCursor(Cursor row) {
      this.rowId = row.getLong(0);
      this.timeMillis = row.getLong(1);
      this.elapsedMillis = row.getLong(2);
      this.latitude = row.getDouble(3);
      this.longitude = row.getDouble(4);
      this.accuracy = row.getFloat(5);
      this.altitude = row.getFloat(6);
      this.speed = row.getFloat(7);
      this.bearing = row.getFloat(8);
      this.extraCount = row.getInt(9);
      this.provider = row.getString(10);
    }

    /**
     * The row id is the only selection argument, so this needs a sample already read through
     * fillFromCursor; a sample from fromLocation still has -1 and gets IllegalStateException.
     */
    public final void loadNeighbors(@NonNull SQLiteDatabase sqLiteDatabase) {
      if (this.rowId == -1L) {
        throw new IllegalStateException(decode('\u9a71', 26, 99).intern());
      } else {
        String valueOf = String.valueOf(this.rowId);
        Cursor cursor = null;

        try {
          String httpResponse = decode('\u3fdd', 18, 125).intern();
          String[] darkPattern = ScanEntry.COLUMNS;
          String satisfying = decode('\0', 11, 143).intern();
          String[] kittens = new String[]{valueOf};
          cursor = sqLiteDatabase.query(httpResponse, darkPattern, satisfying, kittens, null, null, null);
        } catch (Throwable thrown) {
          if (cursor != null) {
            cursor.close();
          }

          throw thrown;
        }

        if (cursor == null) {
          return;
        }

        try {
          // Replaces any existing neighbor list, presized to the cursor's row count, with entries
          // filled in cursor order.
          this.neighbors = new ArrayList<>(cursor.getCount());

          while(cursor.moveToNext()) {
            ScanEntry scanEntry = new ScanEntry();
            scanEntry.fillFromCursor(cursor);
            this.neighbors.add(scanEntry);
          }

        } catch (Throwable thrown) {
          if (cursor != null) {
            cursor.close();
          }

          throw thrown;
        }

        // The cursor is closed on both the success and the failure path, so no cursor outlives
        // this call.
        if (cursor != null) {
          cursor.close();
        }
      }
    }

    /**
     * The transient tag, sessionKey and digest are written even though fillFromCursor never sets
     * them, so a sample loaded from the database writes whatever those fields hold. neighbors must
     * not be null; fromLocation or loadNeighbors sets it.
     */
    public final void writeJson(@NonNull JsonWriter jsonWriter) throws IOException {
      jsonWriter.beginObject();
      jsonWriter.name(decode('\ub3c7', 12, 10).intern()).value(this.timeMillis);
      jsonWriter.name(decode('\u693d', 21, 22).intern()).value(this.elapsedMillis);
      jsonWriter.name(decode('\0', 8, 43).intern()).value(this.latitude);
      jsonWriter.name(decode('\ud379', 9, 51).intern()).value(this.longitude);
      jsonWriter.name(decode('\ud1b1', 8, 60).intern()).value(this.accuracy);
      jsonWriter.name(decode('\ufda3', 8, 68).intern()).value(this.altitude);
      jsonWriter.name(decode('\u2d84', 5, 76).intern()).value(this.speed);
      jsonWriter.name(decode('\u346f', 7, 81).intern()).value(this.bearing);
      jsonWriter.name(decode('\u23cd', 8, 88).intern()).value(this.extraCount);
      jsonWriter.name(decode('\0', 3, 96).intern()).value(this.provider);
      jsonWriter.name(decode('\u046c', 9, 154).intern()).value(this.tag);
      jsonWriter.name(decode('\0', 11, 163).intern()).value(this.sessionKey);
      jsonWriter.name(decode('\ud207', 18, 174).intern()).value(this.digest);
      jsonWriter.name(decode('\ucebb', 8, 192).intern());
      jsonWriter.beginArray();
      Iterator<ScanEntry> iterator = this.neighbors.iterator();

      while(iterator.hasNext()) {
        ScanEntry entry = iterator.next();

        // An IOException while writing one neighbor is printed and the loop moves on to the next
        // one rather than ending the whole write.
        try {
          jsonWriter.beginObject();
          jsonWriter.name(ScanEntry.decode("", 1525059845, '\u3fac', "", "").intern()).value(entry.bssid);
          jsonWriter.name(ScanEntry.decode("", 1241910054, '\ue01c', "", "").intern()).value(entry.level);
          jsonWriter.name(ScanEntry.decode("", 1992407612, '\u8c76', "", "").intern()).value(entry.timestamp);
          jsonWriter.endObject();
        } catch (IOException exception) {
          exception.printStackTrace();
        }
      }

      jsonWriter.endArray();
      jsonWriter.endObject();
    }

    /**
     * Same algorithm as NamedRecord's decode, applied to this class's own key and character array.
     */
    public static String decode(char key, int length, int offset) {
      char[] chars = new char[length];

      for (int k = 0; k < length; ++k) {
        chars[k] = (char) (int) (decodeChars[offset + k] ^ k * decodeKey ^ key);
      }
      return new String(chars);
    }
  }

  public static final class ScanEntry extends Row {
    /**
     * XORed into every output character of decode as the last step.
     */
    private static char xorKey = '\u4a0d';

    /**
     * Five entries in the order fillFromCursor reads; the last three are also the JSON names
     * writeJson uses for each neighbor's bssid, level and timestamp.
     */
    public static final String[] COLUMNS = {
        decode("", 1496536594, '\u277e', "", "").intern(),
        decode("", -948831677, '\0', "", "").intern(),
        decode("", 1525059845, '\u3fac', "", "").intern(),
        decode("", 1241910054, '\ue01c', "", "").intern(),
        decode("", 1992407612, '\u8c76', "", "").intern(),
    };

    public long lastSeen;
    public String bssid;
    public int level;
    public long timestamp;

    public final void fillFromCursor(Cursor row) {
      this.rowId = row.getLong(0);
      this.lastSeen = row.getLong(1);
      this.bssid = row.getString(2);
      this.level = row.getInt(3);
      this.timestamp = row.getLong(4);
    }

    public static ScanEntry fromScanResult(ScanResult scanResult) {
      ScanEntry sample = new ScanEntry();
      sample.bssid = scanResult.BSSID;
      sample.level = scanResult.level;
      // Android's ScanResult timestamp is in microseconds; dividing by 1000 truncates to
      // milliseconds, so 1,234,567 µs becomes 1234 ms.
      sample.timestamp = scanResult.timestamp / 1000L;
      return sample;
    }

    // Decodes xorSalt with a key stream that CharMixer derives from the other arguments.
    public static String decode(String obfuscated, int statKey, char key, String obfuscationSalt, String xorSalt) {
      char[] encodedArray = (xorSalt != null) ? xorSalt.toCharArray() : null;
      char[] keyChars3 = (obfuscationSalt != null) ? obfuscationSalt.toCharArray() : null;
      // The first argument must hold at least four characters, since output position i reads slot
      // (i + 3) % 4, cycling 3, 0, 1, 2, and the second at least three, since slot 2 is changed.
      char[] keyChars2Copy = ((obfuscated != null) ? obfuscated.toCharArray() : null).clone();
      char[] keyChars3copy = keyChars3.clone();
      keyChars2Copy[0] = (char) (key ^ keyChars2Copy[0]);
      // statKey is cut to its low 16 bits before being added to the third character.
      keyChars3copy[2] += (char) statKey;
      char[] resultKeyChars = new char[encodedArray.length];
      for(int i = 0; i < resultKeyChars.length; i++) {
        // Both arrays are handed to CharMixer.mixPair before each output character, so each
        // character depends on the calls made for the positions before it.
        CharMixer.mixPair(keyChars2Copy, keyChars3copy, i);
        resultKeyChars[i] = (char) (int) ((long) (encodedArray[i] ^ keyChars2Copy[(i + 3) % 4]) ^ xorKey);
      }

      return new String(resultKeyChars);
    }
  }
}
