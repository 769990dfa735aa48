/*
 * Computes a median position from the locations stored for the primary or secondary provider and
 * returns it as JSON from LocationJson.toJson, tagged with the matching median Algorithm. Each
 * public entry point fetches its list from LocationDatabaseHelper and hands it to toJson, which
 * picks a single point or a coordinate-wise median and logs the outcome through AppLogger under
 * the ALGORITHMS log type. The log labels come from decodeName, which reads the static keyBytes
 * table using the keyA, keyB and offset constants. Every method shares the static counters
 * obfCursor and obfSeed, which stay in 0..127.
 */
package fenronor.positioning.internal;

import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.wifistationary.LocationsProvider;
import fenronor.pd.service.wifistationary.algorithms.Algorithm;

import android.location.Location;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public final class LocationJsonBuilder
  {
    /**
     * keyA shifts every keyBytes index and keyB seeds the first decoded char in decodeName.
     */
    private static int keyA = 804199091;
    private static int keyB = 1208722115;
    private static int obfCursor;
    /**
     * Added to outerLength in decodeName, and also added to a length byte read from keyBytes.
     */
    private static int offset = 108;
    private static int obfSeed = 1;
    private static byte[] keyBytes = {};
    
    /**
     * Builds the median location JSON from the primary location provider.
     * Returns null if the provider has no location data.
     */
    public static JSONObject toJsonDefault(final LocationDatabaseHelper db)
      {
        final int mod = obfCursor + 31;
        obfSeed = mod % 128;
        Object result = null;
        result = toJson(db.getLocations(LocationsProvider.PRIMARY), Algorithm.MEDIAN_PRIMARY);
        if(mod % 2 == 0)
            ((LocationJsonBuilder) null).hashCode();
        obfSeed = (obfCursor + 109) % 128;
        return (org.json.JSONObject) result;
      }
    
    
    /**
     * Same flow as toJsonDefault over the secondary provider, tagged MEDIAN_SECONDARY. Returns
     * null when that provider has no stored locations.
     */
    public static JSONObject toJsonAlternate(final LocationDatabaseHelper db)
      {
        final int mod = obfCursor + 125;
        obfSeed = mod % 128;
        Object result = null;
        
        result = toJson(db.getLocations(LocationsProvider.SECONDARY), Algorithm.MEDIAN_SECONDARY);
        if(mod % 2 == 0)
            ((LocationJsonBuilder) null).hashCode();
        obfSeed = (obfCursor + 43) % 128;
        
        return (JSONObject) result;
      }
    
    
    /**
     * Builds a JSON location response using the appropriate strategy for the given
     * number of points:
     * <ul>
     *   <li>0 points: returns null</li>
     *   <li>1 point: returns the raw coordinates directly</li>
     *   <li>more points: returns the median of the latitudes and of the longitudes,
     *       the midpoint of the two middle values for an even count</li>
     * </ul>
     *
     * @param algorithm the algorithm enum value, used for result tagging and logging
     * @return a JSON response combining the computed latitude and longitude
     */
    private static JSONObject toJson(final List<Location> locationList, final Algorithm algorithm)
      {
        // An empty list yields null, so callers can tell that no estimate exists.
        if(locationList.isEmpty()) return null;
        
        final int mainOrientation;
        
        {
          // The marker values only choose a branch: 57 takes the single-point case in the switch,
          // and any other value falls through to the median block.
          final boolean flag = locationList.size() == 1;
          mainOrientation = flag ? 57 : 99;
        }
        
        switch(mainOrientation)
          {
            case 57:
              obfCursor = (obfSeed + 15) % 128;
              return LocationJson.toJson(locationList.get(0).getLatitude(), locationList.get(0).getLongitude(), algorithm);
          }
          {
            // Latitudes and longitudes are sorted separately, so the result need not be an input
            // point. Points (1, 7), (2, 9), (3, 8) give median latitude 2 and median longitude 8.
            final double[] latitudes = new double[locationList.size()];
            final double[] longitudes = new double[locationList.size()];
            obfSeed = (obfCursor + 123) % 128;
            for(int index = 0; index < locationList.size(); index++)
              {
                latitudes[index] = locationList.get(index).getLatitude();
                longitudes[index] = locationList.get(index).getLongitude();
              }
            Arrays.sort(latitudes);
            Arrays.sort(longitudes);
            // index is the upper middle: 5 points give 2, the true middle, and 4 points give 2,
            // which the even case pairs with 1.
            final int index = latitudes.length / 2;
              {
                final boolean flag = (latitudes.length % 2) == 0;
                final JSONObject locationJson;
                if(flag)
                  {
                    // The pairing of index - 1 with index averages the two middle values, so
                    // sorted latitudes 1, 2, 4, 8 give the midpoint of 2 and 4.
                    final int mod = obfSeed + 111;
                    obfCursor = mod % 128;
                    if(mod % 2 != 0)
                        locationJson = LocationJson.toJson(LocationJson.midpoint(latitudes[index * 0], latitudes[index]), LocationJson.midpoint(longitudes[index << 1], longitudes[index]), algorithm);
                    else
                        locationJson = LocationJson.toJson(LocationJson.midpoint(latitudes[index - 1], latitudes[index]), LocationJson.midpoint(longitudes[index - 1], longitudes[index]), algorithm);
                  }
                else
                  {
                    // An odd count takes the single middle entry of each sorted array.
                    locationJson = LocationJson.toJson(latitudes[index], longitudes[index], algorithm);
                    obfSeed = (obfCursor + 45) % 128;
                  }
                // The log line carries two decoded labels, the algorithm, the point count and the
                // resulting JSON.
                AppLogger.getInstance().log(ServiceLoggingSettings.LogType.ALGORITHMS, decodeName(-109, (byte) 39, (short) -40, -1208722032, -804199091).intern(), algorithm, decodeName(-109, (byte) 48, (short) 18, -1208722005, -804199070).intern(), latitudes.length, locationJson);
                return locationJson;
              }
          }
      }
    
    
    /**
     * Decodes a label from the key bytes: each char adds the xored, shifted key byte
     * to the previous one.
     */
    private static String decodeName(int outerLength, byte blockLength, short shift, int key, int seed)
      {
        final StringBuilder result = new StringBuilder();
        // Both calls in toJson pass -109, which with offset 108 gives -1 and so takes the branch
        // that reads the length from keyBytes.
        int innerLength = outerLength + offset;
        final boolean useKeyOffset;
        
        if(innerLength == -1)
          {
            obfCursor = (obfSeed + 91) % 128;
            obfCursor = (obfSeed + 103) % 128;
            useKeyOffset = true;
          }
        else
            useKeyOffset = false;
        // The length byte sits at keyA + seed and is also raised by offset.
        if(useKeyOffset)
          {
            // The length itself is stored in the key bytes
            if(keyBytes != null)
                innerLength = (byte) (keyBytes[keyA + seed] + offset);
            else
                innerLength = (short) (((short[]) null)[keyA + seed] + offset);
          }
        if(innerLength > 0)
          {
            obfSeed = (obfCursor + 55) % 128;
            // The cursor starts at the last char byte and walks down. With the +1 for a stored
            // length it begins at keyA + seed + innerLength - 1 and ends at keyA + seed + 1, so
            // the label's bytes follow the length byte in reverse order.
            int cursor = seed + innerLength - 2 + keyA;
            if(useKeyOffset)
              {
                obfSeed = (obfCursor + 87) % 128;
                cursor += 1;
              }
            int accumulator;
              {
                // The first char depends only on keyB + key, never on keyBytes.
                accumulator = keyB + key;
                result.append((char) accumulator);
              }
            for(int i = 1; i < innerLength; i++)
              {
                if(keyBytes != null)
                  {
                    obfSeed = (obfCursor + 15) % 128;
                    // Each later char adds (byte + shift), narrowed to a byte, xored with
                    // blockLength to the running total. For a total of 100, byte 5, shift 2 and
                    // blockLength 3 this adds 7 ^ 3 = 4, giving 104.
                    accumulator += (byte) (keyBytes[cursor] + shift) ^ blockLength;
                  }
                else
                    accumulator += (short) (((short[]) null)[cursor] + shift) ^ blockLength;
                cursor--;
                result.append((char) accumulator);
              }
          }
          {
            // A length of zero or less returns an empty string.
            final String value = result.toString();
            return value;
          }
      }
  }
