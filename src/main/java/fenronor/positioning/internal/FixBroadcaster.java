/*
 * Builds and sends a broadcast, limited to this app's package, that lists the values of position
 * records. In simulate mode, each extra holds fixed text made from decode. Otherwise, the records
 * are read as JSON strings from a pending-record table through the hub's database. Each field
 * across all records is joined into one string with a separator. decode also rewrites the two
 * static sequence fields, which broadcastFix reads and writes too, so every call shares that
 * state.
 */
package fenronor.positioning.internal;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class FixBroadcaster
{
  /**
   * Static state shared by every call. broadcastFix and decode overwrite it with values reduced
   * modulo 128, so after any write it lies in 0..127.
   */
  private static int lastSequenceState = 1;

  private static int sequenceCounter;

  public static void broadcastFix(Context context, int amountAllowed, boolean simulate, @NonNull NotificationHub hub)
  {
    // Separator placed between consecutive record values in each joined extra.
    String defaultString = decode('\uf017', 1, 194).intern();
    // When simulating, each extra is a fixed concatenation of three decoded pieces. Otherwise it
    // starts empty and is filled from stored records below.
    String timeEpochs = simulate ?
        "" + decode('\0', 13, 0).intern() + decode('\0', 14, 43).intern() + decode('\0', 14, 93).intern() :
        "";
    String latitudes = simulate ?
        "" + decode('\0', 9, 13).intern() + decode('\0', 10, 57).intern() + decode('\0', 10, 107).intern() :
        "";
    String longitudes = simulate ?
        "" + decode('\u6bb4', 10, 22).intern() + decode('\0', 11, 67).intern() + decode('\ue721', 11, 117).intern() :
        "";
    String accuracies = simulate ?
        "" + decode('\0', 1, 32).intern() + decode('\0', 2, 78).intern() + decode('\0', 2, 78).intern() :
        "";
    String times = simulate ?
        "" + decode('\0', 13, 0).intern() + decode('\0', 14, 43).intern() + decode('\0', 14, 93).intern() :
        "";
    String sources = simulate ?
        "" + decode('\0', 3, 33).intern() + decode('\0', 4, 80).intern() + decode('\u2afd', 4, 128).intern() :
        "";
    String motionTypes = simulate ?
        "" + decode('\u453e', 4, 36).intern() + decode('\0', 5, 84).intern() + decode('\0', 5, 132).intern() :
        "";
    String labels = simulate ?
        "" + decode('\ub77f', 3, 40).intern() + decode('\u6f69', 4, 89).intern() + decode('\u6f69', 4, 89).intern() :
        "";
    if (!simulate)
    {
      // Without a hub there is no database to read, so no broadcast is sent in this mode.
      if (hub == null)
      {
        return;
      }
      PendingRecordTable pendingRecordTable = hub.first;

      SQLiteDatabase pendingDB = hub.dispatcher.getReadableDatabase();
      List<String> pendings;
      // A null database is treated like having no records, which leads to empty extras.
      if (pendingDB == null)
      {
        lastSequenceState = (sequenceCounter + 93) % 128;
        pendings = null;
      }
      else
      {
        // amountAllowed is passed straight to the table's query, and each returned element is
        // parsed as one JSON object.
        pendings = pendingRecordTable.getRecords(amountAllowed, pendingDB);
      }
      JSONObject zeroPending = null;
      try
      {
        if (pendings != null && !pendings.isEmpty())
        {
          zeroPending = new JSONObject(pendings.get(0));
          // Seconds held as a double become whole milliseconds, e.g. 1.5 becomes 1500. The long
          // cast cuts off any fraction below a millisecond.
          timeEpochs = "" + (long) (zeroPending.getDouble(decode('\0', 10, 137).intern()) * 1000);
        }
      }
      catch (JSONException exc)
      {
        // A first record that fails to parse is treated the same as having no records.
        zeroPending = null;
      }
      if (zeroPending == null)
      {
        // nothing readable: broadcast empty values
        timeEpochs = "";
        latitudes = "";
        longitudes = "";
        accuracies = "";
        times = "";
        sources = "";
        motionTypes = "";
        labels = "";
      }
      else
      {
        // a malformed field stops reading; values collected so far are still broadcast
        try
        {
          // The stored integer is divided by one million, e.g. 52520000 becomes 52.52.
          latitudes = "" + zeroPending.getInt(decode('\u0882', 3, 147).intern()) / 1e6;
          longitudes = "" + zeroPending.getInt(decode('\0', 4, 150).intern()) / 1e6;
          accuracies = "" + (float) zeroPending.getDouble(decode('\ud945', 8, 154).intern());
          times = "" + (long) (zeroPending.getDouble(decode('\0', 12, 162).intern()) * 1000);
          sources = "" + zeroPending.get(decode('\u327f', 5, 174).intern());
          motionTypes = "" + zeroPending.get(decode('\0', 7, 179).intern());
          labels = "" + zeroPending.get(decode('\0', 8, 186).intern());
          // Index 0 was already read above, so joining starts at the second record. If a later
          // record fails partway, the joined strings can end up holding different counts of
          // values.
          for (int i = 1; i < pendings.size(); i++)
          {
            JSONObject pending = new JSONObject(pendings.get(i));
            timeEpochs += defaultString + (long) (pending.getDouble(decode('\0', 10, 137).intern()) * 1000);
            latitudes += defaultString + pending.getInt(decode('\u0882', 3, 147).intern()) / 1e6;
            longitudes += defaultString + pending.getInt(decode('\0', 4, 150).intern()) / 1e6;
            accuracies += defaultString + (float) pending.getDouble(decode('\ud945', 8, 154).intern());
            times += defaultString + (long) (pending.getDouble(decode('\0', 12, 162).intern()) * 1000);
            sources += defaultString + pending.get(decode('\u327f', 5, 174).intern());
            motionTypes += defaultString + pending.get(decode('\0', 7, 179).intern());
            labels += defaultString + pending.get(decode('\0', 8, 186).intern());
            lastSequenceState = (sequenceCounter + 31) % 128;
          }
        }
        catch (JSONException exc)
        {
        }
      }
    }
    Intent intent = new Intent(decode('\0', 56, 195).intern());
    intent.putExtra(decode('\uda39', 10, 251).intern(), timeEpochs);
    intent.putExtra(decode('\u56af', 8, 261).intern(), latitudes);
    intent.putExtra(decode('\0', 9, 269).intern(), longitudes);
    intent.putExtra(decode('\0', 8, 278).intern(), accuracies);
    intent.putExtra(decode('\0', 12, 286).intern(), times);
    intent.putExtra(decode('\uc95d', 5, 298).intern(), sources);
    intent.putExtra(decode('\0', 7, 303).intern(), motionTypes);
    intent.putExtra(decode('\u793c', 8, 310).intern(), labels);
    // Limits delivery to receivers inside this app's own package.
    intent.setPackage(context.getPackageName());
    context.sendBroadcast(intent);
  }

  // XOR-decodes a slice of the encoded character table
  private static String decode(char seed, int length, int offset)
  {
    // Only the value from the second assignment remains in sequenceCounter when decode returns.
    int state = lastSequenceState + 53;
    sequenceCounter = state % 128;
    char[] chars = new char[length];
    state = lastSequenceState + 31;
    sequenceCounter = state % 128;
    for (int i = 0; i < length; i++)
    {
      // The long product i*xorKey is XORed with the seed, and only the low 16 bits survive the
      // narrowing casts to int and then char.
      chars[i] = (char) (int) (encodedChars[offset + i] ^ i * xorKey ^ seed);
    }
    return new String(chars);
  }

  private static char[] encodedChars = {};

  private static long xorKey = 6986967876004003909L;

}
