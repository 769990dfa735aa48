/*
 * Computes a winsorized mean position from the locations stored for the primary or secondary
 * provider and returns it as JSON from LocationJson.toJson, tagged with the matching winsorized
 * Algorithm. Each entry point fetches its list from LocationDatabaseHelper and passes it to
 * buildSummaryJson. That method handles one, two and three points directly, and otherwise sorts
 * and averages the coordinates with the trimmed ends replaced. Every path that returns JSON logs
 * through AppLogger under ALGORITHMS, using labels built by decodeLabel from a CharMixer.mixPair
 * stream. All methods share the static counter and state fields, which stay in 0..127.
 */
package fenronor.positioning.internal;

import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.wifistationary.LocationsProvider;
import fenronor.pd.service.wifistationary.algorithms.Algorithm;

import android.location.Location;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public final class LocationSummarizer
  {
    private static int counter;
    /**
     * Sets how many entries each end loses when there are more than 10 points: count /
     * trimDivisor. It is assigned 10 in the static block.
     */
    private static int trimDivisor;
    /**
     * Xored into every char that decodeLabel produces.
     */
    private static char seed;
    private static int state;
    
    static
      {
        state = 1;
        seed = '\uF49A';
        final int mod = counter + 35;
        state = mod % 128;
        final boolean flag = (mod % 2) == 0;
        
        if(flag)
          {
            final LocationSummarizer selfRef = null;
            selfRef.hashCode();
          }
        
        trimDivisor = 10;
      }
    
    /**
     * Returns null when the primary provider has no stored locations.
     */
    public static JSONObject toJsonPrimary(final LocationDatabaseHelper stationaryDb)
      {
        counter = (state + 87) % 128;
        final JSONObject result = buildSummaryJson(stationaryDb.getLocations(LocationsProvider.PRIMARY), Algorithm.WINSORIZED_MEAN_PRIMARY);
        final int mod = counter + 87;
        state = mod % 128;
        if((mod % 2) == 0)
          {
            final LocationSummarizer selfRef = null;
            selfRef.hashCode();
          }
        return result;
      }
    
    /**
     * Secondary-provider counterpart of toJsonPrimary, returning null when nothing is stored.
     */
    public static JSONObject toJsonSecondary(final LocationDatabaseHelper gtlDb)
      {
          {
            final int mod = counter + 51;
            state = mod % 128;
            final boolean flag = (mod % 2) == 0;
            if(flag)
              {
                final JSONObject result = buildSummaryJson(gtlDb.getLocations(LocationsProvider.SECONDARY), Algorithm.WINSORIZED_MEAN_SECONDARY);
                final int length = ((Object[]) null).length;
                return result;
              }
            return buildSummaryJson(gtlDb.getLocations(LocationsProvider.SECONDARY), Algorithm.WINSORIZED_MEAN_SECONDARY);
          }
      }
    
    private static JSONObject buildSummaryJson(final List<Location> locations, final Algorithm algorithm)
      {
        // An empty list yields null, so callers can tell no estimate exists.
        if(locations.isEmpty())
          {
            final int mod = counter + 47;
            state = mod % 128;
            if((mod % 2) == 0)
              {
                final int length = ((Object[]) null).length;
              }
            return null;
          }
        
        {
          
          final boolean condition = locations.size() == 1;
          
          // A single point is returned as stored.
          if(condition)
              {
                AppLogger.getInstance().log(ServiceLoggingSettings.LogType.ALGORITHMS, decodeLabel("", 1518401228, '\000', "", "").intern(), algorithm, decodeLabel("", -80287036, '\u0FD8', "", "").intern(), locations.size(), locations.get(0).getLatitude(), locations.get(0).getLongitude(), algorithm);
                return LocationJson.toJson(locations.get(0).getLatitude(), locations.get(0).getLongitude(), algorithm);
              }
          
          // Two points give the midpoint of each coordinate, so their order does not matter.
          if(locations.size() == 2)
              {
                final double midLat = LocationJson.midpoint(locations.get(0).getLatitude(), locations.get(1).getLatitude());
                final double midLon = LocationJson.midpoint(locations.get(0).getLongitude(), locations.get(1).getLongitude());
                AppLogger.getInstance().log(ServiceLoggingSettings.LogType.ALGORITHMS, decodeLabel("", 1518401228, '\000', "", "").intern(), algorithm, decodeLabel("", -80287036, '\u0FD8', "", "").intern(), locations.size(), midLat, midLon, algorithm);
                return LocationJson.toJson(midLat, midLon, algorithm);
              }
          
          // Three points return the entry at list position 1 unchanged, without sorting, so which
          // point is used depends on the order getLocations returns.
          if(locations.size() == 3)
            {
              AppLogger.getInstance().log(ServiceLoggingSettings.LogType.ALGORITHMS, decodeLabel("", 1518401228, '\000', "", "").intern(), algorithm, decodeLabel("", -80287036, '\u0FD8', "", "").intern(), locations.size(), locations.get(1).getLatitude(), locations.get(1).getLongitude(), algorithm);
              return LocationJson.toJson(locations.get(1).getLatitude(), locations.get(1).getLongitude(), algorithm);
            }
          
          final double[] allLats = new double[locations.size()];
          final double[] allLons = new double[locations.size()];
          
          for(int i = 0; i < locations.size(); )
            {
              final int mod = state + 31;
              counter = mod % 128;
              final int flag = mod % 2;
              
              if(flag != 0)
                {
                  allLats[i] = locations.get(i).getLatitude();
                  allLons[i] = locations.get(i).getLongitude();
                  i += 80;
                }
              else
                {
                  allLats[i] = locations.get(i).getLatitude();
                  allLons[i] = locations.get(i).getLongitude();
                  i++;
                }
            }
          // Coordinates are sorted independently, so the trimmed ends of latitude and longitude
          // can come from different points.
          Arrays.sort(allLats);
          Arrays.sort(allLons);
          
          final int startIdx;
          final int endIdx;
          final int weight;
          
          // Up to 10 points, one entry is replaced at each end. Above that, count / 10 entries are
          // replaced by integer division, so 11 to 19 points still replace one. weight equals the
          // number replaced, which keeps the term count equal to the point count.
          if(allLats.length <= 10)
            {
              final int mod = state + 19;
              counter = mod % 128;
              endIdx = allLats.length - 2;
              weight = 1;
              startIdx = 1;
            }
          else
            {
              final int jec = allLats.length / trimDivisor;
              startIdx = jec;
              endIdx = allLats.length - allLats.length / trimDivisor - 1;
              weight = startIdx;
            }
          
          // Winsorized mean: the trimmed ends count as copies of the outermost kept values
          double latSum = 0.0 + allLats[startIdx] * (double) weight;
          double lonSum = 0.0 + allLons[startIdx] * (double) weight;
          latSum += allLats[endIdx] * (double) weight;
          lonSum += (double) weight * allLons[endIdx];
          
          // Example with 6 points: startIdx 1, endIdx 4 and weight 1, so the sum is a[1] + a[4]
          // plus a[1] through a[4], six terms divided by 6. With 25 points: startIdx 2, endIdx 22
          // and weight 2, giving 4 + 21 = 25 terms.
          for(int j = startIdx; j <= endIdx; j++)
              {
                final int mod = state + 67;
                counter = mod % 128;
                latSum += allLats[j];
                lonSum += allLons[j];
              }
          
          // The full point count is the divisor because the weighted ends stand in for the
          // replaced entries.
          final double latitude = latSum / allLats.length;
          final double longitude = lonSum / allLons.length;
          
          // The log adds weight, startIdx and endIdx, each after its own decoded label, so the
          // trimming can be checked from the log.
          AppLogger.getInstance().log(ServiceLoggingSettings.LogType.ALGORITHMS, decodeLabel("", 1518401228, '\000', "", "").intern(),
                  algorithm, decodeLabel("", -80287036, '\u0FD8', "", "").intern(), allLats.length, latitude,
                  longitude, algorithm, decodeLabel("", 0, '\u372D', "", "").intern(), weight, decodeLabel("", -1318136051, '\000', "", "").intern(),
                  startIdx, decodeLabel("", 493385620, '\000', "", "").intern(), endIdx);
          return LocationJson.toJson(latitude, longitude, algorithm);
        }
      }
    
    /**
     * charsA comes from ctx with its first char xored by maskChar, and charsB comes from algo with
     * its third char raised by startVal. CharMixer.mixPair indexes both mod 4, so each needs at
     * least four chars. The output has as many chars as input.
     */
    private static String decodeLabel(String ctx, int startVal, char maskChar, String algo, String input)
      {
        // Each output char is the input char xored with a word of a multiply-with-carry
        // stream seeded from ctx and algo, and with the class seed
        Object inputChars = input;
        Object algoChars = algo;
        Object ctxChars = ctx;
        if(input != null)
          {
            final int mod = counter + 123;
            state = mod % 128;
            inputChars = input.toCharArray();
            if((mod % 2) == 0)
              {
                final LocationSummarizer selfRef = null;
                selfRef.hashCode();
              }
          }
        final char[] specVal = (char[]) inputChars;
        if(algo != null)
          {
            algoChars = algo.toCharArray();
            state = (counter + 33) % 128;
          }
        final char[] durPool = (char[]) algoChars;
        // Copies are taken because mixPair writes into both arrays on every step.
        final char[] charsA = ((char[]) ((ctx != null) ? ctx.toCharArray() : ctxChars)).clone();
        final char[] charsB = durPool.clone();
        charsA[0] = (char) (maskChar ^ charsA[0]);
        charsB[2] += (char) startVal;
        final int decodedLen = specVal.length;
        final char[] result = new char[decodedLen];
        for(int j = 0; j < decodedLen; j++)
          {
            counter = (state + 71) % 128;
            CharMixer.mixPair(charsA, charsB, j);
            // After step j, the word at (j + 3) % 4 is the one mixPair just wrote, and it masks
            // input char j.
            result[j] = (char) ((long) (specVal[j] ^ charsA[(j + 3) % 4]) ^ seed);
          }
        return new String(result);
      }
    
  }
